/*
 * Books through the newer registration screens under Robolectric, with a new StubServer per test.
 * Each screen a test opens is tracked in opened so tearDown can pause, stop and destroy it. The
 * booking test goes from the doctor list to the order form, chooses to pay at the hospital,
 * follows the success screen's back key to the records, opens the order and cancels it. It checks
 * the server's seat count after the booking and again after the cancel. The second test only
 * checks that the order form shows the department's check items once they arrive.
 */
package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.open;
import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.android.controller.ActivityController;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.ui.home.registration.AppointmentSuccessUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentDetailUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentRecordUI;
import cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI;
import cn.velmeria.health.ui.old.dialog.PayWayDialog;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.RegistrationModule;
import cn.velmeria.stub.server.RegistrationOrderModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Booking from the Intent the doctor-detail screen sends: pick the queue doctor's free slot, fill the order for
 * the person, see it in the records the success screen opens, cancel it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationBookingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps each test's seat counts and orders apart.
        server = Screens.startServer();
    }

    /** The screens the test opened, closed at its end so that none stays registered with the app's singletons. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Runs the lifecycle down in order for every screen opened, whether or not the test
            // passed.
            c.pause().stop().destroy();
        }
        // The server is stopped only after the screens are destroyed.
        server.stop();
    }

    @Test
    public void bookSeeInRecordsAndCancel() throws Exception {
        AccountModule.User user = OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        OrderTestSupport.addPerson("张三丰", "520102199003071236");
        FillRegistrationOrderUI fill = OrderTestSupport.orderFormFromTheDoctorList(opened);
        // The slot the doctor screen passed in the form's Intent; its id keys the seat count on
        // the server.
        QueueShiftCaseList slot = fill.getIntent().getParcelableExtra(FillRegistrationOrderUI.KEY_ON_LINE_QUEUE_SHIFT);
        fill.findViewById(R.id.fill_registration_order_submit_button).performClick();
        // The submit shows the pay-way dialog directly, so it is read as the latest dialog without
        // waiting.
        PayWayDialog payWay = (PayWayDialog) ShadowDialog.getLatestDialog();
        // Pay at the hospital, then confirm.
        findCheckBox(payWay, R.string.dialog_pay_way_offline).performClick();
        payWay.findViewById(R.id.dialog_pay_way_sure).performClick();
        // open waits until the confirmed booking starts the success screen.
        AppointmentSuccessUI success = open(AppointmentSuccessUI.class, opened);
        // The slot has a single seat, so the booking leaves 0 and the cancel below restores 1.
        assertEquals(0, server.module(RegistrationModule.class).schedule(String.valueOf(slot.getId())).optInt("left"));
        TextView payState = success.findViewById(R.id.appointment_success_order_state_tv);
        String atHospital = success.getString(R.string.appointment_success_pay_state_offline);
        // The pay state is filled in asynchronously, hence the wait for the offline label.
        waitFor(() -> atHospital.equals(payState.getText().toString()));

        // Back from the success screen opens the records.
        success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Awaits the record screen that the back key starts.
        GZAppointmentRecordUI records = open(GZAppointmentRecordUI.class, opened);
        ListView list = records.findViewById(R.id.activity_appointment_record_lv);
        // Counting on the unwrapped adapter: exactly one order for this new user.
        waitFor(() -> orders(list).getCount() == 1);
        GZOrderList order = (GZOrderList) orders(list).getItem(0);
        assertEquals("张三丰", order.getPatientName());
        assertEquals("赵志刚", order.getExpertName());
        // An order paid at the hospital shows the offline-pay state label in its row.
        assertEquals(records.getString(R.string.custom_view_appointment_order_state_offlinepay), ((TextView) orders(list)
                .getView(0, null, list).findViewById(R.id.gz_appointment_record_state)).getText().toString());

        // Clicking a freshly built row view opens the detail screen.
        orders(list).getView(0, null, list).performClick();
        GZAppointmentDetailUI detail = open(GZAppointmentDetailUI.class, opened);
        Button cancel = detail.findViewById(R.id.gz_appointment_detail_button_cancle_bt);
        // The cancel button is shown only once the detail has loaded.
        waitFor(() -> cancel.isShown());
        // the order time is the one the stand-in holds, to the minute
        long made = server.module(RegistrationOrderModule.class).ordersOf(String.valueOf(user.uid)).get(0).getLong("insert_dt");
        // The screen shows that time formatted to the minute, with two spaces between date and
        // time, inside its string resource.
        assertEquals(detail.getString(R.string.appointment_success_create_date, new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault())
                .format(new Date(made))), ((TextView) detail.findViewById(R.id.gz_appointment_detail_ordertime)).getText().toString());
        cancel.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button changes to the delete label once the cancel succeeds, which is the end of the
        // flow this test awaits.
        waitFor(() -> detail.getString(R.string.appointment_detail_delete).equals(cancel.getText().toString()));
        // The freed seat is back: left goes from 0 to 1.
        assertEquals(1, server.module(RegistrationModule.class).schedule(String.valueOf(slot.getId())).optInt("left"));
    }

    @Test
    public void orderFormShowsTheDepartmentsCheckItems() throws Exception {
        // Same setup as the booking test up to the order form.
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        OrderTestSupport.addPerson("张三丰", "520102199003071236");
        FillRegistrationOrderUI fill = OrderTestSupport.orderFormFromTheDoctorList(opened);
        // The check items arrive after the form is bound; the value-added section then shows them.
        waitFor(() -> Screens.texts(fill).contains("血常规") && Screens.texts(fill).contains("尿常规"));
    }

    /**
     * findCheckBox looks up the dialog's views by the resource string's text, fails if none
     * matches and casts the first match to CheckBox.
     */
    private static CheckBox findCheckBox(PayWayDialog dialog, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(textRes),
                View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!found.isEmpty());
        return (CheckBox) found.get(0);
    }

    /** The list's own adapter (without the pull-to-refresh header). */
    private static ListAdapter orders(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The wrapper appears only when the list has a header or footer; otherwise the adapter is
        // returned as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
