package com.snail.network;

public final class R {
    private R() {
    }
}
