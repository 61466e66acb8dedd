/*
 * Runnable that starts the upgrade for the listener's upgrader, then posts StartCallbackNotifier
 * to the main handler, so onStart is reported only after startUpgrade returns.
 */
package app.upgrade;

public final class StartPostTask implements Runnable {
   public final FirmwareUpgradeTask.ResponseListener listener;

   public StartPostTask(FirmwareUpgradeTask.ResponseListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      FirmwareUpgradeTask.startUpgrade(this.listener.upgrader);
      this.listener.upgrader.getMainHandler().post(new StartCallbackNotifier(this));
   }
}
