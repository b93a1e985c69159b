/*
 * Lets the user pick one patient from the list held by PatientManager and return it to the caller,
 * or open the patient management screen. onCreate builds the views, registers this activity as a
 * patient-change listener and loads the list. The list is reloaded whenever the management screen
 * returns and replaced whenever the manager reports a change. refreshList keeps the empty tip and
 * the adapter in step with the field patientList. The activity ends with result 2 and the chosen
 * patient, or on back with 3 or 4 depending on whether the list is empty.
 */
package cn.velmeria.health.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.OptionalPatientAdapter;
import cn.velmeria.health.adapter.OptionalPatientSelectAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.patient.OnPatientChangeListener;
import cn.velmeria.health.manager.patient.PatientManager;

import java.util.ArrayList;

/**
 * 类描述	：可选患者
 */
public class OptionalPatientUI extends BaseActivity implements AdapterView.OnItemClickListener, HActionBar.OnActionBarClickListerner, OnPatientChangeListener {

	/**
	 * Request code for the management screen; onActivityResult reloads for any code, so it is not
	 * checked on return.
	 */
	public static final int OPTIONAL_PATIENT_REQUEST_CODE = 0;
	
	
	public static final String KEY_THIS_PATIENT		=	"this_patient";
	public static final String KEY_IF_MANAGE		=	"manage";
	
	private HActionBar			actionBar;
	private View				notExistTipView;
	private ListView			patientListView;
	
	private OptionalPatientAdapter 		patientAdapter;
	private PatientManager 				patientManager;
	/**
	 * Same list last handed to the adapter, so a clicked position indexes it directly.
	 */
	private ArrayList<PatientInfo>  		patientList;
	
	/**
	 * 功能描述	：将身份证号替换为*号
	 * @param num
	 * @return String
	 */
	public static String replaceIcCardNum(String num) {
		String numStr = "";
		if (num != null && num.length() >= 15) {
			int length = num.length();
			int x = length - (4 + 4);
			for (int i = 0; i < x; i++) {
				numStr += "*";
			}
			numStr = num.substring(0, 4) + numStr + num.substring(length - 4, length);
		}
		return numStr;
	}
	
	/**
	 * 功能描述	：替换手机号为****
	 * @param num
	 * @return String
	 */
	public static String replacePhoneNum(String num) {
		String numStr = "";
		if (num != null && num.length() >= 11) {
			int length = num.length();
			int x = length - (4 + 3);
			
			numStr = num.substring(0, length-8) + "****" + num.substring(length - 4, length);
		}
		return numStr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optional_patient_list);
		initViews();
		loadPatients();
	}
	
	private void initViews() {
		actionBar					=	(HActionBar) findViewById(R.id.activity_optional_patient_list_actionbar);
		notExistTipView				=	findViewById(R.id.optional_patient_not_exist_tip);
		patientListView				=	(ListView) findViewById(R.id.optional_patient_list);
		
		patientListView.setOnItemClickListener(this);
		
		actionBar.setRightText(R.string.optional_patient_manage);
		actionBar.setTitleText(R.string.optional_patient_select_list);
		
		patientAdapter				=	new OptionalPatientSelectAdapter(OptionalPatientUI.this);
		patientListView.setAdapter(patientAdapter);
		
		actionBar.setOnActionBarClickListerner(this);
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
		
		patientManager 				= 	PatientManager.getInstances();
		// Registered here and removed in onDestroy; while registered, every manager change
		// overwrites patientList.
		patientManager.addOnPatientChangeListener(OptionalPatientUI.this);
		patientList			=	new ArrayList<>();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return, whatever the request or result code, so edits made on the
		// management screen show at once.
		loadPatients();
	}

	@Override
	public boolean onActionBarClickListener(int itemID) {
		switch (itemID) {
		// 管理
		case HActionBar.FUNCTION_RIGHT_TEXT:
			Intent intent = new Intent(OptionalPatientUI.this, OptionalPatientManageUI.class);
			startActivityForResult(intent, OPTIONAL_PATIENT_REQUEST_CODE);
			break;
			
		// 返回
		case HActionBar.FUNCTION_BACK:
			processBackAction();
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives 3 or 4 rather than the default result.
		processBackAction();
		super.onBackPressed();
	}
	
	/**
	 * Result 3 means no patients exist and 4 means some exist but none was picked; a null list
	 * counts as empty.
	 */
	public void processBackAction() {
		if(patientList==null || patientList.size()==0){
			setResult(3);
		}else{
			setResult(4);
		}
	}
	
	@Override
	protected void onDestroy() {
		patientManager.removeOnPatientChangeListener(OptionalPatientUI.this);
		patientManager			=	null;
		patientList		=	null;
		super.onDestroy();
	}

	@Override
	public void onPatientListChange(int type, PatientInfo cloneInfo, ArrayList<PatientInfo> patientInfos) {
		patientList		=	patientInfos;
		refreshList();
	}

	private void loadPatients() {
		patientList	=	patientManager.getAllPatientList();
		refreshList();
	}
	
	private void refreshList(){
		if(patientList==null || patientList.size()==0){
			notExistTipView.setVisibility(View.VISIBLE);
		}else{
			notExistTipView.setVisibility(View.GONE);
		}
		patientAdapter.setPatients(patientList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes patientList because refreshList passes that same list to the adapter.
		PatientInfo p	=	patientList.get(position);
		
		Intent intent	=	new Intent();
		intent.putExtra("appointmentinfo_patient_info", p);
		// Result 2 carries the chosen patient under "appointmentinfo_patient_info".
		setResult(2,intent);
		finish();
	}
}
