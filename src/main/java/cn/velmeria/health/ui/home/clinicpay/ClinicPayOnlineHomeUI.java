/*
 * Lets the user pick a hospital and enter a registration id, then looks up that registration's
 * unpaid recipes and opens the selection screen with them. onCreate builds the picker dialog,
 * binds listeners and loads the hospital list. A hospital is preselected from the optional intent
 * id or, when the list has exactly one entry, that entry. selectedHospital, hospitalList and
 * helpUrl are shared by the listeners: the hospital row refetches the list if it is missing or
 * empty, the help link opens with the latest helpUrl, and the query button checks both inputs
 * before calling the manager.
 */
package cn.velmeria.health.ui.home.clinicpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.clinicpay.ClinicPayManager;
import cn.velmeria.health.manager.clinicpay.model.ClinicHospitalInfo;
import cn.velmeria.health.manager.clinicpay.model.UnPaidRecipesInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.mine.helpandfeedback.HelpAndFeedBackUI;
import cn.velmeria.health.ui.old.dialog.ClinicHospitalPickerDialog;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.List;

public class ClinicPayOnlineHomeUI extends BaseActivity{

    /**
     * Intent extra key for an optional hospital id to preselect once the list loads.
     */
    private static final String EXTRA_HOSPITAL_ID = "hos_id";
    ///////////////////////////////////////////////////////////////////////
    @HApplication.Manager
    private ClinicPayManager clinicPayManager;
    @FindViewById(R.id.activity_clinic_pay_online_action_bar) private HActionBar actionBar;
    @FindViewById(R.id.activity_clinic_pay_online_hospital_layout) private RelativeLayout hospitalLayout;
    @FindViewById(R.id.activity_clinic_pay_online_hospital_value) private TextView hospitalValueView;
    @FindViewById(R.id.activity_clinic_pay_online_reg_id) private EditText regIdInput;
    @FindViewById(R.id.activity_clinic_pay_online_help) private TextView helpView;
    @FindViewById(R.id.activity_clinic_pay_online_query) private TextView queryView;

    /**
     * Never null after initArgsAndDialog; an empty value means no preselection.
     */
    private String hospitalId;
    /**
     * Null until a hospital is matched, auto-selected or picked; queryOrder refuses to run while
     * it is null.
     */
    private ClinicHospitalInfo.SimpleHospitalInfo selectedHospital;
    private ClinicHospitalPickerDialog hospitalPickerDialog;
    /**
     * Null until a list request succeeds.
     */
    private List<ClinicHospitalInfo.SimpleHospitalInfo> hospitalList;
    /**
     * Starts empty so the help screen can be opened before the list loads; each successful list
     * fetch replaces it with the fetched value.
     */
    private String helpUrl = "";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ClinicPayOnlineHomeUI.class);
        context.startActivity(intent);
    }

    /**
     * Same as the one-argument launcher, plus a hospital id to preselect; the id is later compared
     * as a string.
     */
    public static void startActivity(Context context, String hospitalId) {
        Intent intent = new Intent(context, ClinicPayOnlineHomeUI.class);
        intent.putExtra(EXTRA_HOSPITAL_ID, hospitalId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_pay_online_pay);
        ViewInjecter.inject(this);

        initArgsAndDialog();
        bindListeners();
        // The list is requested at once so preselection can happen without a tap.
        loadHospitalList();
    }

    /**
     * 初始化参数
     */
    private void initArgsAndDialog() {
        hospitalId = getIntent().getStringExtra(EXTRA_HOSPITAL_ID);
        // Turning null into an empty string lets the list callback use TextUtils.isEmpty and
        // equals without a null check.
        if (hospitalId == null) {
            hospitalId = "";
        }

        // One dialog is created here and reused; showHospitalPicker refills its data each time.
        hospitalPickerDialog = new ClinicHospitalPickerDialog(getContext());
    }

    /**
     * 绑定点击事件
     */
    private void bindListeners() {
        actionBar.setOnActionBarClickListener(actionBarListener);
        hospitalLayout.setOnClickListener(hospitalClickListener);
        helpView.setOnClickListener(helpClickListener);
        queryView.setOnClickListener(queryClickListener);
    }

    /**
     * 加载医院列表
     */
    private void loadHospitalList() {
        showIndeterminateProgressDialog();
        clinicPayManager.getClinicHospitalList(new OnResultListener<ClinicHospitalInfo>() {
            @Override
            public void onResult(int resultCode, ClinicHospitalInfo hospitalInfo) {
                dismissIndeterminateProgressDialog();
                // Success stores the list and help url; failure shows a network error and closes
                // the screen.
                if (resultCode == 0) {
                    hospitalList = hospitalInfo.getHospitalInfoList();
                    helpUrl = hospitalInfo.getHelpUrl();
                    // A preselect id is matched against String.valueOf of each hospital id, so an
                    // extra of "12" selects the hospital with id 12, and with no match nothing is
                    // selected. Without an id, a single-entry list is selected automatically and
                    // longer lists wait for the user.
                    if (!TextUtils.isEmpty(hospitalId)) {
                        for (ClinicHospitalInfo.SimpleHospitalInfo hospital : hospitalList) {
                            if (hospitalId.equals(String.valueOf(hospital.getHospitalId()))) {
                                selectedHospital = hospital;
                                hospitalValueView.setText(selectedHospital.getHospitalName());
                                break;
                            }
                        }
                    } else if (hospitalList.size() == 1) {
                        selectedHospital = hospitalList.get(0);
                        hospitalValueView.setText(selectedHospital.getHospitalName());
                    }
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }
        });
    }

    /**
     * 显示医院选择框
     */
    private void showHospitalPicker() {
        // Data and callback are set again on every show, so the picker reflects the current list;
        // the callback stores the choice and shows its name.
        hospitalPickerDialog.setHospitalData(hospitalList, new ClinicHospitalPickerDialog.OnFinishClick() {
            @Override
            public void onFinish(String selectedHospitalName, ClinicHospitalInfo.SimpleHospitalInfo simpleHospitalInfo) {
                selectedHospital = simpleHospitalInfo;
                hospitalValueView.setText(selectedHospitalName);
            }
        });
        hospitalPickerDialog.show();
    }

    /**
     * 订单列表
     */
    private void openOrderList() {
        startActivity(MyClinicPayOrderListUI.class);
    }

    /**
     * 查询订单
     */
    private void queryOrder() {
        // Checks run in order: a missing hospital is reported before the registration id is looked
        // at. The id is trimmed, so input of only spaces counts as empty.
        if (selectedHospital == null) {
            showToast(getString(R.string.clinic_pay_home_select_plz, getString(R.string.clinic_pay_home_hospital_name)));
            return;
        }
        String regId = regIdInput.getText().toString().trim();
        if (TextUtils.isEmpty(regId)) {
            showToast(getString(R.string.clinic_pay_home_input_plz, getString(R.string.clinic_pay_home_order_name)));
            return;
        }
        queryUnpaidRecipes(selectedHospital, regId);
    }

    /**
     * 获取未支付处方
     * @param selectedHospital 已选择的医院
     * @param regId 挂号Id
     */
    private void queryUnpaidRecipes(ClinicHospitalInfo.SimpleHospitalInfo selectedHospital, String regId) {
        showIndeterminateProgressDialog();
        clinicPayManager.getNonPaymentRecipesInfo(selectedHospital.getHospitalId(),
                regId, new OnResultListener<UnPaidRecipesInfo>() {
            @Override
            public void onResult(int resultCode, UnPaidRecipesInfo unPaidRecipesInfo) {
                dismissIndeterminateProgressDialog();
                // Result 0 opens the unpaid-recipe screen with the returned data; -100 reports a
                // network error, and any other code is shown as no data found. The screen stays
                // open in every case.
                if (resultCode == 0) {
                    SelectClinicUnPaidUI.startActivity(getActivity(), unPaidRecipesInfo);
                } else if (resultCode == -100) {
                    showToast(getString(R.string.net_error));
                } else {
                    showToast(getString(R.string.clinic_pay_home_query_no_data));
                }
            }
        });
    }

    /**
     * 标题点击事件监听
     */
    private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int flag) {
            // Back and the right-hand text (order list) are the only handled flags; false is
            // returned for every flag.
            switch (flag) {
                //返回
                case HActionBar.FUNCTION_BACK:
                    onBackPressed();
                    break;
                //订单列表
                case HActionBar.FUNCTION_RIGHT_TEXT:
                    openOrderList();
                    break;
            }
            return false;
        }
    };

    /**
     * 医院选择点击
     */
    private View.OnClickListener hospitalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A missing or empty list is fetched again before the picker opens. An empty result
            // shows a no-data toast and a failed request a network error, and unlike the first
            // load, neither closes the screen.
            if (hospitalList == null || hospitalList.size() == 0) {
                showIndeterminateProgressDialog();
                clinicPayManager.getClinicHospitalList(new OnResultListener<ClinicHospitalInfo>() {
                    @Override
                    public void onResult(int resultCode, ClinicHospitalInfo hospitalInfo) {
                        dismissIndeterminateProgressDialog();
                        if (resultCode == 0) {
                            hospitalList = hospitalInfo.getHospitalInfoList();
                            helpUrl = hospitalInfo.getHelpUrl();
                            if (hospitalList.size() == 0) {
                                showToast(getString(R.string.clinic_pay_home_search_hospital_no_data));
                            } else {
                                showHospitalPicker();
                            }
                        } else {
                            showToast(R.string.net_error);
                        }
                    }
                });
            } else {
                showHospitalPicker();
            }
        }
    };

    /**
     * 帮助按钮点击
     */
    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes whatever helpUrl holds at click time, which is the empty default until a list
            // fetch succeeds.
            HelpAndFeedBackUI.startActivity(getContext(), helpUrl, null);
        }
    };

    /**
     * 查询按钮点击
     */
    private View.OnClickListener queryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both the input checks and the request live in queryOrder.
            queryOrder();
        }
    };

}
