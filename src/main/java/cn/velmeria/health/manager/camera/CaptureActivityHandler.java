/*
 * Runs the capture state machine on the thread whose looper this handler was created on. It starts
 * a DecodeThread and asks CameraManager for preview frames addressed to that thread's handler,
 * then reacts to the decode and autofocus messages that come back. A failed decode immediately
 * requests another frame. A success hands the Result and optional bitmap to the DecodeScreen and
 * stays in SUCCESS until a restart_preview message arrives. quitSynchronously stops and joins the
 * decode thread and drops queued results.
 */
package cn.velmeria.health.manager.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.velmeria.health.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 * 
 */
public final class CaptureActivityHandler extends Handler {

    private final DecodeScreen activity;

    private final DecodeThread decodeThread;

    private DecodeState state;

    private enum DecodeState {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(final DecodeScreen activity, final Vector<BarcodeFormat> decodeFormats,
            final String characterSet) {
        this.activity = activity;

        decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ViewfinderResultPointCallback(
                activity.getViewfinderView()));
        decodeThread.start();
        // The state starts as SUCCESS so that restartPreviewAndDecode, which only acts from
        // SUCCESS, issues the first frame and autofocus requests.
        state = DecodeState.SUCCESS;

        // Start ourselves capturing previews and decoding.
        CameraManager.get().startPreview();
        // Preview is started first because CameraManager ignores frame and focus requests unless
        // it is previewing.
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {

            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;

            case R.id.decode_succeeded:
                // Leaving PREVIEW makes later auto_focus messages stop re-requesting focus, and
                // lets a restart_preview message start a new round.
                state = DecodeState.SUCCESS;
                final Bundle bundle = message.getData();
                final Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case R.id.return_scan_result:
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;
            case R.id.launch_product_query:
                final String url = (String) message.obj;
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                activity.startActivity(intent);
                break;
            case R.id.decode_failed:
                // We're decoding as fast as possible, so when one decode fails, start another.
                state = DecodeState.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
            case R.id.auto_focus:
                // When one auto focus pass finishes, start another.
                if (state == DecodeState.PREVIEW) {
                    // Focus is re-requested only while PREVIEW, so after a success or quit the
                    // loop ends with this message.
                    CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
                }
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        // DONE is set first so that late auto_focus messages do nothing and restart_preview cannot
        // restart scanning, since restart acts only from SUCCESS.
        state = DecodeState.DONE;
        CameraManager.get().stopPreview();
        final Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits until the decode thread has handled the quit message and ended; an interrupt
            // only cuts the wait short.
            decodeThread.join();
        } catch (final InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Guarded by SUCCESS so repeated restart_preview messages while already in PREVIEW do not send
     * duplicate frame or focus requests.
     */
    private void restartPreviewAndDecode() {
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }

}
