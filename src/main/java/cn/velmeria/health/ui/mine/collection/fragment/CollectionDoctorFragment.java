/*
 * Lists the doctors a user has collected in a pull-to-refresh list, with a header that shows a
 * no-data message when the list is empty. A pull-down refresh asks the collection manager for
 * data, and the result callback replaces the list, stops the refresh and updates the empty
 * message. The fragment also listens to the manager for add and delete results so the list follows
 * changes made elsewhere. Tapping a doctor opens a detail page chosen by collection type. The
 * manager listener lives from onCreate to onDestroy, while view fields are cleared in
 * onDestroyView, so late callbacks check for null views.
 */
package cn.velmeria.health.ui.mine.collection.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.mine.collection.DoctorCollectionInfo;
import cn.velmeria.health.manager.mine.collection.OnCollectChangeListener;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.ui.adapter.UserCollectionDoctorAdapter;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class CollectionDoctorFragment extends CollectionFragment {

    private List<DoctorCollectionInfo> doctorList;

    private UserCollectionDoctorAdapter doctorAdapter;

    @HApplication.Manager
    private UserCollectionDoctorManager doctorCollectionManager;

    private View noDataHeaderView;

    private TextView noDataTextView;

    /**
     * True while a manager request is pending; loadDoctorData drops further requests until
     * handleResult clears it.
     */
    private boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doctorList = new ArrayList<>();
        doctorAdapter = new UserCollectionDoctorAdapter(getContext(), doctorList);
        doctorAdapter.setOnCollectDoctorSelectedListener(doctorSelectedListener);

        // Paired with the removal in onDestroy. The listener outlives the view, so its callbacks
        // must cope with a destroyed view.
        doctorCollectionManager.addOnCollectChangeListener(collectChangeListener);
    }

    @Override
    public void initView() {
        // 初始化头部标签
        noDataHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.user_collect_nodata_header_view, null);
        noDataTextView = (TextView) noDataHeaderView.findViewById(R.id.user_collect_nodata_tv);
        noDataTextView.setText(getString(R.string.collect_doctor_no_doctor));
        Drawable noDataDrawable = getResources().getDrawable(R.drawable.ic_no_doctor);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        noDataDrawable.setBounds(0, 0, noDataDrawable.getMinimumWidth(), noDataDrawable.getMinimumHeight());
        noDataTextView.setCompoundDrawables(null, noDataDrawable, null, null);

        pullRefreshView.addHeaderView(noDataHeaderView);
        pullRefreshView.setAdapter(doctorAdapter);
        pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
        pullRefreshView.setPullRefreshEnable(true);
        // Only pull-down refresh is enabled; the list has no paging.
        pullRefreshView.setLoadMoreEnable(false);

        startLoadOrRefresh();
    }

    private void startLoadOrRefresh() {
        // On first entry the refresh animation triggers onPullDownRefresh and so loadDoctorData.
        // Later view rebuilds reuse doctorList and only refresh the empty message.
        if (isFirstEntry) {
            pullRefreshView.startPullRefresh();
        } else {
            updateEmptyView();
        }
    }

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {

        @Override
        public void onPullDownRefresh(PullRefreshView refreshView) {
            loadDoctorData();
        }

    };

    private void loadDoctorData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        doctorCollectionManager.getCollectionDoctorData(resultListener);
    }

    private OnResultListener<List<DoctorCollectionInfo>> resultListener = new OnResultListener<List<DoctorCollectionInfo>>() {

        @Override
        public void onResult(int code, List<DoctorCollectionInfo> doctorCollectionInfoList) {
            handleResult(code, doctorCollectionInfoList);
        }

        public void handleResult(int code, List<DoctorCollectionInfo> doctorCollectionInfoList) {
            isLoading = false;
            // A failed code, a null result and an empty result all end as an empty list, so an
            // error also hides any doctors shown before.
            if (code != 0 || doctorCollectionInfoList == null || doctorCollectionInfoList.size() == 0) {
                doctorList.clear();
                doctorAdapter.changeItems(doctorList);
            } else {
                // doctorList now refers to the result list object itself, so later deletions
                // remove entries from that object.
                doctorList = doctorCollectionInfoList;
                doctorAdapter.changeItems(doctorList);
            }
            if (isFirstEntry) {
                isFirstEntry = false;
            }
            // The result can arrive after onDestroyView has nulled the view. In that case the
            // refresh and empty-view steps are skipped, while the data is kept for the next
            // initView.
            if(pullRefreshView == null) return;
            pullRefreshView.stopPullRefresh();
            updateEmptyView();
        }
    };

    private UserCollectionDoctorAdapter.OnCollectDoctorSelectedListener doctorSelectedListener = new UserCollectionDoctorAdapter
            .OnCollectDoctorSelectedListener() {
        @Override
        public void onDoctorSelected(DoctorCollectionInfo doctor) {
            String jsonString = AddTaskJsonUtils.getHomeVideoJson();
            // Type 1 opens the doctor detail page and marks it as coming from the collection list.
            // Type 3 passes the hospital, department and doctor ids to HomeDataManager. Any other
            // type does nothing.
            switch (doctor.getCollectType()) {
                case 1:
                    InquiryFrom inquiryFrom = new InquiryFrom(getContext().getString(R.string.inquiry_from_collection_doctor),
                            "1.19");
                    GZDoctorDetailUI.startActivity(getContext(), doctor.getDocId(), jsonString, inquiryFrom);
                    break;
                case 3:
                    HomeDataManager homeDataManager = HApplication.getInstance().getManager(HomeDataManager.class);
                    homeDataManager.getExpertDetail(getContext(), doctor.getHospId(), doctor.getDeptId(), doctor.getDocId(),
                            3, 2);
                    break;
            }
        }
    };

    private OnCollectChangeListener collectChangeListener = new OnCollectChangeListener() {

        @Override
        public void onAddCollectResult(int errorCode, String doctorId) {
            if (errorCode == 0) {
                // Reloads the whole list. While a load is already pending, the isLoading guard
                // drops this call.
                loadDoctorData();
            }
        }

        @Override
        public void onDeleteCollectResult(int errorCode, String doctorId) {
            if (errorCode == 0) {
                // Removes only the first doctor with the matching id and stops iterating right
                // after, so the for-each loop does not go on over the changed list.
                for (DoctorCollectionInfo doctor : doctorList) {
                    if (doctor.getDocId().equals(doctorId)) {
                        doctorList.remove(doctor);
                        break;
                    }
                }
                doctorAdapter.changeItems(doctorList);
            }
            // Runs even when the delete failed, so the empty message always matches doctorList.
            updateEmptyView();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        doctorCollectionManager.removeOnCollectChangeListener(collectChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pullRefreshView = null;
        rootView = null;
        noDataHeaderView = null;
        noDataTextView = null;
    }

    private void updateEmptyView() {
        if (noDataTextView == null) return;
        if (doctorList.size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataTextView.setVisibility(View.GONE);
        }
    }

}
