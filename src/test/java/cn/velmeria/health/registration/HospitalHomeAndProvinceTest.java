/*
 * Tests two routes from the hospital list, each with a local server started and the user signed
 * out before the test. In the first, a hospital row leads to the department screen and then to the
 * hospital home page, whose module grid is checked. In the second, a province hospital leads to
 * the province sign-in: a bad ID card is refused, and a good one returns isAuth. Passing that
 * result back opens the platform page, whose HTML is fetched and checked. Screens are built from
 * the Intents the app started, taken with OrderTestSupport.started, and every controller opened is
 * closed before the server stops.
 */
package cn.velmeria.health.registration;

import static cn.velmeria.health.registration.OrderTestSupport.started;
import static cn.velmeria.health.registration.OrderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.ui.home.clinicpay.ClinicPayOnlineHomeUI;
import cn.velmeria.health.ui.home.registration.GZAppointmentRecordUI;
import cn.velmeria.health.ui.home.registration.HospitalHomePageUI;
import cn.velmeria.health.ui.home.registration.ProvincePlatformIndexUI;
import cn.velmeria.health.ui.home.registration.ProvincePlatformLoginUI;
import cn.velmeria.health.ui.home.registration.SelectDepartmentUI;
import cn.velmeria.health.ui.home.registration.SelectHospitalUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * From the hospital list (home/registration): a hospital's home page through its department screen,
 * and a province platform hospital through the province sign-in to the platform's page.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalHomeAndProvinceTest {
    private StubServer server;
    /**
     * Every activity built through open is recorded here for teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The user is signed out so that each test can sign in a new one.
        Screens.signOut();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Builds the activity from the given Intent and records its controller, so the teardown loop
     * closes it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the hospital list (the Intent SelectHospitalUI.startActivity builds, no title) and taps the hospital with the id. */
    private SelectHospitalUI tapHospital(String id) throws Exception {
        // The list is built from a bare Intent with no title extra.
        SelectHospitalUI hospitals = open(SelectHospitalUI.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectHospitalUI.class));
        ListView list = hospitals.findViewById(R.id.activity_select_hospital_list);
        // The list loads asynchronously, so the test waits until a row with the id exists. row
        // returns -1 until then.
        waitFor(() -> row(list, id) >= 0);
        // getView returns a row view whose click listener the adapter sets, so clicking it acts as
        // a tap on that row.
        own(list).getView(row(list, id), null, list).performClick();
        return hospitals;
    }

    /**
     * A linear search over the unwrapped rows that returns the first match, or -1 when no row has
     * the id.
     */
    private static int row(ListView list, String hospitalId) {
        for (int i = 0; i < own(list).getCount(); i++) {
            if (((HospitalInfo) own(list).getItem(i)).getId().equals(hospitalId)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void hospitalHomePageFromTheDepartmentScreen() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        tapHospital(OrderTestSupport.HOSPITAL);
        // started returns the Intent the app sent for the department screen, which the test then
        // builds.
        SelectDepartmentUI departments = open(SelectDepartmentUI.class, started(SelectDepartmentUI.class));
        departments.findViewById(R.id.select_department_HosHomepageEntryView).performClick();
        // The home page entry starts HospitalHomePageUI, and its name and phone number are loaded
        // asynchronously.
        HospitalHomePageUI home = open(HospitalHomePageUI.class, started(HospitalHomePageUI.class));
        waitFor(() -> Screens.texts(home).contains("贵州省人民医院"));
        assertTrue(Screens.texts(home).contains("0851-85922979"));

        // 报告查询 is closed at this hospital: a tap asks for it (one asker now); 预约挂号 opens the departments.
        GridView modules = home.findViewById(R.id.activity_hospital_home_module_view);
        modules.getAdapter().getView(1, null, modules).performClick();
        // The view is fetched again on each poll, so the state text read is the adapter's current
        // one after the ask has been recorded.
        waitFor(() -> ((TextView) modules.getAdapter().getView(1, null, modules)
                .findViewById(R.id.item_hospital_home_module_state)).getText().toString().contains("1"));
        modules.getAdapter().getView(0, null, modules).performClick();
        Intent toDepartments = started(SelectDepartmentUI.class);
        // The departments Intent carries the hospital as a parcelable under key_hospital_info, and
        // its id must be the chosen hospital.
        assertEquals(OrderTestSupport.HOSPITAL,
                toDepartments.<HospitalInfo>getParcelableExtra("key_hospital_info").getId());

        // 诊间支付 is open here: it opens clinic pay with this hospital chosen.
        modules.getAdapter().getView(2, null, modules).performClick();
        // The clinic-pay screen is built from the Intent the grid cell started, so it shows the
        // same hospital's name.
        ClinicPayOnlineHomeUI clinicPay = open(ClinicPayOnlineHomeUI.class, started(ClinicPayOnlineHomeUI.class));
        TextView chosen = clinicPay.findViewById(R.id.activity_clinic_pay_online_hospital_value);
        waitFor(() -> chosen.getText().length() > 0);
        assertEquals("贵州省人民医院", chosen.getText().toString());
    }

    @Test
    public void provinceSignInWithABadIdCardIsRefused() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        // The extras hospital_id 1004 and isProvince true are what mark this screen as a province
        // sign-in.
        ProvincePlatformLoginUI login = open(ProvincePlatformLoginUI.class,
                new Intent(RuntimeEnvironment.getApplication(), ProvincePlatformLoginUI.class)
                        .putExtra("hospital_id", "1004").putExtra("isProvince", true));
        ((EditText) login.findViewById(R.id.cardName)).setText("张三丰");
        ((EditText) login.findViewById(R.id.cardNo)).setText("52010219900307");
        ((EditText) login.findViewById(R.id.backNo)).setText("6222020200112233445");
        ((EditText) login.findViewById(R.id.backCardPhone)).setText("13812345678");
        // The ID card has only 14 digits, and the expected outcome is the toast text compared
        // here.
        submitUntil(login, () -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in keeps the screen open for another try.
        assertFalse(login.isFinishing());
        // A province hospital offers no skip.
        assertEquals(View.GONE, login.findViewById(R.id.skip_real_name_authLayout).getVisibility());
    }

    @Test
    public void provinceHospitalSignsInAndOpensThePlatformPage() throws Exception {
        OrderTestSupport.signInNewUser(server.module(AccountModule.class));
        SelectHospitalUI hospitals = tapHospital("1004");
        // The list opens the sign-in for a result, so the Intent is taken from the for-result
        // queue.
        Intent toLogin = shadowOf(hospitals).getNextStartedActivityForResult().intent;
        assertEquals(ProvincePlatformLoginUI.class.getName(), toLogin.getComponent().getClassName());

        ProvincePlatformLoginUI login = open(ProvincePlatformLoginUI.class, toLogin);
        ((EditText) login.findViewById(R.id.cardName)).setText("张三丰");
        ((EditText) login.findViewById(R.id.cardNo)).setText("520102199003071236");
        ((EditText) login.findViewById(R.id.backNo)).setText("6222020200112233445");
        ((EditText) login.findViewById(R.id.backCardPhone)).setText("13812345678");
        // A successful sign-in finishes the screen, which ends the polling.
        submitUntil(login, login::isFinishing);
        // The result Intent carries isAuth as true.
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isAuth", false));

        // Handing the sign-in result back to the list is what makes it start the platform page.
        shadowOf(hospitals).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        ProvincePlatformIndexUI index = open(ProvincePlatformIndexUI.class, started(ProvincePlatformIndexUI.class));
        WebView web = index.findViewById(R.id.web_view);
        // The web view's last loaded URL points at the local server, so the page is fetched over
        // HTTP to check its HTML.
        String url = shadowOf(web).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // With the \A delimiter, Scanner returns the whole stream as one token, and the stream
            // is closed by try-with-resources.
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("贵州省网上预约挂号平台"));
        assertTrue(page, page.contains("张**"));
        assertTrue(page, page.contains("520*************36"));
        assertFalse(page, page.contains("请先完成"));

        // The hospital list's records (bar item 2) now offer the province platform's page.
        hospitals.findViewById(R.id.activity_select_hospital_actionbar).findViewWithTag(2).performClick();
        // Bar item 2 of the hospital list starts the appointment records screen.
        GZAppointmentRecordUI records = open(GZAppointmentRecordUI.class, started(GZAppointmentRecordUI.class));
        View entrance = records.findViewById(R.id.province_record_view);
        // The province entry becomes visible only after the records screen has loaded.
        waitFor(() -> entrance.getVisibility() == View.VISIBLE);
        entrance.performClick();
        // The records entry opens the platform page with a URL that carries the user's user_id.
        String recordsUrl = started(ProvincePlatformIndexUI.class).getStringExtra("url");
        assertTrue(recordsUrl, recordsUrl.contains("user_id="));
    }

    /**
     * Taps 提交 until the condition holds: the bar's submit listener is set only once the user's
     * real-name state has come back, so an early tap may do nothing.
     */
    private static void submitUntil(ProvincePlatformLoginUI login, Callable<Boolean> done) throws Exception {
        // The counter is an array so that the lambda can change it between polls.
        int[] polls = {0};
        waitFor(() -> {
            if (done.call()) {
                return true;
            }
            // A tap goes out on poll 0 and then on every tenth poll, such as 0, 10 and 20. Between
            // taps, a reply has time to arrive before the button is pressed again.
            if (polls[0]++ % 10 == 0) {
                login.findViewById(R.id.action_bar).findViewWithTag(2).performClick();
            }
            return false;
        });
    }

    /**
     * Unwraps the adapter when header or footer views are present, so that positions and counts
     * cover data rows only.
     */
    private static ListAdapter own(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
