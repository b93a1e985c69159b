/*
 * Loads one registration order by the id passed in the intent extra "order", fills every field of
 * the detail screen from it, and lets the user cancel the order. onCreate reads the extras, builds
 * the views, then requests the order. fillViews runs only after the request returns code 0 with a
 * non-null order, which it reads from the orderDetail field. The cancel button is hidden when the
 * "is_gh300" extra is 1, and fillViews enables it only for orders waiting for the visit.
 * Confirming a cancellation calls the server; on success it returns REQUEST_CANCEL_ORDER with a
 * true cancel flag to the caller and closes the screen.
 */
package cn.velmeria.health.ui.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.registration.OrderDetail;
import cn.velmeria.health.manager.registration.CancelOrderCallback;
import cn.velmeria.health.manager.registration.GetOrderDetailCallback;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointmentDetail extends BaseActivity {

    private TextView patientNameView;
    TextView stateView;
    private TextView confirmDateView;
    private TextView confirmPlaceView;
    private TextView confirmHospitalView;
    private TextView confirmDoctorView;
    private TextView confirmTypeView;
    private TextView confirmFeeView;
    private TextView confirmPatientNameView;
    private TextView confirmPatientAgeView;
    private TextView confirmPatientGenderView;
    private TextView confirmPatientIdView;
    private TextView confirmPatientTelView;
    private TextView confirmPatientCardTypeView;
    private TextView confirmPatientCardIdView;
    private TextView appointmentIdView;
    private TextView appointmentDateView;
    Button cancelButton;
    ScrollView scrollView;

    /**
     * Order id from the intent extra "order"; used both to load the detail and to cancel the
     * order.
     */
    String orderId;
    /**
     * Set only by the successful load callback; fillViews assumes it is non-null.
     */
    OrderDetail orderDetail;
    /**
     * Dialog from the most recent cancel click; the button callbacks dismiss whichever dialog this
     * field holds.
     */
    AlertDialog cancelDialog;
    /**
     * Read from the "is_gh300" extra with default 0; the value 1 hides the cancel button.
     */
    private int isGh300;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_detail);
        orderId = getIntent().getStringExtra("order");
        isGh300 = getIntent().getIntExtra("is_gh300", 0);
        initViews();
        loadOrderDetail();
    }

    private void initViews() {
        patientNameView = (TextView) findViewById(R.id.appointment_detail_patient_name_tv);
        stateView = (TextView) findViewById(R.id.appointment_detail_state_tv);
        confirmDateView = (TextView) findViewById(R.id.appointment_detail_confirm_date_tv);
        confirmPlaceView = (TextView) findViewById(R.id.appointment_detail_confirm_place_tv);
        confirmHospitalView = (TextView) findViewById(R.id.appointment_detail_confirm_hospital_tv);
        confirmDoctorView = (TextView) findViewById(R.id.appointment_detail_confirm_doctor_tv);
        confirmTypeView = (TextView) findViewById(R.id.appointment_detail_confirm_type_tv);
        confirmFeeView = (TextView) findViewById(R.id.appointment_detail_confirm_fee_tv);
        confirmPatientNameView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_name_tv);
        confirmPatientAgeView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_age_tv);
        confirmPatientGenderView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_gender_tv);
        confirmPatientIdView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_id_tv);
        confirmPatientTelView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_tel_tv);
        confirmPatientCardTypeView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_card_type_tv);
        confirmPatientCardIdView = (TextView) findViewById(R.id.appointment_detail_confirm_patient_card_id_tv);
        appointmentIdView = (TextView) findViewById(R.id.appointment_detail_appointment_id);
        appointmentDateView = (TextView) findViewById(R.id.appointment_detail_appointment_date);
        cancelButton = (Button) findViewById(R.id.appointment_detail_cancle);
        scrollView = (ScrollView) findViewById(R.id.appointment_detail_sv);
        cancelButton.setOnClickListener(new CancelClickListener());
        if(isGh300 == 1){
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void loadOrderDetail() {
        showIndeterminateProgressDialog(R.string.appointment_record_wait);
        RegistrationManager.getInstance().getOrderDetail(orderId, new GetOrderDetailCallback() {
            @Override
            public void onResult(int retCode, OrderDetail orderDetail) {
                hideProgressDialog();
                // Any non-zero code or a missing order shows a connection toast and leaves the
                // views unfilled.
                if (retCode == 0 && orderDetail != null) {
                    AppointmentDetail.this.orderDetail = orderDetail;
                    fillViews();
                } else {
                    showToast(R.string.can_not_connect_to_service);
                }
            }
        });
    }

    final void fillViews() {
        patientNameView.setText(String.format(getString(R.string.appointment_detail_patient_name), orderDetail.getPatientName()));
        String state = "";
        boolean isStop = false;
        // Order state codes: 2 cancelled, 3 clinic stopped, 4 waiting for the visit, 5 done. Code
        // 1 and unknown codes leave the state text empty. Integer.valueOf throws
        // NumberFormatException for a non-numeric state.
        switch (Integer.valueOf(orderDetail.getOrderState())) {
            case 1:
                break;
            case 2:// 已取消
                state = "已取消";
                break;
            case 3:// 停诊
                state = "停诊";
                break;
            // Works out the days left until the shift date by comparing both dates as yyyyMMdd
            // numbers, with today taken in the device's default time zone.
            case 4: {// 待就诊
                int diffDays;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                long currentTime = Long.valueOf(simpleDateFormat.format(new Date()));
                long shiftTime = Long.valueOf(orderDetail.getShiftDate());
                // yyyyMMdd % 10000 leaves MMdd, and / 100 then leaves the month; a value ending in
                // 0315 yields 3.
                long shiftMonth = shiftTime % 10000 / 100;

                long currentMonth = currentTime % 10000 / 100;
                // When the months differ, the count is the day number of the shift date plus the
                // days in the current month minus today's day number. For example, today the 30th
                // of a 31-day month and a shift on the 2nd gives 2 + 31 - 30 = 3.
                if (shiftMonth != currentMonth) {
                    int daysInMonth = 0;
                    // 当前月份的天数
                    switch ((int) currentTime % 10000 / 100) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            daysInMonth = 31;
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            daysInMonth = 30;
                            break;
                        case 2:
                            // February has 29 days when the year divides by 4 but not by 100, or
                            // divides by 400.
                            daysInMonth = ((currentTime / 10000) % 4 == 0 && (currentTime / 10000) % 100 != 0)
                                    || (currentTime / 10000) % 400 == 0 ? 29 : 28;
                            break;
                    }
                    diffDays = (int) ((shiftTime % 100) + daysInMonth - currentTime % 100);
                } else {
                    // Within the same month the yyyyMMdd values differ only in their last two
                    // digits, so plain subtraction gives the days; the 12th to the 15th gives 3.
                    diffDays = (int) (shiftTime - currentTime);
                }
                // Counts 0 and 1 get the today and tomorrow wording; any other count is shown as a
                // number of days.
                if (diffDays == 0) {
                    state = "待就诊（今天就诊）";
                } else if (diffDays == 1) {
                    state = "待就诊（明天就诊）";
                } else {
                    state = "待就诊（" + diffDays + "天后就诊）";
                }
                stateView.setTextColor(Color.GREEN);
                // isStop marks a pending visit; it is the only case that enables the cancel button
                // at the end of fillViews.
                isStop = true;
                break;
            }
            case 5:// 已完成
                state = "已完成";
                break;
        }
        stateView.setText(state);
        // 预定时间范围
        String clinicState = "";
        // Time range codes: 1 morning, 2 afternoon, 3 night, 4 all day; any other code leaves the
        // label empty.
        switch (Integer.valueOf(orderDetail.getTimeRange())) {
            case 1:// 上午
                clinicState = "上午";
                break;
            case 2:// 下午
                clinicState = "下午";
                break;
            case 3:// 夜间
                clinicState = "夜间";
                break;
            case 4:// 全天
                clinicState = "全天";
                break;
        }

        String dates = orderDetail.getShiftDate();
        // Turns a yyyyMMdd shift date into yyyy-MM-dd; the string needs at least eight characters.
        String date = dates.substring(0, 4) + "-" + dates.substring(4, 6) + "-" + dates.substring(6, 8);
        confirmDateView.setText(String.format(getString(R.string.appointment_success_confirm_date), date + "  " + DateUtils.getWeeks(orderDetail.getShiftDate()) + clinicState));
        confirmPlaceView.setText(String.format(getString(R.string.appointment_success_confirm_place), orderDetail.getClinicAddr()));
        confirmHospitalView.setText(String.format(getString(R.string.appointment_success_confirm_hospital), orderDetail.getHospitalName()));
        // 医生名称和科室名称
        if (orderDetail.getWidgetId().equals("0")) {
            confirmDoctorView.setText(String.format(getString(R.string.appointment_success_confirm_doctor), orderDetail.getHdeptName() + "  " + orderDetail.getExpertName()));
        } else {
            confirmDoctorView.setText(String.format(getString(R.string.appointment_success_confirm_doctor), orderDetail.getHdeptName()));
        }
        confirmTypeView.setText(String.format(getString(R.string.appointment_success_confirm_type), orderDetail.getClinicName()));
        confirmFeeView.setText(String.format(getString(R.string.appointment_success_confirm_fee), orderDetail.getRegFee()));
        confirmPatientNameView.setText(String.format(getString(R.string.appointment_success_confirm_patient_name), orderDetail.getPatientName()));

        // Dividing the yyyyMMdd birthday by 10000 keeps the birth year. The age is the current
        // year in GMT+8 minus that year, so birth year B in year Y gives Y - B whatever the month
        // and day.
        long birthday = Integer.valueOf(orderDetail.getBirthday()) / 10000;
        Time now = new Time("GMT+8");
        now.setToNow();
        long age = now.year - birthday;
        confirmPatientAgeView.setText(String.format(getString(R.string.appointment_success_confirm_patient_age), "" + age));

        String gender = orderDetail.getSex();
        String genderStr = "";
        // Only "1" maps to male; every other value, including an empty one, maps to female.
        if (gender.equals("1")) {
            genderStr = "男";
        } else {
            genderStr = "女";
        }
        confirmPatientGenderView.setText(String.format(getString(R.string.appointment_success_confirm_patient_gender), genderStr));
        String idCard = orderDetail.getCertificateNo();
        // Shows the first and last four characters around ten fixed stars, whatever the real
        // length; the number needs at least four characters.
        idCard = idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4, idCard.length());
        confirmPatientIdView.setText(String.format(getString(R.string.appointment_success_confirm_patient_id), idCard));
        String tel = orderDetail.getPhone();
        // Shows the first three and last four digits around four stars; the phone number needs at
        // least four characters.
        tel = tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4, tel.length());
        confirmPatientTelView.setText(String.format(getString(R.string.appointment_success_confirm_patient_tel), tel));

        // Card rows by widget id: "0" hides both rows but keeps their space, and "3" shows the
        // visit-card label without a number. "1" (hospital card) and "2" (citizen card) show both
        // the label and the number. Any other id leaves both rows as the layout defines them.
        if(orderDetail.getWidgetId().equals("0")){
            confirmPatientCardTypeView.setVisibility(View.INVISIBLE);
            confirmPatientCardIdView.setVisibility(View.INVISIBLE);
        }else{
            if (orderDetail.getWidgetId().equals("3")) {// 就诊卡
                confirmPatientCardTypeView.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_type), (getString(R.string.appointment_info_patient_card_no))));
                confirmPatientCardIdView.setVisibility(View.INVISIBLE);
            } else if (orderDetail.getWidgetId().equals("1")) {// 医院卡
                confirmPatientCardTypeView.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_type), (getString(R.string.appointment_info_patient_card_hospital))));
                confirmPatientCardIdView.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_id), orderDetail.getWidgetValue()));
            } else if (orderDetail.getWidgetId().equals("2")) {// 市民卡
                confirmPatientCardTypeView.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_type), (getString(R.string.appointment_info_patient_card_persion))));
                confirmPatientCardIdView.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_id), orderDetail.getWidgetValue()));
            }
        }
        appointmentIdView.setText(String.format(getString(R.string.appointment_detail_appointment_id), orderDetail.getOrderId()));

        String createTime = orderDetail.getCreateTime();
        // Formats the creation time as yyyy-MM-dd HH:mm followed by the last two characters as
        // seconds. A 14-character yyyyMMddHHmmss value gives yyyy-MM-dd HH:mm:ss; the string needs
        // at least twelve characters.
        createTime = createTime.substring(0, 4) + "-" + createTime.substring(4, 6) + "-" + createTime.substring(6, 8) + " " + createTime.substring(8, 10)
                + ":" + createTime.substring(10, 12) + ":"
                + createTime.substring(createTime.length() - 2, createTime.length());
        appointmentDateView.setText(String.format(getString(R.string.appointment_detail_appointment_date), createTime));
        // Only state 4 enables the button; other states leave it as the layout set it.
        if (isStop) {
            cancelButton.setEnabled(true);
        }

    }

    /**
     * Builds a fresh confirmation dialog on each click and stores it in cancelDialog so both
     * buttons can dismiss it.
     */
    class CancelClickListener implements OnClickListener {

        private CancelClickListener() {
        }

        @Override
        public void onClick(View v) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_appointment_detail_cancle, null);
            final Button positiveButton = (Button) view.findViewById(R.id.dialog_appointment_detail_positive_bt);
            Button negativeButton = (Button) view.findViewById(R.id.dialog_appointment_detail_negetive_bt);
            positiveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Disabled while the request is pending, so repeated taps do not send more
                    // cancel requests; the failure path enables it again.
                    positiveButton.setEnabled(false);
                    RegistrationManager.getInstance().cancelOrder(orderId, new CancelOrderCallback() {

                        @Override
                        public void onResult(int retCode, int clinicStatus) {
                            // Success needs both a zero result code and a zero clinic status;
                            // anything else keeps the dialog open and shows a failure toast.
                            if (retCode == 0 && clinicStatus == 0) {
                                cancelDialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra(AppointmentRecord.KEY_CANCEL_RESULT, true);
                                // The caller learns of the cancellation through
                                // REQUEST_CANCEL_ORDER as the result code, with KEY_CANCEL_RESULT
                                // set to true.
                                setResult(AppointmentRecord.REQUEST_CANCEL_ORDER, intent);
                                finish();
                            } else {
                                positiveButton.setEnabled(true);
                                showToast(R.string.appointment_detail_cancle_fail);
                            }
                        }
                    });
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                    }
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppointmentDetail.this);
            dialogBuilder.setView(view);
            // cancelDialog is assigned before show, so it is already set by the time either button
            // can be tapped.
            cancelDialog = dialogBuilder.create();
            cancelDialog.show();
        }

    }
}
