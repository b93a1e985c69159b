package cn.velmeria.health.ui;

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

/**
 * Last step of saving the entered information: once the weight upload answers, the screen closes.
 */
class WeightUploadCallback implements MesureDataSaveManager.IOnSaveWeightMesureResultCallback {
	private final AccountInputInfoUI ui;

	WeightUploadCallback(AccountInputInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo) {
		done();
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo, BMIInfo bmiInfo,
			FatRateInfo fatRateInfo, MuscleRateInfo muscleRateInfo, BMRInfo bmrInfo, WaterInfo waterInfo,
			VisceralFatInfo visceralFatInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {
		done();
	}

	private void done() {
		ui.dismissUploadingDialog();
		ui.finish();
	}
}
