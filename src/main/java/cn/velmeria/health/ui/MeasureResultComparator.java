package cn.velmeria.health.ui;

import cn.velmeria.health.entity.MeasureResultBase;

import java.util.Comparator;

/**
 * Orders measure results by their measure time, newest first.
 */
class MeasureResultComparator implements Comparator<MeasureResultBase> {

	@Override
	public int compare(MeasureResultBase a, MeasureResultBase b) {
		return a.getMeasureDt() > b.getMeasureDt() ? -1 : (a.getMeasureDt() == b.getMeasureDt() ? 0 : 1);
	}
}
