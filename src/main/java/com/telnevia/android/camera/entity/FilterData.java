/*
 * Pairs a numeric id and a display name with an int resource id.
 */
package com.telnevia.android.camera.entity;

public class FilterData {
    public int id;
    public String name;
    public int resId;

    public FilterData(int id ,String name, int resId){
        this.name = name;
        this.id = id;
        this.resId = resId;
    }
}
