/*
 * Drives the older video screens, loaded by class name, against the stub server for a user that
 * setUp signs in with camera and microphone granted. The first test adds a patient, waits for the
 * patient manager to reread a list containing that patient, and then goes from the doctor list
 * through the detail and the patient picker to the waiting room and the session. The second test
 * uses the list's quick inquiry on a mobile network. The third test withholds the camera until the
 * doctor has opened the room. Each test sets the active network through the ConnectivityManager
 * shadow; only on a mobile network does a dialog have to be confirmed. Every opened screen goes
 * through open and is torn down after each test.
 */
package cn.velmeria.health.video;

import static cn.velmeria.health.video.VideoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.health.manager.patient.OnPatientChangeListener;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;
import cn.velmeria.stub.server.VideoModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The old video patient picker: picking a patient joins the doctor's queue and opens the waiting
 * room with the place; the room the doctor opens (its notice fetched by the app) hands the patient
 * on to the session screen. The older video list's quick inquiry joins a doctor's queue and opens
 * the same waiting room.
 * The screens are named by class name (they may stand outside a build that leaves them out).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWaitingRoomTest {
    /**
     * The trailing dot lets screen names be appended directly: "ui.videoDoctor.VideoDoctorListUI"
     * becomes "cn.velmeria.health.ui.videoDoctor.VideoDoctorListUI".
     */
    private static final String PACKAGE = "cn.velmeria.health.";
    private StubServer server;
    /**
     * Static, so it outlives each test instance; tearDown clears it after destroying the
     * controllers so that a later test does not destroy them again.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
        server.module(AccountModule.class).addUser("+8613900218888", "abc123");
        Screens.signIn("13900218888", "abc123");
        // Granted for every test; the third test takes the camera back to reach the permission
        // question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : OPENED) {
            c.pause().stop().destroy();
        }
        OPENED.clear();
        server.stop();
    }

    @Test
    public void aPickedPatientWaitsInTheQueueAndTheOpenedRoomLeadsToTheSession() throws Exception {
        // The sentinel stays until the callback reports a code; 0 means the patient was added.
        final AtomicInteger added = new AtomicInteger(Integer.MIN_VALUE);
        PatientInfo patient = new PatientInfo();
        patient.setName("Li Lei");
        patient.setAge(30);
        patient.setSex(1);
        patient.setIdCard("110101199401011234");
        // The patient's phone matches the signed-in user.
        patient.setPhone("13900218888");
        PatientManager.getInstances().addPatientInfo(patient, new OnResultListener<Integer>() {
            @Override
            public void onResult(int code, Integer result) {
                added.set(code);
            }
        });
        waitFor(() -> added.get() != Integer.MIN_VALUE);
        assertEquals(0, added.get());

        // the screen shows the patients the manager holds: they are read again from the server, so
        // that a list read before the patient was added does not stand: the read that has it is waited for
        final AtomicBoolean reread = new AtomicBoolean();
        // Only a TYPE_GET_FIRST event whose list contains Li Lei counts; other change types and
        // earlier lists without her are ignored.
        OnPatientChangeListener listener = (type, info, list) -> {
            if (type == PatientManager.TYPE_GET_FIRST && list.stream().anyMatch(p -> "Li Lei".equals(p.getName()))) {
                reread.set(true);
            }
        };
        // The listener is added before the reread starts, so a quick reply cannot be missed, and
        // it is removed once the reread has been seen.
        PatientManager.getInstances().addOnPatientChangeListener(listener);
        PatientManager.getInstances().getFirstInfoList();
        waitFor(reread::get);
        PatientManager.getInstances().removeOnPatientChangeListener(listener);

        // From the older doctor list: doctor 301 sees the visiting person picked, in the city the
        // older version offers it (kept under "cityname"), on Wi-Fi.
        HealthPreferences.setStringValue("cityname", "贵阳市");
        // No dialog is answered in this test, so the active network is set to Wi-Fi.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An empty Intent is enough here, because open sets the component from the screen name.
        final Activity doctors = open(new Intent(), "ui.videoDoctor.VideoDoctorListUI");
        ListView doctorList = doctors.findViewById(R.id.doctor_list);
        waitFor(() -> doctorList.getCount() > doctorList.getHeaderViewsCount() + doctorList.getFooterViewsCount());
        // The position is offset by the header count to reach the first doctor row; the null view
        // and id 0 are only placeholders.
        doctorList.performItemClick(null, doctorList.getHeaderViewsCount(), 0);
        // open overwrites the started intent's component with the named screen, so this line does
        // not check which screen the list started.
        final Activity detail = open(shadowOf(doctors).getNextStartedActivity(), "ui.videoDoctor.VideoDoctorDetailUI");
        detail.findViewById(R.id.see_btn).performClick();
        Intent toSelect = shadowOf(detail).getNextStartedActivity();
        // The picker is handed the doctor as KEY_INFO, and its id shows that the first row was
        // doctor 301.
        assertEquals(301, ((VideoDoctorInfo) toSelect.getSerializableExtra("KEY_INFO")).getId());
        final Activity select = open(toSelect, "ui.patient.SelectPatientUI");
        Gallery patients = select.findViewById(R.id.patient_gallery);
        // The gallery fills from the manager's patients asynchronously; picking position 0 then
        // joins the queue before the waiting room starts.
        waitFor(() -> patients.getCount() > 0);
        patients.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);

        Intent waitIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(PACKAGE + "ui.home.videodoctor.VideoDoctorWaitConnectActivity", waitIntent.getComponent().getClassName());
        VideoModule module = server.module(VideoModule.class);
        // Exactly one entry in doctor 301's queue: the picked patient.
        assertEquals(1, module.queue("301").size());
        final Activity waiting = open(waitIntent, "ui.home.videodoctor.VideoDoctorWaitConnectActivity");
        // The title shows the patient's place, here first in the queue.
        assertTrue(((TextView) waiting.findViewById(R.id.title)).getText().toString().contains("1"));

        // The app learns of the opened room through the notice it fetches; the waiting room then
        // starts the session and finishes.
        module.openRoom("301");
        waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        Intent session = shadowOf(waiting).getNextStartedActivity();
        assertEquals(PACKAGE + "ui.home.videodoctor.VideoDoctorSessionActivity", session.getComponent().getClassName());
        // The room info is carried as a Serializable extra; vi1 is the inquiry created by this
        // first room opening.
        JoinWebRtcVideoRoomInfo room = (JoinWebRtcVideoRoomInfo) session.getSerializableExtra("key_join_webrtc_video_room_info");
        assertNotNull(room);
        assertEquals("vi1", room.getInquiryId());
        assertTrue(waiting.isFinishing());
        // Opening the room took the patient off the queue.
        assertTrue(module.queue("301").isEmpty());
    }

    @Test
    public void theOlderListsQuickInquiryJoinsTheQueueAndOpensTheWaitingRoom() throws Exception {
        // on a mobile network: the user confirms the warning that the video is not on Wi-Fi
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a mobile network the quick inquiry first shows a dialog warning that the video is not
        // on Wi-Fi, which must be confirmed before anything starts.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        final Activity list = open(new Intent(), "ui.videoDoctor.VideoDoctorListUI");
        // The list's own see_btn starts the quick inquiry directly, without the detail screen or
        // the patient picker.
        list.findViewById(R.id.see_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

        Intent waitIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PACKAGE + "ui.home.videodoctor.VideoDoctorWaitConnectActivity", waitIntent.getComponent().getClassName());
        // The quick inquiry joined doctor 301's queue on the server before the waiting room
        // opened.
        assertEquals(1, server.module(VideoModule.class).queue("301").size());
        final Activity waiting = open(waitIntent, "ui.home.videodoctor.VideoDoctorWaitConnectActivity");
        assertTrue(((TextView) waiting.findViewById(R.id.title)).getText().toString().contains("1"));
    }

    @Test
    public void theDoctorAnsweringWhileTheCameraIsAskedForOpensTheCallOnceItIsAllowed() throws Exception {
        // the microphone is allowed, the camera not yet: the waiting room puts the camera question
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Wi-Fi avoids the network dialog, so the camera question is the only prompt.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final Activity list = open(new Intent(), "ui.videoDoctor.VideoDoctorListUI");
        list.findViewById(R.id.see_btn).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        final Activity waiting = open(shadowOf(list).getNextStartedActivity(), "ui.home.videodoctor.VideoDoctorWaitConnectActivity");
        // Taking the activity that the waiting room started right away (the camera question) also
        // clears it, so the later read can only see the session.
        assertNotNull(shadowOf(waiting).getNextStartedActivity());

        // the doctor opens the room while the camera question is up
        final AtomicBoolean started = new AtomicBoolean();
        // Only the start of the inquiry is recorded; the test needs to know that the app has taken
        // the room before the camera is allowed.
        OnVideoDoctorStateChangeListener listener = new OnVideoDoctorStateChangeListener() {
            public void onStartInquiry(JoinWebRtcVideoRoomInfo info) {
                started.set(true);
            }

            public void onStopInquiry() {
            }

            public void onDoctorReferral(GZDoctorDetail doctorDetail, String inquiryId) {
            }

            public void onDoctorOffline() {
            }
        };
        DoctorStateManager doctorStateManager = HApplication.getInstance().getManager(DoctorStateManager.class);
        doctorStateManager.addOnVideoDoctorStateChangeListener(listener);
        // The room opens while the camera question is still unanswered, so the app holds the room
        // until the result arrives.
        server.module(VideoModule.class).openRoom("301");
        waitFor(started::get);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(listener);

        // the user allows the camera: the call opens with the doctor's room
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 101: the waiting room's camera request
        waiting.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Reading the session here checks that it starts from the permission result, not from the
        // earlier room notice.
        Intent session = shadowOf(waiting).getNextStartedActivity();
        assertNotNull(session);
        assertEquals(PACKAGE + "ui.home.videodoctor.VideoDoctorSessionActivity", session.getComponent().getClassName());
        // The session still carries the room of inquiry vi1, the one opened while the camera
        // question was up.
        assertEquals("vi1", ((JoinWebRtcVideoRoomInfo) session.getSerializableExtra("key_join_webrtc_video_room_info")).getInquiryId());
        assertTrue(waiting.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent, String screen) throws Exception {
        // Class.forName throws if the named screen is not in the build, which fails the test that
        // needs it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(PACKAGE + screen);
        // Sets the component on the given intent itself, replacing whatever component it had.
        intent.setClassName(RuntimeEnvironment.getApplication(), PACKAGE + screen);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup, so tearDown also reaches a screen whose setup
        // throws.
        OPENED.add(controller);
        return controller.setup().get();
    }
}
