package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * Shown before a picture-text inquiry with a doctor who is not online: tells the user the doctor
 * answers once back online; the submit button (its listener set by the caller) goes on, a tap on
 * cancel closes it. The doctor's photo can be set before or after show().
 */
public class InquiryTxDialog extends Dialog {

    private View.OnClickListener submitListener;
    private String docFace;
    private AsyncImageView faceView;

    public InquiryTxDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inquiry_tx);
        faceView = (AsyncImageView) findViewById(R.id.dialog_inquiry_tx_face);
        TextView submit = (TextView) findViewById(R.id.dialog_inquiry_tx_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    submitListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dialog_inquiry_tx_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showFace();
    }

    public void setOnSubmitBtnClickListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    public void setDocFace(String docFace) {
        this.docFace = docFace;
        showFace();
    }

    private void showFace() {
        if (faceView != null && docFace != null) {
            faceView.loadUrlImage(docFace);
        }
    }
}
