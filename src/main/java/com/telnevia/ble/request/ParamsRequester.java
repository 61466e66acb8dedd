/*
 * Runs a built parameter request: execGet reads the values and execSet writes them.
 */
package com.telnevia.ble.request;

public interface ParamsRequester {
    void execGet();

    void execSet();
}
