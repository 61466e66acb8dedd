/*
 * Runnable that reports progress to the callback of the BoardVersionTask it holds, passing fixed
 * values rather than any measured count.
 */
package app.upgrade;

import com.telnevia.ble.callback.ProgressUpgradeCallback;
import com.telnevia.ble.callback.WifiUpgradeCallback;

public final class ProgressCallbackNotifier implements Runnable {
   public final BoardVersionTask upgrader;

   public ProgressCallbackNotifier(BoardVersionTask upgrader) {
      this.upgrader = upgrader;
   }

   @Override
   public final void run() {
      ProgressUpgradeCallback callback = (WifiUpgradeCallback) this.upgrader.getCallback();
      if (callback != null) {
         // Current and total are both 100, so listeners see the progress as complete whenever this
         // runs.
         callback.onProgress(100, 100);
      }

   }
}
