package cn.velmeria.health.manager.camera;

/**
 * Called when CameraManager opens and closes the camera driver. The scanner works with the torch
 * off and needs nothing else from the device at these points, so neither call changes anything.
 */
final class CameraDriverHooks {

    private CameraDriverHooks() {
    }

    static void onDriverOpened() {
    }

    static void onDriverClosed() {
    }
}
