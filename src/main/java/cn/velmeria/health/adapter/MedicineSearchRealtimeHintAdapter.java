/*
 * Holds the hint strings shown under the search box as the user types and binds each one to a
 * single text row. setHintResult replaces the list and redraws, and a null list yields no rows.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药百科搜索框实时提示结果Adapter
 */
public class MedicineSearchRealtimeHintAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * Starts as an empty list so nothing is shown before any hint results arrive.
	 */
	private List<String> hints = new ArrayList<String>();
	
	
	public MedicineSearchRealtimeHintAdapter(Context context){
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		return hints != null ? hints.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return hints != null ? hints.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setHintResult(List<String> hints){
		this.hints = hints;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HintViewHolder holder;
		// A non-null convertView is expected to carry the HintViewHolder tag that this method sets
		// on inflation.
		if(convertView != null){
			holder = (HintViewHolder) convertView.getTag();
		}else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medicine_search_realtime_hint, null);
			holder = new HintViewHolder();
			holder.hintTv = (TextView) convertView.findViewById(R.id.medicine_search_realtime_hint_tv);
			convertView.setTag(holder);
		}
		
		String text = hints.get(position);
		
		holder.hintTv.setText(text);
		
		return convertView;
	}
	
	
	private class HintViewHolder{
		TextView hintTv;
	}

}
