package cn.velmeria.health.ui;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** A topic picture of TopicDetailUI is shown as it is downloaded. */
class TopicImageProcesser implements ImgLoader.ImgProcesser {
	private final TopicDetailUI ui;

	TopicImageProcesser(TopicDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
