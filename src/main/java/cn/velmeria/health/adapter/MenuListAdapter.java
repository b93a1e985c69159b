/*
 * Lists sidebar menu titles and highlights one of them. check stores the highlighted index and
 * calls notifyDataSetChanged, so every visible row works out its style again.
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
 * 侧边栏菜单列表Adapter
 */
public class MenuListAdapter extends BaseAdapter {
	private ArrayList<String> items;
	
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Index 0 is highlighted until check is called; an index outside the list highlights no row.
	 */
	private int checkedIndex = 0;
	
	public MenuListAdapter(Context context , ArrayList<String> items){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		
	}
	
	public void check(int index){
		this.checkedIndex = index;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_slidingmenu_menulist, null);
			holder.titleTv = (TextView)convertView.findViewById(R.id.item_menulist_slidingmenu_titletv);
			
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.titleTv.setText(items.get(position));
		
		// Both branches set color and size so a recycled row that was highlighted goes back to
		// normal. The highlighted row gets #29c315 at 16 and the others #8c8c8c at 14, in
		// setTextSize's default unit.
		if(position == checkedIndex){
			holder.titleTv.setTextColor(Color.parseColor("#29c315"));
			holder.titleTv.setTextSize(16);
		}else {
			holder.titleTv.setTextColor(Color.parseColor("#8c8c8c"));
			holder.titleTv.setTextSize(14);
		}
		
		
		return convertView;
	}
	
	
	static class ViewHolder{
		TextView titleTv;
	}

}
