package cn.velmeria.health.dialog;

import android.view.View;

/**
 * A tap on the dimmed area around the share sheet closes it.
 */
class ShareBackdropClickListener implements View.OnClickListener {

	private final ArticleShareDialog dialog;

	ShareBackdropClickListener(ArticleShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
