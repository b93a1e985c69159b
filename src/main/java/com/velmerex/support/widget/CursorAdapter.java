package com.velmerex.support.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

/**
 * Replaces {@link android.widget.CursorAdapter}
 * 
 *
 * @param <VH> The ViewHolder type used in {@link CursorAdapter}
 */
public abstract class CursorAdapter<VH extends ViewHolder> extends
		android.widget.CursorAdapter {

	public CursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}
	
	public final VH createViewHolder(Context context,Cursor cursor,
			ViewGroup parent, int viewType) {
		final VH holder = onCreateViewHolder(context,cursor,parent, viewType);
		holder.viewType = viewType;
		return holder;
	}

	public final void bindViewHolder(Context context,VH holder, Cursor cursor) {
		// The position is read from the cursor, which must already sit on the row being bound.
		final int position = cursor.getPosition();
		holder.position = position;
		if (hasStableIds()) {
			holder.itemId = getItemId(position);
		}

		onBindViewHolder(context,holder, cursor);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// This method only creates and tags the holder. Binding happens afterwards in bindView,
		// which the framework calls for both new and recycled views.
		final int viewType = getItemViewType(cursor.getPosition());// the actual viewtype need.
		final VH holder = createViewHolder(context,cursor,parent, viewType);
		
		final View itemView = holder.itemView;
		// bindView reads the holder back from key -1, so the tag must be set here before the view
		// is returned.
		itemView.setTag(-1, holder);
		
		return itemView;
	}
	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		@SuppressWarnings("unchecked")
		final VH holder = (VH) view.getTag(-1);
		bindViewHolder(context, holder, cursor);
	}

	/**
	 * Override this method instead of {@link #bindView(View, Context, Cursor)}
	 * and {@link #newView(Context, Cursor, ViewGroup)}.
	 * <p>
	 * Bind item through viewHolder.
	 * </p>
	 * 
	 * @param holder
	 * @param cursor
	 */
	public abstract void onBindViewHolder(Context context, final VH holder,
			Cursor cursor);

	/**
	 * Override this method instead of {@link #bindView(View, Context, Cursor)}
	 * and {@link #newView(Context, Cursor, ViewGroup)}.
	 * <p>
	 * Return a new {@link ViewHolder}. The {@link ViewHolder#itemView} should
	 * hold a {@link View} for item.
	 * </p>
	 * 
	 * @param parent
	 * @param viewType
	 * @return
	 */
	public abstract VH onCreateViewHolder(Context context, Cursor cursor,
			ViewGroup parent, int viewType);

}
