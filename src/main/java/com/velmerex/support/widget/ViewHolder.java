package com.velmerex.support.widget;

import android.view.View;

/**
 * Holds one item view of an {@link Adapter} or {@link CursorAdapter}, with the view type it was
 * created for and the position (and stable item id) it was last bound to.
 */
public class ViewHolder {

	public final View itemView;
	int viewType;
	int position;
	long itemId;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}
}
