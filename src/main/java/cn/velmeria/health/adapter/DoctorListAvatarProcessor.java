package cn.velmeria.health.adapter;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The doctors' avatars of DoctorListAdapter are shown as they are downloaded. */
class DoctorListAvatarProcessor implements ImgLoader.ImgProcesser {
	private final DoctorListAdapter adapter;

	DoctorListAvatarProcessor(DoctorListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
