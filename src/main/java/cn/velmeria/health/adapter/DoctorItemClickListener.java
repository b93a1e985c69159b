/*
 * Starts DoctorDetailUI with the whole DoctorInfo bound to this row's listener, passed as an
 * extra.
 */
package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.ui.DoctorDetailUI;

/**
 * A doctor row: opens the doctor's page.
 */
class DoctorItemClickListener implements View.OnClickListener {
	private final UserCollectionDoctorAdapter adapter;
	private final DoctorInfo info;

	DoctorItemClickListener(UserCollectionDoctorAdapter adapter, DoctorInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, DoctorDetailUI.class);
		// The info captured at construction is sent, so the detail screen shows the doctor as of
		// binding time.
		intent.putExtra(DoctorDetailUI.EXTRAS_DATA_KEY_DOCTOR_INFO, info);
		adapter.context.startActivity(intent);
	}
}
