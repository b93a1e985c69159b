/*
 * A list of title strings in which a single row, the one at lastPosition, is shown as selected.
 * Callers move the selection with setLastPosition, and bindView applies it to each row as it is
 * bound.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.ui.adapter.BaseListAdapter;

public class KnowledgeTitleAdapter extends BaseListAdapter<String> {

	/**
	 * Index of the selected row. It starts at 0, so the first row is selected until this is
	 * changed.
	 */
	private int lastPosition;
	
	public KnowledgeTitleAdapter(Context context) {
		super(context);
	}

	public int getLastPosition() {
		return lastPosition;
	}

	/**
	 * Does not notify the list, so rows show the new selection only after they are rebound.
	 */
	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	@Override
	public View newView(LayoutInflater inflater, int position, String data, ViewGroup parent) {
		View convertView = View.inflate(getContext(), R.layout.adapter_knowledeg_title_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.title);
		// Selection is applied when a row view is created and again each time bindView runs.
		if(position == lastPosition){
			holder.name.setSelected(true);
		}
		else{
			holder.name.setSelected(false);
		}
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void bindView(View itemView, int position, String data) {
		ViewHolder holder = (ViewHolder) itemView.getTag();
		holder.name.setText(data);
		// Each rebound row is set explicitly, so a recycled view that was selected for another
		// position is cleared.
		holder.name.setSelected(position == lastPosition);
	}

	public static class ViewHolder {
		public TextView name;
	}
}
