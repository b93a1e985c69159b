package cn.velmeria.health.ui.home.devicemeasure;

import cn.velmeria.health.entity.MeasureResultBase;

import java.util.Comparator;

/**
 * Orders measure results by their measure time, newest first.
 */
class MeasureResultTimeComparator implements Comparator<MeasureResultBase> {

	@Override
	public int compare(MeasureResultBase a, MeasureResultBase b) {
		return a.getMeasureDt() > b.getMeasureDt() ? -1 : (a.getMeasureDt() == b.getMeasureDt() ? 0 : 1);
	}
}
