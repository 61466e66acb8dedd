/*
 * Fails the upgrade with the upgrade-complete response timeout type, after logging the same
 * message at level 6, through the FirmwareUpgradeTask it holds.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class BroadcastTimeoutTask2 implements Runnable {
   public final FirmwareUpgradeTask upgrader;

   public BroadcastTimeoutTask2(FirmwareUpgradeTask upgrader) {
      this.upgrader = upgrader;
   }

   @Override
   public final void run() {
      this.upgrader.log(6, "升级完成广播应答超时");
      this.upgrader.failUpgrade(Upgrader.FAIL_TYPE_UPGRADE_COMPLETE_RESP_TIMEOUT, "升级完成广播应答超时");
   }
}
