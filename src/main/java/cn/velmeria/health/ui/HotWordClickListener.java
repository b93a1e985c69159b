/*
 * Builds and starts an intent for the tapped hot word. The screen's hotWordType picks the target
 * screen, and the word's app and net forms travel as extras.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.HotWordInfo;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;

/**
 * A hot word was tapped: its search runs as if typed in HotWordSearchInputUI, by the screen's type
 * (3 medicines, 1 doctors, 2 problems), with the word's app and net forms.
 */
class HotWordClickListener implements View.OnClickListener {
	private final HotWordSerarchUI ui;
	/**
	 * This is the position of this view's word in ui.hotWords, fixed when the listener is made.
	 * The list must still hold it when the word is tapped.
	 */
	private final int index;

	HotWordClickListener(HotWordSerarchUI ui, int index) {
		this.ui = ui;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		HotWordInfo word = ui.hotWords.get(index);
		Intent intent = new Intent();
		// Type 3 sends disease-name keys and type 1 sends hot-word keys. Any other type, not only
		// 2, falls through to the topic list.
		if (ui.hotWordType == 3) {
			intent.setClass(ui, MedicineListUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", word.getAppWord());
			intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", word.getNetWord());
		} else if (ui.hotWordType == 1) {
			intent.setClass(ui, DoctorListUI.class);
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", word.getAppWord());
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", word.getNetWord());
		} else {
			intent.setClass(ui, RelatedTopicListUI.class);
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", word.getAppWord());
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", word.getNetWord());
			// Only the topic list also gets an enter type, set to 1 here.
			intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", 1);
		}
		ui.startActivity(intent);
	}
}
