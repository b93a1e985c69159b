package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import java.util.ArrayList;
import java.util.List;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.ui.home.registration.AppointmentSuccessUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentDetailUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentRecordUI;
import cn.velmeria.health.ui.home.registration.RegistrationQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI;
import cn.velmeria.health.ui.old.dialog.PayWayDialog;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.RegistrationModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Booking from the Intent the doctor-detail screen sends: pick the queue doctor's free slot, fill the order for
 * the person, see it in the records the success screen opens, cancel it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationBookingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    /** The screens the test opened, closed at its end so that none stays registered with the app's singletons. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Waits for the program to start a screen of the given type, and opens it. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null && found.get() == null;
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found.set(next);
                }
            }
            return found.get() != null;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, found.get()).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void bookSeeInRecordsAndCancel() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        OrderTestSupport.addPerson("张三丰", "520102199003071236");
        // From the inquiry tab's find-a-doctor entry (InquiryRefFragment) to the doctor's detail and its registration button.
        Screens.grantStartPermissions();
        ActivityController<TabHostAct> tabHost = Robolectric.buildActivity(TabHostAct.class).setup();
        opened.add(tabHost);
        TabHostAct tabs = tabHost.get();
        GZDoctorListUI.startActivity(tabs, null, new InquiryFrom(tabs.getString(R.string.diseases_inquiry), "1.1"));
        GZDoctorListUI doctors = open(GZDoctorListUI.class);
        ListView doctorList = doctors.findViewById(R.id.gz_doctor_list);
        int row = doctorList.getHeaderViewsCount();
        waitFor(() -> doctorList.getAdapter() != null && doctorList.getAdapter().getCount() > row + doctorList.getFooterViewsCount());
        doctorList.getAdapter().getView(row, null, doctorList).performClick();
        GZDoctorDetailUI doctor = open(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(doctor).contains("赵志刚"));
        doctor.findViewById(R.id.registration_funcition).performClick();
        doctor.findViewById(R.id.gz_doctor_detail_bottom_bar).performClick();
        RegistrationQueueDoctorDetailUI doctorUi = open(RegistrationQueueDoctorDetailUI.class);
        ListView shifts = doctorUi.findViewById(R.id.registration_detail_lv);
        int first = shifts.getHeaderViewsCount();
        waitFor(() -> shifts.getAdapter().getCount() > first + shifts.getFooterViewsCount());
        QueueShiftCaseList slot = (QueueShiftCaseList) shifts.getAdapter().getItem(first);
        shifts.getAdapter().getView(first, null, shifts).findViewById(R.id.item_registration_shift_book).performClick();

        FillRegistrationOrderUI fill = open(FillRegistrationOrderUI.class);
        fill.findViewById(R.id.fill_registration_order_submit_button).performClick();
        PayWayDialog payWay = (PayWayDialog) ShadowDialog.getLatestDialog();
        // Pay at the hospital, then confirm.
        findCheckBox(payWay, R.string.dialog_pay_way_offline).performClick();
        payWay.findViewById(R.id.dialog_pay_way_sure).performClick();
        AppointmentSuccessUI success = open(AppointmentSuccessUI.class);
        assertEquals(0, server.module(RegistrationModule.class).schedule(String.valueOf(slot.getId())).optInt("left"));

        // Back from the success screen opens the records.
        success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GZAppointmentRecordUI records = open(GZAppointmentRecordUI.class);
        ListView list = records.findViewById(R.id.activity_appointment_record_lv);
        waitFor(() -> orders(list).getCount() == 1);
        GZOrderList order = (GZOrderList) orders(list).getItem(0);
        assertEquals("张三丰", order.getPatientName());
        assertEquals("赵志刚", order.getExpertName());

        orders(list).getView(0, null, list).performClick();
        GZAppointmentDetailUI detail = open(GZAppointmentDetailUI.class);
        Button cancel = detail.findViewById(R.id.gz_appointment_detail_button_cancle_bt);
        waitFor(() -> cancel.isShown());
        cancel.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.getString(R.string.appointment_detail_delete).equals(cancel.getText().toString()));
        assertEquals(1, server.module(RegistrationModule.class).schedule(String.valueOf(slot.getId())).optInt("left"));
    }

    private static CheckBox findCheckBox(PayWayDialog dialog, int textRes) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(textRes),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!found.isEmpty());
        return (CheckBox) found.get(0);
    }

    /** The list's own adapter (without the pull-to-refresh header). */
    private static ListAdapter orders(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
