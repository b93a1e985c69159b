/*
 * Shows the stored patients in a horizontal gallery and, when one is tapped, asks the video-doctor
 * service to add a task for that patient and the doctor passed in the starting intent. onCreate
 * must bind views before initData, because initData writes the empty-state views. It must also
 * create the adapter before bindListeners registers the patient-change listener, which writes into
 * that adapter. On a successful add, ConnectCenter receives the returned time groups and an
 * inquiry built from doctor and patient, and starts the connection; on failure a toast shows the
 * error. Selecting an item only shows that patient's name.
 */
package cn.velmeria.health.ui.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.SelectPatientInfoAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.VideoDoctorTimeGroupInfo;
import cn.velmeria.health.manager.ConnectCenter;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.manager.VideoDoctorManager.VDTimeGroupInfosCallback;
import cn.velmeria.health.manager.patient.OnPatientChangeListener;
import cn.velmeria.health.manager.patient.PatientManager;

import java.util.ArrayList;

public class SelectPatientUI extends BaseActivity {

	private static final String KEY_INFO = "KEY_INFO";
	private Gallery patientGallery;
	private TextView cancelView;
	private TextView addView;
	private ImageView noDataImageView;
	SelectPatientInfoAdapter patientAdapter;
	VideoDoctorInfo doctorInfo;
	TextView currentView;
	/**
	 * Replaces the gallery items and empty state with the manager's latest list; registered in
	 * bindListeners and removed in onDestroy.
	 */
	OnPatientChangeListener patientChangeListener = new OnPatientChangeListener() {

		@Override
		public void onPatientListChange(int type, PatientInfo cloneInfo, ArrayList<PatientInfo> patientInfos) {
			patientAdapter.changeItems(patientInfos);
			updateEmptyView(patientInfos);
		}
	};

	/**
	 * Entry point: the doctor travels as a Serializable extra under KEY_INFO and is read back in
	 * initData.
	 */
	public static void startActivity(Context context, VideoDoctorInfo info) {
		Intent intent = new Intent();
		intent.putExtra(KEY_INFO, info);
		intent.setClass(context, SelectPatientUI.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_patient);
		bindViews();
		initData();
		bindListeners();
	}

	private void bindViews() {
		patientGallery = (Gallery) findView(R.id.patient_gallery);
		cancelView = (TextView) findView(R.id.cancel);
		addView = (TextView) findView(R.id.add);
		currentView = (TextView) findView(R.id.current);
		noDataImageView = (ImageView) findView(R.id.no_data_img);
	}

	private void initData() {
		doctorInfo = (VideoDoctorInfo) getIntent().getSerializableExtra(KEY_INFO);
		ArrayList<PatientInfo> items = PatientManager.getInstances().getAllPatientList();
		patientAdapter = new SelectPatientInfoAdapter(getContext());
		updateEmptyView(items);
		patientAdapter.changeItems(items);
		patientGallery.setAdapter(patientAdapter);
		// Starts on the middle patient: five items select index 2, four select index 2, none
		// selects 0.
		patientGallery.setSelection(patientAdapter.getItems().size() / 2);
	}

	private void bindListeners() {
		patientGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PatientInfo info = patientAdapter.getItems().get(position);
				addTask(doctorInfo, info);
			}
		});

		patientGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Shows the name of whichever patient the gallery centres on; a null entry leaves
				// the previous text.
				PatientInfo info = (PatientInfo) patientAdapter.getItems().get(position);
				if (info != null) {
					currentView.setText(info.getName());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PatientManager.getInstances().addOnPatientChangeListener(patientChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PatientManager.getInstances().removeOnPatientChangeListener(patientChangeListener);
	}

	/**
	 * items must not be null. When it is empty, the no-data image shows and the name label gets
	 * the no-inquiry text; otherwise the label is left for the selection listener to fill.
	 */
	private void updateEmptyView(ArrayList<PatientInfo> items) {
		if (items.size() == 0) {
			noDataImageView.setVisibility(View.VISIBLE);
			currentView.setText(R.string.select_patient_no_inquiry_info);
		} else {
			noDataImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The progress dialog opened here is dismissed first in the callback, before both the error
	 * path and the success path.
	 */
	protected void addTask(final VideoDoctorInfo doctorInfo, final PatientInfo patientInfo) {
		showIndeterminateProgressDialog(R.string.videl_list_get_doctor_info);
		VideoDoctorManager.getInstances().addOrDeleteTask(doctorInfo.getId(), VideoDoctorManager.TYPE_ADD_TASK, patientInfo.getId(),
				new VDTimeGroupInfosCallback() {

					@Override
					public void onVideoDoctorTimeJsonCallBack(Throwable t, VideoDoctorTimeGroupInfo[] result) {
						dismissIndeterminateProgressDialog();
						if (t != null) {
							showToast(VideoDoctorManager.getErrorMsg(t));
							return;
						}
						// The success path builds the inquiry from the same doctor and patient the
						// task was added for, and hands over the time groups returned by the
						// server.
						InquiryInfo inquiryInfo = ConnectCenter.getInquiryInfoByDoctor(doctorInfo, patientInfo);
						ConnectCenter.getInstane().startSmartConnectAction(SelectPatientUI.this, inquiryInfo, result);
					}
				});
	}
}
