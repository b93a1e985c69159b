package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.health.BriefReportManager;

import java.util.ArrayList;

/**
 * The locally kept brief report for the my-health page or the health-info panel: a score that came
 * with it replaces the shown one, and the latest readings (when any came) replace the brief list.
 */
class BriefReportDbCallback implements BriefReportManager.OnGetBriefReportCallback {
	private final MyHealthFragment myHealth;
	private final HealthInfoFragment healthInfo;

	BriefReportDbCallback(MyHealthFragment fragment) {
		this.myHealth = fragment;
		this.healthInfo = null;
	}

	BriefReportDbCallback(HealthInfoFragment fragment) {
		this.myHealth = null;
		this.healthInfo = fragment;
	}

	@Override
	public void onGetBriefReportStateChanged(int state, GeneralReportInfo generalReport, HealthScoreInfo score,
			ArrayList<BriefReportItem> items) {
		if (myHealth != null) {
			if (score != null) {
				myHealth.healthScoreInfo = score;
			}
			myHealth.refreshHealthScore();
			if (items != null) {
				myHealth.showBriefReports(items);
			}
		} else {
			if (score != null) {
				healthInfo.healthScoreInfo = score;
			}
			if (items != null) {
				healthInfo.setBriefReports(items);
			}
			healthInfo.refreshView();
		}
	}
}
