/*
 * Runnable that begins a board upgrade: it logs, sets the upgrader state to 1, arms a timeout,
 * sends a set request with the board type, then posts StartCallbackPoster to the main handler so
 * onStart is reported there.
 */
package app.upgrade;

import android.os.Handler;

import com.telnevia.ble.request.GeneralParamsRequesterBuilder;
import com.telnevia.ble.request.SetRequest;

public final class SetStartCommandTask implements Runnable {
   public final BoardVersionTask upgrader;

   public SetStartCommandTask(BoardVersionTask upgrader) {
      this.upgrader = upgrader;
   }

   @Override
   public final void run() {
      this.upgrader.log(3, "发送开始升级指令");
      this.upgrader.setState(1);
      Handler handler = this.upgrader.getWorkerHandler();
      // The timeout is queued before the request goes out, so it covers the whole wait for a
      // reply; the delay of 30000 ms is 30 seconds.
      if(handler != null){
          // time out if the device does not answer the start command
          handler.postDelayed(this.upgrader.getTimeoutTask(), 30000);
      }


      GeneralParamsRequesterBuilder builder = this.upgrader.getCommunicator().obtainGeneralRequestBuilder();
      // Parameter 86 carries the value from s2c_getBoardType in the set request.
      builder.addRequest(new SetRequest(86, this.upgrader.s2c_getBoardType()));
      builder.buildAndExecSet();
      this.upgrader.getMainHandler().post(new StartCallbackPoster(this));
   }
}
