/*
 * Drives the older registration screens under Robolectric against a StubServer that is started
 * before each test and stopped after it. The tests check both what the screens show and what the
 * server has stored. Each screen is built from the Intent its predecessor recorded, read through
 * next, and every asynchronous load is awaited by polling a condition with waitFor rather than by
 * a fixed delay. formOfWalkInDoctorAt walks the hospital, department, doctor and shift screens to
 * reach a bound AppointmentInfo form, which the booking tests then fill and submit through the SMS
 * code dialog. The remaining tests replace one server path with an error response to see how the
 * record and hospital screens react.
 */
package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.WheelView;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.patient.OnPatientChangeListener;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.registration.AppointmentDetail;
import cn.velmeria.health.ui.registration.AppointmentDoctorInfoUI;
import cn.velmeria.health.ui.registration.AppointmentInfo;
import cn.velmeria.health.ui.registration.AppointmentRecord;
import cn.velmeria.health.ui.registration.SelectDepartmentUI;
import cn.velmeria.health.ui.registration.SelectDoctorUI;
import cn.velmeria.health.ui.registration.SelectHospitalUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.RegistrationModule;
import cn.velmeria.stub.server.RegistrationOrderModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The first booking screens (ui/registration): hospital, department, doctor, a walk-in shift,
 * the form with its SMS code, then the record and its cancel, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldBookingTest {
    /**
     * Holds orders, schedules and path overrides for one test only; the tests reach it through
     * server.module lookups and server.path.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test means orders, seat counts and error overrides from one test never
        // reach the next.
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        // Stopping the server also drops any error response installed with server.path during the
        // test.
        server.stop();
    }

    @Test
    public void bookWalkInShiftSeeItAndCancel() throws Exception {
        // A new user per test, so the order list queried below holds only the order this test
        // books.
        AccountModule.User user = OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        // For hospital row 0 the walk-in doctor's department sits in the right-hand column of the
        // department screen.
        AppointmentInfo form = formOfWalkInDoctorAt(0, R.id.select_department_right_listView);
        ((EditText) form.findViewById(R.id.appointment_info_patient_info_name_et)).setText("张三丰");
        ((EditText) form.findViewById(R.id.appointment_info_patient_info_id_et)).setText("520102199003071236");
        ((TextView) form.findViewById(R.id.appointment_info_patient_info_address_tv)).setText("贵州贵阳市南明区");
        ((EditText) form.findViewById(R.id.appointment_info_patient_info_tel_et)).setText("13812345678");
        // Fetched before the submit so that the polling lambda below can read the SMS code the
        // server records for the phone number.
        RegistrationOrderModule orders = server.module(RegistrationOrderModule.class);
        // The submit sends the code and shows the dialog to type it in.
        form.findViewById(R.id.appointment_info_submit_bt).performClick();
        // The code is sent asynchronously; once the server has recorded one for the number, the
        // code dialog is also up.
        waitFor(() -> orders.lastSmsCode("13812345678") != null);
        // This relies on the code dialog being the most recently shown dialog.
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.dialog_appointment_info_code_et)).setText(orders.lastSmsCode("13812345678"));
        codeDialog.findViewById(R.id.dialog_appointment_info_positive_bt).performClick();
        // The form finishing is the only signal awaited that the order went through.
        waitFor(form::isFinishing);

        // The module keys orders by the uid as a string, so exactly one entry here means one order
        // for this user.
        List<JSONObject> mine = orders.ordersOf(String.valueOf(user.uid));
        assertEquals(1, mine.size());
        String scheduleId = mine.get(0).getString("schedule_id");
        RegistrationModule registration = server.module(RegistrationModule.class);
        // The shift starts with 10 seats, so one booking leaves 9; the cancel at the end must
        // bring it back to 10.
        assertEquals(9, registration.schedule(scheduleId).optInt("left"));

        // Built without an Intent: the record screen fetches the signed-in user's orders on its
        // own.
        AppointmentRecord records = Robolectric.buildActivity(AppointmentRecord.class).setup().get();
        ListView recordList = records.findViewById(R.id.activity_appointment_record_lv);
        // own strips the pull-to-refresh wrapper, so the count is of orders alone: exactly the one
        // booked above.
        waitFor(() -> own(recordList).getCount() == 1);
        // A fresh row view from the wrapped adapter; clicking its inner layout must start
        // AppointmentDetail, which next then asserts.
        own(recordList).getView(0, null, recordList).findViewById(R.id.appointment_record_rl).performClick();
        Intent toDetail = next(records, AppointmentDetail.class);

        AppointmentDetail detail = Robolectric.buildActivity(AppointmentDetail.class, toDetail).setup().get();
        TextView state = detail.findViewById(R.id.appointment_detail_state_tv);
        // The detail loads asynchronously; waiting for the state text prefix ensures the cancel
        // button acts on a loaded order.
        waitFor(() -> state.getText().toString().startsWith("待就诊"));
        detail.findViewById(R.id.appointment_detail_cancle).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the confirm dialog is what sends the cancel request.
        confirm.findViewById(R.id.dialog_appointment_detail_positive_bt).performClick();
        waitFor(detail::isFinishing);
        // This result code is what tells the record screen that an order was cancelled.
        assertEquals(AppointmentRecord.REQUEST_CANCEL_ORDER, shadowOf(detail).getResultCode());
        // Cancelling frees the seat: left goes from 9 back to 10.
        assertEquals(10, registration.schedule(scheduleId).optInt("left"));
    }

    /** The order list cannot be had: the record screen says so instead of telling of no orders. */
    @Test
    public void aFailedOrderListShowsItsMessageNotTheNoOrdersTip() throws Exception {
        // Signing in is needed so the record screen actually requests the order list.
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        // Every order-list request now gets HTTP 500, so the toast awaited below carries that
        // status code.
        server.path("/reg/registration/order/list", r -> StubServer.error(500, "busy"));
        AppointmentRecord records = Robolectric.buildActivity(AppointmentRecord.class).setup().get();
        waitFor(() -> "请求失败（500）".equals(ShadowToast.getTextOfLatestToast()));
        // The no-orders tip stays GONE: a failed request must not be presented as an empty list.
        assertEquals(View.GONE, records.findViewById(R.id.activity_appointment_record_tv).getVisibility());
    }

    /** The city picker gives the chosen city with its province's code, which the list's query keeps. */
    @Test
    public void aCityChosenInThePickerListsItsHospitals() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        SelectHospitalUI hospitals = Robolectric.buildActivity(SelectHospitalUI.class).setup().get();
        ListView hospitalList = hospitals.findViewById(R.id.activity_select_hospital_list);
        // Four hospitals make up the default city's list; waiting for them keeps this first load
        // apart from the reload after the pick.
        waitFor(() -> own(hospitalList).getCount() == 4);
        hospitals.findViewById(R.id.change_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The city wheel of the picker dialog.
        WheelView cities = picker.findViewById(R.id.layout_hospital_city_picker_city);
        // 贵州 and its second city once the server's provinces are in
        waitFor(() -> "遵义市".equals(cities.getSelectedText()));
        // Finishing the picker makes the screen request the chosen city's hospitals.
        picker.findViewById(R.id.layout_hospital_city_picker_finish_tv).performClick();
        // The list shrinks from four rows to one once the chosen city's hospitals arrive.
        waitFor(() -> own(hospitalList).getCount() == 1);
        assertEquals("遵义医学院附属医院", ((HospitalInfo) own(hospitalList).getItem(0)).getName());
        // The province code is written to preferences after the successful load; the failure test
        // below sees the default -1 instead.
        assertEquals(520000, HealthPreferences.getIntValue("hospital_last_pro_id", -1));
        hospitals.finish();
    }

    /** The hospitals of the city chosen in the picker cannot be had: the screen keeps the city it had. */
    @Test
    public void aCityWhoseHospitalsCannotBeHadLeavesTheCityAsItWas() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        SelectHospitalUI hospitals = Robolectric.buildActivity(SelectHospitalUI.class).setup().get();
        ListView hospitalList = hospitals.findViewById(R.id.activity_select_hospital_list);
        // Waiting for the first load before the override lets that load succeed, so only the city
        // change's request fails.
        waitFor(() -> own(hospitalList).getCount() == 4);
        TextView city = hospitals.findViewById(R.id.city_selected);
        // Kept so the label can be compared after the failed change.
        String shown = city.getText().toString();
        // Installed only now, so only the hospital-list request sent after the city pick gets the
        // 500.
        server.path("/reg/registration/hospital/list", r -> StubServer.error(500, "busy"));
        hospitals.findViewById(R.id.change_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView cities = picker.findViewById(R.id.layout_hospital_city_picker_city);
        waitFor(() -> "遵义市".equals(cities.getSelectedText()));
        picker.findViewById(R.id.layout_hospital_city_picker_finish_tv).performClick();
        // This screen's failure toast has no status code, unlike the record screen's.
        waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The label still shows the previous city, because it is not changed when the load fails.
        assertEquals(shown, city.getText().toString());
        // The default -1 coming back shows that nothing was saved; the province is stored only on
        // success.
        assertEquals(-1, HealthPreferences.getIntValue("hospital_last_pro_id", -1));
        hospitals.finish();
    }

    /** A hospital whose form asks for a card type (is_gh300): refused without one, booked with the card chosen. */
    @Test
    public void theCardTypeChosenInTheFormGoesWithTheOrder() throws Exception {
        // The uid is needed later to look up this user's order.
        AccountModule.User user = OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        // 遵义医学院附属医院, the third in the list, with one department
        AppointmentInfo form = formOfWalkInDoctorAt(2, R.id.select_department_left_listView);
        ((EditText) form.findViewById(R.id.appointment_info_patient_info_name_et)).setText("张三丰");
        ((EditText) form.findViewById(R.id.appointment_info_patient_info_id_et)).setText("520102199003071236");
        ((TextView) form.findViewById(R.id.appointment_info_patient_info_address_tv)).setText("贵州贵阳市南明区");
        ((EditText) form.findViewById(R.id.appointment_info_patient_info_tel_et)).setText("13812345678");
        // The card row is shown only on this hospital's form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.appointment_info_patient_card_rl).getVisibility());
        form.findViewById(R.id.appointment_info_submit_bt).performClick();
        // Asserted straight after the click with no wait, so the refusal happens locally, before
        // any request is sent.
        assertEquals("请选择卡类型", ShadowToast.getTextOfLatestToast());

        // Opens the card picker dialog, which the next line reads as the latest dialog.
        form.findViewById(R.id.appointment_info_patient_card_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_card_picker_hospital).performClick();
        // The chosen type's label replaces the row text as soon as it is picked.
        assertEquals("医院就诊卡", ((TextView) form.findViewById(R.id.appointment_info_patient_card_chose_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.appointment_info_patient_card_info_et)).setText("JZK0001");
        RegistrationOrderModule orders = server.module(RegistrationOrderModule.class);
        form.findViewById(R.id.appointment_info_submit_bt).performClick();
        waitFor(() -> orders.lastSmsCode("13812345678") != null);
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.dialog_appointment_info_code_et)).setText(orders.lastSmsCode("13812345678"));
        // the booked patient is saved as the form closes
        List<PatientInfo> added = new ArrayList<>();
        // Collects each PatientInfo the manager reports, so the wait below can require exactly one
        // save.
        OnPatientChangeListener saved = (type, info, list) -> added.add(info);
        // Registered before the positive click, so the save that follows the booking cannot be
        // missed.
        PatientManager.getInstances().addOnPatientChangeListener(saved);
        codeDialog.findViewById(R.id.dialog_appointment_info_positive_bt).performClick();
        // Both conditions are needed: the form can finish before the patient save is reported.
        waitFor(() -> form.isFinishing() && added.size() == 1);
        // PatientManager is a singleton that outlives the test, so the listener must not stay
        // registered.
        PatientManager.getInstances().removeOnPatientChangeListener(saved);

        JSONObject order = orders.ordersOf(String.valueOf(user.uid)).get(0);
        // The card choice travels as widget_id "1", with the typed card number as widget_value.
        assertEquals("1", order.getString("widget_id"));
        assertEquals("JZK0001", order.getString("widget_value"));
    }

    /**
     * The form of the walk-in doctor's first shift at the hospital in that row of the hospital list,
     * reached through the department (in that column of the department screen), doctor and shift
     * screens; returns it once its schedule is in.
     */
    private static AppointmentInfo formOfWalkInDoctorAt(int hospitalRow, int departmentColumn) throws Exception {
        // Each call builds its own chain of activities; only the final form is returned to the
        // caller.
        SelectHospitalUI hospitals = Robolectric.buildActivity(SelectHospitalUI.class).setup().get();
        ListView hospitalList = hospitals.findViewById(R.id.activity_select_hospital_list);
        // Clicking before the four hospitals load would hit an empty list.
        waitFor(() -> own(hospitalList).getCount() == 4);
        // performItemClick takes a list position, which counts header views, so the header count
        // is added; the id passed is the plain row.
        hospitalList.performItemClick(null, hospitalList.getHeaderViewsCount() + hospitalRow, hospitalRow);
        // Asserts that the click started SelectDepartmentUI and hands its Intent to the next
        // screen.
        Intent toDepartments = next(hospitals, SelectDepartmentUI.class);

        SelectDepartmentUI departments = Robolectric.buildActivity(SelectDepartmentUI.class, toDepartments).setup().get();
        ListView column = departments.findViewById(departmentColumn);
        // The column adapter is used unwrapped here; a count of 1 means its single department has
        // loaded.
        waitFor(() -> column.getAdapter().getCount() == 1);
        // The column holds the walk-in doctor's department alone.
        column.getAdapter().getView(0, null, column).findViewById(R.id.content_view).performClick();
        // The department click must have started SelectDoctorUI.
        Intent toDoctors = next(departments, SelectDoctorUI.class);

        SelectDoctorUI doctors = Robolectric.buildActivity(SelectDoctorUI.class, toDoctors).setup().get();
        ListView doctorList = doctors.findViewById(R.id.select_doctor_listView);
        // The department lists exactly one doctor, the walk-in doctor.
        waitFor(() -> own(doctorList).getCount() == 1);
        own(doctorList).getView(0, null, doctorList).findViewById(R.id.container).performClick();
        Intent toDoctor = next(doctors, AppointmentDoctorInfoUI.class);

        AppointmentDoctorInfoUI doctor = Robolectric.buildActivity(AppointmentDoctorInfoUI.class, toDoctor).setup().get();
        // The shift rows are added after the schedule loads, and the container itself may not be
        // found yet, hence the null check.
        waitFor(() -> {
            LinearLayout rows = doctor.findViewById(R.id.fragment_reservation_time_tab_job);
            return rows != null && rows.getChildCount() > 0;
        });
        LinearLayout rows = doctor.findViewById(R.id.fragment_reservation_time_tab_job);
        // The first shift's reservation-state view is the one that opens the form.
        rows.getChildAt(0).findViewById(R.id.item_fragment_reservation_time_tab_reservationState).performClick();
        Intent toForm = next(doctor, AppointmentInfo.class);

        AppointmentInfo form = Robolectric.buildActivity(AppointmentInfo.class, toForm).setup().get();
        // The content layout becomes visible once the schedule data is bound; returning earlier
        // would let tests type into an unbound form.
        waitFor(() -> form.findViewById(R.id.appointment_info_rl).getVisibility() == View.VISIBLE);
        return form;
    }

    /**
     * next consumes the next Intent recorded on that activity's shadow and fails unless one exists
     * and it targets the given class.
     */
    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list's own adapter (without the pull-to-refresh header and footer). */
    private static ListAdapter own(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The wrapper appears only when the list has a header or footer; otherwise the adapter is
        // returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
