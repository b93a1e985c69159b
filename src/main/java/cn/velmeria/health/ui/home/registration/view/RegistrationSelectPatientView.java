/*
 * The patient row of the order form, built in code: a fixed title, a name line and an ID number
 * line. setSelectedPatient switches between a hint and the chosen patient's details, and the page
 * handles clicks.
 */
package cn.velmeria.health.ui.home.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.family.PatientInfo;

/**
 * 填写订单页的就诊人一栏：显示所选就诊人的姓名和证件号，未选择时显示提示。点击由页面处理。
 */
public class RegistrationSelectPatientView extends LinearLayout {
    private TextView nameText;
    private TextView idCardText;

    public RegistrationSelectPatientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp converted to pixels by screen density and truncated by the cast. For example,
        // density 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(R.string.custom_view_registration_select_patient_title);
        addView(title);
        nameText = new TextView(context);
        nameText.setTextSize(16);
        addView(nameText);
        idCardText = new TextView(context);
        addView(idCardText);
        // Starts in the empty state, so the hint shows until the page passes a patient.
        setSelectedPatient(null);
    }

    public void setSelectedPatient(PatientInfo patientInfo) {
        if (patientInfo == null) {
            // The hint goes in the name line, and the ID line is cleared so an earlier patient's
            // number does not remain.
            nameText.setText(R.string.custom_view_registration_select_patient_hint);
            idCardText.setText("");
        } else {
            nameText.setText(patientInfo.getName());
            idCardText.setText(patientInfo.getIdCard());
        }
    }
}
