/*
 * Shows a measured value in a result dialog and reports whether the user saves or cancels. The
 * constructor stores the value and its digit count, and onCreate fills the value text, sets the
 * content margins and wires both buttons to the inherited listener. The nested listener turns any
 * selection into one save callback.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import cn.velmeria.health.util.CommonUtils;

public class LaYaSaveCholesterolDialog extends LayaMeasureResultDialog {

    private float measuredValue;
    private int   decimalDigits;

    public LaYaSaveCholesterolDialog(@NonNull Activity context, float measuredValue, int decimalDigits) {
        super(context);
        this.measuredValue = measuredValue;
        this.decimalDigits = decimalDigits;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before the inherited views are read below.
        super.onCreate(savedInstanceState);
        initView();
        registerListener();
    }

    protected void initView() {
        valueText.setText(CommonUtils.getDoubleWithDigit(decimalDigits, measuredValue));
        // The cast throws if the content view's layout params are not LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // The margins are 36dp above and 12dp below, converted to pixels.
        layoutParams.setMargins(0, CommonUtils.dipToPx(getContext(), 36.0F), 0, CommonUtils.dipToPx(this.getContext(), 12.0F));
    }

    protected void registerListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Save always reports index 0, and both handlers do nothing while no listener is
                // set.
                if(onDialogClickListener != null) onDialogClickListener.onSelected(0);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(onDialogClickListener != null) onDialogClickListener.onCancel();
            }
        });
    }

    /** Maps any selection from the dialog to a single save confirmation. */
    public abstract static class OnSaveCholesterolClickListener implements LayaMeasureResultDialog.OnDialogClickListener {
        /**
         * The index is ignored, so the 0 from save and any other index call onEnsure.
         */
        @Override public void onSelected(int which) {
            onEnsure();
        }

        protected abstract void onEnsure();
    }
}
