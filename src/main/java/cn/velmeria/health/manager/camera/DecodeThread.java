/*
 * Builds the decoder hints once in the constructor; once the thread is started, run gives it a
 * Looper and a DecodeHandler that decodes each frame message posted to it until a quit message
 * stops the loop. getHandler blocks on a one-shot latch until run has made that handler, so start
 * must be called before getHandler can return. The latch also makes the handler written on this
 * thread visible to the caller's thread.
 */
package cn.velmeria.health.manager.camera;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so decoding never blocks the screen. Without given
 * formats it reads the product bar codes (EAN, UPC), the common 1D codes and QR codes.
 */
final class DecodeThread extends Thread {

    private final DecodeScreen activity;

    private final Hashtable<DecodeHintType, Object> hints;

    private final CountDownLatch handlerInitLatch;

    private Handler handler;

    DecodeThread(final DecodeScreen activity, Vector<BarcodeFormat> decodeFormats, final String characterSet,
            final ResultPointCallback resultPointCallback) {
        this.activity = activity;
        handlerInitLatch = new CountDownLatch(1);
        // Room for the three hints put below: formats, character set and result point callback.
        hints = new Hashtable<DecodeHintType, Object>(3);
        // The default list is a new vector that replaces the parameter, so an empty list passed by
        // the caller stays empty.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // Hashtable refuses null values, so the character set is only put when one is given.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // No null check here, so resultPointCallback must not be null: Hashtable.put throws
        // NullPointerException on a null value.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    /**
     * Waits until the thread has set up its handler.
     */
    Handler getHandler() {
        try {
            // If the waiting thread is interrupted before run has counted down, the wait ends
            // early and null can be returned.
            handlerInitLatch.await();
        } catch (final InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // Looper.prepare must come first, because the DecodeHandler binds to the looper of the
        // thread that creates it.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Counted down only after handler is assigned, so a waiter never sees null unless it was
        // interrupted.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
