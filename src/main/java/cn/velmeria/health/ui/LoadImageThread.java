package cn.velmeria.health.ui;

import cn.velmeria.health.util.BitmapUtils;

/**
 * Reads the picture to crop off the UI thread, then shows it; touches are ignored until then. A
 * missing path closes the screen.
 */
class LoadImageThread extends Thread {
	private final PictureCutUI ui;

	LoadImageThread(PictureCutUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		final String path = ui.getIntent().getStringExtra(PictureCutUI.PATH_STRING);
		if (path == null || path.equals("")) {
			ui.finish();
			return;
		}
		ui.sourceBitmap = BitmapUtils.decodeFitScreenFile(path);
		ui.handler.post(new Runnable() {
			@Override
			public void run() {
				ui.setupImage(path);
				ui.loading = false;
			}
		});
	}
}
