/*
 * Renders brief report items as rows with an icon, a title, a subtitle, a value and a range label,
 * plus a progress bar used by the step item. Items start as an empty list and are replaced
 * wholesale by setData. setIsSyncStep toggles the syncing flag and redraws the list. getView picks
 * the icon and strings from the item's type and formats the value, scaling it by 100 for type 17.
 * It then decides how the range label and progress bar look, and handles type 11 on its own.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;

public class BriefReportListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<BriefReportItem> items;
	/**
	 * While this is true, the type 11 row shows its progress bar instead of the fixed step tip.
	 */
	private boolean syncStep = false;

	public BriefReportListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list starts empty, so getCount returns 0 until setData is called.
		items = new ArrayList<BriefReportItem>();
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, unlike setIsSyncStep.
	 * The new items therefore appear after the next notify or redraw.
	 */
	public void setData(ArrayList<BriefReportItem> items) {
		this.items = items;
	}

	public void setIsSyncStep(boolean arg0) {
		this.syncStep = arg0;
		// Notifies so the visible rows rebind and the step row switches between the progress bar
		// and the tip.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BriefReportItem getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		BriefReportHolder holder;

		// A view without a tag is inflated anew; a holder is read back only from a view that has a
		// tag.
		if (arg1 == null || arg1.getTag() == null) {
			holder = new BriefReportHolder();

			arg1 = inflater.inflate(R.layout.brief_report_list_item, null);

			holder.icon = (ImageView) arg1.findViewById(R.id.brief_report_item_icon);
			holder.title = (TextView) arg1.findViewById(R.id.brief_report_item_title);
			holder.subtitle = (TextView) arg1.findViewById(R.id.brief_report_item_subtitle);
			holder.value = (TextView) arg1.findViewById(R.id.brief_report_item_value);
			holder.range = (TextView) arg1.findViewById(R.id.brief_report_item_range);
			holder.progress = (ProgressBar) arg1.findViewById(R.id.brief_report_item_sync_step);
		} else {
			holder = (BriefReportHolder) arg1.getTag();
		}

		BriefReportItem item = items.get(arg0);
		// A null or empty description counts as absent, and the range label is then filled with a
		// run of spaces instead of the description.
		String rangeDesc = item.getRangeDesc();
		boolean isRangeDescExist = false;
		if (rangeDesc != null && rangeDesc.length() > 0) {
			isRangeDescExist = true;
		}

		int iconId = 0;
		String title = "";
		String subtitle = "";
		// Types not listed here, for example 6 or 13, leave iconId at 0 and both the title and the
		// subtitle empty.
		switch (item.getType()) {
		case 1: // 收缩压
			iconId = R.drawable.shousuoya;
			title = context.getString(R.string.item_highpress_name);
			subtitle = context.getString(R.string.item_highpress_ext);
			break;
		case 2: // 舒张压
			iconId = R.drawable.suozhangya;
			title = context.getString(R.string.item_lowpress_name);
			subtitle = context.getString(R.string.item_lowpress_ext);
			break;
		case 3: // 脉搏
			iconId = R.drawable.maibo;
			title = context.getString(R.string.item_maibo_name);
			subtitle = context.getString(R.string.item_maibo_ext);
			break;
		case 4: // 心率
			iconId = R.drawable.xinlv;
			title = context.getString(R.string.item_xinlv_name);
			subtitle = context.getString(R.string.item_xinlv_ext);
			break;
		case 5: // 血氧
			iconId = R.drawable.xueyang;
			title = context.getString(R.string.item_bloodxy_name);
			subtitle = context.getString(R.string.item_bloodxy_ext);
			break;

		case 7: // 血糖
			iconId = R.drawable.bloodsugar_icon;
			title = context.getString(R.string.item_bloodsugar_name);
			subtitle = context.getString(R.string.item_bloodsugar_ext);
			break;
		case 8: // 血糖（空腹）
			iconId = R.drawable.fast_med;
			title = context.getString(R.string.item_bloodsugar_name2);
			subtitle = context.getString(R.string.item_bloodsugar_ext2);
			break;
		case 9: // 血糖（餐后）
			iconId = R.drawable.meal_icon;
			title = context.getString(R.string.item_bloodsugar_name3);
			subtitle = context.getString(R.string.item_bloodsugar_ext3);
			break;
		case 10: // 体温
			iconId = R.drawable.home_icon_temperature;
			title = context.getString(R.string.item_temperature_name);
			subtitle = context.getString(R.string.item_temperature_ext);
			break;
		case 11: // 计步
			iconId = R.drawable.sport;
			title = context.getString(R.string.item_step_name);
			subtitle = context.getString(R.string.item_step_ext);
			break;
		case 12: // 卡路里
			iconId = R.drawable.home_icon_1;
			title = context.getString(R.string.item_calorie_name);
			subtitle = context.getString(R.string.item_calorie_ext);
			break;
		case 14: // 尿酸
			iconId = R.drawable.home_icon_serum;
			title = context.getString(R.string.item_uricacid_name);
			subtitle = context.getString(R.string.item_uricacid_ext);
			break;
		case 15: // 胆固醇
			iconId = R.drawable.choles;
			title = context.getString(R.string.item_cholesterol_name);
			subtitle = context.getString(R.string.item_cholesterol_ext);
			break;
		case 16: // 弹力
			iconId = R.drawable.tensity_icon;
			title = context.getString(R.string.item_sensibility_name);
			subtitle = context.getString(R.string.item_sensibility_ext);
			break;
		case 17: // 皮肤
			iconId = R.drawable.skin_icon;
			title = context.getString(R.string.item_skin_name);
			subtitle = context.getString(R.string.item_skin_ext);
			break;

		}

		holder.icon.setImageResource(iconId);
		holder.title.setText(title);
		holder.subtitle.setText(subtitle);

		// Type 17 values are parsed as a float, multiplied by 100 and truncated, so "0.456" gives
		// about 45.6 and shows 45. A non-numeric value makes parseFloat throw
		// NumberFormatException, and a null value throws NullPointerException.
		if (item.getType() == 17) {
			float valueNumF = Float.parseFloat(item.getValue());
			int valueNumI = (int) (valueNumF * 100);
			holder.value.setText(valueNumI + "");
		} else {
			holder.value.setText(item.getValue());
		}

		// 计步项目特殊处理
		if (syncStep && item.getType() == 11) {
			holder.progress.setVisibility(View.VISIBLE);
			holder.range.setText(isRangeDescExist ? rangeDesc : "        ");
		} else if (item.getType() == 11) {
			holder.progress.setVisibility(View.GONE);
			holder.range.setText(context.getString(R.string.check_report_step_tip_safe));
			holder.range.setBackgroundResource(ColorUtil.getBgByNum(6));
		} else {
			holder.progress.setVisibility(View.GONE);
			holder.range.setText(isRangeDescExist ? rangeDesc : "        ");
			holder.range.setBackgroundResource(ColorUtil.getBgByNum(item.getColor()));
		}

		return arg1;
	}

	/**
	 * Holds the six child views of one report row.
	 */
	private class BriefReportHolder {
		ImageView icon;
		TextView title;
		TextView subtitle;
		TextView value;
		TextView range;
		ProgressBar progress;
	}

}
