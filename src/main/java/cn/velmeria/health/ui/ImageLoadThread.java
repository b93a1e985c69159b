package cn.velmeria.health.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads the picture to crop (EXTRA_DATA_IMG_FILE_PATH) off the main thread, cut down so that its
 * longer side is at most twice the screen width; then the screen shows it and takes touches.
 */
class ImageLoadThread extends Thread {
	private final TopicImgCutUI ui;

	ImageLoadThread(TopicImgCutUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		final String filePath = ui.getIntent().getStringExtra(TopicImgCutUI.EXTRA_DATA_IMG_FILE_PATH);
		Bitmap loaded = null;
		if (filePath != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				int longer = Math.max(options.outWidth, options.outHeight);
				int limit = ui.getResources().getDisplayMetrics().widthPixels * 2;
				int sample = 1;
				while (limit > 0 && longer / sample > limit) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				loaded = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				loaded = null;
			}
		}
		final Bitmap result = loaded;
		ui.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ui.isFinishing()) {
					return;
				}
				ui.bitmap = result;
				ui.onBitmapLoaded(filePath);
				ui.saving = false;
			}
		});
	}
}
