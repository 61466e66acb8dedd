/*
 * Pairs an int value with display text for IText users; the constructor's name argument becomes
 * text, which getText returns unchanged.
 */
package com.telnevia.android.camera.entity;

import com.snail.commons.interfaces.IText;

import org.jetbrains.annotations.NotNull;

public class ResolutionEntity implements IText {
    public String text;
    public int value;

    public ResolutionEntity(String name, int value) {
        this.text = name;
        this.value = value;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }
}
