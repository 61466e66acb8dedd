/*
 * Runnable that calls onPrepare on the callback of the upgrader held by the UpgradePrepareTask,
 * which posts it to the main handler once preparation has run.
 */
package app.upgrade;

import com.telnevia.ble.callback.UpgradeCallback;
import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class PrepareCallbackNotifier implements Runnable {
   public final UpgradePrepareTask prepareTask;

   public PrepareCallbackNotifier(UpgradePrepareTask prepareTask) {
      this.prepareTask = prepareTask;
   }

   @Override
   public final void run() {
      UpgradeCallback callback = (WifiUpgradeCallback) this.prepareTask.upgrader.getCallback();
      // With no callback registered there is no one to notify, so the run ends without doing
      // anything.
      if (callback != null) {
         callback.onPrepare();
      }

   }
}
