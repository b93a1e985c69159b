package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * A click on a DialogFactory row runs the item's onClick and closes the dialog.
 */
class DialogItemClickListener implements View.OnClickListener {
    private final DialogItem item;
    private final Dialog dialog;

    DialogItemClickListener(DialogItem item, Dialog dialog) {
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        item.onClick(dialog, v);
        dialog.dismiss();
    }
}
