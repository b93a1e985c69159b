package cn.velmeria.health.adapter;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The doctors' avatars of UserQuestionAdapter are shown as they are downloaded. */
class AvatarImageProcessor implements ImgLoader.ImgProcesser {
	private final UserQuestionAdapter adapter;

	AvatarImageProcessor(UserQuestionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
