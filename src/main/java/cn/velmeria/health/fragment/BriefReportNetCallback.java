package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

/**
 * The server's brief report for the my-health page: ends the pull-to-refresh and the progress, then
 * shows the score (when one came) and the latest readings, on the UI thread, while the page is
 * still shown.
 */
class BriefReportNetCallback implements BriefReportManager.OnGetBriefReportCallback {
	private final MyHealthFragment fragment;

	BriefReportNetCallback(MyHealthFragment fragment) {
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
				// A reply that comes after the page was closed has nothing to show on.
				if (!fragment.isAdded()) {
					return;
				}
				fragment.firstLoad = false;
				fragment.pullRefreshView.stopPullRefresh();
				if (score != null) {
					fragment.healthScoreInfo = score;
				}
				fragment.refreshHealthScore();
				if (shown != null) {
					fragment.showBriefReports(shown);
				}
			}
		});
	}
}
