package cn.velmeria.health.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorEvaluateRequester;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.stub.server.StubServer;
import cn.velmeria.stub.server.VideoModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The video inquiry against the stand-in: the patient joins the doctor's queue, the room the
 * doctor opens reaches the waiting screens' listener, hanging up ends the inquiry, and the
 * evaluation is stored and listed; leaving the queue and an evaluation with no stars.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private static final String DOC = "7";
    private StubServer server;
    private VideoModule module;
    private VideoDoctorManager videoDoctorManager;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        module = server.module(VideoModule.class);
        videoDoctorManager = HApplication.getInstance().getManager(VideoDoctorManager.class);
    }

    @After
    public void tearDown() {
        server.stop();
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
        HApplication.getInstance().getManager(DoctorStateManager.class).addOnVideoDoctorStateChangeListener(
                new OnVideoDoctorStateChangeListener() {
                    public void onStartInquiry(JoinWebRtcVideoRoomInfo info) {
                        room.set(info);
                    }

                    public void onStopInquiry() {
                    }

                    public void onDoctorReferral(GZDoctorDetail doctorDetail) {
                    }

                    public void onDoctorOffline() {
                    }
                });
        JSONObject notice = module.openRoom(DOC);
        cn.velmeria.health.manager.DoctorStateManager.getInstances().getHcpJsonData(0, notice);
        Screens.idle(100);
        assertNotNull(room.get());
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
        cn.velmeria.health.manager.DoctorStateManager.getInstances().getHcpJsonData(0, module.openRoom(DOC));
        final AtomicReference<GZDoctorDetail> doctor = new AtomicReference<>();
        final AtomicReference<String> inquiry = new AtomicReference<>();
        HApplication.getInstance().getManager(DoctorStateManager.class).addOnVideoDoctorStateChangeListener(
                new OnVideoDoctorStateChangeListener() {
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
                });
        cn.velmeria.health.manager.DoctorStateManager.getInstances().getHcpJsonData(0, module.refer("vi1", "301"));
        for (int i = 0; i < 50 && doctor.get() == null; i++) {
            Screens.idle(100);
        }
        assertNotNull(doctor.get());
        assertEquals("301", doctor.get().getDocId());
        assertFalse(doctor.get().getDocName().isEmpty());
        assertEquals("vi1", inquiry.get());
        assertTrue(module.inquiry("vi1").ended);
    }
}
