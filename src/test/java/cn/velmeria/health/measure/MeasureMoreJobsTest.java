package cn.velmeria.health.measure;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;
import cn.velmeria.health.db.DBPostFailedMeasureResult;
import cn.velmeria.health.dialog.AgainMeasureDialog;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.NewDataMeasureResult;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.NewDataRemindManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.camera.CameraManager;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.ui.DepthReportUI;
import cn.velmeria.health.ui.HistoryRecordsUI;
import cn.velmeria.health.ui.SingleDepthReportUI;
import cn.velmeria.health.ui.SingleReportUI;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.ui.home.devicemeasure.BindDeviceUI;
import cn.velmeria.health.ui.home.devicemeasure.DeviceMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.DeviceTakenUI;
import cn.velmeria.health.ui.home.devicemeasure.HandInputMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureResultUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureWarnUI;
import cn.velmeria.health.ui.home.devicemeasure.NewDataUI;
import cn.velmeria.health.ui.mine.SettingPersonalInfoUI;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.stub.camera.CameraFrames;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MeasureModule;
import cn.velmeria.stub.server.StubServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.xtremeprog.sdk.ble.BleService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Measure jobs of the program's screens: the again-measure alarm opens its screen for the signed-in
 * user; last night's sleep from the bracelet and sleep by hand reach the server and the sleep
 * records, and the synced steps, once uploaded, leave the failed-upload table; a GSM meter scanned
 * is bound; the body-composition scale's weighings are rated and have their depth report pages,
 * each kind's low, normal or high reading on its segment of the kind's bar,
 * the basal metabolism by the user's kept birthday, and each kind its home panel slot and single
 * report; bound devices' readings are reminded and shown
 * as new data, where a row's medication or eat state is chosen, and, sent again, held once; the
 * ask-doctor button shows for abnormal results only; a recommended device opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureMoreJobsTest {
    private static int next;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();
    private StubServer server;
    private String phone;
    private BleService ble;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
        phone = "1390025" + String.format(Locale.US, "%04d", next++);
        server.module(AccountModule.class).addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        TimeZone.setDefault(zone);
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen the given one started last. */
    private Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static String uid() {
        return String.valueOf(HWPMaster.getUserId());
    }

    /** The measure hub as the task centre opens it, once the sign-in has kept the supported devices. */
    private MeasureUI hub() throws Exception {
        waitFor(() -> DBManager.getInstance().getHealthDBHelper().getSupportDevices().size() == 5);
        Activity caller = open(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        MeasureUI.startActivity(caller);
        return (MeasureUI) next(caller);
    }

    /** A Bluetooth LE device of that name is in range. */
    private String bleDevice(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ble = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        BleService.clearDevices();
        BleService.addDevice(name, "00:11:22:33:44:77");
        return "00:11:22:33:44:77";
    }

    private static void send(String address, String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        BleService.receive(address, bytes);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void againMeasureAlarmOpensTheWarningForTheSignedInUser() throws Exception {
        BPMeasureResult reading = new BPMeasureResult();
        reading.setRecoderType(1);
        reading.setDeviceType(1);
        reading.setSystolicPressure(150);
        reading.setDiastolicPressure(95);
        reading.setHeartRate(80);
        reading.setMeasureDt(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        MeasureResultUI result = open(MeasureResultUI.class, new Intent(app, MeasureResultUI.class)
                .putExtra(MeasureResultUI.EXTRA_DATA_KEY_MEASURE_RESULT, reading));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgainMeasureDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(result.getString(R.string.again_measure_bloodprssure_title), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.custom_dialog_again_measure_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_again_measure_yes_btn).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent warn = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureWarnUI.class.getName(), warn.getComponent().getClassName());
        MeasureWarnUI screen = open(MeasureWarnUI.class, warn);
        assertEquals(screen.getString(R.string.again_measure_bloodprssure_reach_title),
                ((TextView) screen.findViewById(R.id.activity_measure_warn_title)).getText().toString());
        screen.findViewById(R.id.activity_measure_warn_yesbtn).performClick();
        Intent measure = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceMeasureUI.class.getName(), measure.getComponent().getClassName());
        assertEquals(1, measure.getIntExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE_ID, -1));
    }

    @Test
    public void askDoctorShowsForAbnormalResultsOnly() throws Exception {
        for (String[] bp : new String[][]{{"150", "95", "VISIBLE"}, {"120", "80", "GONE"}}) {
            HandInputMeasureUI input = open(HandInputMeasureUI.class, new Intent(RuntimeEnvironment.getApplication(),
                    HandInputMeasureUI.class).putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, 1));
            // The blood pressure form has no blood sugar box, eat state or sleep times.
            for (int id : new int[]{R.id.measure_bloodsugar_input, R.id.measure_iseat_btn, R.id.sleep_time_start, R.id.sleep_time_end}) {
                assertEquals(View.GONE, input.findViewById(id).getVisibility());
            }
            ((EditText) input.findViewById(R.id.measure_first_input)).setText(bp[0]);
            ((EditText) input.findViewById(R.id.measure_second_input)).setText(bp[1]);
            input.findViewById(R.id.measure_sure_inputdata).performClick();
            if (bp[0].equals("120")) {
                // Far from the last reading: the user confirms it is theirs.
                ShadowDialog.getLatestDialog().findViewById(R.id.meassure_resultdata_unusual_isme_button).performClick();
            }
            MeasureResultUI result = (MeasureResultUI) next(input);
            // The rating shown is the server's answer, which also decides the button.
            waitFor(() -> ((TextView) result.findViewById(R.id.activity_measure_result_ui_health_tips_tv)).length() > 0);
            assertEquals(bp[2], result.findViewById(R.id.activity_measure_result_ui_ask_doctor_btn).getVisibility() == View.VISIBLE
                    ? "VISIBLE" : "GONE");
        }
    }

    /** One half-hour of the bracelet's sleep record: minutes asleep and the sleep state. */
    private static String halfHour(int minutes) {
        return String.format(Locale.US, "0000%02X01", minutes);
    }

    @Test
    public void braceletSyncUploadsLastNightsSleep() throws Exception {
        // The night is complete after noon: the test runs in a zone where it is 15:00 now.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = (15 - now.get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset > 12 ? offset - 24 : offset)));

        String bracelet = bleDevice("Quintic BLE");
        int uid = PesLoginManager.getInstance().getUid();
        DeviceMeasureUI sync = startBraceletSync(uid);

        send(bracelet, "5B0100010203040506070800");
        send(bracelet, "5A0501000000010000");
        send(bracelet, "5A05FF0064");
        // Two days of half-hours from yesterday 00:00: a nap at 06:00 (the night before), asleep
        // from 22:00 to 07:00 today.
        StringBuilder yesterday = new StringBuilder();
        StringBuilder today = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            yesterday.append(halfHour(i == 12 || i >= 44 ? 30 : 0));
            today.append(halfHour(i < 14 ? 30 : 0));
        }
        send(bracelet, "5B070002");
        send(bracelet, "5A0501000000010000");
        send(bracelet, "5A0502" + yesterday);
        send(bracelet, "5A05FE");
        send(bracelet, "5A0501000000020000");
        send(bracelet, "5A0502" + today);
        send(bracelet, "5A05FF");

        waitFor(() -> server.module(MeasureModule.class).readingsOf(uid(), 12).size() == 1);
        JSONObject night = server.module(MeasureModule.class).readingsOf(uid(), 12).get(0);
        assertEquals(9.0, night.getDouble("sleep_time"), 0.01);
        assertEquals(DateUtils.millisecondToStandardDate(DateUtils.getYesterdayTime(12)), night.getString("insert_dt"));
        HistoryRecordsUI records = open(HistoryRecordsUI.class, new Intent(RuntimeEnvironment.getApplication(), HistoryRecordsUI.class)
                .putExtra(HistoryRecordsUI.EXTRA_DATA_KEY_RECORD_TYPE, 12));
        ListView list = records.findViewById(R.id.activity_history_records_lv);
        waitFor(() -> list.getAdapter() != null && String.join(" ", Screens.texts(records)).contains("9.0"));
        // Today's steps, shown as new data and uploaded, leave the failed-upload table, so they are not sent again.
        Activity shown = next(sync);
        waitFor(() -> Screens.texts(shown).contains("100") && server.module(MeasureModule.class).readingsOf(uid(), 11).size() == 1
                && DBManager.getInstance().getHealthDBHelper().getDbPostFailedMeasureResult().getPostFailedMeasureResultsByUserId(uid, 0).isEmpty());
    }

    @Test
    public void braceletSyncWithoutYesterdaysStepsShowsTodays() throws Exception {
        String bracelet = bleDevice("Quintic BLE");
        DeviceMeasureUI sync = startBraceletSync(PesLoginManager.getInstance().getUid());

        // Two days of steps: none yesterday, 100 today; then no sleep data.
        send(bracelet, "5B0100010203040506070800");
        send(bracelet, "5A0501000000010000");
        send(bracelet, "5A05FE");
        send(bracelet, "5A0501000000020000");
        send(bracelet, "5A05FF0064");
        send(bracelet, "5B070000");
        Activity shown = next(sync);
        waitFor(() -> Screens.texts(shown).contains("100"));
    }

    /** Binds the user's bracelet and starts its sync from the measure hub; the bracelet is looked for after 4 s, then connected. */
    private DeviceMeasureUI startBraceletSync(int uid) throws Exception {
        BindDeviceInfo bound = new BindDeviceInfo(uid, 4, "");
        bound.setMac("44:77");
        DeviceManager.getInstance().bindBluetoothDevice(bound, null);
        waitFor(() -> DBManager.getInstance().getHealthDBHelper().getBindDeviceInfo(uid, 4) != null);
        MeasureUI hub = hub();
        ((GridView) hub.findViewById(R.id.acitivity_measure_type_gridview)).performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_BRACELET, 0);
        DeviceMeasureUI sync = (DeviceMeasureUI) next(hub);
        sync.findViewById(R.id.acitivity_device_measure_start_btn).performClick();
        Screens.idle(5000);
        return sync;
    }

    @Test
    public void sleepByHandIsPickedAndUploaded() throws Exception {
        HandInputMeasureUI input = open(HandInputMeasureUI.class, new Intent(RuntimeEnvironment.getApplication(),
                HandInputMeasureUI.class).putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, 12));
        // The sleep form has no medication or eat state.
        for (int id : new int[]{R.id.measure_ismedication_btn, R.id.measure_medication_eat_state_layout, R.id.measure_user_state_divider}) {
            assertEquals(View.GONE, input.findViewById(id).getVisibility());
        }
        // The pickers start at yesterday 22:00 and today 07:00.
        input.findViewById(R.id.sleep_time_start).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        input.findViewById(R.id.sleep_time_end).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        input.findViewById(R.id.measure_sure_inputdata).performClick();
        next(input);
        waitFor(() -> server.module(MeasureModule.class).readingsOf(uid(), 12).size() == 1);
        JSONObject night = server.module(MeasureModule.class).readingsOf(uid(), 12).get(0);
        assertEquals(9.0, night.getDouble("sleep_time"), 0.01);
        assertTrue(night.getString("sleep_begin").endsWith(" 22:00:00"));
    }

    @Test
    public void gsmMeterScannedIsBoundAndShowsSuccess() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MeasureUI hub = hub();
        GridView recommended = hub.findViewById(R.id.gv_recommend_device);
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 5);
        ((GridView) hub.findViewById(R.id.acitivity_measure_type_gridview)).performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_BG, 0);
        BindDeviceUI binding = (BindDeviceUI) next(hub);
        // A numbered code is a 三脂仪 (7), a lettered one a GSM blood pressure meter (8).
        for (String[] code : new String[][]{{"123456789", "7", "三脂仪"}, {"GSM123456", "8", "GSM血压计"}}) {
            binding.findViewById(R.id.acitivity_bind_device_bind).performClick();
            SweepUI scan = (SweepUI) next(binding);
            scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
            Field f = CameraManager.class.getDeclaredField("camera");
            f.setAccessible(true);
            Camera camera = (Camera) f.get(CameraManager.get());
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(CameraFrames.nv21(
                    new MultiFormatWriter().encode(code[0], BarcodeFormat.QR_CODE, 60, 60), size.width, size.height));

            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(scan.getString(R.string.measure_bind_success), String.valueOf(shadowOf(done).getTitle()));
            assertEquals(code[2] + "已绑定到您的账号", String.valueOf(shadowOf(done).getMessage()));
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            int uid = PesLoginManager.getInstance().getUid();
            assertEquals(code[0], DBManager.getInstance().getHealthDBHelper().getBindDeviceInfo(uid, Integer.parseInt(code[1])).getUuidOrSn());
            JSONObject binder = server.call("/", new JSONObject().put("op_type", 1035).put("device_sn", code[0]));
            assertEquals(uid(), binder.getJSONObject("data").getString("user_id"));
        }
    }

    @Test
    public void deviceTakenNoticeShowsTheOccupant() throws Exception {
        // Another user, with a name and an avatar, has bound the meter.
        AccountModule.User occupant = server.module(AccountModule.class).addUser("+8613900269999", "abc123");
        occupant.name = "张三";
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        occupant.avatar = picture.toByteArray();
        occupant.avatarToken = 1;
        server.call("/", new JSONObject().put("op_type", 1034).put("user_id", occupant.uid).put("device_sn", "123456789")
                .put("device_type", 7).put("action_type", 1));
        BindDeviceInfo meter = new BindDeviceInfo(0, 7, "123456789");
        meter.setDeviceName("三脂仪");
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice names the occupant, or leaves them to be looked up by the meter's number.
        for (int taken : new int[]{occupant.uid, 0}) {
            LocalNotificationManager.playDeviceTakenNotification(meter, "123456789", taken);
            DeviceTakenUI screen = open(DeviceTakenUI.class,
                    shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent());
            TextView name = screen.findViewById(R.id.activity_device_token_user_name_tv);
            AsyncImageView avatar = screen.findViewById(R.id.activity_device_token_user_avatar);
            waitFor(() -> name.getText().toString().equals("张三") && avatar.getLoadFilePath() != null
                    && new File(avatar.getLoadFilePath()).length() == occupant.avatar.length);
            assertEquals("是", ((TextView) screen.findViewById(R.id.activity_device_token_yes_btn)).getText().toString());
            assertEquals("否", ((TextView) screen.findViewById(R.id.activity_device_token_no_btn)).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void boundDevicesReadingsAreRemindedAsNewData() throws Exception {
        // Another user (the set-up's sign-in may still be asking for its own new data), whose GSM
        // meters (bound here), blood pressure (8) and blood sugar (7), send readings of their own.
        Screens.signOut();
        String other = "1390026" + String.format(Locale.US, "%04d", next++);
        String owner = String.valueOf(server.module(AccountModule.class).addUser("+86" + other, "abc123").uid);
        for (int device : new int[]{8, 7}) {
            server.call("/", new JSONObject().put("op_type", 1034).put("user_id", owner).put("device_sn", "GSM65432" + device)
                    .put("device_type", device).put("action_type", 1));
        }
        for (String[] bp : new String[][]{{"2026-01-02 08:00:00", "128", "82"}, {"2026-01-03 20:00:00", "151", "97"}}) {
            server.call("/", new JSONObject().put("op_type", 1015).put("user_id", owner).put("device_id", 8)
                    .put("record_type", "1").put("insert_dt", bp[0]).put("systolic_value", bp[1]).put("diastolic_value", bp[2]));
        }
        server.call("/", new JSONObject().put("op_type", 1015).put("user_id", owner).put("device_id", 7)
                .put("record_type", "5").put("insert_dt", "2026-01-02 09:00:00").put("blood_sugar", 6.8).put("user_state", 1));
        // Signing in asks for the new data, whose count reaches the reminder.
        final int[] count = {0};
        HApplication.getInstance().getManager(NewDataRemindManager.class).regNewDataNumStateChangeListener(n -> count[0] = n);
        Screens.signIn(other, "abc123");
        waitFor(() -> count[0] == 3);
        // The new data screen, as the reminder opens it, fetches and lists the reminded readings.
        NewDataUI shown = open(NewDataUI.class, new Intent(RuntimeEnvironment.getApplication(), NewDataUI.class));
        waitFor(() -> Screens.texts(shown).containsAll(Arrays.asList("128/82", "151/97", "6.8")));
        // The fetched readings, kept for resend, are sent again at the next sign-in and held once.
        DBPostFailedMeasureResult resend = DBManager.getInstance().getHealthDBHelper().getDbPostFailedMeasureResult();
        waitFor(() -> resend.getPostFailedMeasureResultsByUserId(Integer.parseInt(owner), 0).size() == 3);
        Screens.signOut();
        Screens.signIn(other, "abc123");
        waitFor(() -> resend.getPostFailedMeasureResultsByUserId(Integer.parseInt(owner), 0).isEmpty());
        assertEquals(2, server.module(MeasureModule.class).readingsOf(owner, 1).size());
        assertEquals(1, server.module(MeasureModule.class).readingsOf(owner, 5).size());
        // A row's 未服药 and 空腹 offer the choice; the row shows it, and the reading is saved with it.
        rowText(shown, "151/97", R.id.item_new_data_measure_result_pill).performClick();
        choose("是");
        rowText(shown, "6.8", R.id.item_new_data_measure_result_meal).performClick();
        choose("早餐后");
        waitFor(() -> rowText(shown, "151/97", R.id.item_new_data_measure_result_pill).getText().toString().equals("已服药")
                && rowText(shown, "6.8", R.id.item_new_data_measure_result_meal).getText().toString().equals("早餐后")
                && held(owner, 1, "2026-01-03 20:00:00").optInt("is_medication") == 1
                && held(owner, 5, "2026-01-02 09:00:00").optInt("user_state") == 9);
        assertEquals(2, server.module(MeasureModule.class).readingsOf(owner, 1).size());
        assertEquals(1, server.module(MeasureModule.class).readingsOf(owner, 5).size());
    }

    /** The text of that id on the new data row that shows the value. */
    private static TextView rowText(NewDataUI ui, String value, int id) {
        ListView rows = ui.findViewById(R.id.activity_new_data_manager_data_lv);
        int i = 0;
        while (!value.equals(((TextView) rows.getChildAt(i).findViewById(R.id.item_new_data_measure_result_values)).getText().toString())) {
            i++;
        }
        return rows.getChildAt(i).findViewById(id);
    }

    /** Taps the option of that text in the choice dialog shown. */
    private static void choose(String option) {
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.layout_user_state_dialog_item_contener_layout);
        for (int i = 1; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(R.id.item_user_state_dialog_text_tv);
            if (option.equals(item.getText().toString())) {
                item.performClick();
            }
        }
    }

    /** The reading of that type and time the stand-in holds last. */
    private JSONObject held(String user, int type, String time) {
        return server.module(MeasureModule.class).readingsOf(user, type).stream()
                .filter(o -> time.equals(o.optString("insert_dt"))).reduce((a, b) -> b).get();
    }

    /** A weighing on the body-composition scale: weight, fat rate (%), bone (kg), visceral fat, water (%). */
    private NewDataUI weigh(MeasureUI hub, String scale, double kg, int fat, double bone, int visceral, int water) throws Exception {
        Screens.idle(600);
        ((GridView) hub.findViewById(R.id.acitivity_measure_type_gridview)).performItemClick(null, MeasureUI.MEASURE_ENTRY_TYPE_WEIGHT, 0);
        DeviceMeasureUI measure = (DeviceMeasureUI) next(hub);
        Field notifying = BleService.class.getDeclaredField("notifying");
        notifying.setAccessible(true);
        measure.findViewById(R.id.acitivity_device_measure_start_btn).performClick();
        waitFor(() -> scale.equals(notifying.get(ble)));
        send(scale, String.format(Locale.US, "CF000000%04X%04X%02X0000%02X%04X", Math.round(kg * 10), fat * 10,
                Math.round(bone * 10), visceral, water * 10));
        return (NewDataUI) next(measure);
    }

    /** The number of values off their range that the new data screen counts. */
    private static String abnormal(NewDataUI ui) {
        List<String> shown = Screens.texts(ui);
        int at = shown.indexOf("，其中异常项：");
        return at < 0 || at + 1 >= shown.size() ? "" : shown.get(at + 1);
    }

    @Test
    public void bodyCompositionWeighingsAreRatedAndReported() throws Exception {
        String scale = bleDevice("39Healthy Scale");
        MeasureUI hub = hub();
        // 95 kg at the card's 170 cm: BMI, fat, muscle, water, visceral fat, protein and basal
        // metabolism are off.
        NewDataUI first = weigh(hub, scale, 95, 30, 3.0, 12, 50);
        waitFor(() -> abnormal(first).equals("7"));
        assertTrue(Screens.texts(first).contains("1-9"));
        // 69.4 kg is BMI 24.0, overweight in text and colour; the muscle rate, 78 % of lean mass, is normal.
        NewDataUI second = weigh(hub, scale, 69.4, 18, 2.8, 5, 60);
        waitFor(() -> abnormal(second).equals("1"));
        BaseMeasureResult bmi = ((NewDataMeasureResult) field(second, "newDataMeasureResult")).getOtherResults().get(10);
        assertEquals(Arrays.asList("BMI偏高", 8), Arrays.asList(bmi.getShortDesc(), bmi.getColorValue()));

        // The depth report has a page for each composition value; the BMI page rates the last weighing.
        DepthReportUI depth = depthReport();
        String[][] pages = {{"BMI", "体重超重", "24.0"}, {"体脂率", "18", "78"}, {"水分", "60", "2082"}, {"内脏脂肪", "5"}, {"骨量", "2.8"}, {"蛋白质", "18"}};
        for (String[] page : pages) {
            page(depth, page);
        }
    }

    /** The server rates a weighing without giving its BMI: the weighing's other values are still shown rated. */
    @Test
    @SuppressWarnings("unchecked")
    public void aWeighingRatedWithoutItsBmiStillShowsItsOtherValues() throws Exception {
        String scale = bleDevice("39Healthy Scale");
        MeasureUI hub = hub();
        Field ops = StubServer.class.getDeclaredField("ops");
        ops.setAccessible(true);
        StubServer.Handler save = ((Map<Integer, StubServer.Handler>) ops.get(server)).get(1015);
        server.op(1015, r -> {
            JSONObject answer = save.handle(r);
            JSONObject list = answer.optJSONObject("list");
            if (list != null && list.has("10")) {
                list.getJSONObject("10").remove("bmi");
            }
            return answer;
        });
        NewDataUI weighing = weigh(hub, scale, 69.4, 18, 2.8, 5, 60);
        // the fat rate as rated, in its range
        waitFor(() -> Screens.texts(weighing).contains("10%-20%"));
    }

    @Test
    public void eachBodyCompositionKindHasItsPanelSlotAndSingleReport() throws Exception {
        String scale = bleDevice("39Healthy Scale");
        MeasureUI hub = hub();
        Screens.grantStartPermissions();
        // Thin, normal and obese at the card's 170 cm: after each, the home panel's BMI slot opens its single
        // report, whose tips open the depth page that asks for a doctor for the thin and the obese one.
        Object[][] weighings = {{45.0, 5, 1.5, 1, 40, "15.6", View.VISIBLE}, {67.0, 15, 2.8, 5, 62, "23.2", View.GONE},
                {95.0, 30, 3.5, 12, 70, "32.9", View.VISIBLE}};
        ActivityController<TabHostAct> home = null;
        for (Object[] w : weighings) {
            // A second apart on the wall clock that stamps a weighing: one of the same second would replace the one held.
            Thread.sleep(1000);
            weigh(hub, scale, (Double) w[0], (Integer) w[1], (Double) w[2], (Integer) w[3], (Integer) w[4]);
            waitFor(() -> server.module(MeasureModule.class).readingsOf(uid(), 3).stream().anyMatch(o -> o.optDouble("weight") == (Double) w[0]));
            // The home screen opened anew (the one before closed, so that only this panel asks for the report).
            if (home != null) {
                home.pause().stop().destroy();
            }
            home = Robolectric.buildActivity(TabHostAct.class, new Intent(RuntimeEnvironment.getApplication(), TabHostAct.class)).setup();
            opened.add(home);
            Activity single = slot(home.get(), "BMI", (String) w[5]);
            single.findViewById(R.id.health_tips_layout).performClick();
            Activity depth = next(single);
            // and shows the complication rows with it (a normal weighing's page keeps none of the one before)
            waitFor(() -> depth.findViewById(R.id.fragment_bmireport_consultbtn).getVisibility() == (Integer) w[6]
                    && Screens.texts(depth).contains("指标偏离正常范围，请留意变化。") == w[6].equals(View.VISIBLE));
        }
        // Each kind's slot shows the newest value and opens its single report: the verdict, the range bar's
        // segment and every weighing's value, newest first.
        String[][] kinds = {{"BMI", "32.9", "BMI偏高", "4", "getBmiValue", "32.9,23.2,15.6"},
                {"脂肪率", "30", "脂肪率偏高", "3", "getFatRate", "30,15,5"}, {"肌肉率", "66", "肌肉率偏低", "1", "getMuscleRate", "66,80,91"},
                {"基础代谢", "1868", "基础代谢偏高", "4", "getBmr", "1868,1588,1368"}, {"水分", "70", "水分率偏高", "4", "getWaterRate", "70,62,40"},
                {"内脏脂肪", "12", "内脏脂肪偏高", "2", "getVisceralFatRate", "12,5,1"}, {"骨量", "3.5", "骨量偏高", "4", "getBoneValue", "3.5,2.8,1.5"},
                {"蛋白质", "4.0", "蛋白质偏低", "1", "getProteinValue", "0.04,0.18,0.51"}};
        for (String[] k : kinds) {
            Activity single = slot(home.get(), k[0], k[1]);
            View chart = single.findViewById(R.id.single_report_chart);
            waitFor(() -> (k[2].isEmpty() || Screens.texts(single).contains(k[2]))
                    && (k[3].isEmpty() || field(single.findViewById(R.id.single_report_range_chart), "index").equals(Integer.valueOf(k[3])))
                    && ((List<?>) field(chart, "records")).stream().map(r -> value(r, k[4])).collect(Collectors.joining(",")).equals(k[5]));
        }
    }

    /** The single report that the home panel's slot of the kind opens, once the slot shows the value. */
    private Activity slot(Activity tabs, String kind, String value) throws Exception {
        ViewPager pages = tabs.findViewById(R.id.fragment_health_info_item_vp);
        waitFor(() -> {
            pages.setCurrentItem(1);
            return textView(pages, kind) != null && textView((View) textView(pages, kind).getParent(), value) != null;
        });
        ((View) textView(pages, kind).getParent()).performClick();
        return next(tabs);
    }

    private static String value(Object o, String getter) {
        try {
            return String.valueOf(o.getClass().getMethod(getter).invoke(o));
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
    }

    /** The depth report as the home panel opens it, once its loading has closed (the server's report is in). */
    private DepthReportUI depthReport() throws Exception {
        for (Class<?> manager : new Class<?>[]{BriefReportManager.class, SpecialReportManger.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DepthReportUI depth = open(DepthReportUI.class, new Intent(RuntimeEnvironment.getApplication(), DepthReportUI.class));
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 9 && !ShadowDialog.getLatestDialog().isShowing());
        return depth;
    }

    /** Opens the depth report's page named page[0] and waits for it to show the other texts. */
    private static void page(DepthReportUI depth, String... page) throws Exception {
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        int i = 0;
        while (!page[0].equals(menu.getAdapter().getItem(i))) {
            i++;
        }
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        waitFor(() -> {
            List<String> shown = Screens.texts(depth).subList(9, Screens.texts(depth).size());
            return shown.contains(page[0]) && shown.containsAll(Arrays.asList(page).subList(1, page.length));
        });
    }

    @Test
    public void basalMetabolismFollowsEachUsersKeptBirthday() throws Exception {
        for (int born : new int[]{1956, 1999}) {
            // A new user gives sex (女) and birthday, no name, and signs in again.
            Screens.signOut();
            String phone = "1390027" + String.format(Locale.US, "%04d", next++);
            AccountModule.User user = server.module(AccountModule.class).addUser("+86" + phone, "abc123");
            Screens.signIn(phone, "abc123");
            SettingPersonalInfoUI info = open(SettingPersonalInfoUI.class, new Intent(RuntimeEnvironment.getApplication(), SettingPersonalInfoUI.class));
            info.findViewById(R.id.setting_person_sexlayout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gender_female).performClick();
            waitFor(() -> user.gender == 1);
            info.findViewById(R.id.setting_person_birthdaylayout).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            DatePicker date = picker.findViewById(R.id.dialog_date_picker);
            date.setCurrentDate(new DatePickerDate(born, 6, 1));
            date.notifyDateChanged();
            picker.findViewById(R.id.string_picker_right).performClick();
            waitFor(() -> user.birthday == born * 10000 + 601);
            assertEquals(1, user.gender);
            Screens.signOut();
            Screens.signIn(phone, "abc123");

            // She weighs 64, 85 and 45 kg (170 cm): 10 x kg + 6.25 x 170 - 5 x age - 161 kcal, rated
            // against a tenth either side of that on BMI 22's 63.58 kg: normal (6), high (8), low (5);
            // at 25, 40 and 12 % fat her muscle rate (lean mass) is normal, low and high.
            int age = Calendar.getInstance().get(Calendar.YEAR) - born;
            double mid = 1537.3 - 5 * age;
            String range = Math.round(0.9 * mid) + "-" + Math.round(1.1 * mid) + " kcal";
            String scale = bleDevice("39Healthy Scale");
            MeasureUI hub = hub();
            for (int[] kg : new int[][]{{64, 6, 25, 6}, {85, 8, 40, 5}, {45, 5, 12, 8}}) {
                String value = String.valueOf(Math.round(10 * kg[0] + 901.5 - 5 * age));
                NewDataUI weighing = weigh(hub, scale, kg[0], kg[2], 2.2, 5, 50);
                waitFor(() -> Screens.texts(weighing).containsAll(Arrays.asList("基础代谢", value, range, "66%-76%")));
                assertEquals(ColorUtil.getBgByNum(kg[1]), shadowOf(textView(weighing.getWindow().getDecorView(), range).getBackground()).getCreatedFromResId());
                assertEquals(ColorUtil.getBgByNum(kg[3]), shadowOf(textView(weighing.getWindow().getDecorView(), "66%-76%").getBackground()).getCreatedFromResId());
                DepthReportUI depth = depthReport();
                page(depth, "基础代谢", value);
                RangeView gauge = depth.findViewById(R.id.reportmodule_range_chart);
                assertEquals(Arrays.asList(kg[1], range), Arrays.asList(field(gauge, "colorNum"), field(gauge, "text")));
            }
        }
    }

    /** The text view that shows the text. */
    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static View iconOf(View v) {
        if (v instanceof AsyncImageView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = iconOf(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void homePanelAsksAUserWithoutReadingsToAddData() throws Exception {
        // No score and no brief reports yet: the home panel's prompt asks for measurement data.
        TabHostAct tabs = open(TabHostAct.class, new Intent(RuntimeEnvironment.getApplication(), TabHostAct.class));
        waitFor(() -> {
            TextView info = tabs.findViewById(R.id.fragment_health_info_info_tv);
            return info != null && tabs.getString(R.string.fragment_mine_health_point_add_data).equals(info.getText().toString());
        });
    }

    @Test
    public void recommendedDeviceOpensItsPage() throws Exception {
        MeasureUI hub = hub();
        GridView recommended = hub.findViewById(R.id.gv_recommend_device);
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 5);
        iconOf(recommended.getAdapter().getView(0, null, recommended)).performClick();
        Intent browser = shadowOf(hub).getNextStartedActivity();
        assertEquals(BrowserUI.class.getName(), browser.getComponent().getClassName());
        BrowserUI page = open(BrowserUI.class, browser);
        WebView web = page.findViewById(R.id.activity_browser_browser_wv);
        assertEquals(server.baseUrl() + "/web/device/1.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lightHealthyAndHeavyWeighingsPointAtTheirKindsSegments() throws Exception {
        String scale = bleDevice("39Healthy Scale");
        MeasureUI hub = hub();
        // 45, 67 and 95 kg at the card's 170 cm, and the segment of each kind's bar (weight, BMI, fat
        // rate, muscle rate, basal metabolism, water, visceral fat, bone, protein): thin and obese
        // BMI ask for a doctor; the muscle rate, the lean mass the app sends, is high, normal and low.
        int[] kinds = {3, 10, 15, 14, 7, 8, 9, 16, 17};
        Object[][] weighings = {{45.0, 5, 1.5, 1, 40, new int[]{1, 1, 1, 4, 1, 1, 1, 1, 4}, View.VISIBLE},
                {67.0, 15, 2.8, 5, 62, new int[]{2, 2, 2, 2, 2, 2, 1, 2, 2}, View.GONE},
                {95.0, 30, 3.5, 12, 70, new int[]{4, 4, 3, 1, 4, 4, 2, 4, 1}, View.VISIBLE}};
        for (Object[] w : weighings) {
            int[] segment = (int[]) w[5];
            // A second apart on the wall clock that stamps a weighing: one of the same second would replace the one held.
            Thread.sleep(1000);
            NewDataUI shown = weigh(hub, scale, (Double) w[0], (Integer) w[1], (Double) w[2], (Integer) w[3], (Integer) w[4]);
            waitFor(() -> abnormal(shown).length() > 0 || Screens.texts(shown).contains("，各项均正常"));
            waitFor(() -> field(shown.findViewById(R.id.item_new_data_measure_result_range_chart), "index").equals(segment[0]));
            // The weight's single report, as the home panel opens it, and each kind's depth page.
            Activity single = open(SingleReportUI.class, new Intent(RuntimeEnvironment.getApplication(), SingleReportUI.class)
                    .putExtra(SingleReportUI.SINGLREPORT_ENTYPE, 3));
            waitFor(() -> field(single.findViewById(R.id.single_report_range_chart), "index").equals(segment[0]));
            for (int k = 1; k < kinds.length; k++) {
                int at = k;
                Activity depth = open(SingleDepthReportUI.class, new Intent(RuntimeEnvironment.getApplication(), SingleDepthReportUI.class)
                        .putExtra(SingleDepthReportUI.EXTRA_KEY_ENTER_TYPE, kinds[k]));
                int chart = kinds[k] == 14 ? R.id.reportmodule_range_chart2 : R.id.reportmodule_range_chart;
                waitFor(() -> field(depth.findViewById(chart), "index").equals(segment[at]));
                if (kinds[k] == 10) {
                    assertEquals(w[6], depth.findViewById(R.id.fragment_bmireport_consultbtn).getVisibility());
                }
            }
        }
    }
}
