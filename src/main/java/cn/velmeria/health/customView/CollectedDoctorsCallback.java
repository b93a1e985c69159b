package cn.velmeria.health.customView;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.UserCollectionManager;

import java.util.ArrayList;

/**
 * The user's collected doctors from the local table: their ids become DoctorDetailHeader's
 * collected set; when the doctor is already shown, the collect text follows.
 */
class CollectedDoctorsCallback implements UserCollectionManager.GetUserCollectionCallback {
	private final DoctorDetailHeader header;

	CollectedDoctorsCallback(DoctorDetailHeader header) {
		this.header = header;
	}

	@Override
	public void onGetUserCollectionStateChnaged(int ret, int act, int collectType, ArrayList<UserCollectionInfo> retLists) {
		if (retLists == null) {
			return;
		}
		for (UserCollectionInfo info : retLists) {
			header.collectedIds.put(info.getCollectId(), info.getCollectId());
		}
		if (header.doctorInfo != null) {
			header.initDoctorInfo(header.doctorInfo);
		}
	}
}
