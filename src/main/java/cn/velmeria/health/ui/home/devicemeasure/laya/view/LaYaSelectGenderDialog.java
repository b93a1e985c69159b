package cn.velmeria.health.ui.home.devicemeasure.laya.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.velmeria.health.R;
import cn.velmeria.health.util.CommonUtils;

/**
 * A reading whose normal range depends on the gender (uric acid, triglyceride) with the gender to
 * choose: 0 male, 1 female (the order of LayaInfoAnnotation.getUserGender). Without digits and
 * unit it is a uric acid reading: a whole number of umol/L.
 */
public class LaYaSelectGenderDialog extends LayaMeasureResultDialog {

    private final float measuredValue;
    private final int decimalDigits;
    private final int unitResId;

    public LaYaSelectGenderDialog(@NonNull Activity context, float measuredValue) {
        this(context, measuredValue, 0, R.string.laya_record_unit_umol);
    }

    public LaYaSelectGenderDialog(@NonNull Activity context, float measuredValue, int decimalDigits, int unitResId) {
        super(context);
        this.measuredValue = measuredValue;
        this.decimalDigits = decimalDigits;
        this.unitResId = unitResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        valueText.setText(CommonUtils.getDoubleWithDigit(decimalDigits, measuredValue));
        unitText.setText(unitResId);
        setOptions(R.string.laya_user_gender_male, R.string.laya_user_gender_female);
        registerOptionListeners();
    }
}
