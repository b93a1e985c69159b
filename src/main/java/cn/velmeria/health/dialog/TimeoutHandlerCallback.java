package cn.velmeria.health.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * When the timed show of CustomProgressDialog runs out: dismisses it, shows its message and tells
 * the timeout listener.
 */
class TimeoutHandlerCallback implements Handler.Callback {
    private final CustomProgressDialog dialog;

    TimeoutHandlerCallback(CustomProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            if (!TextUtils.isEmpty(dialog.message)) {
                Toast.makeText(dialog.getContext(), dialog.message, Toast.LENGTH_SHORT).show();
            }
            if (dialog.timeoutListener != null) {
                dialog.timeoutListener.timeout();
            }
        }
        return true;
    }
}
