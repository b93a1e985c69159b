package cn.velmeria.health.manager.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the handler that asked for it: the frame bytes as obj, the preview
 * width and height as arg1 and arg2. Each request delivers at most one frame.
 */
final class CameraPreviewCallback implements Camera.PreviewCallback {

    private final CameraConfigurationManager configManager;

    private final boolean useOneShotPreviewCallback;

    private Handler previewHandler;

    private int previewMessage;

    CameraPreviewCallback(final CameraConfigurationManager configManager, final boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    void setHandler(final Handler previewHandler, final int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final Point cameraResolution = configManager.getCameraResolution();
        if (!useOneShotPreviewCallback) {
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            previewHandler = null;
        }
    }
}
