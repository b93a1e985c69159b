/*
 * Builds a bottom list dialog with one row per DialogItem and shows it at once when the context is
 * an Activity that is not finishing; otherwise the dialog is returned unshown. Each row is
 * inflated from the item's own layout, must contain popup_text, and gets a DialogItemClickListener
 * holding the item and the dialog.
 */
package cn.velmeria.health.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.List;

public class DialogFactory {

	public static Dialog createCustomDialog(Context context,
			List<DialogItem> items, List<Integer> colors) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.custom_dialog_layout, null);
		Dialog dialog = new Dialog(context, R.style.custom_dialog_style);
		// colors is read with the same index as items, so it needs at least as many entries; each
		// entry is a color resource id.
		for (int i = 0; i < items.size(); i++) {
			final DialogItem currentItem = items.get(i);
			LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(
					context).inflate(currentItem.getViewId(), null);
			TextView tv = (TextView) itemLayout.findViewById(R.id.popup_text);
			tv.setText(currentItem.getTextId());
			tv.setTextColor(context.getResources().getColor(colors.get(i)));
			// Backgrounds are set only when there are three or more items. With four, index 0 gets
			// the top background, 1 the center, 2 the bottom, and 3 keeps its layout's own.
			if (items.size() >= 3) {
				if (i == 0) {
					tv.setBackgroundResource(R.drawable.customdialog_topbtn_bg);
				} else if (i == (items.size() - 2)) {
					tv.setBackgroundResource(R.drawable.customdialog_bottombtn_bg);
				} else if (i == (items.size() - 1)) {
				} else {
					tv.setBackgroundResource(R.drawable.customdialog_centerbtn_bg);
				}

			}
			tv.setOnClickListener(new DialogItemClickListener(currentItem,
					dialog));
			layout.addView(itemLayout);
		}
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.pop_window_bg);
		params.x = 0;
		params.y = -1000;
		params.gravity = Gravity.BOTTOM;
		layout.setMinimumWidth(10000);
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				dialog.show();
			}
		}
		return dialog;
	}

}
