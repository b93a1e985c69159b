package cn.velmeria.health.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.home.devicemeasure.BindDeviceUI;
import cn.velmeria.health.ui.home.devicemeasure.HandInputMeasureUI;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.home.devicemeasure.DeviceMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.ManualMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureResultUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.NewDataUI;
import cn.velmeria.health.ui.home.devicemeasure.laya.LaYaMeasureUI;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MeasureModule;
import cn.velmeria.stub.server.StubServer;

import com.xtremeprog.sdk.ble.BleService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The measure hub lists the five measure types; a type opens its device measuring and hand input
 * opens manual entry. Manual entry as a user does it: blood pressure 150/95 and blood sugar 5.6 are typed into the
 * hand-input screen, saved, uploaded to the stand-in and shown on the result screen with their
 * rating. A reading the stand-in blood pressure meter sends is parsed, shown as new data, uploaded
 * and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The LaYa and binding tests import this helper statically, so a change here changes how they
     * wait too.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    private static HandInputMeasureUI handInput(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandInputMeasureUI.class)
                .putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, type);
        return Robolectric.buildActivity(HandInputMeasureUI.class, intent).setup().get();
    }

    /** Taps save and opens the result screen the input screen starts. */
    private static MeasureResultUI submit(HandInputMeasureUI input) {
        // No wait follows the tap, so the result screen's intent must already be started when it
        // is read.
        input.findViewById(R.id.measure_sure_inputdata).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MeasureResultUI.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MeasureResultUI.class, next).setup().get();
    }

    /**
     * The rating text starts empty and is filled later; the tests wait for it to be non-empty
     * before comparing.
     */
    private static String tip(Activity ui) {
        return ((TextView) ui.findViewById(R.id.activity_measure_result_ui_health_tips_tv)).getText().toString();
    }

    /** A registered user signs in on the login screen. */
    private void signIn(String phone) throws Exception {
        server.module(AccountModule.class).addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
    }

    /** The hub of the program's version (opened from the task center), with the LaYa entry too. */
    @Test
    public void programsHubListsFiveTypesAndOpensThem() throws Exception {
        // The hub is opened while signed out, and the first tap on the blood pressure entry goes
        // to the login screen instead of measuring.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MeasureUI.startActivity(caller);
        Intent open = shadowOf(caller).getNextStartedActivity();
        MeasureUI hub = Robolectric.buildActivity(MeasureUI.class, open).setup().get();
        GridView types = hub.findViewById(R.id.acitivity_measure_type_gridview);
        assertEquals(5, types.getAdapter().getCount());
        types.performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_BP, 0);
        assertEquals(LoginUI.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // After signing in, the same tap opens device measuring with device id 1.
        signIn("13900190002");
        Screens.idle(600);
        types.performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_BP, 0);
        Intent device = shadowOf(hub).getNextStartedActivity();
        assertEquals(DeviceMeasureUI.class.getName(), device.getComponent().getClassName());
        // The extra is read by its literal name, so this assertion depends on that exact key
        // string.
        assertEquals(1, device.getIntExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", -1));
        Screens.idle(600);
        // The blood sugar meter is not bound yet: its binding opens.
        types.performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_BG, 0);
        // The binding screen can start after the tap has returned, so the test polls for it; the
        // LaYa entry and hand input are read at once.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(BindDeviceUI.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        Screens.idle(600);
        types.performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_LAYA, 0);
        assertEquals(LaYaMeasureUI.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.acitivity_measure_handinput).performClick();
        assertEquals(ManualMeasureUI.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bloodPressureAndBloodSugarByHandAreUploadedAndRated() throws Exception {
        String uid = String.valueOf(HWPMaster.getUserId());

        HandInputMeasureUI bpInput = handInput(1);
        ((EditText) bpInput.findViewById(R.id.measure_first_input)).setText("150");
        ((EditText) bpInput.findViewById(R.id.measure_second_input)).setText("95");
        MeasureResultUI bpResult = submit(bpInput);
        waitFor(() -> !tip(bpResult).isEmpty());
        assertEquals("150/95", ((TextView) bpResult.findViewById(R.id.activity_measure_result_ui_values)).getText().toString());
        assertEquals("轻度高血压", tip(bpResult));
        // Grade 1 hypertension offers to ask a doctor.
        assertEquals(View.VISIBLE, bpResult.findViewById(R.id.activity_measure_result_ui_ask_doctor_btn).getVisibility());
        List<JSONObject> bp = server.module(MeasureModule.class).readingsOf(uid, 1);
        assertEquals(1, bp.size());
        assertEquals(150, bp.get(0).getInt("systolic_value"));
        assertEquals(95, bp.get(0).getInt("diastolic_value"));

        HandInputMeasureUI bgInput = handInput(5);
        ((EditText) bgInput.findViewById(R.id.measure_bloodsugar_input)).setText("5.6");
        MeasureResultUI bgResult = submit(bgInput);
        waitFor(() -> !tip(bgResult).isEmpty());
        assertEquals("5.6", ((TextView) bgResult.findViewById(R.id.activity_measure_result_ui_values)).getText().toString());
        assertEquals("血糖正常", tip(bgResult));
        List<JSONObject> bg = server.module(MeasureModule.class).readingsOf(uid, 5);
        assertEquals(1, bg.size());
        assertEquals(5.6, bg.get(0).getDouble("blood_sugar"), 0.001);
    }

    @Test
    public void bloodPressureMeterReadingIsSavedAndShown() throws Exception {
        // Bluetooth LE is reported present and enabled, and bindService for BleService returns
        // this instance's binder, so the measuring screen talks to a service the test drives; the
        // static device list is reset to hold only this meter.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleService ble = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        BleService.clearDevices();
        String meter = "00:11:22:33:44:55";
        BleService.addDevice("BPM-188", meter);

        // Device id 1 is the same one the hub's blood pressure entry passes.
        Intent intent = new Intent(app, DeviceMeasureUI.class).putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE_ID, 1);
        DeviceMeasureUI measure = Robolectric.buildActivity(DeviceMeasureUI.class, intent).setup().get();
        measure.findViewById(R.id.acitivity_device_measure_start_btn).performClick();
        // The service's private notifying field holds the address it is subscribed to; the frame
        // is sent only once that equals the meter's address, or receive could come before the
        // screen listens.
        Field notifying = BleService.class.getDeclaredField("notifying");
        notifying.setAccessible(true);
        waitFor(() -> meter.equals(notifying.get(ble)));
        // The meter's frame: FF 39 03, systolic 150, diastolic 95, pulse 80.
        BleService.receive(meter, new byte[]{(byte) 0xFF, 0x39, 0x03, (byte) 150, 95, 80, 0x00});
        // Only a parsed frame makes the screen start the new-data screen, so its start shows the
        // frame was read.
        waitFor(() -> shadowOf(measure).peekNextStartedActivity() != null);
        Intent next = shadowOf(measure).getNextStartedActivity();
        assertEquals(NewDataUI.class.getName(), next.getComponent().getClassName());
        NewDataUI newData = Robolectric.buildActivity(NewDataUI.class, next).setup().get();

        int uid = PesLoginManager.getInstance().getUid();
        // The local row appears later, so the test waits for the latest one under the login uid.
        waitFor(() -> DBManager.getInstance().getHealthDBHelper().getDbBloodPressure().getLatestBloodPressureInfo(uid) != null);
        BloodPressureInfo kept = DBManager.getInstance().getHealthDBHelper().getDbBloodPressure().getLatestBloodPressureInfo(uid);
        assertEquals(150, kept.getSysValue());
        assertEquals(95, kept.getDiaValue());
        // The pulse is checked only in the upload, as heart_rate_value; the local row is checked
        // for the pressure pair.
        List<JSONObject> uploaded = server.module(MeasureModule.class).readingsOf(String.valueOf(HWPMaster.getUserId()), 1);
        assertEquals(1, uploaded.size());
        assertEquals(80, uploaded.get(0).getInt("heart_rate_value"));
        // The new-data screen's texts are joined and only checked to contain the systolic value
        // somewhere.
        assertTrue(String.join(" ", Screens.texts(newData)).contains("150"));
    }
}
