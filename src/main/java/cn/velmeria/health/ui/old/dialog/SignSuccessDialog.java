package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * Tells the user the daily sign-in worked and how many points it earned. The points can be set
 * before or after show(); a tap anywhere closes it.
 */
public class SignSuccessDialog extends Dialog {

    private TextView integralText;
    private int integral;

    public SignSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_success);
        integralText = (TextView) findViewById(R.id.dialog_sign_success_integral);
        findViewById(R.id.dialog_sign_success_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showIntegral();
    }

    public void setIntegral(int integral) {
        this.integral = integral;
        showIntegral();
    }

    private void showIntegral() {
        if (integralText != null) {
            integralText.setText(getContext().getString(R.string.sign_success_get_integral, integral));
        }
    }
}
