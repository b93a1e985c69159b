/*
 * A dialog key filter that swallows exactly two keys.
 */
package cn.velmeria.health.manager;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 更新提示框不响应返回键和搜索键，只能用按钮关闭
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the event, so the dialog never acts on back or search; all other
		// keys fall through.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
