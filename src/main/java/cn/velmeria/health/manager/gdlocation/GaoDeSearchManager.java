/*
 * Runs keyword place searches through the AMap POI search service, inside a fixed radius around
 * the user's last known location. One lazily built instance keeps the context, keyword and page
 * size set by init, and each searchPOIAsyn call reads them. So init must run first, and a later
 * init changes every search after it. The location is fetched from GaoDeLocationManager at call
 * time, and the search result goes unchanged to the caller's callback.
 */
package cn.velmeria.health.manager.gdlocation;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import cn.velmeria.health.app.HApplication;

/**
 * Searches places of one keyword (e.g. pharmacies) around the user's last location, a page at a
 * time. Without a location the callback gets (null, -1).
 */
public class GaoDeSearchManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile GaoDeSearchManager instance;

    /** Search radius around the user, in metres. */
    private static final int SEARCH_RADIUS = 5000;

    private Context context;
    private String keyword;
    private int pageSize;

    public static GaoDeSearchManager getInstance() {
        if (instance == null) {
            synchronized (GaoDeSearchManager.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new GaoDeSearchManager();
                }
            }
        }
        return instance;
    }

    public interface OnGaoDeSearchCallback {
        void onGaoDeSearchStateChanged(PoiResult result, int rCode);
    }

    /** Sets the keyword and page size for the following searches. */
    public void init(Context context, String keyword, int pageSize) {
        // Keeps the application context rather than the caller's, so the shared instance holds no
        // reference to a screen's context.
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.pageSize = pageSize;
    }

    public void searchPOIAsyn(int page, final OnGaoDeSearchCallback callback) {
        UserLocationInfo location = HApplication.getInstance().getManager(GaoDeLocationManager.class).getUserLocationInfo();
        if (location == null) {
            // Answers at once, on the calling thread, before any search starts.
            callback.onGaoDeSearchStateChanged(null, -1);
            return;
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", location.getCity());
        query.setPageSize(pageSize);
        query.setPageNum(page);
        PoiSearch search = new PoiSearch(context, query);
        // Limits results to a circle of SEARCH_RADIUS metres, 5000, centred on the stored latitude
        // and longitude.
        search.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), SEARCH_RADIUS));
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                callback.onGaoDeSearchStateChanged(result, rCode);
            }
        });
        search.searchPOIAsyn();
    }
}
