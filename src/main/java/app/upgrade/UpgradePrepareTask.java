/*
 * Runnable that prepares a firmware upgrade: it fails a released upgrader, only logs when state2
 * is neither 0 nor 3, and otherwise resets state, runs prepare and posts PrepareCallbackNotifier
 * to the main handler.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class UpgradePrepareTask implements Runnable {
   public final FirmwareUpgradeTask upgrader;

   public UpgradePrepareTask(FirmwareUpgradeTask upgrader) {
      this.upgrader = upgrader;
   }

   @Override
   public final void run() {
      if (this.upgrader.isReleased()) {
         this.upgrader.failUpgrade(Upgrader.FAIL_TYPE_UPGRADER_HAS_BEEN_RELEASED, "upgrader已释放，请重新实例化");
      } else if (0 != this.upgrader.getState2() && 3 != this.upgrader.getState2()) {
         this.upgrader.log(5, "正在升级...");
      } else {
         this.upgrader.resetState();
         FirmwareUpgradeTask.prepare(this.upgrader);
         this.upgrader.getMainHandler().post(new PrepareCallbackNotifier(this));
      }

   }
}
