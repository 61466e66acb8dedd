package app.ble.joystick;

/**
 * Runnable that calls reset on the held TrackAutoMover, the same reset StartMoveTask performs
 * before a run begins.
 */
public final class UpdateTask implements Runnable {
    public final TrackAutoMover controller;

    public UpdateTask(TrackAutoMover controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.reset();
    }
}
