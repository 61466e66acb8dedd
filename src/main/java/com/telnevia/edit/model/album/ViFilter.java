package com.telnevia.edit.model.album;

/**
 * Declares a one-method test that returns a boolean for one item.
 */
public interface ViFilter<Item> {
    boolean filter(Item item);
}
