package cn.velmeria.health.measure;

import static cn.velmeria.health.measure.MeasureJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.home.devicemeasure.GlucoseMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.laya.LaYaInspectStartUI;
import cn.velmeria.health.ui.home.devicemeasure.laya.LaYaMeasureResultHistoryListUI;
import cn.velmeria.health.ui.home.devicemeasure.laya.LaYaMeasureUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MeasureModule;
import cn.velmeria.stub.server.StubServer;

import com.guijk.layasdk.LaYaDeviceConnectState;
import com.guijk.layasdk.LaYaDeviceScanner;
import com.guijk.layasdk.LaYaSDK;

import tw.com.prolific.driver.pl2303.PL2303Driver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The LaYa meter from the hub: the LaYa entry opens its measuring, the bottom bar scans and
 * connects the meter in range, the meter's blood glucose reading (99 mg/dL) is shown as 5.5
 * mmol/L, saved with its dining state on the stand-in, and then listed in the readings' overview
 * and the blood glucose history. A USB meter plugged in opens its measuring from the tab screen
 * and its reading is saved and listed the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class LaYaMeasureTest {
    private StubServer server;
    /**
     * JUnit makes a new test instance for each method, so this list starts empty in every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Signing out right after the start means no sign-in from an earlier test carries into
        // this one.
        server = Screens.startServer();
        Screens.signOut();
    }

    @After
    public void tearDown() {
        // Screens are destroyed in the order they were opened; one that already finished, as the
        // measuring screen does after saving, may throw, and skipping it lets the rest and the
        // server stop still run.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // The meter a test added would otherwise still be found by the next test's scan.
        LaYaDeviceScanner.clearDevices();
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** A registered user signs in on the login screen. */
    private void signIn(String phone) throws Exception {
        server.module(AccountModule.class).addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
    }

    /** Waits for the screen the given one starts, past other intents (permission requests). */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        // Each poll drains every intent the screen has started so far and keeps the last one aimed
        // at the wanted class; the rest, such as permission requests, are dropped. Drained intents
        // are gone from the shadow, so a later call on the same screen sees only newer starts.
        final Intent[] found = {null};
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Counts data rows only, since the wrapped adapter leaves out header and footer views; the
     * cast holds only while the list has such a view, as ListView wraps its adapter just then.
     */
    private static int historyRows(LaYaMeasureResultHistoryListUI history) {
        ListView list = history.findViewById(R.id.lv_measure_result_list_view);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void meterReadingIsSavedAndListed() throws Exception {
        signIn("13900190071");

        // Location permission, an enabled adapter and one scannable meter are set up before the
        // hub opens, so the scan the bottom bar starts has a device to connect to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LaYaDeviceScanner.addDevice("00:11:22:33:44:55", true);

        MeasureUI hub = open(MeasureUI.class, new Intent(RuntimeEnvironment.getApplication(), MeasureUI.class));
        ((GridView) hub.findViewById(R.id.acitivity_measure_type_gridview))
                .performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_LAYA, 0);
        LaYaMeasureUI measure = open(LaYaMeasureUI.class, started(hub, LaYaMeasureUI.class));
        measure.findViewById(R.id.activity_laya_measure_bottom_bar).performClick();
        LaYaSDK meter = LaYaSDK.current();
        waitFor(() -> meter.getDeviceConnectState() == LaYaDeviceConnectState.CONNECTED);

        // The dialog shows 99 mg/dL as mmol/L: 99 divided by 18 gives 5.5.
        meter.report(3, 0, "99");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("5.5", ((TextView) result.findViewById(R.id.dialog_laya_measure_result_value)).getText().toString());
        result.findViewById(R.id.dialog_laya_measure_result_save).performClick();
        waitFor(measure::isFinishing);

        List<JSONObject> saved = server.module(MeasureModule.class).layaReadingsOf(String.valueOf(HWPMaster.getUserId()));
        assertEquals(1, saved.size());
        assertEquals(5, saved.get(0).getInt("record_type"));
        assertEquals(5.5, saved.get(0).getDouble("value"), 0.001);

        LaYaInspectStartUI overview = open(LaYaInspectStartUI.class, started(measure, LaYaInspectStartUI.class));
        ListView rows = overview.findViewById(R.id.laya_inspect_start_list_view);
        waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount());
        // Child views are indexed from the first visible position, so the first data row is the
        // header count minus that position: one header and no scrolling give child 1.
        rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()).performClick();
        LaYaMeasureResultHistoryListUI history = open(LaYaMeasureResultHistoryListUI.class, started(overview, LaYaMeasureResultHistoryListUI.class));
        waitFor(() -> historyRows(history) == 1);
        // The history prints the same value with two decimals, 5.50, where the dialog showed 5.5.
        assertEquals("5.50", ((TextView) history.findViewById(R.id.tv_measure_result_value)).getText().toString());
    }

    /**
     * A USB meter plugged in opens its measuring from the tab screen; its cholesterol frame
     * (232 mg/dL, 6.00 mmol/L) is saved and listed in the cholesterol history.
     */
    @Test
    public void usbMeterReadingIsSavedAndListed() throws Exception {
        signIn("13900190072");
        // The USB attach action aimed at the tab screen stands for plugging the meter in.
        TabHostAct tabs = open(TabHostAct.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .setClass(RuntimeEnvironment.getApplication(), TabHostAct.class));
        GlucoseMeasureUI measure = open(GlucoseMeasureUI.class, started(tabs, GlucoseMeasureUI.class));
        // The last byte is a checksum, the low eight bits of the sum of the first eight bytes:
        // here that sum is 353, so the byte is 97.
        byte[] frame = {2, 49, '2', '5', '0', '2', '3', '2', 0};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += frame[i];
        }
        frame[8] = (byte) sum;
        PL2303Driver.feed(frame);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("6.00", ((TextView) result.findViewById(R.id.dialog_laya_measure_result_value)).getText().toString());
        result.findViewById(R.id.dialog_laya_measure_result_save).performClick();
        Intent listed = started(measure, LaYaMeasureResultHistoryListUI.class);

        List<JSONObject> saved = server.module(MeasureModule.class).layaReadingsOf(String.valueOf(HWPMaster.getUserId()));
        assertEquals(19, saved.get(0).getInt("record_type"));
        LaYaMeasureResultHistoryListUI history = open(LaYaMeasureResultHistoryListUI.class, listed);
        waitFor(() -> historyRows(history) == 1);
        assertEquals("6.00", ((TextView) history.findViewById(R.id.tv_measure_result_value)).getText().toString());
    }
}
