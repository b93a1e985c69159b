/*
 * Blood glucose variant of LayaMeasureResultDialog. The base onCreate inflates the layout and
 * finds the views, then this subclass fills the title, value, unit and three dining-state options,
 * and wires save and cancel. The index reported on save follows the order passed to setOptions: 0
 * fasting, 1 after meal, 2 random.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.velmeria.health.R;
import cn.velmeria.health.util.CommonUtils;

/**
 * A blood glucose reading (mmol/L) with the dining state to choose: 0 fasting, 1 after a meal,
 * 2 random (the order of LayaInfoAnnotation.getUserState).
 */
public class LaYaSelectDiningStateDialog extends LayaMeasureResultDialog {

    private final float measuredValue;
    private final int decimalDigits;

    public LaYaSelectDiningStateDialog(@NonNull Activity context, float measuredValue) {
        // Defaults to two decimal places.
        this(context, measuredValue, 2);
    }

    public LaYaSelectDiningStateDialog(@NonNull Activity context, float measuredValue, int decimalDigits) {
        super(context);
        this.measuredValue = measuredValue;
        this.decimalDigits = decimalDigits;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: the base onCreate sets the content view and assigns titleText,
        // valueText and unitText, which are null before it.
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.laya_record_title_blood_sugar);
        valueText.setText(CommonUtils.getDoubleWithDigit(decimalDigits, measuredValue));
        unitText.setText(R.string.unit_bloodglucose);
        setOptions(R.string.laya_user_state_fasting, R.string.laya_user_state_after_meal, R.string.laya_user_state_random);
        // Without this call, save and cancel do nothing.
        registerOptionListeners();
    }
}
