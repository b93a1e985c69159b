/*
 * Feeds an expandable list whose groups are strings and whose children are looked up in a map
 * keyed by those same group strings. Each child string packs a name and an optional dosage
 * separated by ';'. Group rows get an icon by position, an arrow that reflects the expanded state,
 * and a title rewritten with the setting strings. In child rows, taps on the name and the dosage
 * both go to one OnMedicineItemClickListener, which must be set before the first tap.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;
import java.util.Map;

public class CommonMedicinesAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The order of this list fixes the group positions, and so the icons chosen in getGroupView.
	 * Each entry is also the key into childrenByGroup.
	 */
	ArrayList<String> groups;
	private Map<String, ArrayList<String>> childrenByGroup;
	OnMedicineItemClickListener onMedicineItemClickListener;

	public CommonMedicinesAdapter(Context context, ArrayList<String> groups, Map<String, ArrayList<String>> children) {
		this.context = context;
		this.groups = groups;
		this.childrenByGroup = children;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Both collections must be replaced together: a group with no key in the map makes
	 * getChildrenCount and getChild throw NullPointerException. This method does not notify the
	 * list.
	 */
	public void setData(ArrayList<String> groups, Map<String, ArrayList<String>> children) {
		this.groups = groups;
		this.childrenByGroup = children;
	}

	public void setOnMedicineItemClickListener(OnMedicineItemClickListener listener) {
		this.onMedicineItemClickListener = listener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id comes from the group string's hash, so two equal group titles get the same id.
		return groups.get(groupPosition).hashCode();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenByGroup.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group; the same position in two groups gives the same
		// id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		MedicineGroupHolder holder;
		// Only null triggers inflation, so a non-null convertView must be a group row tagged with
		// a MedicineGroupHolder.
		if (convertView == null) {
			holder = new MedicineGroupHolder();

			convertView = inflater.inflate(R.layout.common_medicine_group_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.common_medicine_group_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.common_medicine_group_item_title);
			holder.arrow = (ImageView) convertView.findViewById(R.id.common_medicine_group_item_arrow);

			convertView.setTag(holder);
		} else {
			holder = (MedicineGroupHolder) convertView.getTag();
		}

		int icon = 0;
		// Positions 0 to 3 get fixed icons; any later group keeps icon 0.
		switch (groupPosition) {
		case 0: // 降压药
			icon = R.drawable.jiangyaoyao_icon;
			break;
		case 1: // 降糖药
			icon = R.drawable.jiangtangyao_icon;
			break;
		case 2: // 降脂药
			icon = R.drawable.jiangzhiyao_icon;
			break;
		case 3: // 胰岛素
			icon = R.drawable.yidaosu_icon;
			break;
		}
		holder.icon.setImageResource(icon);
		if (isExpanded) {
			holder.arrow.setImageResource(R.drawable.arrow_down_icon);
		} else {
			holder.arrow.setImageResource(R.drawable.arrow_right_icon);
		}

		String title = groups.get(groupPosition);
		// If the title contains setting_text, every occurrence is replaced with setting_text2;
		// otherwise setting_text2 is appended. replaceAll treats setting_text as a regular
		// expression, so any regex metacharacters in it act as pattern syntax.
		if (title.contains(context.getString(R.string.setting_text))) {
			title = title.replaceAll(context.getString(R.string.setting_text), context.getString(R.string.setting_text2));
		} else {
			title += context.getString(R.string.setting_text2);
		}
		holder.title.setText(title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MedicineChildHolder holder;
		if (convertView == null) {
			holder = new MedicineChildHolder();

			convertView = inflater.inflate(R.layout.common_medicine_child_item, null);

			holder.name = (TextView) convertView.findViewById(R.id.common_medicine_item_name);
			holder.dosage = (TextView) convertView.findViewById(R.id.common_medicine_item_dosage);
			holder.divider = convertView.findViewById(R.id.common_medicine_child_item_divider);

			convertView.setTag(holder);
		} else {
			holder = (MedicineChildHolder) convertView.getTag();
		}

		// Visibility is restored first because a recycled row may have hidden the dosage.
		holder.dosage.setVisibility(View.VISIBLE);
		String content = childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
		// "Name;Dose" gives the name "Name" and the dosage "Dose". "Name" and "Name;" both give
		// one part, because split drops trailing empty strings, so the dosage is hidden. "A;B;C"
		// gives three parts and also hides it. INVISIBLE still reserves the dosage's space in the
		// row.
		String[] temp = content.split(";");
		holder.name.setText(temp[0]);
		if (temp.length == 2) {
			holder.dosage.setText(temp[1]);
		} else {
			holder.dosage.setVisibility(View.INVISIBLE);
		}

		// Only the last child of each group shows the divider.
		if (isLastChild) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

		// 点击监听
		holder.name.setOnClickListener(new MedicineNameClickListener(groupPosition, childPosition));
		// New listeners are created on every bind so that they carry the row's current positions.
		// Both listeners report the same group and child position.
		holder.dosage.setOnClickListener(new MedicineDetailClickListener(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class MedicineGroupHolder {
		ImageView icon;
		TextView title;
		ImageView arrow;
	}

	private class MedicineChildHolder {
		View divider;
		TextView name;
		TextView dosage;
	}

	/**
	 * This listener and MedicineDetailClickListener forward identical values, so the receiver
	 * cannot tell a name tap from a dosage tap.
	 */
	class MedicineNameClickListener implements OnClickListener {
		int groupPosition, childPosition;

		public MedicineNameClickListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			onMedicineItemClickListener.onMedicineItemClicked(groups.get(groupPosition), childPosition);
		}

	}

	class MedicineDetailClickListener implements OnClickListener {
		int groupPosition, childPosition;

		public MedicineDetailClickListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			onMedicineItemClickListener.onMedicineItemClicked(groups.get(groupPosition), childPosition);
		}

	}

	/**
	 * Receives the group string and the child's index within that group's list.
	 */
	public interface OnMedicineItemClickListener {
		public void onMedicineItemClicked(String group, int position);
	}
}
