package app.ble.joystick;

/**
 * Runnable that calls finish on the held TrackAutoMover, with no state checks first.
 */
public final class ResetTask implements Runnable {
    public final TrackAutoMover controller;

    public ResetTask(TrackAutoMover controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.finish();
    }
}
