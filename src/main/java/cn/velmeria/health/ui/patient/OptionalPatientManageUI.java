/*
 * Lists the user's visiting people for management and keeps the list in step with PatientManager.
 * It registers as a patient-change listener in bindViews and unregisters in onDestroy. Each change
 * replaces the held list and redraws it through refreshList, which also shows the empty tip for a
 * null or empty list. The action bar's back function finishes with RESULT_CANCELED, and its right
 * text opens AddVisitingPerson.
 */
package cn.velmeria.health.ui.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.OptionalPatientAdapter;
import cn.velmeria.health.adapter.OptionalPatientManageAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.patient.OnPatientChangeListener;
import cn.velmeria.health.manager.patient.PatientManager;

import java.util.ArrayList;

public class OptionalPatientManageUI extends BaseActivity implements HActionBar.OnActionBarClickListerner,
		OnPatientChangeListener {

	private HActionBar actionBar;

	private View emptyTipView;

	private ListView listView;

	private OptionalPatientAdapter adapter;

	private PatientManager patientManager;

	private ArrayList<PatientInfo> patients;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optional_patient_list);
		bindViews();
		loadPatients();
	}

	private void bindViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_optional_patient_list_actionbar);
		emptyTipView = findViewById(R.id.optional_patient_not_exist_tip);
		listView = (ListView) findViewById(R.id.optional_patient_list);

		actionBar.setRightText(R.string.optional_patient_add);
		actionBar.setTitleText(R.string.optional_patient_edit_list);
		adapter = new OptionalPatientManageAdapter(this);
		listView.setAdapter(adapter);

		actionBar.setOnActionBarClickListerner(this);
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);

		patientManager = PatientManager.getInstances();
		patientManager.addOnPatientChangeListener(this);
		// Placeholder until loadPatients replaces it with PatientManager's list.
		patients = new ArrayList<PatientInfo>();
	}

	private void loadPatients() {
		patients = patientManager.getAllPatientList();
		refreshList();
	}

	private void refreshList() {
		if (patients == null || patients.size() == 0) {
			emptyTipView.setVisibility(View.VISIBLE);
		} else {
			emptyTipView.setVisibility(View.GONE);
		}
		adapter.setPatients(patients);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before dropping the references, so the manager no longer holds this activity
		// as a listener.
		patientManager.removeOnPatientChangeListener(this);
		patientManager = null;
		patients = null;
		super.onDestroy();
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		switch (function) {
		case HActionBar.FUNCTION_BACK:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
			startActivity(new Intent(this, AddVisitingPerson.class));
			break;
		}
		// Returns false for every function, including ones this switch does not handle.
		return false;
	}

	@Override
	public void onPatientListChange(int changeType, PatientInfo patientInfo, ArrayList<PatientInfo> patients) {
		this.patients = patients;
		refreshList();
		// Change type 1 also scrolls the list back to the first row.
		if (changeType == 1) {
			listView.setSelection(0);
		}
	}

}
