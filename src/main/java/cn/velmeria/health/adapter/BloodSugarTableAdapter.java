/*
 * Lays out one month of blood sugar readings as a table with one row per day and one fixed column
 * per measurement slot. The constructor gets the month length from getCalendar and builds day maps
 * holding year, month and day; it keeps the readings list unchanged. Each getView call clears the
 * columns, sets the week divider and background from judgeWeekOfMonth, and then scans all
 * readings. Every reading whose date matches the row's year, month and day is written into the
 * column picked by its userState code.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SpecialCalendarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血糖表格形式适配器
 * 
 */
public class BloodSugarTableAdapter extends BaseAdapter {

	private boolean leapYear = false; // 是否为闰年
	private int daysInMonth = 0; // 某月的天数
	private List<BaseMeasureResult> measureResults;// 血糖测量结果集合
	private LayoutInflater inflater;
	private List<Map<String, Object>> items;

	/**
	 * Every element of measureList must be a BloodSugarInfo, or the cast in getView throws. The
	 * list is stored after the rows are built, which works because only getView reads it.
	 */
	public BloodSugarTableAdapter(Context context, int y, int m, int h,
			List<BaseMeasureResult> measureList) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得当前月份天数
		getCalendar(y, m);
		// getCalendar must run first so daysInMonth holds the month length before the rows are
		// built.
		items = buildDayList(y, m, daysInMonth);
		this.measureResults = measureList;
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
			convertView = inflater.inflate(R.layout.item_bloodsuger_table, null);
			holder.dateLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_bloodsugar_table_date_rl);
			holder.monthView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_month_tv);
			holder.dayView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_day_tv);
			holder.drugIcon = (ImageView) convertView
					.findViewById(R.id.item_bloodsugar_table_is_drug_iv);
			holder.amView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_am_tv);
			holder.preBreakfastView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_pre_breakfast_tv);
			holder.afterBreakfastView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_after_breakfast_tv);
			holder.preDinnerView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_pre_dinner_tv);
			holder.afterDinnerView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_after_dinner_tv);
			holder.preLunchView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_pre_lunch_tv);
			holder.afterLunchView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_after_lunch_tv);
			holder.preSleepView = (TextView) convertView
					.findViewById(R.id.item_bloodsugar_table_pre_sleep_tv);
			holder.divider = convertView
					.findViewById(R.id.item_bloodsugar_table_week_divider_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the icon and every value column are reset to a dash before this
		// day's readings are written.
		holder.drugIcon.setVisibility(View.GONE);
		holder.amView.setText("-");
		holder.preBreakfastView.setText("-");
		holder.afterBreakfastView.setText("-");
		holder.preDinnerView.setText("-");
		holder.afterDinnerView.setText("-");
		holder.preLunchView.setText("-");
		holder.afterLunchView.setText("-");
		holder.preSleepView.setText("-");
		// The year and month come from the row map rather than fields, because this class stores
		// neither.
		int year = Integer.valueOf(items.get(position).get("year").toString());
		int month = Integer.valueOf(items.get(position).get("month").toString());
		int day = Integer.valueOf(items.get(position).get("day").toString());
		holder.monthView.setText(String.format("%02d", month));
		holder.dayView.setText(String.format("%02d", day));

		/**
		 * 如果该日期为当前周的周日,将divider显示出来
		 */
		int week = SpecialCalendarUtils.judgeWeekOfMonth(year, month, day);
		// Visibility changes only when it differs from the wanted state: a week value of 0 shows
		// the divider, and any other value hides it.
		if (week == 0 && holder.divider.getVisibility() == View.GONE) {
			holder.divider.setVisibility(View.VISIBLE);
		} else if (week != 0 && holder.divider.getVisibility() == View.VISIBLE) {
			holder.divider.setVisibility(View.GONE);
		}

		// 表格背景设置
		if (week == 0) {
			// The background depends on the day's own week value alone: 0 gets the Sunday
			// drawable, 1 the Monday drawable, and any other value the plain cell.
			holder.dateLayout.setBackgroundResource(R.drawable.bg_history_measure_table_sunday);
		} else if (week == 1) {
			holder.dateLayout.setBackgroundResource(R.drawable.bg_history_measure_table_monday);
		} else {
			holder.dateLayout
					.setBackgroundResource(R.drawable.bg_bloodsugar_table_text);
		}
		
		/**
		 * 显示血糖信息
		 */
		if (measureResults != null) {
			// Each bind scans every reading. Because the loop runs backwards, when two readings on
			// the same day share a slot, the one with the lower list index is written last and is
			// the one shown.
			for(int i=measureResults.size()-1;i >=0;i--){
				BloodSugarInfo info = (BloodSugarInfo)measureResults.get(i);
				String date = DateUtils.millisecondToDate(info.getInsertDt());
				// Year and month come from the first two dash-separated fields of the formatted
				// date.
				int y = Integer.parseInt(date.split("-")[0]);
				int m = Integer.parseInt(date.split("-")[1]);
				int d = Integer.parseInt(date.split("-")[2].split("\\+s")[0]);
				if (y == year && m == month && d == day) {
					// The drug icon shows if any reading matching this day has isMedication equal
					// to 1.
					if (info.getIsMedication()==1) {
						holder.drugIcon.setVisibility(View.VISIBLE);
					}
					// Slot codes: 3 fills the am column, 1 and 4 fill pre-breakfast, 5 fills
					// after-breakfast, 6 and 7 fill pre- and after-lunch, 8 and 9 fill pre- and
					// after-dinner, and 10 fills pre-sleep. Any other code, including 2, leaves
					// the row's dashes in place.
					switch (info.getUserState()) {
					case 3:
						holder.amView.setText(""+info.getSugarValue());
						break;
					case 1:
					case 4:
						holder.preBreakfastView.setText(""+info.getSugarValue());
						break;
					case 5:
						holder.afterBreakfastView.setText(""+info.getSugarValue());
						break;
					case 6:
						holder.preLunchView.setText(""+info.getSugarValue());
						break;
					case 7:
						holder.afterLunchView.setText(""+info.getSugarValue());
						break;
					case 8:
						holder.preDinnerView.setText(""+info.getSugarValue());
						break;
					case 9:
						holder.afterDinnerView.setText(""+info.getSugarValue());
						break;
					case 10:
						holder.preSleepView.setText(""+info.getSugarValue());
						break;

					default:
						break;
					}
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		RelativeLayout dateLayout;
		TextView monthView;
		TextView dayView;
		ImageView drugIcon;
		TextView amView;
		TextView preBreakfastView;
		TextView afterBreakfastView;
		TextView preLunchView;
		TextView afterLunchView;
		TextView preDinnerView;
		TextView afterDinnerView;
		TextView preSleepView;
		View divider;
	}

	/**
	 * Sets leapYear and daysInMonth, which the constructor then passes to buildDayList as the row
	 * count.
	 */
	public void getCalendar(int year, int month) {
		leapYear = SpecialCalendarUtils.isLeapYear(year); // 是否为闰年
		daysInMonth = SpecialCalendarUtils.getDaysOfMonth(leapYear, month); // 某月的总天数
	}

	/**
	 * The day parameter is the number of days. A value of 30 gives 30 maps with day 1 to 30, each
	 * carrying the same y and m.
	 */
	private List<Map<String, Object>> buildDayList(int y, int m, int day) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= day; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("year", y);
			item.put("month", m);
			item.put("day", i);
			items.add(item);
		}
		return items;
	}
}
