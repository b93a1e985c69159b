package cn.velmeria.health.customView;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.util.ActivitySwitcher;

/**
 * The header's ask text: a guest is sent to sign in; otherwise the ask screen opens for this
 * doctor.
 */
class AskClickListener implements View.OnClickListener {
	private final DoctorDetailHeader header;

	AskClickListener(DoctorDetailHeader header) {
		this.header = header;
	}

	@Override
	public void onClick(View v) {
		if (PesLoginManager.getInstance().isGuest()) {
			ActivitySwitcher.triggerLogin(header.context, -1);
			return;
		}
		Intent intent = new Intent(header.context, AskDoctorUI.class);
		intent.putExtra(AskDoctorUI.EXTRA_DATA_DOCTOR_ID, header.doctorInfo.getMemberId());
		header.context.startActivity(intent);
	}
}
