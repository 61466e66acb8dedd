/*
 * Runnable that calls AutoMoveControllerImpl2's static resetDeviceOf on the held controller, with
 * no checks first.
 */
package app.ble.joystick;

public final class ReleaseTask implements Runnable {
    public final AutoMoveControllerImpl2 controller;

    public ReleaseTask(AutoMoveControllerImpl2 controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        AutoMoveControllerImpl2.resetDeviceOf(this.controller);
    }
}
