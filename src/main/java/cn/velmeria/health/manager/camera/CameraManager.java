package cn.velmeria.health.manager.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.util.CommonUtils;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 */
public final class CameraManager {

    /**
     * Keep these bounds in step with the sizing in getFramingRect, which instead sizes the scan
     * square from the screen width.
     */
    private static final int MIN_FRAME_WIDTH = 240;

    private static final int MIN_FRAME_HEIGHT = 240;

    private static final int MAX_FRAME_WIDTH = 480;

    private static final int MAX_FRAME_HEIGHT = 480;

    private static CameraManager instance;

    private final CameraConfigurationManager configManager;

    private Camera camera;

    private Rect framingRect;

    private Rect framingRectInPreview;

    private boolean initialized;

    private boolean previewing;

    private final boolean useOneShotPreviewCallback;

    private final CameraPreviewCallback previewCallback;

    private final Context context;

    private final AutoFocusManager autoFocusManager;

    static final int SDK_INT;

    private CameraManager(final Context context) {

        this.context = context;

        configManager = new CameraConfigurationManager(context);

        // The one shot preview callback is only used above API level 3.
        useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > 3; // 3 = Cupcake

        previewCallback = new CameraPreviewCallback(configManager, useOneShotPreviewCallback);
        autoFocusManager = new AutoFocusManager();
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * context.
     */
    public static void init(final Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    /**
     * Gets the CameraManager singleton instance.
     * 
     * @return A reference to the CameraManager singleton.
     */
    public static CameraManager get() {
        // Returns null until init has been called.
        return instance;
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     * 
     * @param holder
     *            The surface object which the camera will draw preview frames into.
     * @throws IOException
     *             Indicates the camera driver failed to open.
     */
    public void openDriver(final SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, so a different holder passed then
        // is not attached.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera; this is
            // reported as an IOException, like a driver failure.
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);

            // Camera-reported values are read only on the first open for the life of the manager,
            // but the desired parameters go onto every fresh Camera object.
            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }
            configManager.setDesiredCameraParameters(camera);
            CameraDriverHooks.onDriverOpened();
        }
    }

    /**
     * Closes the camera driver if still in use.
     */
    public void closeDriver() {
        if (camera != null) {
            // The hook runs before release, while the camera field is still set.
            CameraDriverHooks.onDriverClosed();
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public void startPreview() {
        // The previewing flag makes repeated calls harmless.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            // A continuous callback stays registered until cleared, so it is removed before
            // stopping. A one-shot callback unregisters itself after one frame.
            if (!useOneShotPreviewCallback) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // Detaches the handlers given to requestPreviewFrame and requestAutoFocus.
            previewCallback.setHandler(null, 0);
            autoFocusManager.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * A single preview frame will be returned to the handler supplied. The data will arrive as byte[] in the message.obj
     * field, with width and height encoded as message.arg1 and message.arg2, respectively.
     * 
     * @param handler
     *            The handler to send the message to.
     * @param message
     *            The what field of the message to be sent.
     */
    public void requestPreviewFrame(final Handler handler, final int message) {
        // While not previewing, the request is dropped and the handler never gets a message.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            // In one-shot mode each request yields at most one frame, so every further decode
            // needs a new request.
            if (useOneShotPreviewCallback) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * Asks the camera hardware to perform an autofocus.
     * 
     * @param handler
     *            The Handler to notify when the autofocus completes.
     * @param message
     *            The message to deliver.
     */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            autoFocusManager.setHandler(handler, message);
            camera.autoFocus(autoFocusManager);
        }
    }

    /**
     * Calculates the framing rect which the UI should draw to show the user where to place the barcode. This target
     * helps with alignment as well as forces the user to hold the device far enough away to ensure the image will be in
     * focus.
     * 
     * @return The rectangle to draw on screen in window coordinates.
     */
    public Rect getFramingRect() {

        final Point screenResolution = configManager.getScreenResolution();

        // Computed once and cached. While the camera is closed this returns null and caches
        // nothing, so a call after opening computes it.
        if (framingRect == null) {

            try {
                // The scan square's side is three quarters of the screen width; for a 1080 px wide
                // screen that is 810.
                final int width = screenResolution.x * 3 / 4;

                if (camera == null) {
                    return null;
                }

                // 二维码扫描框
                final int leftOffset = (screenResolution.x - width) / 2;
                // Centred vertically in the height left after 50dp and 80dp. For 1080x1920 with
                // those at 150 and 240 px: left (1080-810)/2 = 135, top (1920-810-150-240)/2 =
                // 360.
                final int topOffset = (screenResolution.y - width - CommonUtils.dipToPx(HApplication.getInstance(), 50.0F)
                        - CommonUtils.dipToPx(HApplication.getInstance(), 80.0F)) / 2;

                framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + width);

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return framingRect;
    }

    /**
     * Like {@link #getFramingRect} but coordinates are in terms of the preview frame, not UI / screen.
     * 
     * @return {@link Rect} expressing barcode scan area in terms of the preview size
     */
    public Rect getFramingRectInPreview() {

        // Cached after the first computation, so later camera or screen resolution changes are not
        // picked up.
        if (framingRectInPreview == null) {
            final Rect framingRect = getFramingRect();
            final Rect rect = new Rect(framingRect);
            final Point cameraResolution = configManager.getCameraResolution();
            final Point screenResolution = configManager.getScreenResolution();

            // Axes are crossed: screen x scales by camera y and screen y by camera x. With camera
            // 1280x720 and screen 1080x1920, left 135 becomes 135*720/1080 = 90 and top 360
            // becomes 360*1280/1920 = 240.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;

            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * A factory method to build the appropriate LuminanceSource object based on the format of the preview buffers, as
     * described by Camera.Parameters.
     * 
     * @param data
     *            A preview frame.
     * @param width
     *            The width of the image.
     * @param height
     *            The height of the image.
     * @return A PlanarYUVLuminanceSource instance.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(final byte[] data, final int width, final int height) {
        final Rect rect = getFramingRectInPreview();
        final int previewFormat = configManager.getPreviewFormat();
        final String previewFormatString = configManager.getPreviewFormatString();
        // NV16 and NV21 frames both go to the planar YUV source. Any other format is accepted only
        // if its string is "yuv420p".
        switch (previewFormat) {
            // This is the standard Camera.Parameters.PREVIEW_FORMAT_NV21
            case ImageFormat.NV16:
            case ImageFormat.NV21:
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
                        rect.height());
            default:
                if ("yuv420p".equals(previewFormatString)) {
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(),
                            rect.height());
                }
        }
        // Every other preview format ends here.
        throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/' + previewFormatString);
    }

    public Context getContext() {
        return context;
    }

    static {
        // Build.VERSION.SDK is a string; if it cannot be parsed, SDK_INT falls back to 10000.
        int sdkInt;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (final NumberFormatException nfe) {
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }
}
