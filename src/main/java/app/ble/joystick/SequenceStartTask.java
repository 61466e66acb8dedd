package app.ble.joystick;

/**
 * Runnable that calls AutoMoveControllerImpl2's static startTrackingOf on the held controller,
 * with no state checks first.
 */
public final class SequenceStartTask implements Runnable {
    public final AutoMoveControllerImpl2 controller;

    public SequenceStartTask(AutoMoveControllerImpl2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        AutoMoveControllerImpl2.startTrackingOf(this.controller);
    }
}
