package cn.velmeria.health.ui;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The device covers of SupportDeviceUI are shown as they are downloaded. */
class DeviceImageProcessor implements ImgLoader.ImgProcesser {

	private final SupportDeviceUI ui;

	DeviceImageProcessor(SupportDeviceUI ui) {
		this.ui = ui;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
