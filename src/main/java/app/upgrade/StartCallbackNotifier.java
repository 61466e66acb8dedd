/*
 * Runnable that calls onStart on the upgrader callback, reached through the StartPostTask and its
 * response listener; StartPostTask posts it to the main handler after starting the upgrade.
 */
package app.upgrade;

import com.telnevia.ble.callback.UpgradeCallback;
import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class StartCallbackNotifier implements Runnable {
   public final StartPostTask postTask;

   public StartCallbackNotifier(StartPostTask postTask) {
      this.postTask = postTask;
   }

   @Override
   public final void run() {
      UpgradeCallback callback = (WifiUpgradeCallback) this.postTask.listener.upgrader.getCallback();
      // A missing callback is skipped, so nothing is reported.
      if (callback != null) {
         callback.onStart();
      }

   }
}
