/*
 * Shows which visit a clinic order pays for. After its layout is inflated and the three text
 * fields are injected, showRegistration copies the hospital name, registration id and patient name
 * from the order as they are, with no formatting.
 */
package cn.velmeria.health.ui.home.clinicpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * The visit a clinic order pays for: hospital, registration id and patient.
 */
public class ClinicOrderRegistrationView extends LinearLayout {
    @FindViewById(R.id.view_clinic_order_registration_hospital)
    private TextView hospitalText;
    @FindViewById(R.id.view_clinic_order_registration_reg_id)
    private TextView regIdText;
    @FindViewById(R.id.view_clinic_order_registration_patient)
    private TextView patientText;

    public ClinicOrderRegistrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_clinic_order_registration, this, true);
        // Must follow the inflate call, since injection looks up the annotated ids among this
        // view's children.
        ViewInjecter.inject(this, this);
    }

    public void showRegistration(ClinicPayOrderInfo orderInfo) {
        hospitalText.setText(orderInfo.getHospitalName());
        regIdText.setText(orderInfo.getRegId());
        patientText.setText(orderInfo.getPatientName());
    }
}
