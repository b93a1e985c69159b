package cn.velmeria.health.ui;

import android.graphics.Bitmap;

import cn.velmeria.health.customView.ImageViewTouch;
import cn.velmeria.health.manager.img.ImgLoader;

/**
 * Loads one picture of the picture browser from its file and shows it in its page; a picture that
 * cannot be read shows the placeholder at half size instead.
 */
class LocalImageCallback extends ImgLoader.ImgLoadAdapter {

	private final CommonPicBrowseUI ui;
	private final ImageViewTouch imageView;

	LocalImageCallback(CommonPicBrowseUI ui, String path, ImageViewTouch imageView) {
		super(path);
		this.ui = ui;
		this.imageView = imageView;
	}

	@Override
	public void onImgLoadFinish(Bitmap img) {
		// The page may have been reused for another picture while this one loaded.
		if (!getPath().equals(imageView.getTag())) {
			return;
		}
		if (img != null) {
			imageView.setLoadDefaultBitmap(false);
			imageView.setImageBitmapResetBase(img, true);
		} else if (ui.placeholderBitmap != null) {
			imageView.setLoadDefaultBitmap(true);
			imageView.setImageBitmapResetBase(ui.placeholderBitmap, true);
			imageView.zoomTo(imageView.mBaseZoom / 2f);
		}
	}
}
