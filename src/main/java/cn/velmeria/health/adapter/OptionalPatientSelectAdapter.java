/*
 * Shows patients for selection, using OptionalPatientAdapter's mPatients and mContext. Each row
 * shows the same patient fields as the manage list and marks only the default patient with an
 * icon; no click handling is attached here.
 */
package cn.velmeria.health.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.ui.patient.OptionalPatientUI;

/**
 * 选择就诊人列表
 */
public class OptionalPatientSelectAdapter extends OptionalPatientAdapter{

	public OptionalPatientSelectAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectViewHolder holder;
		// A recycled view is expected to carry the SelectViewHolder tag that this method sets on
		// inflation.
		if(convertView != null){
			holder = (SelectViewHolder) convertView.getTag();
		}else {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_optional_patient_select_list, null);
			holder = new SelectViewHolder();
			holder.patientHolder.nameTv = (TextView) convertView.findViewById(R.id.optional_patient_name_tv);
			holder.patientHolder.genderTv = (TextView) convertView.findViewById(R.id.optional_patient_gender_tv);
			holder.patientHolder.ageTv = (TextView) convertView.findViewById(R.id.optional_patient_age_tv);
			holder.patientHolder.idCardTv = (TextView) convertView.findViewById(R.id.optional_patient_identify_card_tv);
			holder.patientHolder.addressTv = (TextView) convertView.findViewById(R.id.optional_patient_addr_tv);
			holder.patientHolder.phoneTv = (TextView) convertView.findViewById(R.id.optional_patient_mobile_phone_tv);
			
			holder.defaultIcon = (ImageView) convertView.findViewById(R.id.optional_patient_default_icon);
			
			convertView.setTag(holder);
		}
		
		PatientInfo patient = mPatients.get(position);
		holder.patientHolder.nameTv.setText(patient.getName());
		// Sex 0 shows male; any other value shows female.
		holder.patientHolder.genderTv.setText(patient.getSex() == 0 ? mContext.getString(R.string.sex_male) : mContext.getString(R.string.sex_female));
		holder.patientHolder.ageTv.setText(patient.getAge() + mContext.getString(R.string.years_of_age));
		holder.patientHolder.idCardTv.setText(OptionalPatientUI.replaceIcCardNum(patient.getIdCard()));
		holder.patientHolder.addressTv.setText(patient.getAddress());
		holder.patientHolder.phoneTv.setText(OptionalPatientUI.replacePhoneNum(patient.getPhone()));
		
		// Visibility is set in both branches so a recycled row does not keep the icon from another
		// patient.
		if(patient.getIsDefault() == 1){
			holder.defaultIcon.setVisibility(View.VISIBLE);
			
		}else {
			holder.defaultIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	
	private class SelectViewHolder{
		/**
		 * The shared field holder is created with the outer holder, so the inflate branch can fill
		 * its fields directly.
		 */
		PatientViewHolder patientHolder = new PatientViewHolder();
		ImageView defaultIcon;
		
	}
	

}
