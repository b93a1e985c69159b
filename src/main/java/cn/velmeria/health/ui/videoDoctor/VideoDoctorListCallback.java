package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;

import java.util.ArrayList;

/**
 * A page of video doctors for VideoDoctorListUI: a refresh replaces the list, a further page is
 * appended; loading more stays on while fewer doctors are shown than the server has.
 */
class VideoDoctorListCallback implements VideoDoctorManager.OnGetDoctorList {
    private final VideoDoctorListUI ui;
    private final boolean isRefresh;

    VideoDoctorListCallback(VideoDoctorListUI ui, boolean isRefresh) {
        this.ui = ui;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onResult(final int resultCode, final int total, final int currPage, final ArrayList<VideoDoctorInfo> data) {
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 0 && data != null) {
                    if (isRefresh) {
                        ui.adapter.setData(data);
                        ui.pageIndex = 1;
                    } else {
                        ui.adapter.addData(data);
                        ui.pageIndex = currPage;
                    }
                    ui.listView.setLoadMoreEnable(ui.adapter.getCount() < total);
                } else {
                    ui.showToast(R.string.request_failed);
                }
                if (isRefresh) {
                    ui.listView.stopPullRefresh();
                } else {
                    ui.listView.stopLoadMore();
                }
            }
        });
    }
}
