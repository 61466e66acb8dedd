package com.snail.easyble;

public final class R {
    private R() {
    }
}
