package app.ble.firmware;

import com.telnevia.ble.entity.ResponseEvent;

import org.jetbrains.annotations.NotNull;

// 响应事件的观察者；onResponseEvent 与 isReady 都返回 true 时，会从通知者中移除
public interface ResponseListener {
    /**
     * Returns true when the event was handled. The listener is removed only if isReady() is also
     * true.
     */
    public abstract boolean onResponseEvent(@NotNull ResponseEvent event);

    public abstract boolean isReady();
}
