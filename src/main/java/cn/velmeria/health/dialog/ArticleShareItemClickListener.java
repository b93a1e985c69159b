package cn.velmeria.health.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a platform in the share sheet shares to that platform.
 */
class ArticleShareItemClickListener implements AdapterView.OnItemClickListener {

	private final ArticleShareDialog dialog;

	ArticleShareItemClickListener(ArticleShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.share(position);
	}
}
