/*
 * Lists nearby places found by an AMap POI keyword search, ten per page, and opens the
 * walking-route screen for a tapped place. searchPois starts each request.
 * onGaoDeSearchStateChanged appends the results, advances pageIndex and decides whether load-more
 * stays on, and onLoadMore asks for the page that pageIndex now points to.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MedicamentariusNearAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.manager.gdlocation.GaoDeSearchManager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import java.util.ArrayList;

public class MedicamentariusNearUI extends BaseActivity implements AdapterView.OnItemClickListener,OnLoadMoreListener,GaoDeSearchManager.OnGaoDeSearchCallback {
    private HActionBar  actionBar;
    private PullRefreshView  listView;
    private ArrayList<PoiItem>   poiItems;
    private MedicamentariusNearAdapter adapter;
    private final  String    tag = MedicamentariusNearUI.class.getSimpleName();
    /**
     * Count of successful pages received, which is also the next page to request; it starts at 0.
     */
    private  int   pageIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicamentarius_near);
        initViews();
        bindListeners();
        initData();
        searchPois(0);
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_medicamentarius_near_actionbar);
        listView = (PullRefreshView) findViewById(R.id.activity_medicamentarius_near_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    private void bindListeners() {
        listView.setOnLoadMoreListener(this);
        // Load-more stays off until the first response shows a full page.
        listView.setLoadMoreEnable(false);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        poiItems = new ArrayList<>();
        adapter = new MedicamentariusNearAdapter(this, poiItems);
        listView.setAdapter(adapter);
    }

    private void searchPois(int page) {
        // Only the first page sets up the search manager with the keyword and page size 10, and
        // later pages reuse that setup.
        if (page == 0) {
            GaoDeSearchManager.getInstance().init(this, getString(R.string.search_medicine_medicamentarius), 10);
        }
        GaoDeSearchManager.getInstance().searchPOIAsyn(page, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onGaoDeSearchStateChanged(PoiResult result, int rCode) {
        // rCode 0 with a non-null result counts as success. Example: a first response of 10 items
        // makes pageIndex 1 and enables load-more, so the next scroll requests page 1, and a later
        // response of 4 items disables it.
        if (rCode == 0 && result != null) {
            poiItems.addAll(result.getPois());
            // The adapter gets the same list that was just extended.
            adapter.setData(poiItems);
            adapter.notifyDataSetChanged();
            pageIndex ++;
            // a full page means more results may follow
            if (result.getPois().size() == 10) {
                listView.setLoadMoreEnable(true);
            } else {
                listView.setLoadMoreEnable(false);
            }
        } else {
            showToast(R.string.net_nonet_tip);
        }
        // Progress and the load-more footer are cleared after every response, whether it succeeded
        // or failed.
        if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        searchPois(pageIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MedicamentariusNearGuideUI.class);
        // List positions are offset by one from poiItems, so position 1 reads poiItems.get(0).
        LatLonPoint latLonPoint = poiItems.get(position - 1).getLatLonPoint();
        intent.putExtra(MedicamentariusNearGuideUI.EXTRA_KEY_LONGITUDE, latLonPoint.getLongitude());
        intent.putExtra(MedicamentariusNearGuideUI.EXTRA_KEY_LATITUDE, latLonPoint.getLatitude());
        startActivity(intent);
    }
}
