package cn.velmeria.health.manager.msg.list;

import cn.velmeria.health.manager.msg.MsgDatabaseOperator;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's message sessions (one per inquiry), kept in the message store and refreshed from the
 * message service's session list; counts the unread messages of each, except of the session that
 * is open on screen.
 */
public class MsgSessionManager {

    /** Fetches the user's session list from the message service. */
    public interface SessionListFetcher {
        void fetch(OnResultListener<JSONObject> listener);
    }

    private final MsgDatabaseOperator database;
    private final SessionListFetcher fetcher;
    private final List<OnMsgSessionListener> listeners = new ArrayList<>();
    private final Set<Long> unreadDisabled = new HashSet<>();
    /** The service's count of not-fetched messages last added to each kept session's unread count. */
    private final Map<Long, Integer> serviceUnread = new HashMap<>();
    private int uid;

    public MsgSessionManager(MsgDatabaseOperator database, SessionListFetcher fetcher) {
        this.database = database;
        this.fetcher = fetcher;
    }

    /** The signed-in user whose sessions are read and written. */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void addOnMsgSessionListener(OnMsgSessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnMsgSessionListener(OnMsgSessionListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /** The inquiry's session; when it is not kept yet, the service's list is fetched first. */
    public void getMsgSessionInfo(final long inquiryId, final OnResultListener<MsgSessionInfo> listener) {
        MsgSessionInfo info = database.getSession(uid, inquiryId);
        if (info != null) {
            listener.onResult(0, info);
            return;
        }
        refresh(new OnResultListener<List<MsgSessionInfo>>() {
            @Override
            public void onResult(int code, List<MsgSessionInfo> list) {
                MsgSessionInfo session = database.getSession(uid, inquiryId);
                listener.onResult(session == null ? 1 : 0, session);
            }
        });
    }

    /** All the user's sessions, newest first, after merging the service's list (kept ones on failure). */
    public void getMsgSessionList(OnResultListener<List<MsgSessionInfo>> listener) {
        refresh(listener);
    }

    private void refresh(final OnResultListener<List<MsgSessionInfo>> listener) {
        final int user = uid;
        fetcher.fetch(new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                if (code == 0 && data != null) {
                    JSONArray array = data.optJSONArray("list");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        MsgSessionInfo remote = MsgSessionInfo.fromJson(array.optJSONObject(i));
                        MsgSessionInfo local = database.getSession(user, remote.getInquiryId());
                        if (unreadDisabled.contains(remote.getInquiryId())) {
                            remote.setUnreadCount(0);
                        }
                        int service = remote.getUnreadCount();
                        if (local != null) {
                            // The service counts the messages not fetched yet; the store those
                            // fetched but not read, plus the service's count of the last refresh.
                            Integer added = serviceUnread.get(remote.getInquiryId());
                            int fetched = Math.max(0, local.getUnreadCount() - (added == null ? 0 : added));
                            remote.setUnreadCount(fetched + service);
                            if (remote.getLastTime() < local.getLastTime()) {
                                remote.setLastMsg(local.getLastMsg());
                                remote.setLastTime(local.getLastTime());
                            }
                        }
                        serviceUnread.put(remote.getInquiryId(), service);
                        saveAndNotify(user, remote, local == null || local.getInquiryState() != remote.getInquiryState()
                                || local.getUnreadCount() != remote.getUnreadCount());
                    }
                }
                listener.onResult(0, database.getSessions(user));
            }
        });
    }

    /**
     * A message was added to the store: the session takes it as its last message and, when
     * someone else sent it and the session is not open, counts it unread (once: the last refresh
     * may have counted it as not fetched).
     */
    public void onMsgAdded(MsgInfo info, String text) {
        MsgSessionInfo session = database.getSession(uid, info.getInquiryId());
        if (session == null) {
            session = new MsgSessionInfo();
            session.setInquiryId(info.getInquiryId());
        }
        session.setLastMsg(text);
        session.setLastTime(info.getSendTime());
        if (info.getSenderId() != uid && !unreadDisabled.contains(info.getInquiryId())) {
            Integer counted = serviceUnread.get(info.getInquiryId());
            if (counted != null && counted > 0) {
                serviceUnread.put(info.getInquiryId(), counted - 1);
            } else {
                session.setUnreadCount(session.getUnreadCount() + 1);
            }
        }
        saveAndNotify(uid, session, true);
    }

    /** The inquiry's session was removed from the store. */
    public void onSessionDeleted(long inquiryId) {
        for (OnMsgSessionListener listener : new ArrayList<>(listeners)) {
            listener.onDelSessionInfo(inquiryId);
        }
    }

    /** Stops counting the inquiry's messages as unread (its session is on screen). */
    public void disableUnreadAdd(long inquiryId) {
        unreadDisabled.add(inquiryId);
    }

    public void enableUnreadAdd(long inquiryId) {
        unreadDisabled.remove(inquiryId);
    }

    public void updateUnreadCount(long inquiryId, int count) {
        serviceUnread.remove(inquiryId);
        MsgSessionInfo session = database.getSession(uid, inquiryId);
        if (session != null && session.getUnreadCount() != count) {
            session.setUnreadCount(count);
            saveAndNotify(uid, session, true);
        }
    }

    private void saveAndNotify(int user, MsgSessionInfo session, boolean changed) {
        boolean isNew = database.saveSession(user, session);
        if (!changed && !isNew) {
            return;
        }
        for (OnMsgSessionListener listener : new ArrayList<>(listeners)) {
            if (isNew) {
                listener.onNewSessionInfo(session);
            } else {
                listener.onMsgSessionInfoChange(session);
            }
        }
    }
}
