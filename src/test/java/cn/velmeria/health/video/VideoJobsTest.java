/*
 * Checks video inquiry rules against the stub server for a patient that setUp signs in fresh for
 * each test: leaving doctor 7's queue, a zero-star evaluation, and a referral notice reaching a
 * DoctorStateManager listener. Each test starts its own server and stops it in tearDown. The
 * helpers join and comment turn the manager's callbacks into blocking calls: each sets an
 * AtomicInteger to Integer.MIN_VALUE, waits until a callback replaces that value, and returns the
 * new value. The static waitFor is also imported by the other video tests in this package.
 */
package cn.velmeria.health.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;
import cn.velmeria.stub.server.VideoModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The video inquiry's rules against the stand-in, for the signed-in patient: leaving the queue, an
 * evaluation with no stars, and a referral to another doctor reaching the session's listener. (The
 * inquiry from joining to the evaluation is VideoFromStartTest's, through the screens.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * The doctor whose queue and evaluations both tests use; the referral target "301" is a
     * different doctor.
     */
    private static final String DOC = "7";
    private StubServer server;
    private VideoModule module;
    private VideoDoctorManager videoDoctorManager;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        module = server.module(VideoModule.class);
        videoDoctorManager = HApplication.getInstance().getManager(VideoDoctorManager.class);
        Screens.signOut();
        // The account is stored with the +86 prefix, while signIn takes the bare number.
        server.module(AccountModule.class).addUser("+8613800000001", "abc123");
        Screens.signIn("13800000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Package-visible and static so sibling tests can import it; the waiting itself is done by
     * Screens.waitFor.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    /**
     * The type is passed through to addOrDeleteTask: the tests use 1 to join the queue and 2 to
     * leave it.
     */
    private int join(String tel, int type) throws Exception {
        final AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.addOrDeleteTask(DOC, type, -1, 0, null, 0, tel, "", new VideoDoctorManager.OnTaskResult() {
            @Override
            public void onResult(int code, String msg, int taskStatus) {
                // On success the task status is returned, otherwise the error code; a join that
                // succeeds with task status 0 returns 0, and a failure with code 1 returns 1.
                status.set(code == 0 ? taskStatus : code);
            }
        });
        // The Integer.MIN_VALUE sentinel lets any reported value, including a negative code, end
        // the wait.
        waitFor(() -> status.get() != Integer.MIN_VALUE);
        return status.get();
    }

    private int comment(int score) throws Exception {
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        // The evaluation has fixed text and is tied to inquiry vi1 and DOC; only the score varies.
        videoDoctorManager.addForDoctorComment("Clear advice", "vi1", score, DOC, 1, 0, new VideoDoctorManager.OnResultListener() {
            @Override
            public void onResult(int code) {
                result.set(code);
            }
        });
        waitFor(() -> result.get() != Integer.MIN_VALUE);
        return result.get();
    }

    @Test
    public void leavingTheQueueAndAnEvaluationWithNoStars() throws Exception {
        assertEquals(0, join("13800000001", 1));
        join("13800000001", 2);
        // The leave call's own result is not checked; the test only requires that the phone is
        // gone from the server's queue.
        assertFalse(module.queue(DOC).contains("13800000001"));

        // A score of 0 comes back as code 1, and nothing is stored for the doctor.
        assertEquals(1, comment(0));
        assertTrue(module.evaluations(DOC).isEmpty());
    }

    @Test
    public void aReferralReachesTheSessionWithTheNewDoctor() throws Exception {
        assertEquals(0, join("13800000001", 1));
        // Opening the room takes the queued patient and creates the inquiry that is later asserted
        // as vi1.
        module.openRoom(DOC);
        final AtomicReference<GZDoctorDetail> doctor = new AtomicReference<>();
        final AtomicReference<String> inquiry = new AtomicReference<>();
        // Only the referral callback records anything; the other three are left empty.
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
        // The listener is registered before the referral is sent, so the notice cannot arrive
        // unobserved.
        doctorStateManager.addOnVideoDoctorStateChangeListener(listener);
        module.refer("vi1", "301");
        waitFor(() -> doctor.get() != null);
        // Removed before the assertions so a failing assertion cannot leave it registered on the
        // application's manager.
        doctorStateManager.removeOnVideoDoctorStateChangeListener(listener);
        assertEquals("301", doctor.get().getDocId());
        assertFalse(doctor.get().getDocName().isEmpty());
        assertEquals("vi1", inquiry.get());
        // The referral also ends the original inquiry on the server.
        assertTrue(module.inquiry("vi1").ended);
    }
}
