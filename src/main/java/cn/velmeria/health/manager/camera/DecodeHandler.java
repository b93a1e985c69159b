package cn.velmeria.health.manager.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.velmeria.health.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Runs on the decode thread: decodes each frame it is handed and tells the scan screen's handler
 * whether a code was found (decode_succeeded with the result) or not (decode_failed).
 */
final class DecodeHandler extends Handler {

    private final DecodeScreen activity;

    private final MultiFormatReader multiFormatReader;

    DecodeHandler(final DecodeScreen activity, final Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(final Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        }
    }

    /**
     * The sensor lies sideways, so the frame is first turned upright (a quarter turn clockwise);
     * the scan area that CameraManager gives is in the upright frame's coordinates.
     */
    private void decode(final byte[] data, int width, int height) {
        final byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        final int tmp = width;
        width = height;
        height = tmp;

        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        try {
            source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
            final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (final ReaderException re) {
            // no code in this frame
        } finally {
            multiFormatReader.reset();
        }

        final Handler screenHandler = activity.getMyHandler();
        if (screenHandler == null) {
            return;
        }
        if (rawResult != null) {
            final Message message = Message.obtain(screenHandler, R.id.decode_succeeded, rawResult);
            final Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(screenHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
