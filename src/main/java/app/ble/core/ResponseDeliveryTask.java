/*
 * Runnable that delivers one ResponseEvent to a single ResponseListener. Once the listener has
 * both handled the event and reports itself ready, it is detached from the ResponseNotifier.
 */
package app.ble.core;

import app.ble.firmware.ResponseListener;

import com.telnevia.ble.entity.ResponseEvent;

public final class ResponseDeliveryTask implements Runnable {
    public final ResponseNotifier handler;
    public final ResponseEvent event;
    public final ResponseListener listener;

    public ResponseDeliveryTask(ResponseListener listener, ResponseNotifier handler, ResponseEvent event) {
        this.listener = listener;
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final void run() {
        // isReady is asked only after onResponseEvent has returned true, because && stops at the
        // first false.
        if (this.listener.onResponseEvent(this.event) && this.listener.isReady()) {
            this.handler.removeObserver(this.listener);
        }
    }
}
