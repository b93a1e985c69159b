/*
 * Shows recently used login accounts as rows with an avatar, a phone number and a delete button.
 * Each bind resets the avatar to a default image, then asks the UserInfoDisplayer singleton to
 * display the avatar for an id parsed from the account string. Taps on a row and on its delete
 * button are passed by position to two listeners set through the setters, and both listeners must
 * be set before the first tap.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserInfoDisplayer.DisplayParams;
import cn.velmeria.health.manager.account.UserInfoDisplayer.DisplayParamsBuilder;

import java.util.ArrayList;

public class LoginSelectUserListAdapter extends BaseAdapter {

	/**
	 * This initial empty list is always replaced by the constructor's argument.
	 */
	private ArrayList<RecentLoginAccount> accounts = new ArrayList<RecentLoginAccount>();
	private LayoutInflater inflater;
	OnUserListItemClickListener userListItemClickListener;
	OnDeleteBtnClickListener deleteBtnClickListener;

	public LoginSelectUserListAdapter(Context context, ArrayList<RecentLoginAccount> accounts) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return accounts.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		UserHolder holder;

		// Only null triggers inflation, so a non-null view must carry a UserHolder tag.
		if (arg1 == null) {
			holder = new UserHolder();

			arg1 = inflater.inflate(R.layout.login_select_user_list_item, null);

			holder.container = (RelativeLayout) arg1.findViewById(R.id.login_select_user_item_container);
			holder.avatar = (AvatarImageView) arg1.findViewById(R.id.login_select_user_item_avatar);
			holder.phone = (TextView) arg1.findViewById(R.id.login_select_user_item_phone);
			holder.deleteBtn = (ImageButton) arg1.findViewById(R.id.login_select_user_item_delete);

			arg1.setTag(holder);
		} else {
			holder = (UserHolder) arg1.getTag();
		}

		// 背景
		holder.container.setBackgroundResource(R.drawable.select_user_list_item_bg);

		// 电话号码
		holder.phone.setText(accounts.get(arg0).getPhoneNum().replace("+86", ""));

		// The default image is set first, so a recycled row does not keep the previous account's
		// avatar if the displayer sets nothing.
		holder.avatar.setImageResources(R.drawable.df_icon_user);
		
		// 使用account获取用户id（头像functionId）
		int functionId = Integer.valueOf(accounts.get(arg0).getAccount());
		// 显示头像
		DisplayParams dParams = new DisplayParamsBuilder(functionId).setAvatarView(holder.avatar).apply();
		// The account string must be a decimal integer; otherwise Integer.valueOf throws
		// NumberFormatException before the avatar is requested.
		UserInfoDisplayer.getInstance().display(dParams);
		
		// The listeners are rebuilt on each bind so they carry this row's current position.
		holder.container.setOnClickListener(new UserItemClickListener(arg0));
		holder.deleteBtn.setOnClickListener(new UserDeleteClickListener(arg0));

		return arg1;
	}

	class UserItemClickListener implements OnClickListener {

		int position;

		public UserItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			userListItemClickListener.onUserListItemClicked(position);
		}

	}

	class UserDeleteClickListener implements OnClickListener {

		int position;

		public UserDeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			deleteBtnClickListener.onDeleteBtnClicked(position);
		}

	}

	/**
	 * Each tap dereferences this listener, so it must be non-null before the list can be tapped.
	 */
	public void setOnUserListItemClickListener(OnUserListItemClickListener listener) {
		this.userListItemClickListener = listener;
	}

	public void setOnDeleteBtnClickListener(OnDeleteBtnClickListener listener) {
		this.deleteBtnClickListener = listener;
	}

	public interface OnUserListItemClickListener {
		public void onUserListItemClicked(int position);
	}

	public interface OnDeleteBtnClickListener {
		public void onDeleteBtnClicked(int position);
	}
}

/**
 * A package-private holder declared beside the adapter that caches one row's four views.
 */
class UserHolder {

	RelativeLayout container;
	AvatarImageView avatar;
	TextView phone;
	ImageButton deleteBtn;
}
