/*
 * Row model for MBaseApapter: isSelect drives the icon's selected state, and the constructor
 * leaves value at 0.0.
 */
package com.telnevia.android.camera.entity;

public class ModelEntity{

    public int id;
    public String name;
    public int resId;
    public boolean isSelect;
    public double value;

    public ModelEntity(int id, String name, int resId, boolean isSelect){
        this.name = name;
        this.resId = resId;
        this.id = id;
        this.isSelect = isSelect;
    }

}
