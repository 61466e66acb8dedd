/*
 * Generic label-and-value pair: text is what getText gives IT users, and the value of any type T
 * is read back through getValue.
 */
package com.telnevia.android.camera.entity;

import com.snail.commons.interfaces.IText;

import org.jetbrains.annotations.NotNull;

public class TextEntity<T> implements IText {
    public String text;
    public T value;

    public TextEntity(String name, T value){
        this.text = name;
        this.value = value;
    }

    @NotNull
    @Override
    public String getText() {
        return text;
    }

    public T getValue(){
        return value;
    }
}
