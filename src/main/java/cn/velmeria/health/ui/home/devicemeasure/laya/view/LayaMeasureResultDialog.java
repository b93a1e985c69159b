package cn.velmeria.health.ui.home.devicemeasure.laya.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * The dialog that shows a LaYa reading before it is saved: the value with its unit, optionally a
 * choice to make (see the subclasses), a save and a cancel button. Save reports the chosen index
 * (0 when there is no choice), cancel reports onCancel.
 */
public class LayaMeasureResultDialog extends Dialog {

    /** What the user does with the reading. */
    public interface OnDialogClickListener {
        void onSelected(int selectedIndex);

        void onCancel();
    }

    protected TextView titleText;
    protected View contentView;
    protected TextView valueText;
    protected TextView unitText;
    protected RadioGroup optionGroup;
    protected TextView saveButton;
    protected TextView cancelButton;
    protected OnDialogClickListener onDialogClickListener;

    public LayaMeasureResultDialog(@NonNull Activity context) {
        super(context);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.onDialogClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_laya_measure_result);
        setCancelable(false);
        titleText = (TextView) findViewById(R.id.dialog_laya_measure_result_title);
        contentView = findViewById(R.id.dialog_laya_measure_result_content);
        valueText = (TextView) findViewById(R.id.dialog_laya_measure_result_value);
        unitText = (TextView) findViewById(R.id.dialog_laya_measure_result_unit);
        optionGroup = (RadioGroup) findViewById(R.id.dialog_laya_measure_result_options);
        saveButton = (TextView) findViewById(R.id.dialog_laya_measure_result_save);
        cancelButton = (TextView) findViewById(R.id.dialog_laya_measure_result_cancel);
    }

    /** Shows the choices (string resources); the first one starts checked. */
    protected void setOptions(int... optionResIds) {
        optionGroup.removeAllViews();
        for (int i = 0; i < optionResIds.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(i + 1);
            button.setText(optionResIds[i]);
            optionGroup.addView(button);
        }
        optionGroup.check(1);
        optionGroup.setVisibility(View.VISIBLE);
    }

    /** The index of the checked choice. */
    protected int getSelectedIndex() {
        int checked = optionGroup.getCheckedRadioButtonId();
        return checked > 0 ? checked - 1 : 0;
    }

    /** Save reports the checked choice, cancel reports onCancel. */
    protected void registerOptionListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onSelected(getSelectedIndex());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancel();
                }
            }
        });
    }
}
