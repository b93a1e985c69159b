package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.UserCollectionInfo;

/**
 * The collect button of a doctor row: takes the doctor out of the collection when collected,
 * collects the doctor again otherwise.
 */
class CollectClickListener implements View.OnClickListener {
	private final UserCollectionDoctorAdapter adapter;
	private final DoctorInfo info;
	private final UserCollectionDoctorAdapter.ViewHolder holder;
	private final UserCollectionInfo collectInfo;

	CollectClickListener(UserCollectionDoctorAdapter adapter, DoctorInfo info, UserCollectionDoctorAdapter.ViewHolder holder, UserCollectionInfo collectInfo) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
		this.collectInfo = collectInfo;
	}

	@Override
	public void onClick(View v) {
		if (adapter.collectData != null && adapter.collectData.indexOfKey(info.getMemberId()) >= 0) {
			UserCollectionDoctorAdapter.invokeDeleteCollect(adapter, holder, info);
		} else {
			adapter.addCollect(holder, info, collectInfo);
		}
	}
}
