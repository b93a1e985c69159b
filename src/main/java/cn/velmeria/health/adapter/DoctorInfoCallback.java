/*
 * Receives the server's doctor lookup for one collected-doctor row. On success it stores the
 * doctor for the signed-in user, caches it in the adapter by member id, and fills the row. The
 * topic and comment lists in the reply are not used.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.doctor.DoctorManager;

import java.util.ArrayList;

/**
 * A collected doctor that was not kept locally came from the server: the doctor is kept locally and
 * in the adapter's cache, and the row is filled.
 */
class DoctorInfoCallback implements DoctorManager.OnGetDoctorInfoCallback {
	private final UserCollectionDoctorAdapter adapter;
	private final UserCollectionInfo collectInfo;
	private final UserCollectionDoctorAdapter.ViewHolder holder;

	DoctorInfoCallback(UserCollectionDoctorAdapter adapter, UserCollectionInfo collectInfo, UserCollectionDoctorAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.collectInfo = collectInfo;
		this.holder = holder;
	}

	@Override
	public void onGetDoctorInfoStateChanged(int state, DoctorInfo doctorInfo, ArrayList<TopicInfo> topicList, ArrayList<DoctorCommentInfo> commentList) {
		// A nonzero state or a null doctor leaves the row untouched, with no store write, no cache
		// entry and no retry.
		if (state != 0 || doctorInfo == null) {
			return;
		}
		DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().addDoctorInfoToDB(PesLoginManager.getInstance().getUid(), doctorInfo);
		adapter.doctorCache.put(doctorInfo.getMemberId(), doctorInfo);
		// The holder was captured when the request started. If the row has been reused for another
		// item since then, bindView still fills it with this doctor.
		adapter.bindView(holder, doctorInfo, collectInfo);
	}
}
