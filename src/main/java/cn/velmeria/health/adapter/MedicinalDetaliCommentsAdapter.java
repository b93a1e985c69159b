/*
 * Shows drug comments as MenuBaseAdapter content rows, plus one trailing footer row whose height
 * fills whatever space the comment rows leave. Each comment row is measured when it is bound, and
 * its height is stored in itemHeights by position. When the footer is requested, those heights
 * plus a fixed 40dp are summed and subtracted from listHeight. The footer therefore relies on
 * setListWidth and setListHeight having been called, and on the comment rows being bound before
 * it.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;
import cn.velmeria.health.entity.DrugCommentsInfo;
import cn.velmeria.health.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Class description : 药品详情Comments
 */
public class MedicinalDetaliCommentsAdapter extends MenuBaseAdapter {
   private Context context;
   private LayoutInflater inflater;
   private int listWidth = 0;
   private int listHeight = 0;
   private ArrayList<DrugCommentsInfo> commentList;
   /**
    * Measured height of each comment row, keyed by position. setData clears it so heights from an
    * old list are not counted in the footer.
    */
   private HashMap<Integer, Integer> itemHeights = new HashMap<Integer, Integer>();

   public MedicinalDetaliCommentsAdapter(Context context, ArrayList<DrugCommentsInfo> commentList) {
      super(context);
      this.context = context;
      inflater = LayoutInflater.from(this.context);
      this.commentList = commentList;
   }

   public void setData(ArrayList<DrugCommentsInfo> commentList) {
      this.commentList = commentList;
      itemHeights.clear();
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      // One extra position beyond the comments is reserved for the footer, so an empty list still
      // yields a count of 1.
      return commentList.size() + 1;
   }

   @Override
   public DrugCommentsInfo getItem(int position) {
      // Valid only for positions below commentList.size(); the footer position has no item.
      return commentList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getMenuView(int pos, View convertView) {
      return null;
   }

   @Override
   public View getContentView(int pos, View convertView) {
      View view = convertView;
      // Every position except the last is a comment row.
      if (pos != getCount() - 1) {
         ViewHolder viewHolder = new ViewHolder();
         if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.medicinal_detail_comments_itemui, null);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.medicinal_item_comments_nametv);
            viewHolder.contentTv = (TextView) view.findViewById(R.id.medicinal_item_comments_contexttv);
            view.setTag(viewHolder);
         } else {
            viewHolder = (ViewHolder) convertView.getTag();
         }
         // An empty user name is replaced by a string resource; a null name does not equal "" and
         // is passed through unchanged.
         if ("".equals(commentList.get(pos).getCommentsUserName())) {
            viewHolder.nameTv.setText(context.getResources().getString(R.string.search_medicinal_detail_nocommentname));
         } else {
            viewHolder.nameTv.setText(commentList.get(pos).getCommentsUserName());
         }
         viewHolder.contentTv.setText(commentList.get(pos).getCommentsConText());
         // The width is measured exactly at the list width when it is known and unconstrained
         // otherwise. The height is always unconstrained, so getMeasuredHeight gives the row's
         // natural height.
         int widthSpec = listWidth > 0 ? View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY)
               : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
         view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         itemHeights.put(pos, view.getMeasuredHeight());
      } else {
         // The footer is built as a new RelativeLayout on every call; convertView is not reused.
         view = new RelativeLayout(context);
         // 计算其他高度
         int otherHeight = 0;
         for (Map.Entry<Integer, Integer> entry : itemHeights.entrySet()) {
            otherHeight = otherHeight + entry.getValue().intValue();
         }
         // Example: two comment rows of 200 and 300 px, 40dp coming to 120 px and listHeight 1000
         // give otherHeight 620 and a footer 380 px tall. Once otherHeight reaches 1000 or more,
         // the footer is 0 px.
         otherHeight = otherHeight + AppHelper.dipTopx(context, 40f);
         RelativeLayout.LayoutParams footerParams = null;
         if (otherHeight >= listHeight) {
            footerParams = new RelativeLayout.LayoutParams(listWidth, 0);
         } else {
            footerParams = new RelativeLayout.LayoutParams(listWidth, listHeight - otherHeight);
         }
         View footerView = null;
         // getCount is 1 only when there are no comments, so the inflated footer layout appears
         // for an empty list, and a blank View fills the gap otherwise.
         if (getCount() == 1) {
            footerView = inflater.inflate(R.layout.medicinal_detail_comment_footer_ui, null);
         } else {
            footerView = new View(context);
         }
         ((RelativeLayout) view).addView(footerView, footerParams);

      }
      return view;
   }

   public void setListWidth(int listWidth) {
      this.listWidth = listWidth;
   }

   public void setListHeight(int listHeight) {
      this.listHeight = listHeight;
   }

   public class ViewHolder {
      TextView nameTv;
      TextView contentTv;
   }
}
