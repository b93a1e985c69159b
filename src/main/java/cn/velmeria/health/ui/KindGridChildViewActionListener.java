package cn.velmeria.health.ui;

import cn.velmeria.health.customView.IncrementalViewGroup;
import cn.velmeria.health.entity.MedicineFilterKind;

/**
 * A medicine kind was tapped: its medicine list opens. The four kinds are all shown at once, so
 * there is nothing more to load.
 */
class KindGridChildViewActionListener implements IncrementalViewGroup.ChildViewAcionListener<MedicineFilterKind> {
	private final MedicineSearchUI ui;

	KindGridChildViewActionListener(MedicineSearchUI ui) {
		this.ui = ui;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onChildViewClick(MedicineFilterKind kind) {
		ui.startMedicineList(kind);
	}
}
