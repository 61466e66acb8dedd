/*
 * Smooths readings one fifth of the way toward each new value, kept in shared statics: from 0, a
 * reading of 10 gives 2, and a second 10 gives 3.6.
 */
package com.telnevia.android.camera.widget;

public class Calculator {

    public static float dbstart = 0; //上一次的分贝值
    public static float dblast = dbstart;


    /**
     * 计算实际值
     */
    public static void setDbCount(float newdb) {
        dbstart = dblast + (newdb - dblast)*0.2f;
        dblast = dbstart;
    }

}
