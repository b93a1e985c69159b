package com.velmerex.support.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Replaces {@link BaseAdapter}
 * 
 *
 * @param <VH> The ViewHolder type used in {@link Adapter}
 */
public abstract class Adapter<VH extends ViewHolder>  extends BaseAdapter{

	public final VH createViewHolder(ViewGroup parent, int viewType){
		final VH holder = onCreateViewHolder(parent, viewType);
		holder.viewType = viewType ;
		return holder ;
	}
	
	/**
	 * Records the position, and the item id only when ids are stable. Otherwise itemId keeps
	 * whatever it held before.
	 */
	public final void bindViewHolder(VH holder, int position){
		holder.position = position ;
		if(hasStableIds()){
			holder.itemId = getItemId(position) ;
		}
		
		onBindViewHolder(holder, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder = null;

		if (convertView == null) {
			final int viewType = getItemViewType(position);// the actual viewtype need.
			holder = createViewHolder(parent, viewType);
			final View itemView = holder.itemView;
			// The holder is stored on the item view under key -1, so a recycled convertView hands
			// it back.
			itemView.setTag(-1, holder);
		} else {
			// Assumes convertView came from this adapter's getView. Any other view has no holder
			// under this key.
			holder = (VH) convertView.getTag(-1);
		}

		bindViewHolder(holder, position);
		
		return holder.itemView;
	}

	/**
	 * Override this method instead of {@link #getView(int, View, ViewGroup)}.
	 * <p>
	 * Access an existing item through viewHolder.
	 * </p>
	 * 
	 * @param holder
	 * @param position
	 */
	public abstract void onBindViewHolder(final VH holder, int position);

	/**
	 * Override this method instead of {@link #getView(int, View, ViewGroup)}.
	 * <p>
	 * Return a new {@link ViewHolder}. The {@link ViewHolder#itemView} should
	 * hold {@link View} of item.
	 * </p>
	 * 
	 * @param parent
	 * @param viewType
	 * @return
	 */
	public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
}
