// Stand-in for the camera's image sensor: turns the picture a test or the start example holds in
// front of the camera (a code on a white card) into the preview frame the camera hands the app.
package cn.velmeria.stub.camera;

import com.google.zxing.common.BitMatrix;
import java.util.Arrays;

/**
 * Frames are NV21, as the camera delivers them: a luminance plane followed by a neutral colour
 * plane. The sensor lies sideways in the phone, so the picture the user sees upright is stored a
 * quarter turn anticlockwise in the frame; the app turns it back before decoding.
 */
public final class CameraFrames {

    private static final byte PAPER = (byte) 235;
    private static final byte INK = (byte) 16;

    private CameraFrames() {
    }

    /**
     * A frame of the sensor size (landscape, e.g. 320x240) showing code in the middle of the
     * upright picture; null shows only the white card.
     */
    public static byte[] nv21(BitMatrix code, int sensorWidth, int sensorHeight) {
        int uprightWidth = sensorHeight;
        int uprightHeight = sensorWidth;
        byte[] frame = new byte[sensorWidth * sensorHeight * 3 / 2];
        Arrays.fill(frame, 0, sensorWidth * sensorHeight, PAPER);
        Arrays.fill(frame, sensorWidth * sensorHeight, frame.length, (byte) 128);
        if (code == null) {
            return frame;
        }
        int left = (uprightWidth - code.getWidth()) / 2;
        int top = (uprightHeight - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (!code.get(x, y)) {
                    continue;
                }
                int ux = left + x;
                int uy = top + y;
                if (ux < 0 || uy < 0 || ux >= uprightWidth || uy >= uprightHeight) {
                    continue;
                }
                // upright (ux, uy) sits at sensor column uy, row (sensorHeight - 1 - ux)
                frame[uy + (sensorHeight - 1 - ux) * sensorWidth] = INK;
            }
        }
        return frame;
    }
}
