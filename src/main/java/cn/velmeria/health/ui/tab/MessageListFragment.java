/*
 * Shows the message tab: a fixed entry to the inquiry list and a ListView of message sessions. The
 * session list and its adapter are made in onCreate and outlive the view; a full fetch fills them
 * on creation and on each sign-in, and the session manager's delete, new and change events then
 * edit them in place, each followed by notifyDataSetChanged. Every fetch also asks the
 * inquiry-info cache for each session's inquiry, ignoring the answer. Both listeners registered in
 * onCreate are removed in onDestroy, so the two places must stay paired.
 */
package cn.velmeria.health.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.msg.MsgInquiryInfoCache;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.manager.msg.list.OnMsgSessionListener;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.msg.MsgDetailUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息选项卡（只对已登录用户打开，见 TabHostAct）：问诊消息入口，以及用户的消息会话列表
 * （医生、最后一条消息、未读数），点击会话打开 MsgDetailUI。
 */
public class MessageListFragment extends BaseFragment implements View.OnClickListener, OnMsgSessionListener {

    /**
     * Filled through the Manager annotation; onCreate uses it at once, so it must be set by then.
     */
    @HApplication.Manager
    private MsgManager msgManager;

    @HApplication.Manager
    private PesUserManager userManager;

    /** The tab screen outlives a sign-out: the next sign-in reads that user's sessions. */
    private final OnUserLoginStateListener loginListener = new OnUserLoginStateListener() {
        @Override
        public void onUserLogin() {
            loadSessions();
        }

        // Nothing is cleared on sign-out; the old sessions stay shown until the next sign-in fetch
        // replaces them.
        @Override
        public void onUserLogout() {
        }
    };

    /**
     * Shared no-op listener: the lookup is made for its effect on the cache and its answer is
     * discarded.
     */
    private static final MsgInquiryInfoCache.OnGetMsgInquiryInfoCacheListener NO_LISTENER =
            new MsgInquiryInfoCache.OnGetMsgInquiryInfoCacheListener() {
                @Override
                public void onGetMsgInquiryInfoCache(long id, TxImgInquiryInfo inquiryInfo) {
                }
            };

    /**
     * Backing list of the adapter; ArrayAdapter works on this same list, so edits here show once
     * notifyDataSetChanged is called.
     */
    private final List<MsgSessionInfo> sessions = new ArrayList<>();
    private ArrayAdapter<MsgSessionInfo> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getView is overridden so each row shows the doctor's name, or a placeholder text when
        // the name is empty, together with the last message and an unread badge.
        adapter = new ArrayAdapter<MsgSessionInfo>(getActivity(), R.layout.item_msg_session, sessions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; every field is set again below, so nothing from an
                // earlier position stays on the row.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_msg_session, parent, false);
                MsgSessionInfo info = getItem(position);
                ((TextView) row.findViewById(R.id.msg_session_title)).setText(TextUtils.isEmpty(info.getDocName())
                        ? getString(R.string.msg_distribute_doctor_tip) : info.getDocName());
                ((TextView) row.findViewById(R.id.msg_session_last_msg)).setText(info.getLastMsg());
                TextView unread = (TextView) row.findViewById(R.id.msg_session_unread);
                unread.setText(String.valueOf(info.getUnreadCount()));
                // The badge is hidden at zero: a session with 0 unread shows no count, one with 3
                // shows "3".
                unread.setVisibility(info.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        // The sessions are fetched on creation and on each sign-in; later changes come through the listener.
        msgManager.getMsgSessionManager().addOnMsgSessionListener(this);
        userManager.addOnUserLoginStateListener(loginListener);
        loadSessions();
    }

    private void loadSessions() {
        msgManager.getMsgSessionManager().getMsgSessionList(new OnResultListener<List<MsgSessionInfo>>() {
            @Override
            public void onResult(int code, List<MsgSessionInfo> list) {
                // The list is replaced rather than merged, so a fetch after a sign-in drops the
                // sessions of the previous user.
                sessions.clear();
                sessions.addAll(list);
                adapter.notifyDataSetChanged();
                // The shown sessions' inquiry details are kept in the cache that MsgDetailUI reads
                // when a session opens.
                for (MsgSessionInfo session : list) {
                    msgManager.getMsgInquiryInfoCache().getMsgInquiryInfo(session.getInquiryId(), NO_LISTENER);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        view.findViewById(R.id.msg_list_inquiry).setOnClickListener(this);
        ListView list = (ListView) view.findViewById(R.id.msg_list_sessions);
        // The adapter from onCreate is reused, so a recreated view shows the sessions already held
        // without a new fetch.
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Opens the tapped session by its inquiry id, read from the adapter at the tapped
                // position.
                MsgDetailUI.startActivity(getActivity(), adapter.getItem(position).getInquiryId());
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, so the managers stop calling into this fragment
        // once it is destroyed.
        msgManager.getMsgSessionManager().removeOnMsgSessionListener(this);
        userManager.removeOnUserLoginStateListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.msg_list_inquiry) {
            startActivity(new Intent(getActivity(), cn.velmeria.health.ui.mine.inquiry.InquiryListUI.class));
        }
    }

    @Override
    public void onDelSessionInfo(long inquiryId) {
        // Linear search by inquiry id; a delete for a session that is not shown changes nothing.
        int i = indexOf(inquiryId);
        if (i >= 0) {
            sessions.remove(i);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewSessionInfo(MsgSessionInfo msgSessionInfo) {
        // A new session goes to the top of the list.
        sessions.add(0, msgSessionInfo);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMsgSessionInfoChange(MsgSessionInfo msgSessionInfo) {
        // Only a session already shown is replaced in its place; an unknown inquiry id is ignored
        // rather than added.
        int i = indexOf(msgSessionInfo.getInquiryId());
        if (i >= 0) {
            sessions.set(i, msgSessionInfo);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first position whose inquiry id matches, or -1 when no session matches.
     */
    private int indexOf(long inquiryId) {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getInquiryId() == inquiryId) {
                return i;
            }
        }
        return -1;
    }
}
