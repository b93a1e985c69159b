package cn.velmeria.health.manager.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.velmeria.health.entity.ShareBrowserNeedInfo;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.manager.HWPKnowledgeManager;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * News of one tab (column): pages of articles or videos with the column's banners, asked from the
 * information server's article list, and opening one item in the share browser.
 */
public class NewsManager {

    /**
     * One page of a column. lastId is the time of the last item already shown ("" for the first
     * page).
     */
    public void getNewsList(int columnId, String lastId, int page, int pageSize, final OnGetKnowledgeList callback) {
        HWPKnowledgeManager.getKnowledgeList("", columnId, lastId, page, pageSize, new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                final int code = data == null ? -1 : data.optInt("code", -1);
                final int total = data == null ? 0 : data.optInt("total");
                final ArrayList<NewsInfo> items = new ArrayList<NewsInfo>();
                final ArrayList<NewsInfo> banners = new ArrayList<NewsInfo>();
                if (code == 0) {
                    items.addAll(JsonHelper.toList(data.optJSONArray("list"), NewsInfo.class));
                    banners.addAll(JsonHelper.toList(data.optJSONArray("banner"), NewsInfo.class));
                }
                HHandlerProxy.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(code, total, items, banners);
                    }
                });
            }
        });
    }

    /**
     * Opens the item in the share browser: an article by its id, as the browser's other callers
     * do (its detail counts the read), a video's page with sharing on.
     */
    public void goToNewsWeb(Context context, NewsInfo info) {
        if (TextUtils.isEmpty(info.getVideoUrl())) {
            ShareBrowserUI.startActivity(context, String.valueOf(info.getId()));
            return;
        }
        Intent intent = new Intent(context, ShareBrowserUI.class);
        ShareBrowserNeedInfo needInfo = new ShareBrowserNeedInfo();
        needInfo.setTitle(info.getTitle());
        needInfo.setContent(info.getContent());
        needInfo.setShareLoadUrl(info.getArtWebUrl());
        needInfo.setImagePic(info.getImageUrl());
        needInfo.setCurrentLoadUrl(info.getArtWebUrl());
        needInfo.setArticleId(String.valueOf(info.getId()));
        needInfo.setIsNeedShareContent(1);
        intent.putExtra(ShareBrowserUI.SHARE_NEED_INFO, needInfo);
        intent.putExtra(ShareBrowserUI.KNOWLEDGE_INFO, info);
        context.startActivity(intent);
    }

    public interface OnGetKnowledgeList {
        void onResult(int code, int total, ArrayList<NewsInfo> items, ArrayList<NewsInfo> banners);
    }
}
