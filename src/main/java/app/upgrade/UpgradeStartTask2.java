/*
 * Starts a Wi-Fi board upgrade: fails if the host has been released, and only logs if a run is in
 * progress. Otherwise it resets the state, queries the board version and posts onPrepare.
 */
package app.upgrade;

import com.telnevia.ble.upgrade.Upgrader;

public final class UpgradeStartTask2 implements Runnable {
    public final BoardVersionTask host;

    public UpgradeStartTask2(BoardVersionTask host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.isReleased()) {
            host.failUpgrade(Upgrader.FAIL_TYPE_UPGRADER_HAS_BEEN_RELEASED, "upgrader已释放，请重新实例化");
        } else if (host.getState() != 0 && 3 != host.getState()) {
            host.log(5, "正在升级...");
        } else {
            host.resetState();
            host.s2c_queryBoardVersion();
            host.getMainHandler().post(new WifiPrepareNotifier(this));
        }
    }
}
