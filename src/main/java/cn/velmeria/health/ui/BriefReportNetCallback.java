/*
 * Forwards a brief-report answer from BriefReportManager to DepthReportUI, tagging it with source
 * 1 so the screen knows it came from the network.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

/** The server's report for the depth report screen (data source 1), applied on the UI thread. */
class BriefReportNetCallback implements BriefReportManager.OnGetBriefReportCallback {
	private final DepthReportUI ui;

	BriefReportNetCallback(DepthReportUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetBriefReportStateChanged(final int state, final GeneralReportInfo generalReport,
			final HealthScoreInfo score, ArrayList<BriefReportItem> items) {
		// Posting keeps the view update on the UI thread, whichever thread the manager calls back
		// on; the items list is dropped here.
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				ui.applyReportState(state, generalReport, score, 1);
			}
		});
	}
}
