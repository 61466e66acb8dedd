/*
 * Runnable that SetStartCommandTask posts to the main handler after sending the start request, so
 * the upgrader callback's onStart runs on that handler's thread.
 */
package app.upgrade;

import com.telnevia.ble.callback.UpgradeCallback;
import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class StartCallbackPoster implements Runnable {
   public final SetStartCommandTask commandTask;

   public StartCallbackPoster(SetStartCommandTask commandTask) {
      this.commandTask = commandTask;
   }

   @Override
   public final void run() {
      UpgradeCallback callback = (WifiUpgradeCallback) this.commandTask.upgrader.getCallback();
      // Skipped when no callback has been set.
      if (callback != null) {
         callback.onStart();
      }

   }
}
