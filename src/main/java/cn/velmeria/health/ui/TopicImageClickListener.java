/*
 * Each tap listener holds the screen that starts the browser, the full list of picture paths and
 * its own index into that list. onClick puts the list and the index into the intent and starts the
 * browser from that screen.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/** A tap on a topic picture opens the picture browser at that picture, without delete. */
class TopicImageClickListener implements View.OnClickListener {
	private final TopicDetailUI ui;
	private final ArrayList<String> imgFilePaths;
	private final int index;

	TopicImageClickListener(TopicDetailUI ui, ArrayList<String> imgFilePaths, int index) {
		this.ui = ui;
		this.imgFilePaths = imgFilePaths;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ui, CommonPicBrowseUI.class);
		intent.putStringArrayListExtra("picpaths", imgFilePaths);
		intent.putExtra("defaultindex", index);
		intent.putExtra(CommonPicBrowseUI.EXTRA_DATA_IS_SHOW_DELETE, false);
		ui.startActivity(intent);
	}
}
