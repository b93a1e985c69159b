package cn.velmeria.health.adapter;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The doctors' avatars of DoctorReplayListAdapter are shown as they are downloaded. */
class ReplyAvatarProcessor implements ImgLoader.ImgProcesser {
	private final DoctorReplayListAdapter adapter;

	ReplyAvatarProcessor(DoctorReplayListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
