/*
 * Runnable that logs and then sends command 1 carrying the firmware size, using the BleOtaUpgrader
 * reached through the given VersionReplyTask.
 */
package app.upgrade;

public final class FileSizeSendTask implements Runnable {
   public final VersionReplyTask replyTask;

   public FileSizeSendTask(VersionReplyTask replyTask) {
      this.replyTask = replyTask;
   }

   @Override
   public final void run() {
      this.replyTask.upgrader.log(3, "发送文件大小");
      BleOtaUpgrader upgrader = this.replyTask.upgrader;
      upgrader.sendCommand(1, upgrader.getFirmwareSize());
   }
}
