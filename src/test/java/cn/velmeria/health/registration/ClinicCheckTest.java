/*
 * Robolectric tests drive the clinic-pay and check-record screens against a local StubServer that
 * is started before each test and stopped after it, with a new user signed in first. A test builds
 * an activity, fills its fields and clicks. It then polls with OrderTestSupport.waitFor until the
 * asynchronous reply shows, and takes the screen that was started through Screens.next. It checks
 * both the screen texts and what ClinicCheckModule stored for the user's uid. The last test calls
 * ClinicPayManager directly, without any screen, to cancel one order twice and see its recipe
 * become unpaid again.
 */
package cn.velmeria.health.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.clinicpay.ClinicPayManager;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.manager.clinicpay.model.UnPaidRecipesInfo;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.manager.registration.ControlPatientInfo;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordDetailUI;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordListUI;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordResultUI;
import cn.velmeria.health.ui.home.clinicpay.ClinicOrderDetailUI;
import cn.velmeria.health.ui.home.clinicpay.ClinicPayOnlineHomeUI;
import cn.velmeria.health.ui.home.clinicpay.FillClinicPayOrderUI;
import cn.velmeria.health.ui.home.clinicpay.MyClinicPayOrderListUI;
import cn.velmeria.health.ui.home.clinicpay.SelectClinicUnPaidUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.ClinicCheckModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Clinic pay and check records, from the Intents the program sends. */
@RunWith(RobolectricTestRunner.class)
public class ClinicCheckTest {
    /**
     * A new server for each test, so orders and records made by one test are not seen by the next.
     */
    private StubServer server;
    /**
     * The user's uid is the key under which ClinicCheckModule keeps the orders checked below.
     */
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before sign-in, because signInNewUser registers the user with
        // the server's AccountModule.
        server = Screens.startServer();
        user = OrderTestSupport.signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is stopped either way.
        server.stop();
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added.
     * Unwrapping leaves only the data rows, so a list with one header and three checks counts 3,
     * not 4.
     */
    private static ListAdapter rows(ListView listView) {
        ListAdapter a = listView.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The hospital home page's clinic pay entry: query a visit, pay its recipes, see the order. */
    @Test
    public void clinicPayOrderIsMadeListedAndWaitsForPayment() throws Exception {
        // hos_id is passed as a string; the screen loads that hospital's name into the hospital
        // field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClinicPayOnlineHomeUI.class)
                .putExtra("hos_id", "1001");
        final Activity home = Robolectric.buildActivity(ClinicPayOnlineHomeUI.class, intent).setup().get();
        final TextView hospital = home.findViewById(R.id.activity_clinic_pay_online_hospital_value);
        // The name arrives from a pool thread, so the test waits for non-empty text before
        // comparing it.
        OrderTestSupport.waitFor(() -> hospital.getText().length() > 0);
        assertEquals("贵州省人民医院", hospital.getText().toString());

        ((EditText) home.findViewById(R.id.activity_clinic_pay_online_reg_id)).setText(" R1001 ");
        // The number was typed with spaces at both ends, and the query still reaches the
        // unpaid-recipe screen.
        home.findViewById(R.id.activity_clinic_pay_online_query).performClick();
        // peekNextStartedActivity leaves the Intent in place, so Screens.next can still take it on
        // the next line.
        OrderTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity select = Screens.next(home);
        assertTrue(select instanceof SelectClinicUnPaidUI);
        TextView submit = select.findViewById(R.id.activity_clinic_pay_no_payment_submit);
        // The submit label carries the total of the visit's unpaid recipes, 63.50. The server's
        // order_value is checked against the same amount below.
        assertTrue(submit.getText().toString().contains("63.50"));

        submit.performClick();
        final Activity from = select;
        // The select screen finishes once the order reply is back, so the server holds the order
        // before it is read.
        OrderTestSupport.waitFor(from::isFinishing);
        Activity pay = Screens.next(select);
        assertTrue(pay instanceof FillClinicPayOrderUI);

        // Exactly one order must exist for the uid. It is still waiting, and its value is 63.5
        // within a 0.001 tolerance for double rounding.
        List<JSONObject> orders = server.module(ClinicCheckModule.class).ordersOf(String.valueOf(user.uid));
        assertEquals(1, orders.size());
        assertEquals(ClinicCheckModule.STATUS_WAITING, orders.get(0).getInt("order_status"));
        assertEquals(63.5, orders.get(0).getDouble("order_value"), 0.001);

        // The visit has nothing left unpaid while the order waits.
        final Activity again = Robolectric.buildActivity(ClinicPayOnlineHomeUI.class, intent).setup().get();
        // A second home screen waits for its hospital name, as the first one did, before the same
        // visit is queried again.
        OrderTestSupport.waitFor(() -> ((TextView) again.findViewById(R.id.activity_clinic_pay_online_hospital_value)).getText().length() > 0);
        ((EditText) again.findViewById(R.id.activity_clinic_pay_online_reg_id)).setText("R1001");
        again.findViewById(R.id.activity_clinic_pay_online_query).performClick();
        // The toast is compared with the app's own string resource, so the test holds whatever
        // that text is.
        OrderTestSupport.waitFor(() -> again.getString(R.string.clinic_pay_home_query_no_data)
                .equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started for the empty visit, so Screens.next has nothing to return.
        assertEquals(null, Screens.next(again));

        // The order list loads on its own when set up; the single row is the order made above.
        MyClinicPayOrderListUI list = Robolectric.buildActivity(MyClinicPayOrderListUI.class).setup().get();
        final ListView listView = list.findViewById(R.id.activity_clinic_pay_order_list_list_view);
        // The count is taken from the unwrapped adapter, so header views do not count toward the
        // one row.
        OrderTestSupport.waitFor(() -> rows(listView).getCount() == 1);
        // A row's tap opens the order's detail (the adapter's click listener).
        rows(listView).getView(0, null, listView).performClick();
        // Screens.next takes the detail Intent that the row's click listener started.
        Activity detail = Screens.next(list);
        assertTrue(detail instanceof ClinicOrderDetailUI);
        final TextView state = detail.findViewById(R.id.view_clinic_order_head_state);
        // The detail fills its head state only after its reply arrives.
        OrderTestSupport.waitFor(() -> state.getText().length() > 0);
        assertEquals("待支付", state.getText().toString());
        // The pay button exists for a waiting order.
        assertNotNull(detail.findViewById(R.id.activity_clinic_order_to_pay));
    }

    /**
     * Check records: the user's visiting person has shipped records; the list shows one row per
     * check and a row opens the detail, which shows the check and opens its result; a row of the
     * older list opens the older detail.
     */
    @Test
    public void checkRecordListOpensTheDetail() throws Exception {
        // The name and ID-card number are ClinicCheckModule's constants, which tie this person to
        // the check records the module has shipped.
        PatientInfo person = new PatientInfo();
        person.setName(ClinicCheckModule.PATIENT_A_NAME);
        person.setIdCard(ClinicCheckModule.PATIENT_A_ID_CARD);
        person.setAddress("贵州贵阳市南明区");
        person.setPhone("13900140000");
        person.setIsDefault(1);
        AtomicReference<Integer> added = new AtomicReference<>();
        // The callback stores the reply code, and 0 is asserted as success. The test waits for any
        // code, so a failure reaches the assertion instead of timing out on an empty reference.
        new ControlPatientInfo((code, id) -> added.set(code), 1, person).execute();
        OrderTestSupport.waitFor(() -> added.get() != null);
        assertEquals(0, (int) added.get());

        // The Mine tab's check records entry opens the list; it pages the records of the person's checks.
        Activity tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        // The Mine tab's content is built after the tab is chosen, so the check-records entry is
        // looked up only once it exists.
        tabs.findViewById(R.id.mine).performClick();
        OrderTestSupport.waitFor(() -> tabs.findViewById(R.id.mine_check_records) != null);
        tabs.findViewById(R.id.mine_check_records).performClick();
        Activity listUi = Screens.next(tabs);
        assertTrue(listUi instanceof CheckRecordListUI);
        final ListView list = listUi.findViewById(R.id.check_record_list);
        // One row per check: the newest record has one, the older one two.
        OrderTestSupport.waitFor(() -> rows(list).getCount() == 3);
        // Position 0 is the list's header; position 2 is the older record's first check.
        list.performItemClick(null, 2, 2);
        // The row click starts the detail. For the older record's first check, the project and
        // notes checked below belong to that check.
        Activity detail = Screens.next(listUi);
        assertTrue(detail instanceof CheckRecordDetailUI);
        final View container = detail.findViewById(R.id.check_record_detail_container);
        // The detail container is shown only after the check's data has loaded.
        OrderTestSupport.waitFor(() -> container.getVisibility() == View.VISIBLE);
        assertEquals("胸部CT平扫", ((TextView) detail.findViewById(R.id.check_record_detail_check_project)).getText().toString());
        assertEquals("检查前取下金属物品", ((TextView) detail.findViewById(R.id.check_record_check_comment)).getText().toString());
        TextView result = detail.findViewById(R.id.check_record_query_check_result);
        // The result button is enabled for this check, and clicking it starts the result screen.
        assertTrue(result.isEnabled());
        result.performClick();
        assertTrue(Screens.next(detail) instanceof CheckRecordResultUI);

        // The older list, which nothing opens (its own Intent), opens the older detail beside it;
        // each check row's detail shows that check, and the CT's result button opens the older result.
        Activity older = Robolectric.buildActivity(cn.velmeria.health.ui.inquiry.CheckRecordListUI.class).setup().get();
        // The older list loads the same three checks: rows() drops the header, as with the newer
        // list.
        final ListView olderList = older.findViewById(R.id.check_record_list);
        OrderTestSupport.waitFor(() -> rows(olderList).getCount() == 3);
        // performItemClick positions count the header, unlike rows(). Position 1 is the newest
        // record's only check and position 2 the older record's first check.
        olderList.performItemClick(null, 1, 1);
        // The five texts are, in order, project, position, purpose, notes and doctor, which is the
        // order of olderDetail's ids.
        olderDetail(Screens.next(older), "腹部彩超", "肝胆胰脾", "排除胆囊结石", "空腹8小时以上", "王芳");
        olderList.performItemClick(null, 2, 2);
        Activity olderDetail = olderDetail(Screens.next(older), "胸部CT平扫", "胸部", "排除肺部感染", "检查前取下金属物品", "李明");
        // The exact class is compared because both packages have a CheckRecordResultUI, and the
        // imports name the newer one.
        olderDetail.findViewById(R.id.check_record_query_check_result).performClick();
        assertEquals(cn.velmeria.health.ui.inquiry.CheckRecordResultUI.class, Screens.next(olderDetail).getClass());
    }

    /** The older detail shows its loaded check (project, position, purpose, notes, doctor) and its result button. */
    private static Activity olderDetail(Activity detail, String... texts) throws Exception {
        // The exact class excludes the newer CheckRecordDetailUI, which has the same simple name
        // and is the one imported.
        assertEquals(cn.velmeria.health.ui.inquiry.CheckRecordDetailUI.class, detail.getClass());
        // ids[i] is compared with texts[i], so a caller must pass at least five texts or the loop
        // throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.check_record_detail_check_project, R.id.check_record_check_position,
                R.id.check_record_check_require, R.id.check_record_check_comment, R.id.check_record_check_doctor_ask_for};
        // isShown is true only when the view and all its ancestors are visible. It therefore waits
        // until the loaded content and the result button have both been revealed.
        Screens.waitFor(() -> detail.findViewById(ids[0]).isShown() && detail.findViewById(R.id.check_record_query_check_result).isShown());
        for (int i = 0; i < ids.length; i++) {
            // Each field is compared as plain text after loading. A wrong order of the varargs
            // fails here, not earlier.
            assertEquals(texts[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
        return detail;
    }

    /** A waiting order can be cancelled once; its recipes are then unpaid again. */
    @Test
    public void cancelledOrderFreesItsRecipesAndCannotBeCancelledAgain() throws Exception {
        // The manager comes from the running application, so its requests go to the server started
        // in setUp.
        ClinicPayManager manager = HApplication.getInstance().getManager(ClinicPayManager.class);
        AtomicReference<UnPaidRecipesInfo> visit = new AtomicReference<>();
        // The hospital id is an int here, where the screens pass it as a string. Visit R1002 is
        // used so that this test does not share recipes with the R1001 test.
        manager.getNonPaymentRecipesInfo(1001, "R1002", (code, info) -> visit.set(info));
        OrderTestSupport.waitFor(() -> visit.get() != null);
        AtomicReference<ClinicPayOrderInfo> order = new AtomicReference<>();
        // The order covers only recipe C1002-1 out of the visit.
        manager.doClinicPayOrder(visit.get(), Collections.singletonList("C1002-1"), (code, info) -> order.set(info));
        OrderTestSupport.waitFor(() -> order.get() != null);
        // A new order starts in the waiting state, which is the only state the cancel below is
        // expected to accept.
        assertEquals(ClinicCheckModule.STATUS_WAITING, order.get().getOrderStatus());

        AtomicReference<Integer> first = new AtomicReference<>();
        // The first cancel answers 0, and the same order object is changed to the cancelled state.
        manager.cancelClinicPayOrder(order.get(), (code, info) -> first.set(code));
        OrderTestSupport.waitFor(() -> first.get() != null);
        assertEquals(0, (int) first.get());
        // The screen's held order takes the cancelled state.
        assertEquals(ClinicCheckModule.STATUS_CANCELLED, order.get().getOrderStatus());

        AtomicReference<Integer> second = new AtomicReference<>();
        // The same, already cancelled object is sent again. The test expects the refusal code -4,
        // not 0.
        manager.cancelClinicPayOrder(order.get(), (code, info) -> second.set(code));
        OrderTestSupport.waitFor(() -> second.get() != null);
        assertEquals(-4, (int) second.get());

        AtomicReference<UnPaidRecipesInfo> again = new AtomicReference<>();
        // After the cancel, the visit's unpaid recipes again list C1002-1 first.
        manager.getNonPaymentRecipesInfo(1001, "R1002", (code, info) -> again.set(info));
        OrderTestSupport.waitFor(() -> again.get() != null);
        assertEquals("C1002-1", again.get().getRecipeInfoList().get(0).getRecipeId());
    }
}

