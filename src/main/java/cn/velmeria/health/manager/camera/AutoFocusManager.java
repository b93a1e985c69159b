package cn.velmeria.health.manager.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Reports a finished focus pass to the handler that asked for it, 1.5 s later, so the next pass
 * does not start at once.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    private Handler autoFocusHandler;

    private int autoFocusMessage;

    void setHandler(final Handler autoFocusHandler, final int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        if (autoFocusHandler != null) {
            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
                    AUTOFOCUS_INTERVAL_MS);
            autoFocusHandler = null;
        }
    }
}
