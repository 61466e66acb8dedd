// Stand-in for the snail commons library's Callback (not served by any registry).
package com.snail.commons.interfaces;

public interface Callback<T> {
    void onCallback(T obj);
}
