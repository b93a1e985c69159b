package cn.velmeria.health.manager.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the screen size and the camera's preview capabilities, picks the preview size that best
 * fits the screen held upright, and applies it to the camera.
 */
final class CameraConfigurationManager {

    private final Context context;

    private Point screenResolution;

    private Point cameraResolution;

    private int previewFormat;

    private String previewFormatString;

    CameraConfigurationManager(final Context context) {
        this.context = context;
        screenResolution = readScreenResolution();
    }

    /**
     * Reads the preview format and chooses the preview size, once per camera manager.
     */
    void initFromCameraParameters(final Camera camera) {
        final Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        screenResolution = readScreenResolution();
        cameraResolution = findBestPreviewSize(parameters, screenResolution);
    }

    /**
     * Sets the chosen preview size and turns the preview upright (the sensor lies sideways).
     */
    void setDesiredCameraParameters(final Camera camera) {
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }

    private Point readScreenResolution() {
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * The sensor's sizes are landscape, so each is compared with the screen turned on its side
     * (its height against the sensor width). The size with the smallest difference wins; without a
     * size list the current preview size is kept.
     */
    private static Point findBestPreviewSize(final Camera.Parameters parameters, final Point screen) {
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            final Camera.Size current = parameters.getPreviewSize();
            return new Point(current.width, current.height);
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (final Camera.Size size : sizes) {
            final int diff = Math.abs(size.width - screen.y) + Math.abs(size.height - screen.x);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
