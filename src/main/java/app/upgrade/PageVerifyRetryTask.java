/*
 * Timeout action for a page verification reply. It logs, raises the retry count by one and resends
 * the page at the host's current page index, with no retry-limit check here.
 */
package app.upgrade;

public final class PageVerifyRetryTask implements Runnable {
    public final FirmwareUpgrader host;

    public PageVerifyRetryTask(FirmwareUpgrader host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.log(6, "页校验请求应答超时，重发当前页");
        BaseUpgrader2 upgrader = host;
        upgrader.setRetryCount(upgrader.getRetryCount() + 1);
        FirmwareUpgrader target = host;
        FirmwareUpgrader.callSendPage(target, FirmwareUpgrader.getPageIndex(target));
    }
}
