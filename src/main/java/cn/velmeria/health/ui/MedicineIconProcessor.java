package cn.velmeria.health.ui;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.util.MedicinalUtil;

/**
 * The medicine picture in the sale points header is cut to a 50x50 round bitmap.
 */
class MedicineIconProcessor implements ImgLoader.ImgProcesser {
	private final MedicineSalePointsUI ui;

	MedicineIconProcessor(MedicineSalePointsUI ui) {
		this.ui = ui;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return MedicinalUtil.toRoundBitmap(img, 50, 50, true);
	}
}
