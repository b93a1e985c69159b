/*
 * Asks the user to confirm removing a patient, shown in a translucent dialog. The caller sets the
 * patient and a listener; confirm dismisses the dialog and then passes that patient to the
 * listener. Cancel or a tap on the outer container only dismisses the dialog.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.PatientInfo;

public class OptionalPatientRemoveDialog extends Dialog implements View.OnClickListener {
	
	private View container;
	private TextView confirmText;
	private TextView cancelText;
	/**
	 * Passed as is to the listener, so it is null if setPatientToRemove was never called.
	 */
	private PatientInfo patientToRemove = null;
	private RemoveOptionalPatientListener removeListener;
	
	public OptionalPatientRemoveDialog(Context context) {
		super(context, R.style.Translucent);
		setContentView(R.layout.dialog_remove_patient);
		container = findViewById(R.id.dialog_remove_patient_container);
		confirmText = (TextView) findViewById(R.id.optional_patient_remove_dialog_confirm);
		cancelText = (TextView) findViewById(R.id.optional_patient_remove_dialog_cancel);
		confirmText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		container.setOnClickListener(this);
	}
	
	public void setPatientToRemove(PatientInfo patient) {
		patientToRemove = patient;
	}
	
	public void setRemoveListener(RemoveOptionalPatientListener listener) {
		removeListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener must be set before confirm is tapped, since it is called without a null
		// check.
		case R.id.optional_patient_remove_dialog_confirm:
			dismiss();
			removeListener.onRemove(patientToRemove);
			break;
		case R.id.optional_patient_remove_dialog_cancel:
			dismiss();
			break;
		case R.id.dialog_remove_patient_container:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public interface RemoveOptionalPatientListener {
		void onRemove(PatientInfo patient);
	}

}
