/*
 * Adapts a list of doctor comments for a MenuBaseAdapter-backed list and adds one extra filler row
 * after the comments. Each comment row is inflated or recycled through a ViewHolder, filled, then
 * measured at the list width, and its height is recorded in itemHeights by position. The filler
 * row adds those heights to 40dp and takes whatever is left of listHeight, so a short list still
 * fills the list area. When there are no comments and showFooter is set, the filler holds a footer
 * layout instead of an empty view. setListWidth and setListHeight need to be called before rows
 * are built, since both feed the measurement.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 医生评价列表二级适配器
 *
 */
public class DoctorCommentListAdapter extends MenuBaseAdapter {

    private Context context;

    private ArrayList<DoctorCommentInfo> comments;

    private LayoutInflater inflater;

    private boolean showFooter;

    /**
     * Width in pixels, used as an EXACTLY measure spec for each comment row and as the filler
     * row's width; left at 0, rows are measured with zero width.
     */
    private int listWidth = 0;

    private int listHeight = 0;

    /**
     * Measured height of each comment row, keyed by position; rows add to it as they are built and
     * the filler row sums it.
     */
    private HashMap<Integer,Integer> itemHeights = new HashMap<>();

    public DoctorCommentListAdapter(Context context, ArrayList<DoctorCommentInfo> comments, boolean showFooter) {
        super(context);
        this.context = context;
        this.comments = comments;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showFooter = showFooter;
    }

    public void setData(ArrayList<DoctorCommentInfo> data){
        this.comments = data;
        // Clearing here keeps the heights of the old rows from counting toward the filler's
        // height.
        itemHeights.clear();
    }

    public void setListWidth(int listWidth){
        this.listWidth = listWidth;
    }

    public void setListHeight(int listHeight){
        this.listHeight = listHeight;
    }

    @Override
    public int getCount() {
        // The last position is the filler row, so 3 comments give 4 rows: positions 0 to 2 are
        // comments and 3 is the filler.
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
    public View getMenuView(int position, View convertView) {
        return null;
    }

    @Override
    public View getContentView(int position, View convertView) {
        if (position != getCount()-1){
            ViewHolder viewHolder;
            // A recycled filler row is a RelativeLayout with no tag, so a missing tag also forces
            // a fresh comment layout.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_doctor_comment_list, null);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_doctor_comment_list_ratingbar);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.item_doctor_comment_list_datetv);
                viewHolder.descText = (TextView) convertView.findViewById(R.id.item_doctor_comment_list_desctv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DoctorCommentInfo info = comments.get(position);
            viewHolder.ratingBar.setProgress(info.getAskScore());
            viewHolder.dateText.setText(info.getCreateOn());
            viewHolder.descText.setText(info.getContent());
            // The height spec is UNSPECIFIED, so listHeight does not cap the row and the row
            // reports its full content height.
            convertView.measure(View.MeasureSpec.makeMeasureSpec(listWidth
                    , View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(listHeight
                    ,View.MeasureSpec.UNSPECIFIED));
            itemHeights.put(position,convertView.getMeasuredHeight());
        }else {
            RelativeLayout layout = new RelativeLayout(context);
            convertView = layout;
            int itemHeightTotal = 0;
            for (Map.Entry<Integer,Integer> entry : itemHeights.entrySet()){
                itemHeightTotal += entry.getValue();
            }
            itemHeightTotal += BaseActivity.dipToPx(context,40f);
            RelativeLayout.LayoutParams layoutParams;
            // Example: with listHeight 1000px, rows of 300 and 250, and 40dp as 120px, the total
            // is 670 and the filler is 330px high; at 1000 or more the filler gets height 0.
            if (itemHeightTotal >= listHeight){
                layoutParams = new RelativeLayout.LayoutParams(listWidth,0);
            }else {
                layoutParams = new RelativeLayout.LayoutParams(listWidth,listHeight-itemHeightTotal);
            }
            // getCount() is 1 only when the comment list is empty, so the footer layout appears
            // only then.
            layout.addView(getCount() == 1 && showFooter ?
                    inflater.inflate(R.layout.medicinal_detail_comment_footer_ui,null) :
                    new View(context),
                    layoutParams);
        }
        return convertView;
    }


    class ViewHolder {
        private RatingBar ratingBar;
        private TextView dateText;
        private TextView descText;
    }
}
