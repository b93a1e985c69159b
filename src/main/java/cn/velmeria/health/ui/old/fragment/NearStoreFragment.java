/*
 * A list of places returned by an asynchronous search through the shared GaoDeSearchManager, which
 * starts as soon as the view is created. The adapter is built over poiItems, the same list that
 * the search callback refills and the click handler reads, so list positions map straight to
 * search results. A tap passes that place's coordinates and title to the map guide screen.
 */
package cn.velmeria.health.ui.old.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MedicamentariusNearAdapter;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.manager.gdlocation.GaoDeSearchManager;
import cn.velmeria.health.ui.home.medicinal.HealthMapGuideUI;

import java.util.ArrayList;

/**
 * The pharmacies near the user, first page of the pharmacy search; a tap opens the map guide.
 * Without a location or answer the tip shows.
 */
public class NearStoreFragment extends BaseFragment implements GaoDeSearchManager.OnGaoDeSearchCallback,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView tipView;
    private final ArrayList<PoiItem> poiItems = new ArrayList<PoiItem>();
    private MedicamentariusNearAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_store, container, false);
        listView = (ListView) view.findViewById(R.id.fragment_near_store_list);
        tipView = (TextView) view.findViewById(R.id.fragment_near_store_tip);
        adapter = new MedicamentariusNearAdapter(getActivity(), poiItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // init runs before searchPOIAsyn, so the search uses the keyword and the 10 set here; page
        // 0 is requested with this fragment as the callback.
        GaoDeSearchManager.getInstance().init(getActivity(), getString(R.string.search_medicine_medicamentarius), 10);
        GaoDeSearchManager.getInstance().searchPOIAsyn(0, this);
        return view;
    }

    @Override
    public void onGaoDeSearchStateChanged(PoiResult result, int rCode) {
        // Returns early if the callback arrives while no view has been created.
        if (listView == null) {
            return;
        }
        // Only a success code (0) with at least one place replaces the list; anything else shows
        // the tip and leaves earlier results in place.
        if (rCode == 0 && result != null && result.getPois().size() > 0) {
            poiItems.clear();
            poiItems.addAll(result.getPois());
            adapter.setData(poiItems);
            adapter.notifyDataSetChanged();
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiItem item = poiItems.get(position);
        LatLonPoint point = item.getLatLonPoint();
        // Longitude is passed before latitude, the order this call takes.
        HealthMapGuideUI.startActivity(getActivity(), point.getLongitude(), point.getLatitude(), item.getTitle());
    }
}
