package cn.velmeria.health.common;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import cn.velmeria.health.manager.camera.CameraManager;
import cn.velmeria.stub.camera.CameraFrames;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;

/** Holding a card with a code in front of the camera. */
final class CommonTestSupport {

    private CommonTestSupport() {
    }

    /** An EAN-13 bar code as printed on a medicine box. */
    static BitMatrix barCode(String digits) throws Exception {
        return new MultiFormatWriter().encode(digits, BarcodeFormat.EAN_13, 150, 60);
    }

    /** A small QR code, held so that it fits inside the scan frame. */
    static BitMatrix qrCode(String text) throws Exception {
        return new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 60, 60);
    }

    /** The camera the scanner opened delivers one preview frame showing the code (null: no code). */
    static void showToCamera(BitMatrix code) throws Exception {
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(CameraFrames.nv21(code, size.width, size.height));
    }

    /** True when the scanner has asked the camera for its next frame (after it decoded the last one). */
    static boolean wantsAFrame() throws Exception {
        Field f = CameraManager.class.getDeclaredField("previewCallback");
        f.setAccessible(true);
        Object callback = f.get(CameraManager.get());
        Field handler = callback.getClass().getDeclaredField("previewHandler");
        handler.setAccessible(true);
        return handler.get(callback) != null;
    }
}
