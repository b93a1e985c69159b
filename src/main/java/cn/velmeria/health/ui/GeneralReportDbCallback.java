/*
 * Hands the depth report screen the state, report and score of a locally kept brief report, tagged
 * with data source 0.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.health.BriefReportManager;

import java.util.ArrayList;

/** The locally kept general report of the depth report screen (data source 0). */
class GeneralReportDbCallback implements BriefReportManager.OnGetBriefReportCallback {
	private final DepthReportUI ui;

	GeneralReportDbCallback(DepthReportUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetBriefReportStateChanged(int state, GeneralReportInfo generalReport, HealthScoreInfo score,
			ArrayList<BriefReportItem> items) {
		// Only state, report and score are forwarded. The 0 tells applyReportState that the data
		// came from the local store.
		ui.applyReportState(state, generalReport, score, 0);
	}
}
