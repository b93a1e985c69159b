package cn.velmeria.health.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.velmeria.health.R;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorEvaluateRequester;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;
import cn.velmeria.stub.server.VideoModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The video inquiry against the stand-in, for the signed-in patient: the patient joins the doctor's
 * queue, the room the doctor opens reaches the waiting screens' listener through the notices the
 * app fetches on its session, hanging up ends the inquiry, and the evaluation is stored and listed;
 * leaving the queue and an evaluation with no stars.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private static final String DOC = "7";
    private StubServer server;
    private VideoModule module;
    private VideoDoctorManager videoDoctorManager;
    private ActivityController<LoginUI> loginController;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        module = server.module(VideoModule.class);
        videoDoctorManager = HApplication.getInstance().getManager(VideoDoctorManager.class);
        if (!PesLoginManager.getInstance().isGuest()) {
            final boolean[] done = {false};
            PesLoginManager.getInstance().logout((code, unused) -> done[0] = true);
            waitFor(() -> done[0]);
        }
        server.module(AccountModule.class).addUser("+8613800000001", "abc123");
        loginController = Robolectric.buildActivity(LoginUI.class);
        LoginUI login = loginController.setup().get();
        ((EditText) login.findViewById(R.id.user_login_phone_num)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_login_password)).setText("abc123");
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor(login::isFinishing);
    }

    @After
    public void tearDown() {
        loginController.pause().stop().destroy();
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private int join(String tel, int type) throws Exception {
        final AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.addOrDeleteTask(DOC, type, -1, 0, null, 0, tel, "", new VideoDoctorManager.OnTaskResult() {
            @Override
            public void onResult(int code, String msg, int taskStatus) {
                status.set(code == 0 ? taskStatus : code);
            }
        });
        for (int i = 0; i < 50 && status.get() == Integer.MIN_VALUE; i++) {
            Screens.idle(100);
        }
        return status.get();
    }

    private int comment(int score) throws Exception {
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.addForDoctorComment("Clear advice", "vi1", score, DOC, 1, 0, new VideoDoctorManager.OnResultListener() {
            @Override
            public void onResult(int code) {
                result.set(code);
            }
        });
        for (int i = 0; i < 50 && result.get() == Integer.MIN_VALUE; i++) {
            Screens.idle(100);
        }
        return result.get();
    }

    @Test
    public void joinGetRoomHangUpAndEvaluate() throws Exception {
        assertEquals(0, join("13800000001", 1));
        assertEquals(1, join("13800000002", 1));

        final AtomicReference<JoinWebRtcVideoRoomInfo> room = new AtomicReference<>();
        OnVideoDoctorStateChangeListener listener = new OnVideoDoctorStateChangeListener() {
            public void onStartInquiry(JoinWebRtcVideoRoomInfo info) {
                room.set(info);
            }

            public void onStopInquiry() {
            }

            public void onDoctorOffline() {
            }
        };
        DoctorStateManager doctorStateManager = HApplication.getInstance().getManager(DoctorStateManager.class);
        doctorStateManager.addOnVideoDoctorStateChangeListener(listener);
        module.openRoom(DOC);
        waitFor(() -> room.get() != null);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(listener);
        assertEquals("vi1", room.get().getInquiryId());

        final AtomicInteger left = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.leaveInquiry(DOC, "vi1", 0, "13800000001", new VideoDoctorManager.OnResultListener() {
            @Override
            public void onResult(int code) {
                left.set(code);
            }
        });
        for (int i = 0; i < 50 && left.get() == Integer.MIN_VALUE; i++) {
            Screens.idle(100);
        }
        assertEquals(0, left.get());
        assertTrue(module.inquiry("vi1").ended);

        assertEquals(0, comment(5));
        final AtomicReference<List<CommentInfo>> list = new AtomicReference<>();
        new GZDoctorEvaluateRequester(DOC, 15, 1, new OnResultListener<List<CommentInfo>>() {
            @Override
            public void onResult(int code, List<CommentInfo> result) {
                list.set(result);
            }
        }).execute();
        for (int i = 0; i < 50 && list.get() == null; i++) {
            Screens.idle(100);
        }
        assertEquals(1, list.get().size());
        assertEquals("Clear advice", list.get().get(0).getContent());
    }

    @Test
    public void leavingTheQueueAndAnEvaluationWithNoStars() throws Exception {
        assertEquals(0, join("13800000001", 1));
        join("13800000001", 2);
        assertFalse(module.queue(DOC).contains("13800000001"));

        assertEquals(1, comment(0));
        assertTrue(module.evaluations(DOC).isEmpty());
    }

    @Test
    public void aReferralReachesTheSessionWithTheNewDoctor() throws Exception {
        assertEquals(0, join("13800000001", 1));
        module.openRoom(DOC);
        final AtomicReference<GZDoctorDetail> doctor = new AtomicReference<>();
        final AtomicReference<String> inquiry = new AtomicReference<>();
        OnVideoDoctorStateChangeListener listener = new OnVideoDoctorStateChangeListener() {
            public void onStartInquiry(JoinWebRtcVideoRoomInfo info) {
            }

            public void onStopInquiry() {
            }

            public void onDoctorReferral(GZDoctorDetail doctorDetail, String inquiryId) {
                doctor.set(doctorDetail);
                inquiry.set(inquiryId);
            }

            public void onDoctorOffline() {
            }
        };
        DoctorStateManager doctorStateManager = HApplication.getInstance().getManager(DoctorStateManager.class);
        doctorStateManager.addOnVideoDoctorStateChangeListener(listener);
        module.refer("vi1", "301");
        waitFor(() -> doctor.get() != null);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(listener);
        assertEquals("301", doctor.get().getDocId());
        assertFalse(doctor.get().getDocName().isEmpty());
        assertEquals("vi1", inquiry.get());
        assertTrue(module.inquiry("vi1").ended);
    }
}
