package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.ui.tab.TabHostAct;

/**
 * The wizard's weight, its last value, was saved: the info is complete and the main tabs open in
 * place of the wizard (which the start screen opened instead of them). A failure ends the upload so
 * that the last step can be tried again.
 */
class WeightUploadCallback implements MesureDataSaveManager.IOnSaveWeightMesureResultCallback {
	private final AccountInputInfoUI ui;

	WeightUploadCallback(AccountInputInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo) {
		ui.uploadStarted = false;
		ui.dismissUploadingDialog();
		if (state == 0) {
			TabHostAct.startActivity(ui);
			ui.finish();
		} else {
			ui.showToast(R.string.input_info_userpropertiessave_faile_tip);
		}
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo, BMIInfo bmiInfo,
			FatRateInfo fatRateInfo, MuscleRateInfo muscleRateInfo, BMRInfo bmrInfo, WaterInfo waterInfo,
			VisceralFatInfo visceralFatInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {
	}
}
