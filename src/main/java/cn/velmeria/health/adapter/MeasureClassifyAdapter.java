/*
 * Shows measurement categories as a grid or list of white text labels, each with an icon drawn
 * above it. The titles and icons lists are read by the same index. getCount uses the size of
 * titles only, so icons must hold at least as many entries.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MeasureClassifyAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<String> titles;
	/**
	 * Parallel to titles: the icon at index i belongs to the title at index i.
	 */
	private ArrayList<Drawable> icons;

	public MeasureClassifyAdapter(Context context, ArrayList<String> titles, ArrayList<Drawable> icons) {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new TextView is built on every call and convertView is ignored, so no row view is
		// reused.
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		// The gap between icon and text is given in pixels, not in dp.
		view.setCompoundDrawablePadding(2);
		view.setCompoundDrawablesWithIntrinsicBounds(null, icons.get(position), null, null);
		// The text size unit is dip, so the label scales with screen density.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		view.setTextColor(Color.WHITE);
		view.setText(titles.get(position));
		return view;
	}

}
