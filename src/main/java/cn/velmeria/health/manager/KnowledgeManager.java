/*
 * Fetches knowledge article lists and article details from HWPKnowledgeManager and opens an
 * article in ShareBrowserUI. Both fetch methods pass an empty string as the first argument and
 * wrap the caller's callback in an adapter. goToKnowledgeWeb copies the article's URL, title,
 * image URL, content and the object itself into the intent extras.
 */
package cn.velmeria.health.manager;

import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.model.HttpResult;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.hwp.manager.HWPKnowledgeManager;

import java.util.ArrayList;

public class KnowledgeManager {
    private final String TAG = KnowledgeManager.class.getSimpleName();
    /**
     * Public, so code outside getInstances can read or replace it directly.
     */
    public static KnowledgeManager mManager;

    public KnowledgeManager() {
    }

    public static KnowledgeManager getInstances() {

        if (mManager == null) {
            synchronized (KnowledgeManager.class) {
                if (mManager == null) {
                    mManager = new KnowledgeManager();
                }

            }
        }
        return mManager;
    }

    public void getKnowledgeList(int page, String searchWord, int type, int size, final OnGetKnowledgeList callback) {
        HWPKnowledgeManager.getKnowledgeList("", page, searchWord, type, size, new KnowledgeListCallbackAdapter(this, callback));
    }

    public void getKnowledgeInfo(int knowledgeId, OnGetKnowledgeDetailInfo callback) {
        // The id goes to the adapter as well as to the request.
        HWPKnowledgeManager.getKnowledgeDetailInfo("", knowledgeId, new KnowledgeInfoCallbackAdapter(this, knowledgeId, callback));
    }

    public void goToKnowledgeWeb(Context context, KnowledgeItemInfo info) {
        String artWeburl = info.getArtWebUrl();
        Intent intent = new Intent(context, ShareBrowserUI.class);
        intent.putExtra("web_url", artWeburl);
        intent.putExtra("title", info.getTitle());
        intent.putExtra("pic_url", info.getImageUrl());
        intent.putExtra("content", info.getContent());
        // Putting the whole object into the intent requires KnowledgeItemInfo to be Serializable
        // or Parcelable for this putExtra call to compile.
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * Response shape for the list request: JsonField maps the "list", "banner" and "total" keys
     * onto these fields, in addition to what HttpResult holds.
     */
    public static class KnowledgeListResult extends HttpResult {
        @JsonField("list")
        ArrayList<KnowledgeItemInfo> list;

        @JsonField("banner")
        ArrayList<KnowledgeItemInfo> banner;

        @JsonField("total")
        int total;
    }

    public interface OnGetKnowledgeList {
        public void onResult(int ret, int totalAmount, ArrayList<KnowledgeItemInfo> entities, ArrayList<KnowledgeItemInfo> banners);
    }


    public interface OnGetKnowledgeDetailInfo {
        public void onResult(int ret, ArrayList<KnowledgeItemInfo> entities);
    }
}
