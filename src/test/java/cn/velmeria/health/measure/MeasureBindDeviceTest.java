package cn.velmeria.health.measure;

import static cn.velmeria.health.measure.MeasureJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.DeviceTakenUI;
import cn.velmeria.health.ui.home.devicemeasure.BindDeviceUI;
import cn.velmeria.health.ui.home.devicemeasure.DeviceMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import com.xtremeprog.sdk.ble.BleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Devices from the hub: signing in keeps the stand-in's supported devices, the hub recommends
 * them, the bracelet entry opens its binding, the scan finds the bracelet and the binding is kept;
 * on the bracelet's measuring screen the user unbinds it again.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureBindDeviceTest {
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

    @Test
    public void braceletIsBoundFromTheHubAndUnbound() throws Exception {
        server.module(AccountModule.class).addUser("+8613900190021", "abc123");
        Screens.signIn("13900190021", "abc123");
        HealthDBHelper db = DBManager.getInstance().getHealthDBHelper();
        // The supported-device rows arrive after sign-in, so the hub is opened only once all five
        // are there.
        waitFor(() -> db.getSupportDevices().size() == 5);

        // A bare Activity serves as caller so the intent MeasureUI.startActivity builds can be
        // captured and the hub built from it as the program opens it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MeasureUI.startActivity(caller);
        MeasureUI hub = Robolectric.buildActivity(MeasureUI.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        GridView recommended = hub.findViewById(R.id.gv_recommend_device);
        // The recommended grid fills after the screen is up, from the same five devices.
        waitFor(() -> recommended.getAdapter().getCount() == 5);

        Application app = RuntimeEnvironment.getApplication();
        // BLE is reported present and enabled, and binding to BleService returns this instance's
        // binder, so the screens scan through the service the test controls; its static device
        // list is cleared so only the bracelet is found.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleService ble = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        BleService.clearDevices();
        String bracelet = "00:11:22:33:44:66";
        BleService.addDevice("Quintic BLE", bracelet);

        GridView types = hub.findViewById(R.id.acitivity_measure_type_gridview);
        types.performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_BRACELET, 0);
        // Peeking leaves the intent in place, so the next get still returns it.
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent bind = shadowOf(hub).getNextStartedActivity();
        assertEquals(BindDeviceUI.class.getName(), bind.getComponent().getClassName());
        assertEquals("39手环", ((SupportDevice) bind.getSerializableExtra(BindDeviceUI.EXTRA_DATA_KEY_DEVICE)).getDeviceName());

        // The binding screen scans at once; the bracelet found is bound and its measuring opens.
        BindDeviceUI binding = Robolectric.buildActivity(BindDeviceUI.class, bind).setup().get();
        waitFor(() -> shadowOf(binding).peekNextStartedActivity() != null);
        Intent measure = shadowOf(binding).getNextStartedActivity();
        assertEquals(DeviceMeasureUI.class.getName(), measure.getComponent().getClassName());
        // The binding is read back with the login uid and 4, the same pair checked after
        // unbinding.
        int uid = PesLoginManager.getInstance().getUid();
        assertEquals(bracelet, db.getBindDeviceInfo(uid, 4).getMac());
        assertNotNull(measure.getSerializableExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE));

        DeviceMeasureUI braceletUi = Robolectric.buildActivity(DeviceMeasureUI.class, measure).setup().get();
        ((HActionBar) braceletUi.findViewById(R.id.acitivity_device_measure_actionbar)).findViewWithTag(2).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.getBindDeviceInfo(uid, 4) == null);
        assertEquals(MeasureUI.class.getName(), shadowOf(braceletUi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderDeviceTakenScreenOpensFromTheNoticeExtras() throws Exception {
        // The notice's content PendingIntent keeps the intent the notification would open, which
        // the test takes out of it.
        BindDeviceInfo meter = new BindDeviceInfo(0, 3, "GM0001");
        meter.setDeviceName("血糖仪 GM-01");
        LocalNotificationManager.playDeviceTakenNotification(meter, "GM0001", 8);
        NotificationManager notices = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notice = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // the older copy, from the extras the notice gives the program's copy
        ActivityController<DeviceTakenUI> older = Robolectric.buildActivity(
                DeviceTakenUI.class, new Intent(notice).setClass(RuntimeEnvironment.getApplication(), DeviceTakenUI.class));
        try {
            Activity taken = older.setup().get();
            // The screen shows 血糖仪, not the whole name set on the binding, 血糖仪 GM-01.
            assertEquals("血糖仪", ((TextView) taken.findViewById(R.id.activity_device_token_devicename_tv)).getText().toString());
        } finally {
            // Destroying in finally tears the screen down even when the assertion fails.
            older.destroy();
        }
    }
}
