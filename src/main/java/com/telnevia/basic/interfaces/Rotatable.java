/*
 * Declares a single callback to rotate something by a given number of degrees.
 */
package com.telnevia.basic.interfaces;

public interface Rotatable {

    void rotate(int degrees);
}
