package cn.velmeria.health.adapter;

import android.widget.BaseAdapter;

import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.patient.PatientManager;

import java.util.ArrayList;

/**
 * Base of the visiting-person list adapters: holds the screen, the shown patients and the
 * PatientManager; the subclasses build the rows.
 */
public abstract class OptionalPatientAdapter extends BaseAdapter {

	protected BaseActivity mContext;
	protected ArrayList<PatientInfo> mPatients = new ArrayList<PatientInfo>();
	protected PatientManager mManager;

	public OptionalPatientAdapter(BaseActivity context) {
		mContext = context;
		mManager = PatientManager.getInstances();
	}

	/** Replaces the shown patients (null shows none) and redraws the list. */
	public void setPatients(ArrayList<PatientInfo> patients) {
		mPatients = patients == null ? new ArrayList<PatientInfo>() : patients;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPatients.size();
	}

	@Override
	public PatientInfo getItem(int position) {
		return mPatients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
