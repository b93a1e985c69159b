/*
 * Holds the session's bubbles in one list that callers replace, extend or edit through the data
 * methods, and each of those methods notifies the list view. getView places each bubble by
 * isCentered and by comparing the sender id with uid. It shows a sending or failed label on the
 * user's own messages and attaches a long click that hands the message to MsgManager.recallMsg.
 * The long-click check reads canRecall at click time, so setCanRecall takes effect without a
 * rebind.
 */
package cn.velmeria.health.ui.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.ui.msg.bubble.BubbleContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a message session: the user's messages on the right, the others' on the left, tips
 * in the middle. In a live session (NORMAL) a long click on one of the user's sent messages offers
 * to recall it while recalling is allowed.
 */
public class MessageDetailAdapter extends BaseAdapter {

    /**
     * NORMAL allows the recall long click; CANNOT_LONG_CLICK turns it off for the whole list.
     */
    public enum MsgListState {
        NORMAL,
        CANNOT_LONG_CLICK
    }

    private final Context context;
    /**
     * The current user's id; a message whose sender id equals it counts as the user's own.
     */
    private final int uid;
    private final MsgListState state;
    private final List<BubbleContent> data = new ArrayList<>();
    /**
     * False until setCanRecall(true) is called; it is read when the long click happens.
     */
    private boolean canRecall;
    private String inquiryId = "";

    public MessageDetailAdapter(Context context, int uid) {
        this(context, uid, MsgListState.NORMAL);
    }

    public MessageDetailAdapter(Context context, int uid, MsgListState state) {
        this.context = context;
        this.uid = uid;
        this.state = state;
    }

    public void setCanRecall(boolean canRecall) {
        this.canRecall = canRecall;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it reach the view only
     * after notifyDataSetChanged.
     */
    public List<BubbleContent> getData() {
        return data;
    }

    public void setData(List<BubbleContent> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<BubbleContent> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addToLast(BubbleContent content) {
        data.add(content);
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and getCount(), inclusive, or List.add throws.
     */
    public void addToPosition(int position, BubbleContent content) {
        data.add(position, content);
        notifyDataSetChanged();
    }

    /**
     * A position outside the list makes List.remove throw.
     */
    public void deleteData(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's local id.
        return data.get(position).getMsgInfo().getLocalId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is set on each call, including hiding the
        // state label.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_bubble, parent, false);
        }
        final BubbleContent bubble = data.get(position);
        final MsgInfo info = bubble.getMsgInfo();
        LinearLayout row = (LinearLayout) convertView;
        TextView text = (TextView) convertView.findViewById(R.id.msg_bubble_text);
        TextView stateText = (TextView) convertView.findViewById(R.id.msg_bubble_state);
        text.setText(bubble.getText(context));
        // Decides the label and, for bubbles that aren't centred, the side of the row.
        boolean mine = info.getSenderId() == uid;
        if (bubble.isCentered()) {
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setBackgroundResource(R.drawable.bg_msg_bubble_tip);
        } else if (mine) {
            row.setGravity(Gravity.END);
            text.setBackgroundResource(R.drawable.bg_msg_bubble_mine);
        } else {
            row.setGravity(Gravity.START);
            text.setBackgroundResource(R.drawable.bg_msg_bubble_other);
        }
        // Only the user's own messages show a send state; the label is hidden on other senders'
        // rows.
        if (mine && info.getSendState() == MsgInfo.STATE_SENDING) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.msg_sending);
        } else if (mine && info.getSendState() == MsgInfo.STATE_FAILED) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.msg_send_failed);
        } else {
            stateText.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so that it holds this row's bubble and not that of
        // the row the view was recycled from.
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, letting the click pass on, unless the list is NORMAL, recall is
                // allowed, the bubble isn't centred, the user sent it and it was sent. A recalled
                // message is a centred RecallBubble, so it can't be recalled twice.
                if (state != MsgListState.NORMAL || !canRecall || bubble.isCentered()
                        || info.getSenderId() != uid || info.getSendState() != MsgInfo.STATE_SENT) {
                    return false;
                }
                new AlertDialog.Builder(context)
                        .setItems(new CharSequence[]{context.getString(R.string.msg_recall)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The recall is handed to the shared MsgManager; this adapter's
                                // list is not changed here.
                                HApplication.getInstance().getManager(MsgManager.class).recallMsg(info);
                            }
                        }).show();
                // The long click is consumed once the dialog is shown.
                return true;
            }
        });
        return convertView;
    }
}
