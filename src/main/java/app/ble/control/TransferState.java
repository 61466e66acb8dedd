/*
 * Mutable holder for one transfer's page index, timestamp and ready flag, read and written through
 * plain getters and setters with no checks or synchronization.
 */
package app.ble.control;

public final class TransferState {
    public int pageIndex;
    /**
     * The constructor sets only the page index, so timestamp stays 0 and ready stays false until
     * they are set.
     */
    public long timestamp;
    public boolean ready;

    public TransferState(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return ready;
    }

    public final int getPageIndex() {
        return pageIndex;
    }
}
