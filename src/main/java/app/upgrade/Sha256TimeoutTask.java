/*
 * Timeout action that logs, then resends the SHA256 pages if checkRetryLimitFor allows another
 * try. When it returns false, this task sends nothing.
 */
package app.upgrade;

public final class Sha256TimeoutTask implements Runnable {
    public final FirmwareUpgrader host;

    public Sha256TimeoutTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.log(6, "SHA256校验应答超时");
        if (FirmwareUpgrader.checkRetryLimitFor(host, "SHA256校验应答超时达到次数限制")) {
            FirmwareUpgrader.callSendSha256Pages(host);
        }

    }
}
