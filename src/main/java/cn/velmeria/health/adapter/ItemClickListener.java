/*
 * Routes a tap on a HealthAuditoriumListAdapter row to the adapter's selectItem, together with the
 * row's file name and view holder.
 */
package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.IVRInfo;

/** A tap on a health auditorium row plays that row's audio. */
class ItemClickListener implements View.OnClickListener {
	private final HealthAuditoriumListAdapter adapter;
	private final int position;
	private final HealthAuditoriumListAdapter.AuditoriumViewHolder viewHolder;

	ItemClickListener(HealthAuditoriumListAdapter adapter, int position, HealthAuditoriumListAdapter.AuditoriumViewHolder viewHolder) {
		this.adapter = adapter;
		this.position = position;
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		// The item is looked up at tap time, not at bind time, and the cast requires the item at
		// this position to be an IVRInfo.
		IVRInfo info = (IVRInfo) adapter.getItem(position);
		adapter.selectItem(position, info.getFileName(), viewHolder);
	}
}
