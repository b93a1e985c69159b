/*
 * Shows a hospital's departments in a list over a tappable backdrop and returns the tapped row to
 * the caller. startActivityForResult sends the DoctorHospitalInfo and turns off the transition
 * animation. onCreate sets the layout, injects the annotated views and builds the list. A tapped
 * row finishes with RESULT_OK and its position; a tap on the backdrop finishes without setting a
 * result.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.doctor.DoctorHospitalInfo;
import cn.velmeria.health.ui.adapter.SelectDoctorDepartmentAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * Description :选择科室
 */

public class SelectDepartmentItemActivity extends BaseActivity {

    public static final String KEY_HOSPITAL_INFO = "key_hospital_info";
    public static final String KEY_POSITION = "key_position";

    @FindViewById(R.id.contain_rl)
    private RelativeLayout containRl;
    @FindViewById(R.id.item_list)
    private ListView itemList;

    private DoctorHospitalInfo hospitalInfo;
    private SelectDoctorDepartmentAdapter departmentAdapter;

    /**
     * The caller receives the tapped position under KEY_POSITION in onActivityResult for this
     * requestCode.
     */
    public static void startActivityForResult(Activity activity, DoctorHospitalInfo hospitalInfo, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SelectDepartmentItemActivity.class);
        intent.putExtra(KEY_HOSPITAL_INFO, hospitalInfo);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_deparment_item);

        // Must follow setContentView and come before initList, which uses the injected containRl
        // and itemList.
        ViewInjecter.inject(this);

        initList();

    }


    private void initList() {
        // The extra must hold a DoctorHospitalInfo with a non-null department list, because both
        // are dereferenced below without checks.
        hospitalInfo = (DoctorHospitalInfo) getIntent().getSerializableExtra(KEY_HOSPITAL_INFO);

        departmentAdapter = new SelectDoctorDepartmentAdapter(getContext());
        departmentAdapter.setHospitalName(hospitalInfo.getHospitalName());
        departmentAdapter.changeItems(hospitalInfo.getDepartmentInfos());
        itemList.setAdapter(departmentAdapter);

        // list shows at most 6 rows
        int count = hospitalInfo.getDepartmentInfos().size();
        if (hospitalInfo.getDepartmentInfos().size() >= 6) {
            count = 6;
        }
        // The height is rows times 80dp. Four departments give 320dp, nine are capped at six rows
        // or 480dp, and an empty list gives a height of 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, count * dipToPx(80));
        itemList.setLayoutParams(params);

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // i is the tapped row's position in the adapter.
                intent.putExtra(KEY_POSITION, i);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Tapping outside the list finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        containRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
