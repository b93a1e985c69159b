package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.BriefReportItem;

import java.util.Comparator;

/** Orders brief report rows newest first; rows measured at the same time keep their order. */
class BriefReportComparator implements Comparator<BriefReportItem> {
	@Override
	public int compare(BriefReportItem one, BriefReportItem two) {
		if (one.getInsertDt() > two.getInsertDt()) {
			return -1;
		}
		if (one.getInsertDt() < two.getInsertDt()) {
			return 1;
		}
		return 0;
	}
}
