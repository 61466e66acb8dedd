/*
 * Extends the EasyBLE event observer with a callback receiving a non-null ResponseEvent, which may
 * throw CloneNotSupportedException.
 */
package com.telnevia.ble.callback;

import androidx.annotation.NonNull;

import com.telnevia.ble.entity.ResponseEvent;
import com.snail.easyble.core.EventObserver;

/**
 * @Description:ble 数据回调
 */
public interface BleEventObserver extends EventObserver {

    void onResponseEvent(@NonNull ResponseEvent responseEvent) throws CloneNotSupportedException;
}
