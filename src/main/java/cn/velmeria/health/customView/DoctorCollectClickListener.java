package cn.velmeria.health.customView;

import android.view.View;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.ActivitySwitcher;

/**
 * The header's collect text: a guest is sent to sign in; otherwise a collected doctor is removed
 * from the collections and any other doctor is added.
 */
class DoctorCollectClickListener implements View.OnClickListener {
	private final DoctorDetailHeader header;

	DoctorCollectClickListener(DoctorDetailHeader header) {
		this.header = header;
	}

	@Override
	public void onClick(View v) {
		if (PesLoginManager.getInstance().isGuest()) {
			ActivitySwitcher.triggerLogin(header.context, -1);
		} else if (header.collectedIds.indexOfKey(header.doctorInfo.getMemberId()) >= 0) {
			header.cancelCollect();
		} else {
			header.addCollect();
		}
	}
}
