package app.ble.joystick;

/**
 * Runnable that calls AutoMoveControllerImpl2's static stopTrackingOf, the same stop step
 * SequenceStepTask and TimeoutCheckTask use when a sequence ends.
 */
public final class StopSequenceTask implements Runnable {
    public final AutoMoveControllerImpl2 controller;

    public StopSequenceTask(AutoMoveControllerImpl2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        AutoMoveControllerImpl2.stopTrackingOf(this.controller);
    }
}
