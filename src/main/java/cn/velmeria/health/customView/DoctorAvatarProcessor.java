package cn.velmeria.health.customView;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The doctor's avatar in DoctorDetailHeader is shown as it is downloaded. */
class DoctorAvatarProcessor implements ImgLoader.ImgProcesser {
	private final DoctorDetailHeader header;

	DoctorAvatarProcessor(DoctorDetailHeader header) {
		this.header = header;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
