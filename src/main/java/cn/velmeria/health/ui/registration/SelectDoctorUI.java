/*
 * Shows the doctors of one department of one hospital, both passed in as extras, in a
 * pull-to-refresh list. onCreate injects the annotated views, checks the extras, sets up the
 * adapter and listeners, then starts a pull refresh whose listener calls loadExperts. The result
 * callback stops the refresh, then either fills the adapter or shows the empty view, and counts
 * loaded pages to decide whether load-more is enabled. Tapping a doctor opens
 * AppointmentDoctorInfoUI.
 */
package cn.velmeria.health.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.SelectDoctorAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.DoctorInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.old.task.OnResultListener;

public class SelectDoctorUI extends BaseActivity {

    public static final String TAG = "SelectDoctorUI";

    // 科室名
    @FindViewById(R.id.select_doctor_department_name)
    private TextView departmentNameTv;
    // 医生信息列表，支持上拉加载/下拉刷新
    @FindViewById(R.id.select_doctor_listView)
    PullRefreshView doctorListView;
    // 空结果视图
    @FindViewById(R.id.select_doctor_empty_view)
    View emptyView;
    // Action bar
    @FindViewById(R.id.activity_select_doctor_actionbar)
    HActionBar actionBar;

    // 适配器
    SelectDoctorAdapter doctorAdapter;
    // 医院信息
    HospitalInfo hospitalInfo;
    /**
     * The department chosen on the previous screen; like hospitalInfo, it is required.
     */
    DepartmentInfo departmentInfo;
    /**
     * Forwards all three selections under the shared keys, because AppointmentDoctorInfoUI receives them
     * all.
     */
    private SelectDoctorAdapter.OnDoctorItemClickListener doctorClickListener = new SelectDoctorAdapter.OnDoctorItemClickListener() {
        @Override
        public void onDoctorItemClick(ExpertInfo doctorInfo, int position) {
            Intent intent = new Intent(SelectDoctorUI.this, AppointmentDoctorInfoUI.class);
            intent.putExtra(SelectHospitalUI.KEY_HOSPITAL_INFO, hospitalInfo);
            intent.putExtra(SelectHospitalUI.KEY_DEPARTMENT_INFO, departmentInfo);
            intent.putExtra(SelectHospitalUI.KEY_DOCTOR_INFO, doctorInfo);
            startActivity(intent);
        }
    };

    /**
     * Counts successful loads; together with a page size of ten, it decides whether more entries
     * remain.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doctor);
        hospitalInfo = getIntent().getParcelableExtra(SelectHospitalUI.KEY_HOSPITAL_INFO);
        departmentInfo = getIntent().getParcelableExtra(SelectHospitalUI.KEY_DEPARTMENT_INFO);
        // Injection fills every @FindViewById field, so it must come before any of those views is
        // used below.
        ViewInjecter.inject(this);
        // Both entities feed the request and the forwarded intent, so if either one is missing the
        // screen stops with an exception.
        if (hospitalInfo == null || departmentInfo == null) {
            throw new RuntimeException("请传入医院和科室信息！");
        }

        // The progress function is removed at start, and no code in this class adds it back.
        actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        departmentNameTv.setText(departmentInfo.getDeptName());
        emptyView.setVisibility(View.GONE);
        doctorAdapter = new SelectDoctorAdapter(this, doctorClickListener);
        doctorListView.setAdapter(doctorAdapter);
        doctorListView.setOnLoadMoreListener(loadMoreListener);
        // Load-more stays off until a result reports more entries than have been loaded so far.
        doctorListView.setLoadMoreEnable(false);
        doctorListView.setOnPullRefreshListener(pullRefreshListener);

        Loger.log(TAG, "医院信息：" + hospitalInfo);
        Loger.log(TAG, "科室信息：" + departmentInfo);

        // Starts the refresh indicator. pullRefreshListener.onPullDownRefresh is what calls
        // loadExperts.
        doctorListView.startPullRefresh();

    }

    final void loadExperts() {
        // The first argument is always 1 here; the hospital id and the department id select the
        // list.
        RegistrationManager.getInstance().getExpertList(1, hospitalInfo.getId(),
                departmentInfo.getId(), new OnResultListener<ListData<DoctorInfo>>() {
                    @Override
                    public void onResult(int resultCode, ListData<DoctorInfo> data) {
                        // The refresh indicator is stopped before anything else, on success and on
                        // failure alike.
                        doctorListView.stopPullRefresh();
                        Loger.log(TAG, "医生列表加载结果：" + resultCode + (data == null ? "" : "--" + data.getDatas().size()));
                        if (resultCode == 0 && data != null) {
                            emptyView.setVisibility(View.GONE);
                            doctorAdapter.setData(data.getDatas());
                            pageIndex++;
                            // With ten entries counted per load, a total of 25 after the first
                            // load gives 25 > 10, so load-more is enabled; a total of 8 leaves it
                            // off.
                            doctorListView.setLoadMoreEnable(data.getTotal() > (pageIndex * 10));
                        } else {
                            ViewInjecter.inject(SelectDoctorUI.this);
                            // A failed call or a null body shows the empty view.
                            emptyView.setVisibility(View.VISIBLE);
                            ((HActionBar) findView(R.id.activity_select_doctor_actionbar)).removeFunction(HActionBar.FUNCTION_PROGRESS);
                        }
                    }
                }
        );
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(PullRefreshView pullRefreshView) {
        }
    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView pullRefreshView) {
            // Every pull-down, including the one that onCreate starts, reloads through
            // loadExperts.
            loadExperts();
        }

        public void onPullRefreshCompleted(PullRefreshView pullRefreshView) {

        }
    };
}
