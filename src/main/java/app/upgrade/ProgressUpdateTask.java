/*
 * Runnable that reports progress to the FirmwareUpgradeTask's callback, deriving both values from
 * that task's packet count.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class ProgressUpdateTask implements Runnable {
   public final FirmwareUpgradeTask upgrader;

   public ProgressUpdateTask(FirmwareUpgradeTask upgrader) {
      this.upgrader = upgrader;
   }

   @Override
   public final void run() {
      ProgressUpgradeCallback callback = (WifiUpgradeCallback) this.upgrader.getCallback();
      if (callback != null) {
         // Current and total are the same value, packet count times 100, so the report means
         // completion; for example 12 packets gives onProgress(1200, 1200).
         callback.onProgress(FirmwareUpgradeTask.getPacketCount(this.upgrader) * 100, FirmwareUpgradeTask.getPacketCount(this.upgrader) * 100);
      }

   }
}
