package cn.velmeria.health.adapter;

import android.graphics.Bitmap;

import cn.velmeria.health.manager.img.ImgLoader;

/** The device icons of SupportDeviceAdapter are shown as they are downloaded. */
class DeviceImageProcesser implements ImgLoader.ImgProcesser {

	private final SupportDeviceAdapter adapter;

	DeviceImageProcesser(SupportDeviceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Bitmap processBitmap(Bitmap img) {
		return img;
	}
}
