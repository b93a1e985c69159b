package cn.velmeria.health.customView;

import android.view.View;

/**
 * The "show all" tip under the nearby stores: the group renders again from its kept list, one page
 * (pageSize rows) more than before.
 */
class ShowAllClickListener implements View.OnClickListener {
	private final MedicineNearbyStoreViewGroup group;

	ShowAllClickListener(MedicineNearbyStoreViewGroup group) {
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		group.renderItems(group.items);
	}
}
