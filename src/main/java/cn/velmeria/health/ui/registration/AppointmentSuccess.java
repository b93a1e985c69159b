/*
 * Shows the details of one booked registration order. onCreate reads the order id from the
 * launching intent, binds every text view, then asks RegistrationManager for the order detail
 * while a progress dialog is up. The result callback either stores the OrderDetail and fills the
 * hidden scroll view with formatted, partly masked fields, or shows a failure toast, sets result
 * code 1 and closes the screen. showOrderDetail reads the orderDetail field that only a successful
 * callback sets, so it must run only after such a load.
 */
package cn.velmeria.health.ui.registration;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.registration.OrderDetail;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * <p>Title:[预约挂号成功]</p>
 * <p>Description:[显示订单详情]</p>
 */

public class AppointmentSuccess extends BaseActivity {

    // 订单信息 --> 联系电话提示
    private TextView telTv;
    // 订单信息 --> 就诊时间
    private TextView dateTv;
    // 订单信息 --> 就诊地点
    private TextView placeTv;
    // 订单信息 --> 就诊医院
    private TextView hospitalTv;
    // 订单信息 --> 就诊医生
    private TextView doctorTv;
    // 订单信息 --> 就诊类别
    private TextView typeTv;
    // 订单信息 --> 费用
    private TextView feeTv;
    // 订单信息 --> 就诊人姓名
    private TextView patientNameTv;
    // 订单信息 --> 就诊人年龄
    private TextView patientAgeTv;
    // 订单信息 --> 就诊人性别
    private TextView genderTv;
    // 订单信息 --> 就诊人身份证信息
    private TextView patientIdTv;
    // 订单信息 --> 就诊人电话
    private TextView patientTelTv;
    // 表单布局 --> 刚进入时隐藏
    private ScrollView scrollView;
    // 就诊人 就诊卡类型
    private TextView cardTypeTv;
    // 就诊人 就诊卡号码
    private TextView cardIdTv;
    // 订单详情数据
    OrderDetail orderDetail;
    // 订单编号
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_success);
        // Read from the "orderid" extra; if the caller supplied none this is null and is passed to
        // the request as it is.
        orderId = getIntent().getStringExtra("orderid");
        // Views are bound before the request starts so that the callback finds them ready to fill.
        initViews();
        loadOrderDetail();
    }

    private void initViews() {
        telTv = (TextView) findViewById(R.id.appointment_success_info_tel_tv);
        dateTv = (TextView) findViewById(R.id.appointment_success_confirm_date_tv);
        placeTv = (TextView) findViewById(R.id.appointment_success_confirm_place_tv);
        hospitalTv = (TextView) findViewById(R.id.appointment_success_confirm_hospital_tv);
        doctorTv = (TextView) findViewById(R.id.appointment_success_confirm_doctor_tv);
        typeTv = (TextView) findViewById(R.id.appointment_success_confirm_type_tv);
        feeTv = (TextView) findViewById(R.id.appointment_success_confirm_fee_tv);
        patientNameTv = (TextView) findViewById(R.id.appointment_success_confirm_patient_name_tv);
        patientAgeTv = (TextView) findViewById(R.id.appointment_success_confirm_patient_age_tv);
        genderTv = (TextView) findViewById(R.id.appointment_success_confirm_patient_gender_tv);
        patientIdTv = (TextView) findViewById(R.id.appointment_success_confirm_patient_id_tv);
        patientTelTv = (TextView) findViewById(R.id.appointment_success_confirm_patient_tel_tv);
        scrollView = (ScrollView) findViewById(R.id.appointment_success_sv);
        cardTypeTv= (TextView) findViewById(R.id.appointment_success_confirm_patient_card_type_tv);
        cardIdTv = (TextView) findViewById(R.id.appointment_success_confirm_patient_card_id_tv);

    }

    private void loadOrderDetail() {
        // The dialog is dismissed at the end of the callback, on the success path and the failure
        // path alike.
        showIndeterminateProgressDialog(R.string.appointment_record_wait);
        RegistrationManager.getInstance().getOrderDetail(orderId, new OnResultListener<OrderDetail>() {
                    @Override
                    public void onResult(int resultCode, OrderDetail orderDetail) {
                        // A non-zero result code and a missing body are both treated as failure.
                        if (resultCode == 0 && orderDetail != null) {
                            AppointmentSuccess.this.orderDetail = orderDetail;
                            showOrderDetail();
                        } else {
                            showToast(R.string.request_failed);
                            // Hands result code 1 with no data back to a caller that started this
                            // screen for a result, then closes the screen.
                            setResult(1, null);
                            AppointmentSuccess.this.finish();
                        }
                        dismissIndeterminateProgressDialog();
                    }
                }
        );
    }

    final void showOrderDetail() {
        // The form stays hidden until the order data has arrived.
        scrollView.setVisibility(View.VISIBLE);
        String tel = orderDetail.getPhone();
        // Keeps the first three and last four characters, so 12345678901 becomes 123****8901; the
        // number needs at least seven characters for the kept parts not to overlap, and fewer than
        // four makes substring throw.
        String mtel = tel.substring(0,3)+"****"+tel.substring(tel.length()-4,tel.length());
        telTv.setText(String.format(getString(R.string.appointment_success_tel_info), mtel));

        String timeRange = "";
        // timeRange is a numeric string: 1 to 4 select morning, afternoon, night or whole day, any
        // other number leaves the suffix empty, and a non-numeric value throws
        // NumberFormatException.
        switch (Integer.valueOf(orderDetail.timeRange)) {
            case 1:
                timeRange = "上午";
                break;
            case 2:
                timeRange = "下午";
                break;
            case 3:
                timeRange = "夜间";
                break;
            case 4:
                timeRange = "全天";
                break;
        }
        String originDate = orderDetail.getShiftDate();
        // The shift date is an eight-character yyyyMMdd string that is rewritten as yyyy-MM-dd;
        // shorter input makes substring throw.
        String date = originDate.substring(0, 4) + "-" + originDate.substring(4, 6) + "-" + originDate.substring(6, 8);
        String week = DateUtils.getWeeks(orderDetail.getShiftDate());
        dateTv.setText(String.format(getString(R.string.appointment_success_confirm_date), date + "  " + week + timeRange));
        placeTv.setText(String.format(getString(R.string.appointment_success_confirm_place), orderDetail.getClinicAddr()));
        hospitalTv.setText(String.format(getString(R.string.appointment_success_confirm_hospital), orderDetail.getHospitalName()));
        // Widget id "0" appends the expert name after the department; every other id shows the
        // department alone.
        if (orderDetail.getWidgetId().equals("0")) {
            doctorTv.setText(String.format(getString(R.string.appointment_success_confirm_doctor), orderDetail.getHdeptName() + "  " + orderDetail.getExpertName()));
        } else {
            doctorTv.setText(String.format(getString(R.string.appointment_success_confirm_doctor), orderDetail.getHdeptName()));
        }
        typeTv.setText(String.format(getString(R.string.appointment_success_confirm_type), orderDetail.getClinicName()));
        feeTv.setText(String.format(getString(R.string.appointment_success_confirm_fee), orderDetail.getRegFee()));
        patientNameTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_name), orderDetail.getPatientName()));
        // Integer division by 10000 keeps only the leading four digits of the yyyyMMdd birthday,
        // which is the year, so the age is a plain difference of years that ignores month and day.
        long birthday = Integer.valueOf(orderDetail.birthday)/10000L;
        // The current year is taken in the GMT+8 zone, whatever the device's own zone is.
        Time now = new Time("GMT+8");
        now.setToNow();
        long age = now.year - birthday;
        patientAgeTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_age), age));
        // Only "1" maps to male; any other value, including an empty one, is shown as female.
        String sex = orderDetail.getSex().equals("1") ? "男" : "女";
        genderTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_gender), sex));
        String patientId = orderDetail.getCertificateNo();
        // Keeps the first four and the last four characters of the certificate number around ten
        // asterisks, so the number needs at least eight characters.
        String patientMid = patientId.substring(0,4)+"**********"+patientId.substring(patientId.length()-4,patientId.length());
        patientIdTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_id), patientMid));
        // Applies the same masking as the contact line at the top, to the same phone field.
        String pTel = orderDetail.getPhone();
        String pTelMid = pTel.substring(0,3)+"****"+pTel.substring(pTel.length()-4,pTel.length());
        patientTelTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_tel), pTelMid));
        // The widget id decides the card rows: "0" hides both, "3" shows a card type with no
        // number, and "1" and "2" show different card-type labels with the widget value as the
        // number. Any other id leaves both rows as the layout defines them.
        if (orderDetail.getWidgetId().equals("0")) {
            cardTypeTv.setVisibility(View.INVISIBLE);
            cardIdTv.setVisibility(View.INVISIBLE);
        }else if (orderDetail.getWidgetId().equals("3")) {
            cardTypeTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_type),
                    getString(R.string.appointment_info_patient_card_no)));
            cardIdTv.setVisibility(View.INVISIBLE);
        }else if (orderDetail.getWidgetId().equals("1")) {
            cardTypeTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_type),
                    getString(R.string.appointment_info_patient_card_hospital)));
            cardIdTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_id),orderDetail.getWidgetValue()));
        }else if (orderDetail.getWidgetId().equals("2")) {
            cardTypeTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_type),
                    getString(R.string.appointment_info_patient_card_persion)));
            cardIdTv.setText(String.format(getString(R.string.appointment_success_confirm_patient_card_id),orderDetail.getWidgetValue()));
        }
    }
}
