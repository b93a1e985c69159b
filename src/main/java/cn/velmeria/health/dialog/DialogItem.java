/*
 * Describes one row for DialogFactory: a string resource for its text, a layout resource for its
 * view, and free tag and special values for the caller.
 */
package cn.velmeria.health.dialog;

import android.app.Dialog;
import android.view.View;

public class DialogItem {

	private int textId;
	private int viewId;
	private Object tag;
	private boolean special;

	public DialogItem(int textId, int viewId) {
		this.textId = textId;
		this.viewId = viewId;
	}

	public void onClick() {

	}

	/**
	 * By default forwards to the no-argument onClick, so subclasses may override either form.
	 */
	public void onClick(Dialog dialog, View v) {
		onClick();
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
