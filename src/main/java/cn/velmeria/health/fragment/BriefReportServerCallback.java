package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

/**
 * The server's brief report for the health-info panel: the score (when one came) and the latest
 * readings replace the shown ones, on the UI thread.
 */
class BriefReportServerCallback implements BriefReportManager.OnGetBriefReportCallback {
	private final HealthInfoFragment fragment;

	BriefReportServerCallback(HealthInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetBriefReportStateChanged(int state, GeneralReportInfo generalReport, final HealthScoreInfo score,
			ArrayList<BriefReportItem> items) {
		// The screen sorts its own copy: the manager saves the list it handed on at the same time.
		final ArrayList<BriefReportItem> shown = items == null ? null : new ArrayList<BriefReportItem>(items);
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// A reply that comes after the panel was closed has nothing to show on.
				if (!fragment.isAdded()) {
					return;
				}
				fragment.isFirstLoad = false;
				if (score != null) {
					fragment.healthScoreInfo = score;
				}
				if (shown != null) {
					fragment.setBriefReports(shown);
				}
				fragment.refreshView();
			}
		});
	}
}
