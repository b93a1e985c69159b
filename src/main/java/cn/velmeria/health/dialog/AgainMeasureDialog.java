/*
 * Non-cancellable prompt asking whether to measure again. Back presses and outside touches are
 * ignored, No dismisses it, and Yes only forwards to the listener, which has to close the dialog
 * itself.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 再次测量提示弹出框
 */
public class AgainMeasureDialog extends Dialog implements View.OnClickListener {

    public AgainMeasureDialog(Context context) {
        super(context, R.style.custom_again_measure_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_again_measure);
        titleView = (TextView) findViewById(R.id.custom_dialog_again_measure_title);
        contentView = (TextView) findViewById(R.id.custom_dialog_again_measure_content);
        tipView = (TextView) findViewById(R.id.custom_dialog_again_measure_tip);
        yesButton = (Button) findViewById(R.id.custom_dialog_again_measure_yes_btn);
        noButton = (Button) findViewById(R.id.custom_dialog_again_measure_no_btn);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

    }

    /**
     * Overloads Dialog.setTitle(CharSequence) rather than overriding it, so a String argument
     * lands here. titleView is bound in onCreate, so call this, setContent and setTip after the
     * dialog is shown.
     */
    public void setTitle(String content) {
        titleView.setText(content);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setTip(String content) {
        tipView.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_dialog_again_measure_yes_btn://重新测量
                // yesListener has to be set beforehand; the dialog stays open after this call.
                yesListener.onYseClick();
                break;
            case R.id.custom_dialog_again_measure_no_btn:
                dismiss();
                break;
        }
    }

    //接口
    public interface OnYesClickListener {
        void onYseClick();
    }

    private TextView titleView, contentView, tipView;
    private Button yesButton;
    private Button noButton;
    private OnYesClickListener yesListener;

    public void setOnYesClickListener(OnYesClickListener yesListener) {
        this.yesListener = yesListener;
    }

}
