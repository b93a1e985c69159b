/*
 * Lists the departments of one hospital, which the previous screen passes in, as two side-by-side
 * columns. onCreate requires the hospital extra, binds the views, then creates both adapters and
 * requests the department list. The result callback splits the list between the two adapters and
 * toggles the empty view and the action bar's progress function. Tapping a department in either
 * column opens SelectDoctorUI with the hospital and that department.
 */
package cn.velmeria.health.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.SelectDepartmentAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

public class SelectDepartmentUI extends BaseActivity {

    public static final String TAG = "SelectDepartmentUI";

    private TextView hospitalNameTv;
    private ListView leftListView;
    private ListView rightListView;

    private HospitalInfo hospitalInfo;

    SelectDepartmentAdapter leftAdapter;
    SelectDepartmentAdapter rightAdapter;

    /**
     * Both columns react the same way, so the split into two lists has no effect on navigation.
     */
    private SelectDepartmentAdapter.OnDepartmentItemClickListener leftClickListener = new SelectDepartmentAdapter.OnDepartmentItemClickListener() {
        @Override
        public void onDepartmentItemClick(DepartmentInfo departmentInfo, int position) {
            openDoctorList(departmentInfo);
        }
    };

    private SelectDepartmentAdapter.OnDepartmentItemClickListener rightClickListener = new SelectDepartmentAdapter.OnDepartmentItemClickListener() {
        @Override
        public void onDepartmentItemClick(DepartmentInfo departmentInfo, int position) {
            openDoctorList(departmentInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        hospitalInfo = getIntent().getParcelableExtra(SelectHospitalUI.KEY_HOSPITAL_INFO);
        // Every later step reads hospitalInfo, so a missing extra stops the screen at once with an
        // exception.
        if (hospitalInfo == null) {
            throw new RuntimeException("请传入医院信息！");
        }
        Loger.log(TAG, "医院信息：" + hospitalInfo);
        // initViews must run first, because loadDepartments attaches adapters to the list views
        // that it looks up.
        initViews();
        loadDepartments();
    }

    private void loadDepartments() {
        // The adapters exist before the request is sent, because the result listener writes into
        // them.
        leftAdapter = new SelectDepartmentAdapter(this, leftClickListener);
        rightAdapter = new SelectDepartmentAdapter(this, rightClickListener);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        showIndeterminateProgressDialog(R.string.refresh_refreshing);
        RegistrationManager.getInstance().getDepartmentInfo(hospitalInfo.getId(), departmentResultListener);
    }

    private void initViews() {
        hospitalNameTv = (TextView) findView(R.id.select_department_hospital_name);
        hospitalNameTv.setText(hospitalInfo.getName());
        leftListView = (ListView) findView(R.id.select_department_left_listView);
        rightListView = (ListView) findView(R.id.select_department_right_listView);
        HActionBar actionBar = (HActionBar) findView(R.id.activity_select_department_actionbar);
        // The progress function stays off until a successful load adds it back.
        actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
    }

    private OnResultListener<List<DepartmentInfo>> departmentResultListener = new OnResultListener<List<DepartmentInfo>>() {
        @Override
        public void onResult(int resultCode, List<DepartmentInfo> data) {
            // A failed call, a null body and an empty list all lead to the empty view.
            if (resultCode == 0 && data != null && data.size() > 0) {
                // 科室列表分成左右两栏显示
                int middle = (data.size() % 2 == 0) ? data.size() / 2 : data.size() / 2 + 1;
                // subList returns views backed by the received list, not copies of it.
                leftAdapter.setData(data.subList(0, middle));
                rightAdapter.setData(data.subList(middle, data.size()));
                findView(R.id.activity_select_department_empty).setVisibility(View.GONE);
                ((HActionBar) findView(R.id.activity_select_department_actionbar)).addFunction(HActionBar.FUNCTION_PROGRESS);
            } else {
                findView(R.id.activity_select_department_empty).setVisibility(View.VISIBLE);
                ((HActionBar) findView(R.id.activity_select_department_actionbar)).removeFunction(HActionBar.FUNCTION_PROGRESS);
            }
            dismissIndeterminateProgressDialog();
        }
    };

    private void openDoctorList(DepartmentInfo departmentInfo) {
        Loger.log(TAG, "医院科室选择结果：" + departmentInfo);
        Intent intent = new Intent(this, SelectDoctorUI.class);
        // The hospital is forwarded along with the department because SelectDoctorUI requires both
        // extras.
        intent.putExtra(SelectHospitalUI.KEY_HOSPITAL_INFO, hospitalInfo);
        intent.putExtra(SelectHospitalUI.KEY_DEPARTMENT_INFO, departmentInfo);
        startActivity(intent);
    }

}
