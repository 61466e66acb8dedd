/*
 * Runnable that hands one ResponseEvent to the observers of a ResponseNotifier. It asks the
 * notifier's static notifyObservers helper to call onResponseEvent, passing the event paired with
 * ResponseEvent.class.
 */
package app.ble.core;

import com.telnevia.ble.entity.ResponseEvent;
import com.snail.easyble.core.ValueTypePair;

public final class ResponseEventTask implements Runnable {
    public final ResponseNotifier handler;
    public final ResponseEvent event;

    public ResponseEventTask(ResponseNotifier handler, ResponseEvent event) {
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final void run() {
        ResponseNotifier.notifyObservers(this.handler, "onResponseEvent", new ValueTypePair[]{new ValueTypePair(this.event, ResponseEvent.class)});
    }
}
