// Stand-in for the AMap services SDK's PoiSearch: asks the project's stand-in map service (GET
// <server base>/amap/poi/around) for the places matching a keyword around a point, and reports one page
// (code 0) or a failure (code -1) on the main thread. Not the vendor's code.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import cn.velmeria.hwp.config.HttpUrlConfig;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The type argument is ignored here, so results are not narrowed by category as the AMap
         * Query's type filter does.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                try {
                    result = search();
                } catch (Exception e) {
                    result = null;
                }
                final PoiResult r = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(r, r != null ? 0 : -1);
                    }
                });
            }
        }).start();
    }

    private PoiResult search() throws Exception {
        String url = HttpUrlConfig.getServerBase() + "/amap/poi/around?keywords=" + URLEncoder.encode(query.keyword, "UTF-8")
                + "&city=" + URLEncoder.encode(query.city != null ? query.city : "", "UTF-8")
                + "&page=" + query.pageNum + "&offset=" + query.pageSize
                + (bound != null ? "&location=" + bound.center.getLongitude() + "," + bound.center.getLatitude()
                + "&radius=" + bound.radius : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray array = json.optJSONArray("pois");
            ArrayList<PoiItem> items = new ArrayList<PoiItem>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new PoiItem(o.optString("name"), o.optString("address"),
                        new LatLonPoint(o.optDouble("lat"), o.optDouble("lng")), o.optString("city"),
                        o.optString("district"), o.optString("tel"), o.optInt("distance")));
            }
            return new PoiResult(items, json.optInt("page_count", 1));
        } finally {
            connection.disconnect();
        }
    }
}
