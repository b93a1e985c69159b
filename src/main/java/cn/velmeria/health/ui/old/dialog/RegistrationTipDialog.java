/*
 * A dialog showing one text message and a button that closes it. setMsg stores the text, and
 * showMsg applies it only once onCreate has found the view. onCreate applies the stored text
 * itself, so a message set before show() is not lost.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * The department's registration notice (its first tip message). The text can be set before or
 * after show(); the button closes it.
 */
public class RegistrationTipDialog extends Dialog {

    private TextView msgText;
    /**
     * Defaults to empty, so onCreate sets an empty text when no message was given.
     */
    private String msg = "";

    public RegistrationTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_registration_tip);
        msgText = (TextView) findViewById(R.id.dialog_registration_tip_msg);
        findViewById(R.id.dialog_registration_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showMsg();
    }

    public void setMsg(String msg) {
        this.msg = msg;
        showMsg();
    }

    private void showMsg() {
        if (msgText != null) {
            msgText.setText(msg);
        }
    }
}
