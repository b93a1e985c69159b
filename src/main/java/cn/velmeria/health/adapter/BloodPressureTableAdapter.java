/*
 * Lays out one month of blood pressure readings as a table with one row per day. Each row holds a
 * sub-row per reading showing time, systolic, diastolic, evaluation and pulse pressure. The
 * constructor first gets the month length through getCalendar, then fillDayItems sorts the
 * readings by day of month into maps under "day" and "bpis". getView reads those maps and asks
 * SpecialCalendarUtils.judgeWeekOfMonth about the current, previous and next day to pick the week
 * divider and cell background. getLastIndex lets the caller find the last day that has readings.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SpecialCalendarUtils;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血压表格形式适配器
 */
public class BloodPressureTableAdapter extends BaseAdapter {
	private boolean leapYear = false;  // 是否为闰年
	private int daysInMonth = 0;  // 某月的天数
	private int year,month;//当前显示的年份和月份
	private List<BaseMeasureResult> measureResults;//血压测量结果集合
	private LayoutInflater inflater;
	/**
	 * One map per day of the month in day order, so the index equals day minus 1.
	 */
	List<Map<String, Object>> items ;
	/**
	 * Every element of measureList must be a BloodPressureInfo, or the cast in fillDayItems
	 * throws. getCalendar has to run before fillDayItems because the fill loop stops at
	 * daysInMonth.
	 */
	public BloodPressureTableAdapter(Context context,int y,int m,int h
			,List<BaseMeasureResult> measureList) {
		this.year = y;
		this.month = m;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.measureResults = measureList;
		//获得当前月份天数
		getCalendar(y, m);
		fillDayItems();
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
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bloodpressure_table, null);
			holder.dateView = (TextView)convertView.findViewById(R.id.item_bloodpressure_table_date_tv);
			holder.drugIcon = (ImageView)convertView.findViewById(R.id.item_bloodpressure_table_is_drug_iv);
			holder.dataLayout = (LinearLayout)convertView.findViewById(R.id.item_bloodpressure_table_data_ll);
			holder.divider = convertView.findViewById(R.id.item_bloodpressure_table_week_divider_view);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Rows are recycled, so the drug icon is hidden and old sub-rows are removed before the
		// row is rebuilt.
		holder.drugIcon.setVisibility(View.GONE);
		holder.dataLayout.removeAllViews();
		// Days are stored as Integer objects and read back through toString and Integer.valueOf.
		int day = Integer.valueOf(items.get(position).get("day").toString());
		// A value of -1 marks a missing neighbour on the first or last row, and it is still passed
		// to judgeWeekOfMonth.
		int lastDay = -1;
		int nextDay = -1;
		if (position > 0) {
			lastDay = Integer.valueOf(items.get(position-1).get("day").toString());
		}
		if (position < items.size()-1) {
			nextDay = Integer.valueOf(items.get(position+1).get("day").toString());
		}
		
		/**
		 * 如果该日期为当前周的周日,将divider显示出来
		 */
		int week = SpecialCalendarUtils.judgeWeekOfMonth(year , month , day);
		int nextWeek = SpecialCalendarUtils.judgeWeekOfMonth(year , month , nextDay);
		int lastWeek = SpecialCalendarUtils.judgeWeekOfMonth(year , month , lastDay);
		// Visibility changes only when it differs from the wanted state: a week value of 0 shows
		// the divider, and any other value hides it.
		if (week == 0 && 
				holder.divider.getVisibility() == View.GONE
				&& day != nextDay) {
			holder.divider.setVisibility(View.VISIBLE);
		}else if (week != 0 && holder.divider.getVisibility() == View.VISIBLE) {
			holder.divider.setVisibility(View.GONE);
		}
		//表格背景设置
		if (week == 0 && nextWeek == 1) {
			// A week-0 day followed by a week-1 day gets the Sunday background. A week-1 day
			// preceded by a week-0 day gets the Monday background. All other days use the plain
			// cell, so the edge of a week is marked on both sides.
			holder.dateView.setBackgroundResource(R.drawable.bg_history_measure_table_sunday);
		}else if (week == 1
				&& lastWeek == 0) {
			holder.dateView.setBackgroundResource(R.drawable.bg_history_measure_table_monday);
		}else {
			holder.dateView.setBackgroundResource(R.drawable.bg_bloodsugar_table_text);
		}
		
		/**
		 *  显示日期信息
		 */
		holder.dateView.setText(String.format("%02d", month)+"-"+String.format("%02d", day));
		
		/**
		 *  显示血压信息
		 */
		List<BloodPressureInfo> bloodPressureList = (List<BloodPressureInfo>) items.get(position).get("bpis");
		// A day with no readings still gets one sub-row of dashes, so every row keeps the same
		// layout.
		if (bloodPressureList.size() == 0) {
			LinearLayout ll = createInfoView(null);
			holder.dataLayout.addView(ll);
		}else {
			for(int i=0;i<bloodPressureList.size();i++){
				LinearLayout ll = createInfoView(bloodPressureList.get(i));
				holder.dataLayout.addView(ll);
				// The drug icon shows if any reading that day has isMedication equal to 1.
				if (bloodPressureList.get(i).getIsMedication() == 1) {
					holder.drugIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView dateView;
		ImageView drugIcon;
		LinearLayout dataLayout;
		View divider;
	}
	
	/**
	 * 动态创建一条血压数据视图
	 */
	private LinearLayout createInfoView(BloodPressureInfo info) {
		// Inflates a new sub-row on every call, so each bind creates one view per reading.
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.item_bloodpressure_table_info, null);
		TextView timeView = (TextView)ll.findViewById(R.id.item_bloodpressure_table_time_tv);
		TextView highPView = (TextView)ll.findViewById(R.id.item_bloodpressure_table_highpreesure_tv);
		TextView lowPView = (TextView)ll.findViewById(R.id.item_bloodpressure_table_lowpreesure_tv);
		TextView evalutionView = (TextView)ll.findViewById(R.id.item_bloodpressure_table_evalution_tv);
		TextView pPressureView = (TextView)ll.findViewById(R.id.item_bloodpressure_table_pulsepressure_tv);
		if (info == null) {
			timeView.setText("-");
			highPView.setText("-");
			lowPView.setText("-");
			evalutionView.setText("-");
			pPressureView.setText("-");
		}else {
			// Takes hour and minute from the text after the first space, split on colons. This
			// assumes millisecondToStandardDate returns a date, a space, then a colon-separated
			// time. A time part of 8:5:00 becomes "08:05".
			String date = DateUtils.millisecondToStandardDate(info.getInsertDt());
			int hour = Integer.parseInt(date.split(" ")[1].split(":")[0]);
			int min = Integer.parseInt(date.split(" ")[1].split(":")[1]);
			timeView.setText(String.format("%02d", hour)+":"+String.format("%02d", min));
			highPView.setText(""+info.getSysValue());
			lowPView.setText(""+info.getDiaValue());
			evalutionView.setText(info.getRangeDesc());
			evalutionView.setTextColor(ColorUtil.getColorByNum(info.getColorValue()));
			// Pulse pressure is systolic minus diastolic, so 120 and 80 show 40.
			pPressureView.setText(""+(info.getSysValue()-info.getDiaValue()));
		}
		
		return ll;
	}
	
	/**
	 * Stores the leap-year flag and day count that fillDayItems relies on.
	 */
	public void getCalendar(int year,int month) {
		leapYear = SpecialCalendarUtils.isLeapYear(year);              //是否为闰年  
		daysInMonth = SpecialCalendarUtils.getDaysOfMonth(leapYear, month);               //某月的总天数  
	}
	
	/**
	 * 填入每天的日期和测量信息
	 */
	private void fillDayItems(){
		// Rebuilds the map list from scratch. It scans every reading once per day, so the cost is
		// days times readings.
		items = new ArrayList<Map<String,Object>>();
		for(int day=1;day<=daysInMonth;day++){
			List<BloodPressureInfo> bloodpressureList = new ArrayList<BloodPressureInfo>();
			if (measureResults!=null) {
				// Walking backwards puts each day's readings in reverse of the input order.
				for (int i=measureResults.size()-1; i >= 0 ;i--) {
					BloodPressureInfo info = (BloodPressureInfo)measureResults.get(i);
					// Only the day of month is compared, taken from the third dash field of the
					// date part. The caller must therefore pass readings from the displayed month
					// only, or readings from other months land on matching day numbers.
					int d = Integer.parseInt(DateUtils.millisecondToStandardDate(info.getInsertDt()).split(" ")[0].split("-")[2]);
					if (d == day) {
						bloodpressureList.add(info);
					}
				}
			}
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("day", day);
			map.put("bpis", bloodpressureList);
			items.add(map);
		}
		
	}

	/**
	 * Returns the index of the last day that has at least one reading, which is that day minus 1,
	 * or -1 when the month has no readings.
	 */
	public int getLastIndex(){
		for(int i=items.size()-1;i>=0;i--){
			if (!((List<?>) items.get(i).get("bpis")).isEmpty()) {
				return i;
			}
		}
		return -1;
	}


}
