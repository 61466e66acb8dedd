/*
 * Holds one int code, normally one of the three constants, as an event object.
 */
package com.telnevia.edit.event;

public class ViAlbumEvent {
    public static final int TPYE_RENEW = 0;
    public static final int TPYE_SELECT = 1;
    public static final int TPYE_CANCLE = 2;
    /**
     * Nothing checks the value, so any int passed in is stored.
     */
    private int tpye;

    public ViAlbumEvent(int tpye) {
        this.tpye = tpye;
    }

    public int getTpye() {
        return tpye;
    }

    public void setTpye(int tpye) {
        this.tpye = tpye;
    }
}
