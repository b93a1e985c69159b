package cn.velmeria.health.manager.health39.health;

import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

/**
 * The report manager of the version that the older depth report screen (ui.old.DepthReportUI) was
 * written for: the kept and the server's general reports of cn.velmeria.health.manager.health's
 * BriefReportManager, each answer handed to the caller on the UI thread, where the screen draws it.
 */
public class BriefReportManager {

    public interface OnGetBriefReportCallback extends cn.velmeria.health.manager.health.BriefReportManager.OnGetBriefReportCallback {
    }

    public void getGeneralReportFromDb(OnGetBriefReportCallback callback) {
        reports().getGeneralReportFromDb(onUiThread(callback));
    }

    public void getBriefReportFromNet(String tagKey, String token, int reportType, OnGetBriefReportCallback callback) {
        reports().getBriefReportFromNet(tagKey, token, reportType, onUiThread(callback));
    }

    private static cn.velmeria.health.manager.health.BriefReportManager reports() {
        return cn.velmeria.health.manager.health.BriefReportManager.getInstance();
    }

    private static cn.velmeria.health.manager.health.BriefReportManager.OnGetBriefReportCallback onUiThread(
            final OnGetBriefReportCallback callback) {
        return new cn.velmeria.health.manager.health.BriefReportManager.OnGetBriefReportCallback() {
            @Override
            public void onGetBriefReportStateChanged(final int state, final GeneralReportInfo generalReport,
                    final HealthScoreInfo score, final ArrayList<BriefReportItem> items) {
                HHandlerProxy.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetBriefReportStateChanged(state, generalReport, score, items);
                    }
                });
            }
        };
    }
}
