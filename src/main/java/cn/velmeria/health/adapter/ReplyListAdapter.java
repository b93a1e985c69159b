/*
 * Lists a user's question topics as rows, each showing a state label, reply count, creation date
 * and title, followed by one extra footer row at the last position. Each data row is measured at
 * the list width when it is bound, and its height is stored by position. The footer then sums
 * those heights and sizes itself to fill the list height that remains, so a short list still
 * reaches the bottom. The caller must supply the list width and height through the setters before
 * rows are drawn. When there are no topics and the footer is enabled, the footer shows a no-reply
 * tip.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReplyListAdapter extends MenuBaseAdapter{
    private Context context;
    private ArrayList<TopicInfo> data;
    private LayoutInflater inflater;
    /**
     * Width and height in pixels, used to measure rows and to size the footer; both stay 0 until
     * the setters are called.
     */
    private int listWidth = 0;
    private int listHeight = 0;
    private boolean footerEnabled;

    /**
     * Measured pixel height of each bound data row, keyed by position; only rows that have already
     * been bound are present, so the footer sum covers just those rows.
     */
    private HashMap<Integer, Integer> itemHeights = new HashMap<>();
    public ReplyListAdapter(Context context, ArrayList<TopicInfo> data, boolean footerEnabled) {
        super(context);
        this.context = context;
        this.data = data;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.footerEnabled = footerEnabled;
    }

    public void setData(ArrayList<TopicInfo> data){
        // Stored heights belong to positions of the old list, so they are dropped before the new
        // list is used; otherwise the footer would subtract heights of rows that no longer exist.
        itemHeights.clear();
        this.data = data;
    }

    public void setListWidth(int listWidth) {
        this.listWidth = listWidth;
    }

    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }

    OnReplyItemClickListener replyItemClickListener;
    public void setOnReplyItemClickListener(OnReplyItemClickListener replyItemClickListener){
        this.replyItemClickListener = replyItemClickListener;
    }

    @Override
    public int getCount() {
        // One more than the number of topics, with the last position being the footer; an empty
        // list still yields one row.
        return data.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
        View v = null;
        // The last position is the footer; every other position is a topic row.
        if(position != getCount() -1) {
            ReplyViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                v = convertView;
                holder = (ReplyViewHolder) convertView.getTag();
            } else {
                holder = new ReplyViewHolder();
                v = inflater.inflate(R.layout.item_reply_list, null);
                holder.layout = (LinearLayout) v.findViewById(R.id.item_reply_list_layout);
                holder.stateText = (TextView) v.findViewById(R.id.item_reply_list_reply_statetv);
                holder.replyCountText = (TextView) v.findViewById(R.id.item_reply_list_replynumtv);
                holder.dateText = (TextView) v.findViewById(R.id.item_reply_list_datetv);
                holder.descText = (TextView) v.findViewById(R.id.item_reply_list_desctv);
                v.setTag(holder);
            }

            TopicInfo info = data.get(position);

            holder.stateText.setText(getStateText(info.getState()));
            holder.replyCountText.setText(context.getString(R.string.ask_doctor_reply)+info.getReplyCount());
            holder.dateText.setText(info.getCreateOn());
            holder.descText.setText(info.getTitle());
            holder.layout.setOnClickListener(new ReplyItemOnClickListener(this, position));
            // Measures with the exact list width and an unspecified height so the row reports its
            // natural height, which the footer calculation adds up.
            v.measure(View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(listHeight, View.MeasureSpec.UNSPECIFIED));
            itemHeights.put(position, v.getMeasuredHeight());

        }else{
            RelativeLayout layout =new RelativeLayout(context);
            v = layout;
            int itemsHeight = 0;
            for(Map.Entry<Integer, Integer> item : itemHeights.entrySet()){
                itemsHeight += item.getValue();
            }
            itemsHeight += AppHelper.dipTopx(context, 40);//加上底部间隔较大的padding

            RelativeLayout.LayoutParams footerParams;
            // Example: with a list height of 1000px, three rows of 200px and the 40dp padding
            // coming to 120px, the total is 720px, so the footer gets 280px; a total of 1000px or
            // more gives the footer height 0.
            if(itemsHeight>= listHeight){
                 footerParams = new RelativeLayout.LayoutParams(listWidth, 0);
            }else{
                int height = listHeight -itemsHeight;
                footerParams = new RelativeLayout.LayoutParams(listWidth, height);
            }

            View footerView;
            // A count of 1 means the topic list is empty.
            if(getCount() == 1 && footerEnabled){
                footerView = inflater.inflate(R.layout.medicinal_detail_comment_footer_ui, null);
                TextView textView = (TextView) footerView.findViewById(R.id.thread_text_footer_no_tip);
                textView.setText(context.getString(R.string.ask_doctor_no_reply));
            }else{
                footerView = new View(context);
            }
            layout.addView(footerView, footerParams);
        }

        return v;
    }

    /**
     * Maps state 1 to waiting for reply, 2, 4 and 5 to closed, and 3 to waiting for acceptance;
     * any other value, including 0 or a negative, falls through to resolved.
     */
    private String getStateText(int state){
        String text;
        if(state == 1){
            text = context.getString(R.string.ask_doctor_reply_state_wait_reply);
        }else if(state == 2 || state == 4 || state==5){
            text = context.getString(R.string.ask_doctor_reply_state_closed);
        }else if(state == 3){
            text = context.getString(R.string.ask_doctor_reply_state_wait_accept);
        }else{
            text = context.getString(R.string.ask_doctor_reply_state_resolved);
        }
        return text;
    }

    public interface OnReplyItemClickListener{
        void onReplyItemClicked(int index);
    }

    class ReplyViewHolder{
        private LinearLayout layout;
        private TextView stateText;
        private TextView replyCountText;
        private TextView dateText;
        private TextView descText;
    }
}
