/*
 * Extends OptionalPatientAdapter to list patients with controls to set the default, edit and
 * remove. Each row tags its three controls with the row position and gives them one shared
 * ManageClickListener that receives this adapter. openModify, setDefault and confirmRemove are
 * package-level entry points for that listener. Patient rows, the manager and the activity come
 * from the parent's mPatients, mManager and mContext.
 */
package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.dialog.OptionalPatientRemoveDialog;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.ui.patient.ModifyVisitingPerson;
import cn.velmeria.health.ui.patient.OptionalPatientUI;

/**
 * 管理就诊人列表Adapter
 */
public class OptionalPatientManageAdapter extends OptionalPatientAdapter{

	/**
	 * One listener instance serves every row; it finds the clicked row from the position tag on
	 * the clicked view.
	 */
	private View.OnClickListener clickListener = new ManageClickListener(this);
	/**
	 * Created on the first removal and reused afterwards.
	 */
	private OptionalPatientRemoveDialog removeDialog;
	
	public OptionalPatientManageAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManageViewHolder holder;
		if(convertView != null){
			holder = (ManageViewHolder) convertView.getTag();
		}else {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_optional_patient_edit_list, null);
			holder = new ManageViewHolder();
			holder.patientHolder.nameTv = (TextView) convertView.findViewById(R.id.optional_patient_name_tv);
			holder.patientHolder.genderTv = (TextView) convertView.findViewById(R.id.optional_patient_gender_tv);
			holder.patientHolder.ageTv = (TextView) convertView.findViewById(R.id.optional_patient_age_tv);
			holder.patientHolder.idCardTv = (TextView) convertView.findViewById(R.id.optional_patient_identify_card_tv);
			holder.patientHolder.addressTv = (TextView) convertView.findViewById(R.id.optional_patient_addr_tv);
			holder.patientHolder.phoneTv = (TextView) convertView.findViewById(R.id.optional_patient_mobile_phone_tv);
			holder.defaultIcon = (ImageView) convertView.findViewById(R.id.optional_patient_set_default_icon);
			holder.defaultTv = (TextView) convertView.findViewById(R.id.optional_patient_set_default_tv);
			holder.modifyTv = (TextView) convertView.findViewById(R.id.optional_patient_modify_tv);
			holder.removeTv = (TextView) convertView.findViewById(R.id.optional_patient_remove_tv);
			holder.setDefaultView = convertView.findViewById(R.id.optional_patient_set_default_view);
			
			convertView.setTag(holder);
		}
		
		PatientInfo patient = mPatients.get(position);
		holder.patientHolder.nameTv.setText(patient.getName());
		// Sex 0 shows male; any other value shows female.
		holder.patientHolder.genderTv.setText(patient.getSex() == 0 ? mContext.getString(R.string.sex_male) : mContext.getString(R.string.sex_female));
		holder.patientHolder.ageTv.setText(patient.getAge() + mContext.getString(R.string.years_of_age));
		// ID card and phone numbers are formatted by OptionalPatientUI helpers before display.
		holder.patientHolder.idCardTv.setText(OptionalPatientUI.replaceIcCardNum(patient.getIdCard()));
		holder.patientHolder.addressTv.setText(patient.getAddress());
		holder.patientHolder.phoneTv.setText(OptionalPatientUI.replacePhoneNum(patient.getPhone()));
		
		// isDefault 1 marks the default patient; both branches set the icon and text so recycled
		// rows are reset.
		if(patient.getIsDefault() == 1){
			holder.defaultIcon.setImageResource(R.drawable.optional_patient_checked);
			holder.defaultTv.setText(R.string.optional_patient_is_default);
		}else {
			holder.defaultIcon.setImageResource(R.drawable.optional_patient_not_checked);
			holder.defaultTv.setText(R.string.optional_patient_set_default);
		}
		
		// Tags are set again on each bind because a recycled row may now show a different
		// position.
		holder.setDefaultView.setTag(position);
		holder.modifyTv.setTag(position);
		holder.removeTv.setTag(position);
		
		holder.setDefaultView.setOnClickListener(clickListener);
		holder.modifyTv.setOnClickListener(clickListener);
		holder.removeTv.setOnClickListener(clickListener);
		
		return convertView;
	}
	
	
	
	/**
	 * 打开修改就诊人页面
	 * @param patient
	 */
	final void openModify(PatientInfo patient){
		Intent intent = new Intent(mContext, ModifyVisitingPerson.class);
		intent.putExtra("this_patient", patient);
		// Launched with request code 0, so the result returns to mContext.
		mContext.startActivityForResult(intent, 0);
	}
	
	/**
	 * 设置默认就诊人
	 * @param patient
	 */
	final void setDefault(PatientInfo patient){
		// Does nothing when the patient is already the default.
		if(patient.getIsDefault() != 1){
			// The flag is set on a new PatientInfo built from the patient, so the listed object's
			// isDefault is not changed here.
			PatientInfo patientTemp = new PatientInfo(patient);
			
			patientTemp.setIsDefault(1);
			mManager.updatePatientInfo(patientTemp, true, new SetDefaultCallback(this));
			// Shows an indeterminate progress dialog with the uploading message once the update
			// request has been sent.
			mContext.showIndeterminateProgressDialog(R.string.activity_modify_visiting_person_info_uploading);
		}
	}
	
	/**
	 * 确认删除就诊人
	 * @param patient
	 */
	final void confirmRemove(final PatientInfo patient){
		if(removeDialog == null){
			removeDialog = new OptionalPatientRemoveDialog(mContext);
		}
		
		// The patient and listener are set on every call because the same dialog instance is
		// reused across patients.
		removeDialog.setPatientToRemove(patient);
		removeDialog.setRemoveListener(new RemoveConfirmCallback(this));
		
		removeDialog.show();
	}
	
	
	private class ManageViewHolder{
		PatientViewHolder patientHolder = new PatientViewHolder();
		View setDefaultView;
		ImageView defaultIcon;
		TextView defaultTv;
		TextView modifyTv;
		TextView removeTv;
	}

}
