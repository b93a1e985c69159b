/*
 * Turns a list of bound-device records into list rows, each with a background, an icon and a name
 * shown on two lines. getView reuses a row and its BindDeviceHolder when the recycled view carries
 * a tag; otherwise it inflates a new row and tags it. The background and the icon are both chosen
 * from the record's device id, and for id 7 the owner flag picks between two variants. The list
 * passed to the constructor is used directly by every count and row lookup.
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
import cn.velmeria.health.entity.BindDeviceInfo;

import java.util.ArrayList;

public class BindDeviceAdapter extends BaseAdapter {

	private ArrayList<BindDeviceInfo> devices;
	private LayoutInflater inflater;

	public BindDeviceAdapter(Context context, ArrayList<BindDeviceInfo> devices) {
		this.devices = devices;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int arg0) {
		return devices.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		BindDeviceHolder holder;

		// A recycled view without a tag is treated like no view and replaced by a fresh inflation,
		// so the cast below only sees views this adapter tagged.
		if (arg1 == null || arg1.getTag() == null) {
			holder = new BindDeviceHolder();

			arg1 = inflater.inflate(R.layout.bind_device_list_item, null);

			holder.background = (RelativeLayout) arg1.findViewById(R.id.bind_device_bg);
			holder.icon = (ImageView) arg1.findViewById(R.id.bind_device_icon);
			holder.name = (TextView) arg1.findViewById(R.id.bind_device_name);

			arg1.setTag(holder);
		} else {
			holder = (BindDeviceHolder) arg1.getTag();
		}

		BindDeviceInfo device = devices.get(arg0);

		// 背景
		int bg = 0;
		// Id 7 gets an owner or visitor background depending on isOwner() == 1, and id 0 gets its
		// own background. Every other id shares the default background, including the ids that get
		// specific icons below.
		if (device.getDeviceId() == 7) {
			if (device.isOwner() == 1) {
				bg = R.drawable.bg_device_bp_owner;
			} else {
				bg = R.drawable.bg_device_bp_visitor;
			}
		} else if (device.getDeviceId() == 0) {
			bg = R.drawable.bg_device_bind;
		} else {
			bg = R.drawable.bg_device_default;
		}

		holder.background.setBackgroundResource(bg);

		int icon = 0;
		// Ids 1, 2, 4, 5 and 6 map to fixed icons, and 7 splits on the owner flag as the
		// background does. Any other id, including 0, falls to the generic icon.
		switch (device.getDeviceId()) {
		case 1:
			icon = R.drawable.list_icon_bloodpressure_01;
			break;
		case 2:
			icon = R.drawable.list_icon_bloodoxy_01;
			break;
		case 4:
			icon = R.drawable.list_icon_bloodsugar_01;
			break;
		case 5:
			icon = R.drawable.list_icon_temperature_01;
			break;
		case 6:
			icon = R.drawable.list_icon_step_01;
			break;
		case 7:
			if (device.isOwner() == 1) {
				icon = R.drawable.list_icon_bloodpressure_02;
			} else {
				icon = R.drawable.list_icon_bloodpressure_03;
			}
			break;
		default:
			icon = R.drawable.list_icon_device_bind;
			break;
		}

		holder.icon.setImageResource(icon);
		// Every space becomes a line break, so "Foo Bar" shows as "Foo\nBar". A name with no space
		// gets a trailing break instead, so each row still has two text lines. The device name
		// must not be null.
		String temp = device.getDeviceName();
		if (temp.contains(" ")) {
			temp = temp.replace(" ", "\n");
		} else {
			temp += "\n";
		}
		holder.name.setText(temp);
		return arg1;
	}

	/**
	 * Caches the three child views of one row, so findViewById runs only when a row is inflated.
	 */
	class BindDeviceHolder {
		RelativeLayout background;
		ImageView icon;
		TextView name;
	}

}
