package com.telnevia.basic.interfaces;

/**
 * Gives the tag that the implementer's log lines carry: its class's simple name.
 */
public interface TagProvider {

    default String logTag() {
        // Uses the runtime class, so a subclass logs under its own name.
        return getClass().getSimpleName();
    }
}
