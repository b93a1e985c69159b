/*
 * Shows measurement entry types as rows, each made of an icon and a name taken from two parallel
 * lists at the same index. Every getView call inflates a fresh row layout and fills it directly.
 * The number of rows comes from titles alone, so icons needs an entry for each title.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;

public class MeasureEntryTypeAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<String> titles;
	/**
	 * Indexed like titles; a shorter list makes getView fail for the rows past its end.
	 */
	private ArrayList<Drawable> icons;

	public MeasureEntryTypeAdapter(Context context, ArrayList<String> titles, ArrayList<Drawable> icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}

	@Override
	public int getCount() {

		return titles.size();
	}

	@Override
	public Object getItem(int position) {

		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is filled but never stored as a tag, and a new layout is inflated on every
		// call whether or not a view could be reused.
		EntryHolder holder = new EntryHolder();
		// Passing the parent with false lets the row take layout params from the parent without
		// being attached to it.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_measure_entry_type, parent, false);
		holder.icon = (ImageView) convertView.findViewById(R.id.item_measure_entry_type_ic);
		holder.name = (TextView) convertView.findViewById(R.id.item_measure_entry_type_text);
		holder.icon.setImageDrawable(icons.get(position));
		holder.name.setText(titles.get(position));

		return convertView;
	}

	class EntryHolder {
		ImageView icon;
		TextView name;
	}
}
