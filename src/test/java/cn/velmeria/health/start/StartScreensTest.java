/*
 * Exercises the home tab, the older TabMainUI, and the app's broadcast receivers and services
 * under Robolectric, each test against a new StubServer whose address goes to HttpUrlConfig.
 * Screens are opened with Robolectric, and the next started activity or service is read from the
 * activity's or application's shadow to check where a click, broadcast or alarm leads. Test-only
 * settings, such as the AMapLocationClient test location and a signed-in HMaster, are undone in
 * finally blocks. Robolectric does not run services on its own, so the last test builds each
 * started service from its intent and drives its lifecycle by hand.
 */
package cn.velmeria.health.start;

import static cn.velmeria.health.start.StartTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.awaken.AwakenService;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.log.LogService;
import cn.velmeria.health.manager.warn.MeasureWarnManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.TabMainUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureWarnUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.homesub.view.HomeFunctionView;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.StubServer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The home view, the older main screen with the weather, and the receivers and services. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        HttpUrlConfig.setServerBase(server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theHomeTabShowsTheServersFunctionsAndEachOpensItsScreen() throws Exception {
        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        HomeFunctionView functions = tabs.findViewById(R.id.home_function_view);
        // The function entries come from the server, so the test waits until all four are laid
        // out.
        waitFor(() -> functions.getChildCount() == 4);
        View first = functions.getChildAt(0);
        assertEquals("视频医生", ((TextView) first.findViewById(R.id.top_function_title)).getText().toString());
        // The first entry, titled for video doctors, opens the doctor list.
        first.performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(GZDoctorListUI.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theMyHealthTabShowsTheWeatherOfTheLocatedCity() throws Exception {
        // the tabs locate a user who allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The location client reports this fixed location; it is cleared in finally so later tests
        // get none.
        AMapLocationClient.setTestLocation(new AMapLocation(39.9042, 116.4074, "北京市", "北京市", "110101"));
        try {
            Robolectric.buildActivity(TabHostAct.class).setup();
            GaoDeLocationManager location = HApplication.getInstance().getManager(GaoDeLocationManager.class);
            // The located city is kept in GaoDeLocationManager, where the older main screen later
            // reads it for the weather.
            waitFor(() -> location.getUserLocationInfo() != null);
        } finally {
            AMapLocationClient.setTestLocation(null);
        }
        // as AccountVerifyCodeUI opens it when the user leaves as a guest
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainUI.class)
                .putExtra(TabMainUI.OPTION_KEY, TabMainUI.OPTION_CHANGETAB)
                .putExtra(TabMainUI.EXTRA_DATA_KEY_TAB_ID, TabMainUI.TAB_MAIN_MEASURE);
        TabMainUI main = Robolectric.buildActivity(TabMainUI.class, intent).setup().get();
        // The weather view appears only once the measure tab's content is in place, so the test
        // waits first for the view and then for its text.
        waitFor(() -> main.findViewById(R.id.temperature) != null);
        TextView temperature = main.findViewById(R.id.temperature);
        // The temperature shown for the located city is expected to be 18℃ as answered by the
        // server.
        waitFor(() -> "18℃".equals(temperature.getText().toString()));
        assertEquals("北京市", ((TextView) main.findViewById(R.id.city)).getText().toString());
    }

    @Test
    public void theOlderMainScreenShowsItsGuideLayerOnceToASignedInUser() throws Exception {
        HMaster user = new HMaster();
        user.setUserId(2001);
        user.setPhoneNum("13800000001");
        // The user is made the signed-in master directly, with no server sign-in; the guest state
        // is restored in finally.
        HMasterManager.getInstance().changeAndInsertMasterInfo(user);
        try {
            TabMainUI main = Robolectric.buildActivity(TabMainUI.class).setup().get();
            ViewGroup content = main.findViewById(android.R.id.content);
            // The content holds the screen's layout plus the guide layer on top, so 2 children.
            assertEquals(2, content.getChildCount());
            View step = content.getChildAt(1);
            // Each click moves the guide on and the top layer is read again, since the clicked
            // view may have been replaced; after three steps only the layout is left.
            for (int i = 0; i < 3; i++) {
                step.performClick();
                step = content.getChildAt(content.getChildCount() - 1);
            }
            assertEquals(1, content.getChildCount());
            // The read uses true as its default, so false here means the first-in flag was stored
            // explicitly.
            assertEquals(false, HealthPreferences.getBooleanValue("mian_tab_is_fristin", true));
            // the next start shows no guide
            TabMainUI again = Robolectric.buildActivity(TabMainUI.class).setup().get();
            assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
        } finally {
            HMasterManager.getInstance().changeToGuest();
        }
    }

    @Test
    public void theReceiversAndServicesDoTheirWorkWhenTheirBroadcastOrStartArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // an account change reaches the keep-alive service's user
        app.sendBroadcast(new Intent("cn.velmeria.health.action.account_change").setPackage(app.getPackageName())
                .putExtra("user_id", 2001));
        // The account broadcast is delivered asynchronously, so the test waits for the keep-alive
        // service's user ID to change.
        waitFor(() -> AwakenService.getAwakenUserId() == 2001);
        // the minute tick restarts the background service when it is not running
        Robolectric.buildService(AwakenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> true);
        Intent restarted = shadowOf(app).getNextStartedService();
        // The service restarted by the tick is HManager.
        assertEquals(HManager.class.getName(), restarted.getComponent().getClassName());

        // a pairing request of a known blood pressure meter is answered with its PIN
        BluetoothDevice meter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(meter).setName("BPM-168");
        // The pairing request is sent as an ordered broadcast without a permission; the device
        // name picks the meter whose PIN is set.
        app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).setPackage(app.getPackageName())
                .putExtra(BluetoothDevice.EXTRA_DEVICE, meter), null);
        waitFor(() -> shadowOf(meter).getPin() != null);
        assertArrayEquals("1234".getBytes(StandardCharsets.UTF_8), shadowOf(meter).getPin());

        // the login request from the keep-alive count hands the account's session server to the channel
        final List<JSONObject> answers = new ArrayList<>();
        // Answers that HManager passes on under the "setPesInfo" name are collected here, and the
        // first answer must carry code 0.
        HManager.addOnReceiveHcpDataListener("setPesInfo", (name, data) -> answers.add(data));
        app.sendBroadcast(new Intent("com.health.action.action.request_login").setPackage(app.getPackageName()));
        waitFor(() -> !answers.isEmpty());
        assertEquals(0, answers.get(0).optInt("code", -1));

        // the measure-again alarm set after a blood pressure measurement opens the warning screen
        HealthPreferences.setIntValue(HealthPreferences.CURRENT_USER_ID, PesLoginManager.getInstance().getUid());
        new MeasureWarnManager().createTimer(1, 3);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // fireAlarm runs the next scheduled alarm's pending intent at once, without waiting for
        // its time.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        waitFor(() -> true);
        Intent warn = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureWarnUI.class.getName(), warn.getComponent().getClassName());
        // The warning screen is opened with record type 1.
        assertEquals(1, warn.getIntExtra("recordType", -1));

        // a log line started for the log service lands in the day's log file
        LogService.startActionLog(app, "Start", "日志写入");
        Intent log = shadowOf(app).getNextStartedService();
        assertNotNull(log);
        // The IntentService is built from the started intent and given a start command; it writes
        // asynchronously, so the file is polled below.
        Robolectric.buildIntentService(LogService.class, log).create().startCommand(0, 1);
        // The log file is named by today's date in the default locale under health/log on external
        // storage, so the test must run within one day for the name to match.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/health/log",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt");
        waitFor(() -> file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("日志写入"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Start"));
    }
}
