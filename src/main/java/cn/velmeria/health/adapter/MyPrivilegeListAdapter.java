/*
 * Lists privilege items as rows with an icon, a type label, a name and a privilege text. Items
 * start as an empty list, and setData replaces the list without notifying. The icon and type label
 * depend on getType: types 1 and 2 pick different icons, and other types leave those two views as
 * they were.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.PrivilegeItem;

import java.util.ArrayList;

public class MyPrivilegeListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PrivilegeItem> privileges;

	public MyPrivilegeListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		privileges = new ArrayList<PrivilegeItem>();
	}

	/**
	 * Swaps the list reference only; the rows change after the next notify or redraw.
	 */
	public void setData(ArrayList<PrivilegeItem> privileges) {
		this.privileges = privileges;
	}

	@Override
	public int getCount() {
		return privileges.size();
	}

	@Override
	public PrivilegeItem getItem(int arg0) {
		return privileges.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		PrivilegeHolder holder;

		// A view without a tag is inflated anew, so reusing a holder depends on the view carrying
		// a tag.
		if (arg1 == null || arg1.getTag() == null) {
			holder = new PrivilegeHolder();

			arg1 = inflater.inflate(R.layout.my_privilege_list_item, null);

			holder.icon = (ImageView) arg1.findViewById(R.id.my_privilege_item_icon);
			holder.name = (TextView) arg1.findViewById(R.id.my_privilege_item_name);
			holder.type = (TextView) arg1.findViewById(R.id.my_privilege_item_type);
			// Looks up the identity icon view but keeps no reference to it.
			arg1.findViewById(R.id.my_privilege_item_identity_icon);
			holder.text = (TextView) arg1.findViewById(R.id.my_privilege_item_text);
		} else {
			holder = (PrivilegeHolder) arg1.getTag();
		}

		PrivilegeItem item = privileges.get(arg0);

		// Types 1 and 2 choose different icons but set the same privilege_myself label. Any other
		// type sets neither, so those views keep whatever they already showed.
		if (item.getType() == 1) {
			// 自己给别人
			holder.icon.setImageResource(R.drawable.my_authorization_user_icon);
			holder.type.setText(R.string.privilege_myself);
		} else if (item.getType() == 2) {
			// 别人给自己
			holder.icon.setImageResource(R.drawable.my_authorization_other_icon);
			holder.type.setText(R.string.privilege_myself);
		}

		holder.name.setText(item.getName());
		holder.text.setText(item.getPrivilegeText());

		return arg1;
	}

	/**
	 * Holds the four views that getView fills.
	 */
	private class PrivilegeHolder {
		ImageView icon;
		TextView name;
		TextView type;
		TextView text;
	}

}
