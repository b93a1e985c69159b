package cn.velmeria.health.ui;

import cn.velmeria.health.util.BitmapUtils;

/**
 * Decodes PictureCutUI's source picture (the path extra) off the UI thread, then shows it on the UI
 * thread and lets touches and the bar's buttons through. A missing path closes the screen.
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
