/*
 * Builds the screen where a user reviews and submits a registration order for a hospital,
 * department and doctor passed in the Intent, with one of three shift kinds (on-site, queued
 * online, non-queued online). onCreate reads the extras and finishes if the hospital, department
 * or doctor is missing; it then binds the shift, hospital and value-added cards, and wires the
 * listeners last. Card selection changes run updateFees, which recomputes orderFee and the cost
 * rows. The submit button runs patient, department-limit, clinic-card and real-name checks, then
 * submitOrder picks the on-site request, a direct online payment, or the pay-way dialog. Online
 * orders go to a child-with-proxy request when the patient has no ID card and to the standard
 * online request otherwise; the flags isSubmitting, carteVitalState and widgetId/widgetValue are
 * shared across these asynchronous callbacks.
 */
package cn.velmeria.health.ui.home.registration.fillorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.registration.CareHospitalOrderInfo;
import cn.velmeria.health.entity.registration.CheckItemInfo;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.NoQueueShiftCaseList;
import cn.velmeria.health.entity.registration.OnlineOrderInfo;
import cn.velmeria.health.entity.registration.OrderInfo;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.entity.registration.ScheduleInfo;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.registration.CareHospitalInfoSubmitRequester;
import cn.velmeria.health.manager.registration.DoOrder;
import cn.velmeria.health.manager.registration.RegistrationInfoSubmitRequester;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.registration.AppointmentSuccessUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentPayUI;
import cn.velmeria.health.ui.home.registration.RegistrationCreateFamilyArchiveUI;
import cn.velmeria.health.ui.home.registration.view.RegistrationSelectPatientView;
import cn.velmeria.health.ui.home.registration.view.RegistrationSelectValueAddedView;
import cn.velmeria.health.ui.home.registration.view.ValueAddedCardView;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.ui.mine.familyrelationship.FamilyUserInfoUI;
import cn.velmeria.health.ui.mine.familyrelationship.RealNameAuthSubmitActivity;
import cn.velmeria.health.ui.old.dialog.PayWayDialog;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.appointment.CostInfoView;
import cn.velmeria.health.view.appointment.HospitalInfoView;
import cn.velmeria.health.view.appointment.RegistrationLinearLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号-填写订单信息页
 */
public class FillRegistrationOrderUI extends BaseActivity {

    //Intent参数
    public static final String TAG = "FillRegistrationOrderUI";
    /**
     * Read in readIntentExtras with a default of 0. updateCarteVitalPayState turns it into a date
     * string and compares it with the shift date to choose the "today" or "later" carte vital
     * message.
     */
    public static final String KEY_SERVER_TIMESTAMP_MILLIS = "key_server_timestamp_millis";//毫秒
    /**
     * Extra key under which the patient-picking screens return the chosen PatientInfo.
     * onActivityResult reads it for REQUEST_CODE_PATIENT_INFO.
     */
    public static final String KEY_PATIENT_INFO = "key_patient_info";
    /**
     * The three shift extras are read independently in readIntentExtras. Branches throughout this
     * class test which of offlineShift, queueShift and noQueueShift is non-null to pick the
     * display and submit path.
     */
    public static final String KEY_ON_LINE_NO_QUEUE_SHIFT = "registration_on_line_no_queue_shift";
    public static final String KEY_OFF_LINE_SHIFT = "registration_off_line_shift";
    public static final String KEY_ON_LINE_QUEUE_SHIFT = "registration_on_line_queue_shift";

    /**
     * Results from the success and pay screens that come back with RESULT_OK also finish this
     * screen with RESULT_OK, so the result passes up to whoever opened it.
     */
    public static final int REQUEST_CODE_SUCCESS_UI = 101;
    public static final int REQUEST_CODE_PAY_UI = 102;
    public static final int REQUEST_CODE_PATIENT_INFO = 103;
    public static final int REQUEST_CODE_CONTACT_INFO = 104;

    //医院、科室、医生及班次信息
    private long serverTimeMillis;
    /**
     * The hospital id is part of the per-patient clinic card setting key and of every online order
     * payload. The name and address are shown in hospitalInfoView.
     */
    private HospitalInfo hospitalInfo;
    private DepartmentInfo departmentInfo;
    private ExpertInfo expertInfo;
    /**
     * When this is non-null, bindOrderInfo loads the schedule from the network first, and the
     * order is later sent through submitDeprecatedOrder.
     */
    private ShiftCaseList offlineShift;
    private QueueShiftCaseList queueShift;
    private NoQueueShiftCaseList noQueueShift;
    //患者信息数据
    private PatientInfo patientInfo;
    /**
     * Assigned only in loadScheduleInfo's success callback. submitOrder treats a non-null value as
     * the on-site path.
     */
    private ScheduleInfo scheduleInfo;

    /**
     * Zeroed and rebuilt on every updateFees call. The pay dialog shows this value, so updateFees
     * must have run after the latest card change.
     */
    private float orderFee;//订单总费用
    private static final int MODE_NONE = 0;
    private static final int MODE_SELECTED = 1;
    private static final int MODE_ENABLED = 2;

    private static final int MODE_CHILD = 1;
    private static final int MODE_ADULT = 2;
    /**
     * Pay dialog selection value compared in payWaySelect. Choosing it submits nothing and only
     * re-enables the submit button.
     */
    private static final int PAY_WAY_OFFLINE = 3;
    private static final int PAY_WAY_OTHER = 4;

    //增值服务卡片列表
    private List<ValueAddedCardView.ValueAddedInfo> valueAddedCardList = new ArrayList<>();

    /**
     * 界面控件
     */
    //动作条
    @FindViewById(R.id.fill_registration_order_action_bar)
    private HActionBar actionBar;
    /**
     * Stored by submitByPayWay and read in the order callbacks: 1 opens the payment screen, 2
     * opens the success screen, and any other value opens neither.
     */
    private int payWay;
    /**
     * Created lazily the first time showPayWayDialog runs, then reused. Its check boxes are
     * adjusted by updateCarteVitalPayState and updateOnlinePayState.
     */
    private PayWayDialog payWayDialog;
    @FindViewById(R.id.fill_registration_order_container)
    private RegistrationLinearLayout containerLayout;
    @FindViewById(R.id.fill_registration_order_kindly_reminder)
    private TextView kindlyReminderView;
    @FindViewById(R.id.fill_registration_order_select_patient)
    private RegistrationSelectPatientView selectPatientView;
    @FindViewById(R.id.fill_registration_order_select_value_added)
    private RegistrationSelectValueAddedView valueAddedView;
    @FindViewById(R.id.fill_registration_order_hospitalInfoView)
    private HospitalInfoView hospitalInfoView;
    @FindViewById(R.id.fill_registration_order_costInfoView)
    private CostInfoView costInfoView;
    @FindViewById(R.id.fill_registration_order_submit_fee)
    private TextView submitFeeView;
    @FindViewById(R.id.fill_registration_order_submit_button)
    private Button submitButton;

    /**
     * Passed as-is to all three order requests. It is set to 1 only in updateCarteVitalPayState
     * when the shift pay type allows offline payment, and it is reset to 0 when the switch is
     * turned off or the dialog is first built.
     */
    private int carteVitalState = 0;//医保卡支付状态，0未使用，1使用

    //医院支持的就诊卡类型
    private List<Integer> medicalCardTypes = new ArrayList<>();

    //费用
    private float checkItemFee = 0;//检查项目费用
    /**
     * Like checkItemFee, these are recomputed by updateFees. The online submits send them as
     * strings with plain float concatenation, so 2 becomes "2.0".
     */
    private float recordBookFee = 0;//病历本费
    private float clinicCardFee = 0;//就诊卡费用
    private String clinicCardNumber = "";//就诊卡号

    /**
     * Filled by validateClinicCard on every submit click, then sent with the order and stored by
     * saveClinicCardNumber after success. widgetId 2 pairs with a number typed into the clinic
     * card remark.
     */
    private String widgetValue = "";//提交的就诊卡号
    private int widgetId = 0;//0未填写就诊卡号，2已填写
    /**
     * Replaced by the check items loaded for a queued shift. getCheckItemJsonArray matches these
     * items against the selected check item cards by check id.
     */
    private List<CheckItemInfo> checkItemList = new ArrayList<>();

    //是否正在提交订单
    private boolean isSubmitting = false;

    /**
     * Registered in bindListeners and removed in onDestroy. It keeps the selected patient and the
     * clinic card number in step with family member changes made elsewhere.
     */
    private FamilyManager.OnFamilyMemberChangeListener familyMemberChangeListener = new FamilyManager.OnFamilyMemberChangeListener() {
        @Override
        public void onFamilyMemberListChange(List<PatientInfo> familyMemberList) {
        }

        @Override
        public void onFamilyMemberDefaultChange(PatientInfo item) {
            // The new default member becomes the selection, and its saved clinic card number for
            // this hospital is read again.
            patientInfo = item;
            selectPatientView.setSelectedPatient(patientInfo);
            refreshClinicCardNumber();
        }

        @Override
        public void onFamilyMemberStateChange(PatientInfo item) {
        }

        @Override
        public void onFamilyMemberInfoChange(int state, PatientInfo item) {
            // States 1 and 2 are handled the same way: the reported member replaces the current
            // selection and its card number is reloaded.
            if (state == 2 || state == 1) {
                patientInfo = item;
                selectPatientView.setSelectedPatient(patientInfo);
                refreshClinicCardNumber();
            }
            // State 3: with no default member left, the selection and card number are cleared.
            // Otherwise the screen switches to the default member only when the reported member's
            // id matches the selected patient's id.
            if (state == 3) {
                FamilyManager familyManager = HApplication.getInstance().getManager(FamilyManager.class);
                //既然被删除了，就看默认里面有没有
                PatientInfo defaultMember = familyManager.getDefaultFamilyMember();
                if (defaultMember == null) {
                    patientInfo = null;
                    selectPatientView.setSelectedPatient(patientInfo);
                    clinicCardNumber = "";
                    valueAddedView.clearClinicCardNumber();
                } else {
                    // The comparison uses ids, not object identity, so a different PatientInfo
                    // instance for the same member still counts as the selected one.
                    if (patientInfo.getId() == item.getId()) {
                        patientInfo = defaultMember;
                        selectPatientView.setSelectedPatient(patientInfo);
                        refreshClinicCardNumber();
                    }
                }
            }
        }
    };
    private RegistrationLinearLayout.OnScrollViewSizeChangeListener scrollViewSizeListener = new RegistrationLinearLayout.OnScrollViewSizeChangeListener() {
        @Override
        public void onScrollViewSizeChanged(boolean isOversize) {

        }
    };
    private PayWayDialog.SelectPayWayListener selectPayWayListener = new PayWayDialog.SelectPayWayListener() {
        @Override
        public void payWaySelect(int isOnline) {

            // Choosing offline here only undoes the button disabling done by submitOrder, so the
            // user can tap submit again.
            if (isOnline == PAY_WAY_OFFLINE) {

                submitButton.setEnabled(true);
                return;
            }
            // Any other value becomes payWay for the order. After success, 1 leads to the payment
            // screen and 2 to the success screen.
            submitByPayWay(isOnline);
        }

        @Override
        public void carteVitalIsOpened(boolean isOpened) {


            // The queued shift's pay type takes precedence over the non-queued one. Switching
            // carte vital on applies updateCarteVitalPayState; switching it off resets the state
            // to 0 and restores the online option through updateOnlinePayState.
            if (isOpened) {
                //carte vital开
                if (queueShift != null) {
                    updateCarteVitalPayState(queueShift.getPayType());
                } else {
                    updateCarteVitalPayState(noQueueShift.getPayType());
                }

            } else {
                //carte vital关
                carteVitalState = 0;
                //跟在线支付有关系
                if (queueShift != null) {
                    updateOnlinePayState(queueShift.getPayType());
                } else {
                    updateOnlinePayState(noQueueShift.getPayType());
                }

            }
        }


    };
    /**
     * The checks run in order, and the first failing one shows a message and stops. Only when
     * every check passes does a non-null shift reach submitOrder.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //基本信息
            if (patientInfo == null) {
                showToast(R.string.appointment_info_add_patient_info_toast_tip);
                return;
            }

            // addressState is 0 only when both address and province/city/area are filled.
            // phoneState and idCardState are 0 only when both the patient's and the contact's
            // values are empty. For example, a filled address with an empty area gives 1 and opens
            // the completion dialog.
            int addressState = ((!TextUtils.isEmpty(patientInfo.getAddress())) && (!TextUtils.isEmpty(patientInfo.getProCityArea()))) ? 0 : 1;
            int phoneState = (TextUtils.isEmpty(patientInfo.getPhone()) && (TextUtils.isEmpty(patientInfo.getContactPhone()))) ? 0 : 1;
            int idCardState = ((TextUtils.isEmpty(patientInfo.getIdCard())) && (TextUtils.isEmpty(patientInfo.getContactIdCard()))) ? 0 : 1;
            if (addressState != 0 || phoneState == 0 || idCardState == 0) {
                showCompleteInfoDialog(getString(R.string.custom_view_registration_patient_info_fill));
                return;
            }

            //挂号限制
            int shiftLimit = departmentInfo.getShiftLimit();
            // Every limit except 1 and 4 requires the patient's own ID card. For example, limit 2
            // with a patient who has only a contact ID card gets the adult-only toast before the
            // sex check is reached.
            if (shiftLimit != 4 && shiftLimit != 1) {
                if (TextUtils.isEmpty(patientInfo.getIdCard())) {
                    showToast(R.string.registration_info_dept_adult_only);
                    return;
                }
            }
            // Limit 1 accepts only patients without their own ID card, which is the same condition
            // submitByPayWay uses to send the child-with-proxy request.
            if (shiftLimit == 1) {
                //儿童科，患者为成人
                if (!TextUtils.isEmpty(patientInfo.getIdCard())) {
                    showToast(R.string.registration_info_dept_children_only);
                    return;
                }
            }
            // Limit 2 rejects a patient whose sex value is 1, and limit 3 (below) rejects sex
            // value 0.
            if (departmentInfo.getShiftLimit() == 2) {
                //仅限男性
                if (patientInfo.getSex() == 1) {
                    showToast(R.string.registration_info_dept_man_only);
                    return;
                }
            }
            if (departmentInfo.getShiftLimit() == 3) {
                //仅限女性
                if (patientInfo.getSex() == 0) {
                    showToast(R.string.registration_info_dept_woman_only);
                    return;
                }
            }
            // Besides validating, this sets widgetId and widgetValue, which the submit methods
            // read, so it must run before submitOrder.
            if (!validateClinicCard()) {
                return;
            }

            if (!checkAuthState(patientInfo)) {
                return;
            }

            // All three shift branches lead to the same submitOrder. If no shift extra was
            // supplied, the click ends here without submitting.
            if (offlineShift != null) {
                submitOrder();
                return;
            }
            if (queueShift != null) {
                submitOrder();
                return;
            }
            if (noQueueShift != null) {
                submitOrder();
                return;
            }

        }
    };

    /**
     * 切换患者，刷新就诊卡备注号码的显示
     */
    private void refreshClinicCardNumber() {
        // The setting key is a fixed prefix plus hospital id plus patient id. For hospital id "H7"
        // and patient 15 that is the prefix + "H7" + "15". With no patient, the key has only the
        // hospital id and usually yields "".
        String patientId = patientInfo != null ? String.valueOf(patientInfo.getId()) : "";
        clinicCardNumber = settingManager.getSetting(SettingKey.KEY_REGISTRATION_CLINIC_CARD + hospitalInfo.getId() + patientId, "");
        valueAddedView.setClinicCardNumber(clinicCardNumber);
    }

    /**
     * The positive button opens FamilyUserInfoUI for the current patient with mode 2. The
     * patient's data refreshes afterwards through familyMemberChangeListener.
     */
    private void showCompleteInfoDialog(String tips) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.dialog_tip);
        dialogBuilder.setMessage(tips);
        dialogBuilder.setPositiveButton(R.string.go_perfect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FamilyUserInfoUI.startActivity(getContext(), patientInfo, 2);
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
        dialogBuilder.create().show();
    }

    /**
     * Applies the carte vital switch for a shift pay type. Pay type 1 refuses the card and
     * explains why; any other type forces offline payment and marks the card as used.
     */
    private void updateCarteVitalPayState(int paytype) {


        if (paytype == 1) {
            //仅支持线上支付，取消医保卡选择并提示
            carteVitalState = 0;
            payWayDialog.setCarteVitalSelected(false);
            payWayDialog.setOnlinePayCheckBoxVisible(View.VISIBLE);
            payWayDialog.setCarteVitalTip(getString(R.string.activity_registration_info_pay_carte_vital_tip_close));

            String vitalMessage = "";//弹框提示
            // The two dates are compared as plain strings, so the "today" message appears only
            // when DateUtils' output matches the shift's date format exactly.
            String time = DateUtils.millisecondToDate(serverTimeMillis);
            if (queueShift != null) {
                vitalMessage = time.equals(queueShift.getDate()) ? getString(R.string.activity_registration_dialog_carte_vital_msg_today) : getString(R.string.activity_registration_dialog_carte_vital_msg_today_after);
            } else if (noQueueShift != null) {
                vitalMessage = time.equals(noQueueShift.getDate()) ? getString(R.string.activity_registration_dialog_carte_vital_msg_today) : getString(R.string.activity_registration_dialog_carte_vital_msg_today_after);
            }


            showCarteVitalDialog(vitalMessage);
        } else {
            //使用医保卡，只能线下支付
            payWayDialog.setOnlinePayCheckBoxVisible(View.INVISIBLE);
            // The order here disables and deselects the online option, then enables and selects
            // offline, so the dialog ends with offline payment (setIsOnline(2)) and
            // carteVitalState 1.
            payWayDialog.setOnlinePayContainerEnabled(false);
            payWayDialog.setOnlinePayCheckSelected(false);
            payWayDialog.setOfflinePayContainerEnabled(true);
            payWayDialog.setOfflinePayCheckSelected(true);

            payWayDialog.setIsOnline(2);
            payWayDialog.setCarteVitalTip(getString(R.string.activity_registration_info_pay_carte_vital_tip_open));
            carteVitalState = 1;
        }


    }

    /**
     * Used when carte vital is switched off. Pay type 2 keeps the online check box hidden, type 0
     * re-enables and selects online payment with setIsOnline(1), and type 1 only resets the tip.
     */
    private void updateOnlinePayState(int paytype) {
        payWayDialog.setCarteVitalTip(getString(R.string.activity_registration_info_pay_carte_vital_tip_close));

        if (paytype == 2) {
            //线下，不能使用在线支付
            payWayDialog.setOnlinePayCheckBoxVisible(View.INVISIBLE);
        } else if (paytype == 0) {
            //都可以
            payWayDialog.setOnlinePayContainerEnabled(true);
            payWayDialog.setOnlinePayCheckSelected(true);

            payWayDialog.setIsOnline(1);
        }


    }

    /**
     * Information-only dialog whose single button dismisses it. The carte vital switch has already
     * been turned off before this is shown.
     */
    private void showCarteVitalDialog(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.activity_registration_dialog_carte_vital_title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(R.string.activity_registration_dialog_carte_vital_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_registration_ui);
        ViewInjecter.inject(this);
        if (!readIntentExtras()) {
            finish();
            return;
        }
        bindOrderInfo();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Removed here because the listener writes to this activity's views and fields.
        familyManager.removeOnFamilyMemberChangeListener(familyMemberChangeListener);
        super.onDestroy();
    }

    @HApplication.Manager
    private FamilyManager familyManager;

    /**
     * 初始化医院、班次以及就诊人相关信息
     */
    private boolean readIntentExtras() {
        // The hospital, department and doctor extras use literal keys. A missing one makes this
        // method return false, and onCreate finishes before any view is bound.
        hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
        departmentInfo = getIntent().getParcelableExtra("key_department_info");
        expertInfo = getIntent().getParcelableExtra("key_doctor_info");
        if (hospitalInfo == null || departmentInfo == null || expertInfo == null) {
            return false;
        }

        //班次
        offlineShift = getIntent().getParcelableExtra(KEY_OFF_LINE_SHIFT);
        noQueueShift = getIntent().getParcelableExtra(KEY_ON_LINE_NO_QUEUE_SHIFT);
        queueShift = getIntent().getParcelableExtra(KEY_ON_LINE_QUEUE_SHIFT);
        // Defaults to 0 when the extra is absent. That value is then converted to a date in
        // updateCarteVitalPayState.
        serverTimeMillis = getIntent().getLongExtra(KEY_SERVER_TIMESTAMP_MILLIS, 0);

        //就诊人
        patientInfo = familyManager.getDefaultFamilyMember();

        //读取就诊卡
        if (patientInfo != null) {
            // Prefills the clinic card number for the default patient. bindHospitalInfo reads it
            // again through refreshClinicCardNumber before building the clinic card card.
            clinicCardNumber = settingManager.getSetting(SettingKey.KEY_REGISTRATION_CLINIC_CARD + hospitalInfo.getId() + patientInfo.getId(), "");
        }

        //解析医院支持的就诊卡类型
        parseMedicalCardTypes();
        return true;


    }

    /**
     * Parses a JSON array string such as "[1,3]" into the list {1, 3}. Type 1 enables the clinic
     * card card in bindHospitalInfo, and type 3 shows the carte vital option in the pay dialog. A
     * null string or bad JSON leaves the list empty.
     */
    private void parseMedicalCardTypes() {
        String cardTypes = hospitalInfo.getMedicalCardTypes();
        if (cardTypes == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(cardTypes);
            medicalCardTypes = JsonHelper.toList(jsonArray, Integer.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 医院基本信息，卡管理信息
     */
    private void bindOrderInfo() {
        // On-site shifts hide the reminder and defer all binding until loadScheduleInfo returns,
        // because that path shows fees from the schedule instead of from updateFees.
        if (offlineShift != null) {
            //现场班次
            kindlyReminderView.setVisibility(View.GONE);
            loadScheduleInfo();
            return;
        }

        //温馨提示
        String kindlyReminder = departmentInfo.getTips();
        if (!TextUtils.isEmpty(kindlyReminder)) {
            kindlyReminderView.setText(kindlyReminder);
            kindlyReminderView.setVisibility(View.VISIBLE);
        } else {
            kindlyReminderView.setVisibility(View.GONE);
        }

        bindHospitalInfo();
        // The queued shift binds its cards and fees at once, then rebinds them after the
        // asynchronous check-item load appends more cards.
        if (queueShift != null) {
            bindQueueShiftInfo();
            valueAddedView.setCardList(valueAddedCardList);
            updateFees();
            //加载检查项目后刷新卡片及费用
            loadCheckItems(new OnResultListener<Void>() {
                @Override
                public void onResult(int code, Void obj) {
                    if (code == 0) {
                        valueAddedView.setCardList(valueAddedCardList);
                        updateFees();
                        updateValueAddedVisibility();
                    }
                }
            });
        } else {
            // Non-queued shifts load no check items, so the card list is final here.
            bindNoQueueShiftInfo();
            valueAddedView.setCardList(valueAddedCardList);
            updateFees();
        }

    }

    @HApplication.Manager
    private SettingManager settingManager;

    private void bindListeners() {

        familyManager.addOnFamilyMemberChangeListener(familyMemberChangeListener);

        //创建订单
        submitButton.setOnClickListener(submitClickListener);

        containerLayout.setOnScrollViewSizeChangeListener(scrollViewSizeListener);
        //可选患者
        selectPatientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selected patient, the family list is fetched first; otherwise the
                // archive list opens with the current patient id.
                if (patientInfo == null) {
                    requestFamilyMembers();
                } else {
                    openArchiveList();
                }
            }
        });

        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int id) {
                switch (id) {
                    // Back also returns RESULT_OK, the same result the success and pay screens
                    // propagate.
                    case HActionBar.FUNCTION_BACK:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                return false;
            }
        });

        //监听卡选择
        valueAddedView.setOnCardListStateChangeListener(new RegistrationSelectValueAddedView.OnCardListStateChangeListener() {
            @Override
            public void onChanged(List<ValueAddedCardView.ValueAddedInfo> cardList) {
                updateFees();
            }
        });

        //卡片显示
        updateValueAddedVisibility();
        // Shown once during setup. A department limit of 0, 2 or 3 warns the user before any
        // submit attempt.
        showShiftLimitDialog();
    }

    private void updateValueAddedVisibility() {
        // Evaluated when listeners are bound and again after check items load.
        valueAddedView.setVisibility((valueAddedCardList.size() == 0 ? View.GONE : View.VISIBLE));
    }

    /**
     * Called for both on-site and online shifts. For on-site shifts, cost stays -1, so no clinic
     * card card is added and updateFees is not reached from here.
     */
    private void bindHospitalInfo() {
        hospitalInfoView.setHospital(hospitalInfo.getName());
        hospitalInfoView.setAddress(hospitalInfo.getAddress());
        String doctorName = departmentInfo.getDeptName() + "  " + expertInfo.getName();
        hospitalInfoView.setDoctor(doctorName);
        selectPatientView.setSelectedPatient(patientInfo);
        //刷新就诊卡号
        refreshClinicCardNumber();


        // -1 marks the absence of an online shift. A real card price, even 0, still creates the
        // card when the hospital supports type 1.
        float cost = -1;
        if (noQueueShift != null) {
            cost = noQueueShift.getCardPrice();
        } else if (queueShift != null) {
            cost = queueShift.getCardPrice();
        }

        //只要支持就诊卡，就会显示这个,只是费用，可以为0
        if (cost != -1 && medicalCardTypes.contains(1)) {
            ValueAddedCardView.ValueAddedInfo item = new ValueAddedCardView.ValueAddedInfo();
            item.setValueType(2);
            item.setIconId(R.drawable.ic_card);
            item.setCardName(getString(R.string.custom_view_appointment_card_title));
            item.setNeedRemark(true);
            item.setRemarkTitle(getString(R.string.custom_view_appointment_card_id));
            item.setRemarkHint(getString(R.string.custom_view_appointment_card_id_hint));
            // A card with no saved number starts selected, which validateClinicCard reads as "no
            // number" (widgetId 0). A saved number starts unselected with the number prefilled,
            // giving widgetId 2.
            if (TextUtils.isEmpty(clinicCardNumber)) {
                item.setSelected(true);
            } else {
                item.setRemarkContent(clinicCardNumber);
                item.setSelected(false);
            }

            item.setCardPrice(cost);
            // A free card has no check box and stays unselected, so it adds no fee.
            // validateClinicCard then decides widgetId from the remark content alone.
            if (cost == 0) {
                item.setNeedShowCheckBox(false);

                item.setSelected(false);

            } else {
                item.setNeedShowCheckBox(true);
            }
            valueAddedCardList.add(item);
            updateFees();

        }
    }

    @HApplication.Manager
    private RegistrationManager registrationManager;

    /**
     * 现场班次加载数据，获取班表详情,显示号源
     */
    private void loadScheduleInfo() {
        // Failure shows a network error and closes the screen. Success reveals the container and
        // binds the hospital and schedule details.
        final String scid = offlineShift.getScid();
        showIndeterminateProgressDialog();
        registrationManager.getScheduleInfo(scid, new OnResultListener<ScheduleInfo>() {
            @Override
            public void onResult(int code, ScheduleInfo obj) {
                dismissIndeterminateProgressDialog();
                if (code == 0) {
                    containerLayout.setVisibility(View.VISIBLE);
                    scheduleInfo = obj;
                    bindHospitalInfo();
                    showScheduleDetail(scheduleInfo);
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }
        });
    }

    private void showScheduleDetail(ScheduleInfo scheduleInfo) {
        String dateString = offlineShift.getShiftDate();
        // Expects at least eight characters. The first four, next two and last two are joined with
        // hyphens, so d1d2d3d4d5d6d7d8 becomes d1d2d3d4-d5d6-d7d8; an empty value shows the
        // no-info text.
        String showTime = TextUtils.isEmpty(dateString) ? getString(R.string.appointment_info_no_info) : dateString.substring(0, 4) + "-" + dateString.substring(4, 6) + "-" + dateString.substring(6, 8);
        String dataAndAm = showTime + "  " + DateUtils.getWeeks(offlineShift.getShiftDate()) + getShiftPeriodName(offlineShift.getDaySection());
        hospitalInfoView.setTime(dataAndAm);
        //类型
        String type = TextUtils.isEmpty(offlineShift.getClinicName()) ? getString(R.string.appointment_info_no_info) : offlineShift.getClinicName();
        hospitalInfoView.setType(type);

        // On-site fees come straight from the schedule's string and are shown as both registration
        // and total fee, without going through updateFees.
        String price = scheduleInfo.getRegFee();
        costInfoView.setFeeRegistration(price);
        costInfoView.setFeeTotal(price);

        showSubmitFee(price);

    }


    private void bindQueueShiftInfo() {
        // getWeeks receives the shift date with its hyphens removed, the same form used for the
        // on-site shift date.
        String dataStr = DateUtils.getWeeks(queueShift.getDate().replace("-", ""));
        //上午下午
        String amOrPm = "";
        try {
            // A start time before 12:00 on the shift date picks the first period string, otherwise
            // the second. If either value fails to parse, amOrPm stays "" and the time text has no
            // period.
            amOrPm = DateUtils.standardDateToMillisecond(queueShift.getDate() + " " + queueShift.getStartDt()) < DateUtils.standardDateToMillisecond(queueShift.getDate() + " 12:00") ? getString(R.string.adapter_registration_detail_week_noon_one) : getString(R.string.adapter_registration_detail_week_noon_two);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //日期 星期 上下午 时间 序号
        String dateAndWeeks = queueShift.getDate() + "  " + dataStr + amOrPm + "  " + queueShift.getStartDt() + "   " + queueShift.getOrder() + "号";
        // The time text combines date, weekday, period, start time and queue order number, such as
        // "... 09:30   12号".
        hospitalInfoView.setTime(dateAndWeeks);

        //专病门诊或者门诊
        String type = TextUtils.isEmpty(queueShift.getClinicName()) ? getString(R.string.appointment_info_no_info) : queueShift.getClinicName();
        hospitalInfoView.setType(type);
        addBookRecordBookCard();
    }

    //增加病历本
    private void addBookRecordBookCard() {
        // Adds a pre-selected record book card when the shift's book price is not 0. The cost is
        // therefore counted in updateFees unless the user deselects it.
        float cost = -1;
        if (noQueueShift != null) {
            cost = noQueueShift.getBookPrice();
        } else if (queueShift != null) {
            cost = queueShift.getBookPrice();
        }

        if (cost != 0) {
            ValueAddedCardView.ValueAddedInfo item = new ValueAddedCardView.ValueAddedInfo();
            item.setValueType(3);
            item.setIconId(R.drawable.ic_medical_record_book);
            item.setCardName(getString(R.string.registration_info_check_record_book));
            item.setCardPrice(cost);
            item.setSelected(true);
            item.setNeedRemark(false);
            valueAddedCardList.add(item);
        }

    }

    private void bindNoQueueShiftInfo() {
        String dateStr = DateUtils.getWeeks(noQueueShift.getDate().replace("-", ""));
        //上午下午
        int shift = noQueueShift.getScheduling();
        String startTime = noQueueShift.getBeginDt();
        //日期 星期 时段 开始时间
        String dateAndWeeks = shift == 4 ? noQueueShift.getDate() + "  " + dateStr + getShiftPeriodName(shift) : noQueueShift.getDate() + "  " + dateStr + getShiftPeriodName(shift) + "  " + startTime;
        hospitalInfoView.setTime(dateAndWeeks);

        //专病门诊或者门诊
        String type = TextUtils.isEmpty(noQueueShift.getClinicName()) ? getString(R.string.appointment_info_no_info) : noQueueShift.getClinicName();
        hospitalInfoView.setType(type);
        addBookRecordBookCard();
    }

    /**
     * Maps 1, 2 and 3 to morning, afternoon and night. Every other value, including 4, gives the
     * all-day label.
     */
    private String getShiftPeriodName(int shiftPeriod) {
        String shiftPeriodName;
        switch (shiftPeriod) {
            case 1:
                shiftPeriodName = getString(R.string.appointment_doctor_detail_morning);
                break;
            case 2:
                shiftPeriodName = getString(R.string.appointment_doctor_detail_afternoon);
                break;
            case 3:
                shiftPeriodName = getString(R.string.appointment_doctor_detail_night);
                break;

            default:
                shiftPeriodName = getString(R.string.appointment_doctor_detail_all_day);
                break;
        }
        return shiftPeriodName;
    }

    /**
     * 费用
     */
    private void updateFees() {
        //订单费用
        orderFee = 0;
        // Every fee field is reset, so repeated calls after each card change never accumulate.
        checkItemFee = 0;
        recordBookFee = 0;
        clinicCardFee = 0;
        float priceRegistration = 0;

        // The registration price is a string parsed with Float.parseFloat, so a non-numeric price
        // throws. The non-queued shift is preferred when both are set.
        if (noQueueShift != null) {
            priceRegistration = Float.parseFloat(noQueueShift.getPrice());
        } else {
            priceRegistration = Float.parseFloat(queueShift.getPrice());
        }

        //检查项目
        List<ValueAddedCardView.ValueAddedInfo> checkItemCardList = valueAddedView.getCheckItemCardList();

        // Only selected cards count. For example, selected check items of 25.5 and 10 give
        // checkItemFee 35.5, and a zero total hides the check row.
        for (ValueAddedCardView.ValueAddedInfo itemInfo : checkItemCardList) {
            if (itemInfo.isSelected()) {
                checkItemFee += itemInfo.getCardPrice();
            }
        }
        if (checkItemFee == 0) {
            costInfoView.setCheckContainerVisible(View.GONE);
        } else {
            costInfoView.setCheckContainerVisible(View.VISIBLE);
            costInfoView.setFeeCheck(CommonUtils.getDoubleWithDigit(2, checkItemFee));
        }


        List<ValueAddedCardView.ValueAddedInfo> recordBookCardList = valueAddedView.getRecordBookCardList();//病历本
        for (ValueAddedCardView.ValueAddedInfo itemInfo : recordBookCardList) {
            if (itemInfo.isSelected()) {
                recordBookFee += itemInfo.getCardPrice();
            }
        }

        if (recordBookFee == 0) {
            costInfoView.setRecordBookContainerVisible(View.GONE);

        } else {
            costInfoView.setRecordBookContainerVisible(View.VISIBLE);
            costInfoView.setFeeRecordBook(CommonUtils.getDoubleWithDigit(2, recordBookFee));
        }

        //就诊卡
        List<ValueAddedCardView.ValueAddedInfo> clinicCardList = valueAddedView.getClinicCardList();

        for (ValueAddedCardView.ValueAddedInfo itemInfo : clinicCardList) {
            if (itemInfo.isSelected()) {
                clinicCardFee += itemInfo.getCardPrice();
            }
        }

        if (clinicCardFee == 0) {
            costInfoView.setVisitKaContainerVisible(View.GONE);
        } else {
            costInfoView.setVisitKaContainerVisible(View.VISIBLE);
            costInfoView.setFeeVisitKa(CommonUtils.getDoubleWithDigit(2, clinicCardFee));

        }

        //统计结束
        orderFee = checkItemFee + priceRegistration + recordBookFee + clinicCardFee;
        // Example: registration 10, check items 35.5, record book 2 and clinic card 0 give
        // orderFee 47.5. That total is passed through CommonUtils.getDoubleWithDigit with 2 and
        // shown in the cost view and on the submit bar.
        costInfoView.setFeeRegistration(CommonUtils.getDoubleWithDigit(2, priceRegistration));

        String totalFee = CommonUtils.getDoubleWithDigit(2, orderFee);
        costInfoView.setFeeTotal(totalFee);

        showSubmitFee(totalFee);

    }

    private void showSubmitFee(String fee) {
        submitFeeView.setText(getString(R.string.custom_view_appointment_hospital_info_fee_submit_fee, fee));
    }

    /**
     * Only queued shifts reach this method, since it reads queueShift.getExtendMsg(). The callback
     * is invoked only after the new cards are appended.
     */
    private void loadCheckItems(@Nullable final OnResultListener<Void> callBack) {
        String deptId = departmentInfo.getId();
        String hospitalId = hospitalInfo.getId();
        // 增值服务检查项目
        String extendMsg = queueShift.getExtendMsg();

        showIndeterminateProgressDialog();
        registrationManager.getCheckItemList(hospitalId, deptId, extendMsg, new OnResultListener<List<CheckItemInfo>>() {
            @Override
            public void onResult(int code, List<CheckItemInfo> checkItemInfoList) {
                dismissIndeterminateProgressDialog();

                // Each loaded item becomes an unselected card of value type 1 whose extra id is
                // the check id. getCheckItemJsonArray uses that id to match cards back to items.
                if (code == 0 && checkItemInfoList != null) {
                    checkItemList = checkItemInfoList;
                    for (CheckItemInfo item : checkItemInfoList) {
                        ValueAddedCardView.ValueAddedInfo cardItem = new ValueAddedCardView.ValueAddedInfo();
                        cardItem.setValueType(1);
                        cardItem.setIconId(R.drawable.ic_inspect_package);
                        cardItem.setCardName(item.getCheckName());
                        cardItem.setCardPrice(item.getCost());
                        cardItem.setSelected(false);
                        cardItem.setExtraId(item.getCheckId());
                        valueAddedCardList.add(cardItem);
                    }
                    if (callBack != null) {
                        callBack.onResult(0, null);
                    }
                } else if (code != -102) {
                    // Code -102 is ignored silently. Any other failure, or a null list with code
                    // 0, shows a network error and closes the screen.
                    showToast(R.string.net_error);
                    finish();
                }
            }
        });
    }


    /**
     * On success the default member, if any, becomes the selection, and the archive list opens
     * either way. An empty family list opens the archive creation screen, which returns through
     * REQUEST_CODE_PATIENT_INFO.
     */
    private void requestFamilyMembers() {
        showIndeterminateProgressDialog();
        familyManager.getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
            @Override
            public void onResult(int code, List<PatientInfo> familyMemberList) {
                dismissIndeterminateProgressDialog();
                if (code == 0) {
                    int size = familyMemberList.size();
                    if (size > 0) {
                        for (PatientInfo info : familyMemberList) {
                            if (info.getIsDefault() == 1) {
                                patientInfo = info;
                                selectPatientView.setSelectedPatient(patientInfo);
                                refreshClinicCardNumber();
                                break;
                            }
                        }
                        openArchiveList();
                    } else {
                        RegistrationCreateFamilyArchiveUI.startActivityForResult(getActivity(), REQUEST_CODE_PATIENT_INFO);
                    }
                } else {
                    showToast(R.string.request_failed);
                }
            }
        });
    }

    /**
     * Mode 2 and the current patient id are passed so the list can mark the current choice. The
     * result arrives in onActivityResult.
     */
    private void openArchiveList() {
        Intent openFamilyIntent = new Intent();
        openFamilyIntent.putExtra("extra_ui_type", 2);
        if (patientInfo != null) {
            openFamilyIntent.putExtra("extra_patient_id", String.valueOf(patientInfo.getId()));
        }
        openFamilyIntent.setClass(getContext(), ArchiveListUI.class);
        startActivityForResult(openFamilyIntent, REQUEST_CODE_PATIENT_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SUCCESS_UI:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_CODE_PAY_UI:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_CODE_PATIENT_INFO:
                if (resultCode == RESULT_OK) {
                    // When the returned patient differs from the current one, the typed clinic
                    // card number is cleared before the new patient's saved number is loaded.
                    PatientInfo info = data.getParcelableExtra(KEY_PATIENT_INFO);
                    if (patientInfo != null && info.getId() != patientInfo.getId()) {
                        valueAddedView.clearClinicCardNumber();

                    }
                    patientInfo = info;
                    selectPatientView.setSelectedPatient(patientInfo);
                    refreshClinicCardNumber();
                    //刷新卡字段
                    if (queueShift != null) {
                        // Fees are recomputed so the clinic card card reflects the new patient.
                        // The other shift kinds rebind their shift display or reload the schedule
                        // instead.
                        updateFees();
                    } else if (noQueueShift != null) {
                        bindNoQueueShiftInfo();
                    } else if (offlineShift != null) {
                        loadScheduleInfo();
                    }

                }
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // The button stays disabled until an order callback returns or the user chooses offline in
        // the pay dialog.
        submitButton.setEnabled(false);
        // A loaded schedule means an on-site shift, which is sent through the older order request
        // without a payment choice.
        if (scheduleInfo != null) {
            //现场挂号
            submitDeprecatedOrder();
        } else {
            // Pay type 1 (online only) skips the dialog and submits with payWay 1 directly.
            if (queueShift != null && queueShift.getPayType() == 1
                    || noQueueShift != null && noQueueShift.getPayType() == 1) {
                //只能在线支付
                submitByPayWay(1);
                return;
            }

            //选择支付方式
            showPayWayDialog();
        }
    }
    /**
     * The first call builds the dialog, resets carteVitalState, applies the shift pay type and
     * shows it before setting the carte vital row. Later calls only show it again, keeping the
     * user's previous switches.
     */
    private void showPayWayDialog() {
        if (payWayDialog == null) {
            payWayDialog = new PayWayDialog(getContext(), selectPayWayListener);
            carteVitalState = 0;
            if (queueShift != null) {
                payWayDialog.setPayType(queueShift.getPayType());
            } else {
                payWayDialog.setPayType(noQueueShift.getPayType());
            }
            payWayDialog.show();
            // The carte vital row appears only when the hospital's card types include 3.
            if (medicalCardTypes.contains(3)) {
                payWayDialog.setCarteVitalContainerVisible(View.VISIBLE);
            } else {
                payWayDialog.setCarteVitalContainerVisible(View.GONE);
            }

        } else {
            payWayDialog.show();
        }
        // 需要在payWayDialog初始化完成之后调用
        updatePayMoney();


    }


    /**
     * Sends the current orderFee, formatted to two digits, to the dialog. The dialog must already
     * exist, which is why showPayWayDialog calls this last.
     */
    private void updatePayMoney() {
        // Both queue and no-queue shifts show the computed order total, selected extras included.
        if (queueShift != null) {
            payWayDialog.setPayMoney(CommonUtils.getDoubleWithDigit(2, orderFee));
        } else {
            payWayDialog.setPayMoney(CommonUtils.getDoubleWithDigit(2, orderFee));
        }
    }


    /**
     * 疑似已废弃接口
     */
    @Deprecated
    private void submitDeprecatedOrder() {
        // Builds the on-site order from the shift id and patient, with a fixed certificate type 1,
        // sex 0 and an empty birthday.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.scid = offlineShift.getScid();
        orderInfo.patientName = getPatientName();
        orderInfo.certificateType = 1;
        orderInfo.certificateNo = patientInfo.getIdCard();
        orderInfo.phone = patientInfo.getPhone();
        orderInfo.sex = 0;
        orderInfo.birthday = ("");
        orderInfo.widgetId = ("" + widgetId);
        orderInfo.patientId = (getPatientId());
        // widgetId 0 sends an empty card number; any other value sends the number captured by
        // validateClinicCard.
        if (widgetId == 0) {
            //未填写就诊卡
            orderInfo.widgetValue = ("");
        } else {
            //填写了就诊卡
            orderInfo.widgetValue = (widgetValue);
        }
        String extendMsg = offlineShift.getExtendMsg();
        showIndeterminateProgressDialog();
        registrationManager.order(orderInfo, carteVitalState, extendMsg, new DoOrder.OnResultCallback() {
            @Override
            public void onCallBack(int result, String errorMsg, String regOrderId) {
                dismissIndeterminateProgressDialog();
                // The button is re-enabled before the result is checked, so the user can retry
                // after an error. Codes -100 and -993 show the generic network message.
                submitButton.setEnabled(true);
                if (result == 0) {
                    saveClinicCardNumber();
                    AppointmentSuccessUI.startActivity(getActivity(), regOrderId);
                } else if (result == -100 || result == -993) {
                    showToast(R.string.net_error);
                } else {
                    showToast(errorMsg);
                }
            }
        });
    }

    private void submitByPayWay(int payWay) {
        // isSubmitting blocks a second submission until the request callback resets it.
        if (isSubmitting) {
            return;//避免2次点击下单
        }
        isSubmitting = true;
        this.payWay = payWay;
        String osid = "";
        String planCode = "";
        String registDt = "";
        // Queued shifts send their id as osid; non-queued shifts send an empty osid. registDt is
        // the date plus "," plus the scheduling value in both cases.
        if (queueShift != null) {
            osid = "" + queueShift.getId();
            registDt = queueShift.getDate() + "," + queueShift.getScheduling();
            planCode = queueShift.getProCode();
        } else {
            osid = "";
            registDt = noQueueShift.getDate() + "," + noQueueShift.getScheduling();
            planCode = noQueueShift.getProCode();
        }
        // A patient without their own ID card is submitted as a child with proxy details, the same
        // condition that marks child-only departments in the submit checks.
        if (TextUtils.isEmpty(patientInfo.getIdCard())) {
            //就诊人无身份证，按儿童及代理人信息提交
            submitCareHospitalOrder(osid, planCode, registDt);
        } else {
            submitOnlineOrder(osid, planCode, registDt);
        }
    }


    /**
     * Builds the child-with-proxy order: the doctor and shift details go into a JSON regInfo, the
     * patient goes in as the child, and the contact fields go in as the proxy.
     */
    private void submitCareHospitalOrder(String osid, String planCode, String registDt) {
        CareHospitalOrderInfo orderInfo = new CareHospitalOrderInfo();
        orderInfo.setProCode(planCode);
        orderInfo.setOsid(osid);
        orderInfo.setRegistDt(registDt);
        orderInfo.setHospitalId(hospitalInfo.getId());
        orderInfo.setWidgetId(widgetId);
        orderInfo.setWidgetValue(widgetValue);
        orderInfo.setPayType(payWay);
        //医生及挂号信息封装为json
        JSONObject jsonObject = new JSONObject();
        try {
            // Non-queued shifts send empty regTime and orderId. A JSONException only prints its
            // trace, and the partly built object is still sent.
            jsonObject.put("docId", expertInfo.getId());
            jsonObject.put("docName", expertInfo.getName());
            if (queueShift != null) {
                jsonObject.put("regDate", queueShift.getDate());
                jsonObject.put("regTime", queueShift.getStartDt());
                jsonObject.put("orderId", queueShift.getOrder());
                jsonObject.put("scheduling", queueShift.getScheduling());
            } else {
                jsonObject.put("regDate", noQueueShift.getDate());
                jsonObject.put("regTime", "");
                jsonObject.put("orderId", "");
                jsonObject.put("scheduling", noQueueShift.getScheduling());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderInfo.setRegInfo(jsonObject.toString());

        orderInfo.setChildrenCardNo("");
        String childrenName = patientInfo.getName();
        String childrenBirthDay = patientInfo.getBirthday();
        // Sex is shifted by one for this request: a stored 0 is sent as 1 and a stored 1 as 2.
        // Slashes in the birthday become hyphens.
        int childrenSex = patientInfo.getSex() + 1;
        orderInfo.setChildrenName(childrenName);
        orderInfo.setChildrenBirthday(childrenBirthDay.replace("/", "-"));
        orderInfo.setChildrenSex(childrenSex);


        orderInfo.setProxyName(patientInfo.getContactName());
        orderInfo.setProxyCertificateType(1);
        orderInfo.setProxyCertificateNo(patientInfo.getContactIdCard());
        orderInfo.setProxyPhone(patientInfo.getContactPhone());
        // With no detail address, only the province/city/area is sent; otherwise both are joined
        // with "_".
        if (TextUtils.isEmpty(patientInfo.getAddress())) {
            orderInfo.setProxyAddress(patientInfo.getProCityArea());
        } else {
            orderInfo.setProxyAddress(patientInfo.getProCityArea() + "_" + patientInfo.getAddress());
        }

        // Fees come from the last updateFees run, so they match what the user saw in the cost
        // view.
        orderInfo.setCheckItems(getCheckItemJsonArray().toString());
        orderInfo.setMedicalBookPrice(recordBookFee + "");
        orderInfo.setMedicalCardPrice(clinicCardFee + "");
        String extendMsg = null;
        if (queueShift != null) {
            extendMsg = queueShift.getExtendMsg();
        } else {
            extendMsg = noQueueShift.getExtendMsg();
        }
        showIndeterminateProgressDialog();

        registrationManager.submitOrderInfoCareHospital(orderInfo, carteVitalState, extendMsg, new CareHospitalInfoSubmitRequester.OnResultCallback() {
            @Override
            public void onCallBack(int result, String errorMsg, GZOrderDetail gzOrderDetail) {
                // All three flags are cleared before the result is checked, so a failed request
                // allows another attempt.
                submitButton.setEnabled(true);
                dismissIndeterminateProgressDialog();
                isSubmitting = false;
                if (result == 0) {
                    saveClinicCardNumber();

                    // Pay way 1 opens the payment screen for the returned order id, and its
                    // RESULT_OK closes this screen. Pay way 2 opens the success screen directly.
                    if (payWay == 1) {

                        Intent intent = new Intent(getContext(), GZAppointmentPayUI.class);
                        intent.putExtra(GZAppointmentPayUI.SOURCE_TAG, "FillRegistrationOrderUI");
                        intent.putExtra("order_id", gzOrderDetail.getOrderId());
                        startActivityForResult(intent, REQUEST_CODE_PAY_UI);
                    } else if (payWay == 2) {

                        AppointmentSuccessUI.startActivity(getActivity(), gzOrderDetail.getOrderId());
                    }

                } else if (result == -100 || result == -993) {
                    showToast(R.string.net_error);
                } else {
                    showToast(errorMsg);
                }
            }
        });

    }

    /**
     * 线上预约下单
     *
     * @param osid     班次id
     * @param planCode 号源编码
     * @param registDt 挂号日期及时段
     */
    private void submitOnlineOrder(String osid, String planCode, String registDt) {
        // The standard online order for a patient with their own ID card. It carries the patient
        // id instead of child and proxy details, and handles results the same way as the child
        // request.
        String hospitalId = hospitalInfo.getId();
        String patientId = getPatientId() + "";
        OnlineOrderInfo orderInfo = new OnlineOrderInfo();
        orderInfo.setOsid(osid);
        orderInfo.setHospitalId(hospitalId);
        orderInfo.setPatientId(patientId);
        orderInfo.setProCode(planCode);
        orderInfo.setRegistDt(registDt);
        orderInfo.setWidgetId(widgetId);
        orderInfo.setWidgetValue(widgetValue);
        orderInfo.setPayWay(payWay);
        orderInfo.setDocId(expertInfo.getId());
        orderInfo.setDocName(expertInfo.getName());
        orderInfo.setCheckItems(getCheckItemJsonArray().toString());
        orderInfo.setMedicalCardPrice(clinicCardFee + "");
        orderInfo.setMedicalBookPrice(recordBookFee + "");
        String extendMsg = null;
        // Here the non-queued shift's extend message is preferred, the opposite order to
        // submitCareHospitalOrder, which only matters if both shifts are set.
        if (noQueueShift != null) {
            extendMsg = noQueueShift.getExtendMsg();
        } else {
            extendMsg = queueShift.getExtendMsg();
        }
        showIndeterminateProgressDialog();
        registrationManager.submitOnlineOrderInfo(orderInfo, carteVitalState, extendMsg, new RegistrationInfoSubmitRequester.OnResultCallback() {
            @Override
            public void onCallBack(int result, String errorMsg, GZOrderDetail gzOrderDetail) {
                submitButton.setEnabled(true);
                dismissIndeterminateProgressDialog();
                isSubmitting = false;
                if (result == 0) {
                    saveClinicCardNumber();
                    if (payWay == 1) {
                        Intent intent = new Intent(getContext(), GZAppointmentPayUI.class);
                        intent.putExtra(GZAppointmentPayUI.SOURCE_TAG, "FillRegistrationOrderUI");
                        intent.putExtra("order_id", gzOrderDetail.getOrderId());
                        startActivityForResult(intent, REQUEST_CODE_PAY_UI);
                    } else if (payWay == 2) {
                        AppointmentSuccessUI.startActivity(getActivity(), gzOrderDetail.getOrderId());
                    }
                } else if (result == -100 || result == -993) {
                    showToast(R.string.net_error);
                } else {
                    showToast(errorMsg);
                }
            }
        });
    }

    /**
     * 保存就诊卡号
     */
    private void saveClinicCardNumber() {
        // Stores the submitted number under the same hospital-plus-patient key that
        // refreshClinicCardNumber reads. An empty widgetValue overwrites a previously saved
        // number.
        settingManager.putSetting(SettingKey.KEY_REGISTRATION_CLINIC_CARD + hospitalInfo.getId() + patientInfo.getId(), widgetValue);
    }

    /**
     * For each loaded check item, the method looks for the card with the same check id. A selected
     * match adds one JSON object and ends the search for that item, so a deselected item sends
     * nothing.
     */
    public JSONArray getCheckItemJsonArray() {
        JSONArray array = new JSONArray();

        try {
            for (CheckItemInfo item : checkItemList) {
                List<ValueAddedCardView.ValueAddedInfo> checkItemCardList = valueAddedView.getCheckItemCardList();//检查项目卡片
                for (ValueAddedCardView.ValueAddedInfo checkItemCard : checkItemCardList) {
                    if (item.getCheckId().equals(checkItemCard.getExtraId())) {
                        if (checkItemCard.isSelected()) {
                            JSONObject object = new JSONObject();
                            object.put("dept_id", item.getDeptId());
                            object.put("check_name", item.getCheckName());
                            object.put("impl_dept_id", item.getImplDeptId());
                            object.put("check_id", item.getCheckId());
                            object.put("cost", item.getCost());
                            array.put(object);
                            break;
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * 患者的信息部分
     */

    private int getPatientId() {
        // Returns 0 when no patient is selected; getPatientName returns "" in the same case.
        int patientId = 0;
        if (patientInfo != null) {
            patientId = patientInfo.getId();
        }
        return patientId;
    }

    private String getPatientName() {
        if (patientInfo != null) {
            return patientInfo.getName();
        }
        return "";
    }


    /**
     * Derives widgetId and widgetValue from the first clinic card card before the view validates
     * its data. Without that card, both keep their previous values.
     */
    private boolean validateClinicCard() {
        //读取用户填写的就诊卡号，用于提交订单


        if ((valueAddedView.getClinicCardList().size() != 0)) {
            ValueAddedCardView.ValueAddedInfo item = valueAddedView.getClinicCardList().get(0);
            // For a card without a check box, a filled remark means widgetId 2 with that number.
            // An empty remark means widgetId 0 and "".
            if (!item.isNeedShowCheckBox()) {//不能取消就诊卡

                if (TextUtils.isEmpty(item.getRemarkContent())) {
                    widgetId = 0;
                    widgetValue = "";
                } else {
                    widgetValue = item.getRemarkContent();
                    widgetId = 2;
                }
            } else {
                // For a card with a check box, selected means the card is bought and no number is
                // sent (widgetId 0). Unselected sends the remark as the existing number (widgetId
                // 2).
                if (item.isSelected()) {
                    widgetId = 0;
                    widgetValue = "";
                } else {
                    widgetValue = item.getRemarkContent();
                    widgetId = 2;

                }

            }

        }


        // The view's own validation runs last and reports its message as a toast. A false result
        // stops the submit.
        if (!valueAddedView.doCheckData()) {
            showToast(valueAddedView.getErrorMsg());
            return false;
        }
        return true;

    }


    /**
     * Real-name checks apply only to doctors that require them. Patient state 1 or 7 prompts
     * authentication, state 2 reports verification in progress, and other states pass.
     */
    private boolean checkAuthState(PatientInfo info) {

        if (expertInfo.getIsNeedAuth() == 1) {
            int state = info.getState();
            if (state == 1 || state == 7) {
                showAuthRequiredDialog(info);
                return false;
            } else if (state == 2) {
                showAuthVerifyingDialog();
                return false;
            }
        }
        return true;
    }

    /**
     * The positive button opens RealNameAuthSubmitActivity for this patient. The submit is not
     * retried automatically.
     */
    private void showAuthRequiredDialog(final PatientInfo patientInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.appointment_info_need_auth_tip));
        builder.setNegativeButton(getString(R.string.activity_modify_visiting_person_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.appointment_info_auth), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RealNameAuthSubmitActivity.startActivity(getContext(), patientInfo);
            }
        });
        builder.show();
    }

    /**
     * Information-only dialog. The user must submit again once verification completes.
     */
    private void showAuthVerifyingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.appointment_info_auth_verifying_tip));
        builder.setPositiveButton(getString(R.string.appointment_info_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Limits 0, 2 and 3 map to the adult-only, male-only and female-only messages; other limits
     * show nothing.
     */
    private void showShiftLimitDialog() {
        String msg = "";
        int shiftLimit = departmentInfo.getShiftLimit();
        // The click handler enforces these limits on submit. This dialog only warns about them up
        // front.
        switch (shiftLimit) {
            case 0:
                msg = getString(R.string.registration_info_dept_adult_only_dialog_tips);
                break;
            case 2:
                msg = getString(R.string.registration_info_dept_man_only_dialog_tips);
                break;
            case 3:
                msg = getString(R.string.registration_info_dept_woman_only_dialog_tips);
                break;
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView titleView = new TextView(this);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView.setGravity(Gravity.CENTER);
            // 对话框中label标题内容
            titleView.setText(R.string.dialog_tip);
            titleView.setTextColor(Color.BLACK);
            // 设置dialog标题字体大小
            titleView.setTextSize(21);
            titleView.setPadding(0, CommonUtils.dipToPx(this, 12), 0, CommonUtils.dipToPx(this, 12));

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCustomTitle(titleView)
                    .setMessage(msg)
                    .setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            // The dialog cannot be cancelled by back or an outside touch, so it closes only
            // through its confirm button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
