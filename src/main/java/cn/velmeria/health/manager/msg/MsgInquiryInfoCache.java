package cn.velmeria.health.manager.msg;

import android.support.annotation.Nullable;

import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The details of the inquiries whose sessions are shown (doctor, type, comment flag), kept in
 * memory once fetched from the message service; listeners hear each fresh fetch.
 */
public class MsgInquiryInfoCache {

    public interface OnGetMsgInquiryInfoCacheListener {
        void onGetMsgInquiryInfoCache(long id, @Nullable TxImgInquiryInfo inquiryInfo);
    }

    private final Map<Long, TxImgInquiryInfo> cache = new ConcurrentHashMap<>();
    private final List<OnMsgInquiryInfoListener> listeners = new ArrayList<>();

    /** The kept details, else fetched; null when the service does not know the inquiry. */
    public void getMsgInquiryInfo(long id, OnGetMsgInquiryInfoCacheListener listener) {
        TxImgInquiryInfo info = cache.get(id);
        if (info != null) {
            listener.onGetMsgInquiryInfoCache(id, info);
        } else {
            doFromWeb(id, listener);
        }
    }

    /** Fetches the details anew (null on failure) and tells the listeners of a fresh one. */
    public void doFromWeb(final long id, final OnGetMsgInquiryInfoCacheListener listener) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("inquiry_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new MsgRequester(6106, fields, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject data) {
                TxImgInquiryInfo info = null;
                if (code == 0 && data != null && data.optJSONObject("info") != null) {
                    info = JsonHelper.toObject(data.optJSONObject("info"), TxImgInquiryInfo.class);
                }
                if (info != null) {
                    cache.put(id, info);
                    for (OnMsgInquiryInfoListener l : new ArrayList<>(listeners)) {
                        l.onMsgInquiryChange(info);
                    }
                }
                listener.onGetMsgInquiryInfoCache(id, info);
            }
        }).execute();
    }

    public void addMsgInquiryListener(OnMsgInquiryInfoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeInquiryListener(OnMsgInquiryInfoListener listener) {
        listeners.remove(listener);
    }
}
