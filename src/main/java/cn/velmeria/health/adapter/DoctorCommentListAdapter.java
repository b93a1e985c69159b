/*
 * Lists doctor comments with one extra row at the end. Each comment row is bound, measured at the
 * list width and has its height cached by position. The last row is a footer sized to take up
 * whatever list height the cached rows plus 40dp leave over. The footer shows the empty-comment
 * layout only when there are no comments and showFooter is set. The list width and height must be
 * set before rows are built, because measuring and footer sizing rely on them.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;
import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DoctorCommentListAdapter extends MenuBaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<DoctorCommentInfo> comments;
	private Context context;
	private boolean showFooter;
	private int listWidth = 0;
	private int listHeight = 0;
	private HashMap<Integer, Integer> measuredHeights = new HashMap<Integer, Integer>();

	public DoctorCommentListAdapter(Context context, ArrayList<DoctorCommentInfo> comments, boolean showFooter) {
		super(context);
		this.context = context;
		this.comments = comments;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showFooter = showFooter;
	}

	/**
	 * Cached heights belong to the old positions, so they are cleared. This method does not call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<DoctorCommentInfo> comments) {
		this.comments = comments;
		measuredHeights.clear();
	}
	
	/**
	 * With the width still 0, rows are measured at an exact width of 0 and the footer is 0 wide.
	 */
	public void setListWidth(int width) {
		listWidth = width;
	}
	
	public void setListHeight(int height) {
		listHeight = height;
	}

	/**
	 * The extra row is the footer, so an empty comment list still yields one row.
	 */
	@Override
	public int getCount() {
		return comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getContentView(int position, View convertView) {
		if (position != getCount() - 1) {
			CommentViewHolder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				holder = new CommentViewHolder();
				convertView = inflater.inflate(R.layout.item_doctor_comment_list, null);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_doctor_comment_list_ratingbar);
				holder.dateTv = (TextView) convertView.findViewById(R.id.item_doctor_comment_list_datetv);
				holder.descTv = (TextView) convertView.findViewById(R.id.item_doctor_comment_list_desctv);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			DoctorCommentInfo info = comments.get(position);
			holder.ratingBar.setProgress(info.getAskScore());
			holder.dateTv.setText(info.getCreateOn());
			holder.descTv.setText(info.getContent());
			// 这里手动调用 参数有specMode的measure 来获取高度
			convertView.measure(View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(listHeight, View.MeasureSpec.UNSPECIFIED));
			// Each bind overwrites the height cached for that position, so the footer sum reflects
			// the latest text.
			measuredHeights.put(position, convertView.getMeasuredHeight());
		} else {
			RelativeLayout footerLayout = new RelativeLayout(context);
			int totalHeight = 0;
			// Only rows bound since the last setData are summed. With a list height of 1000px, two
			// 300px rows and 40dp equal to 120px, the total is 720 and the footer gets 280px. A
			// total of 1000 or more gives a 0-high footer.
			for (Map.Entry<Integer, Integer> e : measuredHeights.entrySet()) {
				totalHeight += e.getValue();
			}
			
			totalHeight += AppHelper.dipTopx(context, 40);

			// 用底部视图填满列表剩余的高度
			RelativeLayout.LayoutParams params = null;
			if (totalHeight >= listHeight) {
				params = new RelativeLayout.LayoutParams(listWidth, 0);
			} else {
				params = new RelativeLayout.LayoutParams(listWidth, listHeight - totalHeight);
			}
			
			View footer = null;
			// getCount() == 1 means no comments at all. Otherwise an empty View just occupies the
			// leftover space.
			if (getCount() == 1 && showFooter) {
				footer = inflater.inflate(R.layout.medicinal_detail_comment_footer_ui, null);
			} else {
				footer = new View(context);
			}
			footerLayout.addView(footer, params);
			convertView = footerLayout;
		}
		return convertView;
	}
	
	@Override
	public View getMenuView(int position, View convertView) {
		return null;
	}

	class CommentViewHolder {
		private RatingBar ratingBar;
		private TextView dateTv;
		private TextView descTv;
	}
}
