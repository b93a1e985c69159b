/*
 * Shows a list of option strings in a filter popup, colouring the row at selectedPosition #2DBE60
 * and every other row #333333. The caller fills the options with setData and moves the mark with
 * setSelectedPosition; each call redraws at once.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;

/**
 * The options of one medicine list filter (price, insurance, basic medicine) in its popup; the
 * option chosen last is marked.
 */
public class MedicineTypesChoiceAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<String> options = new ArrayList<String>();
	/**
	 * -1 matches no position, so nothing is marked until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public MedicineTypesChoiceAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<String> options) {
		// Null becomes an empty list, so getCount returns 0 instead of failing; a non-null list is
		// kept as given, so the caller's later changes show on the next redraw.
		this.options = options != null ? options : new ArrayList<String>();
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public String getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medicine_type_choice, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.item_medicine_type_choice_tv);
		textView.setText(options.get(position));
		// The colour is set on every bind, so a recycled row that was marked before loses the mark
		// when it shows another position.
		textView.setTextColor(position == selectedPosition ? Color.parseColor("#2DBE60") : Color.parseColor("#333333"));
		return convertView;
	}
}
