package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.customView.IncrementalViewGroup;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * The nearby stores: loading more searches the next page of pharmacies; a tapped store opens the
 * map guide to it.
 */
class NearbyStoreChildViewActionListener implements IncrementalViewGroup.ChildViewAcionListener<PoiItem> {
	private final MedicineSearchUI ui;

	NearbyStoreChildViewActionListener(MedicineSearchUI ui) {
		this.ui = ui;
	}

	@Override
	public void onLoadMore() {
		ui.searchNearbyPoi();
	}

	@Override
	public void onChildViewClick(PoiItem item) {
		LatLonPoint point = item.getLatLonPoint();
		Intent intent = new Intent(ui, MedicamentariusNearGuideUI.class);
		intent.putExtra(MedicamentariusNearGuideUI.EXTRA_KEY_LONGITUDE, point.getLongitude());
		intent.putExtra(MedicamentariusNearGuideUI.EXTRA_KEY_LATITUDE, point.getLatitude());
		ui.startActivity(intent);
	}
}
