/*
 * Builds five label-and-value rows in code for hospital, address, department and doctor, visit
 * time and clinic type, and each setter writes one value. Unlike the cost list, here the label
 * keeps its natural width and the value takes the rest of the row.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 就诊信息：医院、地址、科室医生、就诊时间、门诊类型，每项一行（名称 + 内容）。
 */
public class HospitalInfoView extends LinearLayout {
    private TextView hospitalText;
    private TextView addressText;
    private TextView doctorText;
    private TextView timeText;
    private TextView typeText;

    public HospitalInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Rows appear in the order of these calls, so reordering the lines reorders the list.
        hospitalText = addRow(R.string.custom_view_appointment_hospital_info_hospital);
        addressText = addRow(R.string.custom_view_appointment_hospital_info_address);
        doctorText = addRow(R.string.custom_view_appointment_hospital_info_doctor);
        timeText = addRow(R.string.custom_view_appointment_hospital_info_time);
        typeText = addRow(R.string.custom_view_appointment_hospital_info_type);
    }

    private TextView addRow(int labelRes) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        row.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView value = new TextView(getContext());
        // An 8 dp gap between label and value, e.g. 16 px at density 2.0.
        value.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 gives the value all remaining width, so long text such as an
        // address wraps inside the row instead of running past it.
        row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return value;
    }

    public void setHospital(String hospital) {
        hospitalText.setText(hospital);
    }

    public void setAddress(String address) {
        addressText.setText(address);
    }

    public void setDoctor(String doctor) {
        doctorText.setText(doctor);
    }

    public void setTime(String time) {
        timeText.setText(time);
    }

    public void setType(String type) {
        typeText.setText(type);
    }
}
