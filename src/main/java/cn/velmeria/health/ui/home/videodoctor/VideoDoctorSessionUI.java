package cn.velmeria.health.ui.home.videodoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.CNDoctorDetail;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.AudioAdapterManager;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.systemcall.OnSystemCallListener;
import cn.velmeria.health.manager.av.systemcall.SystemCallManager;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.registration.GzAddOrDeleteVideoTask;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.home.videodoctor.view.VideoDoctorInfoView;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.GaussUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoadOptions;
import cn.velmeria.health.view.imageloader.ImageLoadSize;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.health.view.imageloader.ImageScaleType;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.appspot.apprtc.ErizoClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * The state flags below are only changed on the main thread, either in listeners or inside
 * runOnUiThread blocks, which keeps the join, hang-up and stop sequence free of interleaving.
 */
public class VideoDoctorSessionUI extends BaseActivity {


    /**
     * Bundle key under which scheduleRemoteTimeout stores the stream id, so the remote timeout can
     * retry that same stream.
     */
    private static final String KEY_STREAM_ID = "key_stream_id";

    private static final int MAX_QUALITY_100_ALT = 100;
    private static final int DEFAULT_QUALITY_25_ALT = 25;

    /**
     * Message code posted by timeChange and handled in handleMessage to redraw both countdown
     * titles; its arg1 is the remaining seconds.
     */
    public static final int ON_CHINA_REFRESH_TIME_VIEW = -10000;
    private static final int DEFAULT_MODE_ZERO = 0;
    private static final int DEFAULT_FLAG_ZERO = 0;

    /**
     * Handler message codes for the two watchdogs: one for the remote subscribe, one for the local
     * publish.
     */
    private static final int REMOTE_TIMEOUT_WHAT = 1002;
    private static final int LOCAL_TIMEOUT_WHAT = 1001;

    /**
     * Both watchdogs fire 15000 ms after a publish or subscribe request if no result callback has
     * removed them first.
     */
    private static final int TIMEOUT_DELAY_MS = 15000;

    private static final int DEFAULT_QUALITY_75 = 75;
    private static final int MAX_QUALITY_100 = 100;
    private static final int DEFAULT_QUALITY_25 = 25;
    private static final int DEFAULT_QUALITY_ZERO = 0;

    /**
     * 停止网络取视频的交互
     */
    private boolean sessionEnding = false;
    /**
     * 是否关闭扬声器（耳机已插入）
     */
    private boolean speakerOff = false;
    /**
     * app是否处于后台
     */
    private boolean inBackground = false;
    /**
     * 问诊状态id
     */
    private int stateId;
    /**
     * 转诊的医生信息
     */
    private GZDoctorDetail referralDoctor;
    /**
     * 当前聊天计时任务
     */
    private VideoTimeTask videoTimeTask;
    /**
     * 当前聊天的计时器
     */
    private Timer callTimer;
    /**
     * 问诊剩余的秒数，用于倒计时
     */
    private int startTimeSeconds = 0;
    /**
     * 是否需要弹出评价页面
     */
    private boolean needEvaluate;

    /**
     * 混音器适配类
     */
    @HApplication.Manager
    private AudioAdapterManager audioAdapterManager;
    /**
     * pesUserManager管理类
     */
    @HApplication.Manager
    private PesUserManager pesUserManager;
    /**
     * 医生状态管理类
     */
    @HApplication.Manager
    private DoctorStateManager doctorStateManager;
    /**
     * 来电状态监听类
     */
    @HApplication.Manager
    private SystemCallManager systemCallManager;
    /**
     * 视频医生基础管理类
     */
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;

    @HApplication.Manager
    private SdManager sdManager;
    /**
     * 连接视频的客户端
     */
    private ErizoClient erizoClient;
    /**
     * 对医生的基本信息
     */
    private CNDoctorDetail doctorDetail;
    /**
     * 耳机插拔广播监听器
     */
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * 播放医生发过来的视频的控件
     */
    @FindViewById(R.id.remote_video_view)
    private SurfaceViewRenderer remoteVideoView;
    /**
     * 播放用户自己摄像头的控件
     */
    @FindViewById(R.id.local_video_view)
    private SurfaceViewRenderer localVideoView;
    /**
     * 医生连接成功之后页面中部时间标题
     */
    @FindViewById(R.id.middle_time_title)
    protected TextView mVideoTimeTitle;
    /**
     * 转换语音和视频的按钮
     */
    @FindViewById(R.id.change_model)
    private TextView changeModelView;
    /**
     * 语音模式下页面顶部的时间标题
     */
    @FindViewById(R.id.top_time_title)
    protected TextView mVoiceTimeTitle;
    /**
     * 进入连接成功转换语音的页面的提示布局
     */
    @FindViewById(R.id.voice_info_view)
    protected VideoDoctorInfoView mVoiceDocotorInfoView;
    /**
     * 页面视频交互的布局
     */
    @FindViewById(R.id.video_contain)
    protected RelativeLayout mVideoContain;
    @FindViewById(R.id.change_camera)
    private TextView changeCameraView;
    protected String mDoctorId;
    @FindViewById(R.id.call_down)
    private TextView callDownView;
    /**
     * 当前时长的秒数
     */
    protected int mTotalTime;
    /**
     * 加入视频房间的信息
     */
    protected JoinWebRtcVideoRoomInfo mRoomInfo;
    /**
     * 视频开始后的背景布局
     */
    @FindViewById(R.id.back_ground_rl)
    protected RelativeLayout mBackGroundRl;
    /**
     * Counts retries of the local publish; handleLocalPublishResult allows a retry while this is
     * 0, 1 or 2, so at most three republishes happen.
     */
    private int localPublishRetries = 0;
    /**
     * Shared EGL context for both renderers and the client session; it stays null when onCreate
     * exits early, which is how onDestroy knows whether the renderers need releasing.
     */
    private EglBase eglBase;
    /**
     * Counts retries of the remote subscribe, with the same limit of three as the local publish.
     */
    private int remoteSubscribeRetries = 0;
    /**
     * Set once the join callback runs, whatever its error; until then endSession only records a
     * pending hang-up.
     */
    private boolean roomJoined = false;
    /**
     * Set when an exit is requested before the room is joined; hangUp ignores further presses
     * while it is set, and onJoinedRoom ends the session on seeing it.
     */
    private boolean hangUpPending = false;
    private int videoQuality = 80;
    /**
     * Main-thread Handler for the publish and subscribe watchdogs; a timeout is fed into the same
     * result handler as a real callback, with a timeout error, so it triggers the normal retry
     * path.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case LOCAL_TIMEOUT_WHAT:
                    handleLocalPublishResult(ErizoClient.Error.ERIZO_ERR_TIMEOUT);
                    break;
                case REMOTE_TIMEOUT_WHAT:
                    Bundle data = message.getData();
                    // The stream id comes back from the bundle written by scheduleRemoteTimeout,
                    // so the retry targets the stream whose subscribe timed out.
                    handleRemoteSubscribeResult(ErizoClient.Error.ERIZO_ERR_TIMEOUT, data.getLong(KEY_STREAM_ID));
                    break;
            }

            // Returning false lets the Handler fall through to its own handling; no message here
            // needs more.
            return false;
        }
    });


    /**
     * 聊天界面入口
     */
    public static void startActivity(Context context, CNDoctorDetail doctorDetail, JoinWebRtcVideoRoomInfo joinVideoRoomInfo, int startTimeSeconds, int stateId) {
        // The four extras written here are read back by readIntentExtras and initDoctorInfo under
        // the same keys; a missing doctor extra makes onCreate send the user to the start screen.
        Intent intent = new Intent();

        intent.setClass(context, VideoDoctorSessionUI.class);
        intent.putExtra("key_join_webrtc_video_room_info", joinVideoRoomInfo);
        intent.putExtra("KEY_INFO", doctorDetail);
        intent.putExtra("KEY_TIME", startTimeSeconds);
        intent.putExtra("KEY_STATE_ID", stateId);
        context.startActivity(intent);
    }

    private void handleRemoteSubscribeResult(ErizoClient.Error error, long streamId) {
        // Clears every pending remote watchdog, not only the one for this stream, because a result
        // has now arrived.
        messageHandler.removeMessages(REMOTE_TIMEOUT_WHAT);

        // These errors all count as done: besides success, they cover cases where retrying would
        // not help (no session or room any more, unknown stream, already subscribed), so the view
        // is shown and no retry is made.
        if (error == ErizoClient.Error.ERIZO_ERR_NONE
                || error == ErizoClient.Error.ERIZO_ERR_NOT_IN_SESSION
                || error == ErizoClient.Error.ERIZO_ERR_NOT_IN_ROOM
                || error == ErizoClient.Error.ERIZO_ERR_WRONG_STREAMID
                || error == ErizoClient.Error.ERIZO_ERR_ALREADY_SUBSCRIBE) {

            remoteVideoView.setVisibility(View.VISIBLE);

            // Audio modes are applied in this order after the doctor's stream arrives, and the
            // last step follows the headset state kept by HeadsetPlugReceiver, so a plugged
            // headset keeps the speaker off.
            audioAdapterManager.setMode("processIncall");
            audioAdapterManager.setMode("afterVoice");
            if (speakerOff) {
                audioAdapterManager.setMode("speakerOff");
            } else {
                audioAdapterManager.setMode("speakerOn");
            }

        } else {
            // Check comes before the increment, so retries happen with the counter at 0, 1 and 2;
            // on the fourth failure the method returns with no watchdog armed and the remote view
            // stays as it is.
            if (remoteSubscribeRetries > 2) {
                return;
            }

            remoteSubscribeRetries++;

            // Unsubscribing first drops the half-open attempt before subscribing again to the same
            // stream.
            erizoClient.unsubscribeStream(streamId);
            erizoClient.subscribeStream(streamId, remoteVideoView);

            // Re-arms the watchdog so a retry that never reports back is itself retried after 15
            // s.
            scheduleRemoteTimeout(streamId);
        }
    }

    private void scheduleRemoteTimeout(long streamId) {
        // A fresh Message carries the stream id in its data bundle because the watchdog must know
        // which stream to resubscribe.
        Message message = new Message();
        message.what = REMOTE_TIMEOUT_WHAT;

        Bundle bundle = new Bundle();
        bundle.putLong(KEY_STREAM_ID, streamId);
        message.setData(bundle);

        messageHandler.sendMessageDelayed(message, TIMEOUT_DELAY_MS);
    }

    private void handleLocalPublishResult(ErizoClient.Error error) {
        // Same pattern as the remote side: any result, real or timed out, cancels the pending
        // local watchdog before deciding.
        messageHandler.removeMessages(LOCAL_TIMEOUT_WHAT);

        // Success and the no-session, no-room and already-published errors end the retry loop with
        // the local preview shown.
        if (error == ErizoClient.Error.ERIZO_ERR_NONE
                || error == ErizoClient.Error.ERIZO_ERR_NOT_IN_SESSION
                || error == ErizoClient.Error.ERIZO_ERR_NOT_IN_ROOM
                || error == ErizoClient.Error.ERIZO_ERR_ALREADY_PUBLISH) {
            localVideoView.setVisibility(View.VISIBLE);
        } else {
            // Counter is checked before incrementing, giving three republish attempts in total;
            // after that the failure is left as it is.
            if (localPublishRetries > 2) {
                return;
            }

            localPublishRetries++;

            // Unpublish before publishing again so only one local stream is in the room.
            erizoClient.unpublishStream();
            erizoClient.publishStream(localVideoView);

            // Each republish gets its own 15 s watchdog, which loops back into this method on
            // timeout.
            messageHandler.sendEmptyMessageDelayed(LOCAL_TIMEOUT_WHAT, TIMEOUT_DELAY_MS);
        }
    }

    /**
     * 页面的初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen plus keep-screen-on stop the status bar and screen lock from interrupting
        // the call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Volume keys then adjust the voice-call stream used by the consultation audio rather than
        // the media stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        setContentView(R.layout.activity_video_doctor_session);

        ViewInjecter.inject(this);

        // Must run before checkInfo, since checkInfo tests the doctor detail that this step reads
        // from the intent.
        readIntentExtras();

        // Without doctor data the activity cannot run; it clears the ongoing-call notification,
        // opens the start screen and finishes before any client or listener is set up.
        if (checkInfo()) {
            LocalNotificationManager.cancelVideoNotiCation();

            startActivity(new Intent(getActivity(), AppStartUI.class));
            finish();

            return;
        }

        // Sizes the video area and starts the client session, so connection begins as soon as the
        // screen is created.
        setupVideoLayout();

        // Registers button handlers and the online-state, doctor-state and phone-call listeners
        // that onDestroy removes.
        bindListeners();

        // 注册判断网络消息广播
        registMessage(29);

        // The headset receiver is registered last and unregistered in onDestroy.
        registerHeadsetReceiver();
    }

    /**
     * 提取需要的数据
     */
    private void readIntentExtras() {

        // Stops the voice-mode wave animation while the screen starts in its initial layout.
        mVoiceDocotorInfoView.stopWaveAnimation();

        // Room info supplies the server domain, ports and inquiry id used later for joining,
        // leaving, evaluating and referring.
        mRoomInfo = (JoinWebRtcVideoRoomInfo) getIntent().getSerializableExtra("key_join_webrtc_video_room_info");
        startTimeSeconds = getIntent().getIntExtra("KEY_TIME", 0);
        //设置语音切换默认不可点击，等连接成功再点击
        changeModelView.setEnabled(false);
        // Fills doctorDetail, which checkInfo tests right after this returns.
        initDoctorInfo();
    }

    /**
     * 填充医生信息
     */
    protected void initDoctorInfo() {
        // A null doctor detail leaves mDoctorId, stateId and the background unset; checkInfo then
        // aborts onCreate.
        doctorDetail = (CNDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
        if (doctorDetail != null) {
            mDoctorId = doctorDetail.getDocNo();
            stateId = getIntent().getIntExtra("KEY_STATE_ID", 0);
            mVoiceDocotorInfoView.setCNDoctorInfo(doctorDetail);
            // The blurred doctor avatar becomes the page background.
            loadBackground(doctorDetail.getUrl());
        }
    }

    /**
     * 检测医生用户信息有没有问题
     */
    protected boolean checkInfo() {
        // True means the data is unusable and onCreate must abort.
        return doctorDetail == null;
    }


    /**
     * 设置视频问诊主页面的参数
     */
    private void setupVideoLayout() {
        // Video area height is 60% of the screen height; on a 1920-pixel-tall screen that is 1152
        // pixels, with full width.
        int screenHeight = (int) (CommonUtils.getScreenHeight() * 0.6f);
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
        mVideoContain.setLayoutParams(linearParams);
        // Starts the client session; the rest of the connection runs through the erizoEvents
        // callbacks.
        initErizoClient();
    }

    /**
     * 获取背景
     */
    public void loadBackground(String avatarUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The disk path from sdManager lets the loader cache the avatar alongside the network URL.
        String imagePath = sdManager.getImagePath(avatarUrl);
        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(imagePath, avatarUrl);
        builder.setMemoryCacheEnable(true);
        builder.setDiskCacheEnable(true);
        // The avatar is decoded at one sixth of the screen size, e.g. 180 by 320 on a 1080 by 1920
        // screen, since it is only shown blurred.
        builder.setImageLoadSize(new ImageLoadSize(CommonUtils.getScreenWidth() / 6, CommonUtils.getScreenHeight() / 6, ImageScaleType.CENTER_INSIDE));
        imageLoader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource source, Bitmap bitmap) {
                // A successful load with a null bitmap falls back to the bundled default avatar,
                // the same as onLoadFailed, so the background is always a blurred image.
                if (null != bitmap) {
                    Bitmap bmpBlur = GaussUtils.fastBlur(getContext(), bitmap);
                    Drawable drawable = new BitmapDrawable(bmpBlur);
                    mBackGroundRl.setBackgroundDrawable(drawable);
                } else {
                    Bitmap bitmaps = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar);
                    Bitmap bmpBlur = GaussUtils.fastBlur(getContext(), bitmaps);
                    Drawable drawable = new BitmapDrawable(bmpBlur);
                    mBackGroundRl.setBackgroundDrawable(drawable);
                }
            }

            @Override
            public void onLoadFailed(String avatarUrl) {
                Bitmap bitmaps = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar);
                Bitmap bmpBlur = GaussUtils.fastBlur(getContext(), bitmaps);
                Drawable drawable = new BitmapDrawable(bmpBlur);
                mBackGroundRl.setBackgroundDrawable(drawable);
            }
        });
    }

    /**
     * 初始化一些监听事件
     */
    private void bindListeners() {
        changeCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between the device cameras inside the client.
                erizoClient.toggleCamera();
            }
        });
        callDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the exit dialog: tells the server first, then ends the session with
                // an evaluation.
                hangUp();
            }
        });
        changeModelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // videoEnabled changes only when the client reports onVideoDisabled or
                // onVideoEnabled, so the button asks for the opposite of the mode the client last
                // confirmed.
                if (videoEnabled) {
                    erizoClient.disableVideo();
                } else {
                    erizoClient.enableVideo();
                }
            }
        });

        // Each listener added here is removed again in onDestroy.
        pesUserManager.addOnLineStateChangeListener(onlineStateListener);

        doctorStateManager.addOnVideoDoctorStateChangeListener(videoDoctorStateListener);

        systemCallManager.addSystemCallListener(systemCallListener);
    }

    /**
     * 页面的UI刷新
     */
    @Override
    public void handleMessage(Message msg) {
        // Receives both the countdown refresh posted by timeChange and the network message code
        // registered in onCreate.
        switch (msg.what) {
            // 剩余30秒时时间文字变红
            case ON_CHINA_REFRESH_TIME_VIEW:
                // At exactly 30 seconds left both titles turn red and stay red for the rest of the
                // countdown.
                if (msg.arg1 == 30) {
                    mVideoTimeTitle.setTextColor(Color.RED);
                    mVoiceTimeTitle.setTextColor(Color.RED);
                }
                // Both titles are updated every tick so that switching between video and voice
                // mode shows the current time immediately.
                mVideoTimeTitle.setText(getString(R.string.in_the_interrogation, getShowTime(msg.arg1)));
                mVoiceTimeTitle.setText(getString(R.string.in_the_interrogation, getShowTime(msg.arg1)));
                break;
            // Code 29 is the network message registered in onCreate; losing the network ends the
            // session with an evaluation.
            case 29:
                // 网络出错
                showToast(R.string.net_error);
                endSession(true);
                break;
            default:
                break;
        }
        // Passes every message on so the base activity still handles its own codes.
        super.handleMessage(msg);
    }

    /**
     * 格式化开始时间
     */
    public String getShowTime(int activateSeconds) {
        // Formats seconds as zero-padded mm:ss: 45 gives 00:45, 125 gives m 2 and s 5, so 02:05,
        // and 605 gives 10:05. Minutes are not capped, so 6000 gives 100:00.
        int s = activateSeconds % 60;
        String time;
        if (activateSeconds >= 60) {
            int m = activateSeconds / 60;
            if (m >= 10) {
                if (s >= 10) {
                    time = m + ":" + s;
                } else {
                    time = m + ":0" + s;
                }
            } else {
                if (s >= 10) {
                    time = "0" + m + ":" + s;
                } else {
                    time = "0" + m + ":0" + s;
                }
            }
        } else {
            if (s >= 10) {
                time = "00:" + s;
            } else {
                time = "00:0" + s;
            }
        }
        return time;
    }


    /**
     * 开始计时问诊
     */
    private void startCallTimer() {
        // A new Timer and task are made each time because a cancelled Timer cannot be rescheduled;
        // first tick after 1 s, then every 1 s.
        callTimer = new Timer();
        videoTimeTask = new VideoTimeTask(startTimeSeconds);
        callTimer.schedule(videoTimeTask, 1000, 1000);
    }

    /**
     * 问诊结束 释放资源
     */
    private void stopCallTimer() {
        // Cancelling the Timer stops further ticks; the fields are cleared so a later start builds
        // fresh objects.
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        if (videoTimeTask != null) {
            videoTimeTask = null;
        }
    }

    /**
     * 计时类，秒数基数
     */
    public class VideoTimeTask extends TimerTask {
        /**
         * Remaining seconds, counted down on the Timer's background thread.
         */
        private int seconds;

        public VideoTimeTask(int seconds) {
            this.seconds = seconds;
        }

        @Override
        public void run() {
            // Reports the current value before decrementing, so a start of 3 shows 3, 2, 1 and the
            // fourth tick passes 0, which ends the call.
            timeChange(seconds);
            seconds--;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation and only hangs up if the user agrees.
        showExitConfirmDialog();
    }

    private void hangUp() {
        // Ignores repeat taps once ending has begun or a hang-up is already waiting for the room
        // join, so the server is told about leaving only once.
        if (sessionEnding || hangUpPending) {
            return;
        }
        // Notifies the server before stopping the client; the server reply is not waited for.
        leaveInquiry();
        endSession(true);
    }

    /**
     * 退出问诊
     */
    protected void leaveInquiry() {
        // Needs both doctorDetail and mRoomInfo, which onCreate checks only for the doctor.
        String phoneNumber = pesUserManager.getPesUserInfo().getPhoneNum();
        videoDoctorManager.leaveInquiry(doctorDetail.getDocNo(), mRoomInfo.getInquiryId(), stateId,
                phoneNumber, new VideoDoctorManager.OnResultListener() {
                    @Override
                    public void onResult(int errorCode) {

                    }
                });
    }

    private void endSession(boolean needEvaluate) {
        // Before the join callback there is nothing to stop, so the request is remembered and
        // replayed by onJoinedRoom; the needEvaluate value of this call is not kept.
        if (!roomJoined) {
            hangUpPending = true;
            return;
        }

        // A second request after stopping began is dropped, so only the first caller's
        // needEvaluate decides the evaluation screen.
        if (sessionEnding) {
            return;
        }

        // Watchdogs are cancelled so no retry publishes or subscribes into a session being
        // stopped.
        messageHandler.removeMessages(LOCAL_TIMEOUT_WHAT);
        messageHandler.removeMessages(REMOTE_TIMEOUT_WHAT);

        // The progress dialog stays up until onSessionStopped leads to finishSession or the
        // referral result.
        showIndeterminateProgressDialog();

        LocalNotificationManager.cancelVideoNotiCation();
        videoDoctorManager.cancelGetDoctorOnlineStateTimer();

        // Set before stopping the client so any further hang-up or end request is ignored.
        sessionEnding = true;
        stopCallTimer();
        // Stopping is asynchronous; the screen only closes when the client reports
        // onSessionStopped.
        erizoClient.stopSession();
        audioAdapterManager.setMode("reset");

        // Saved for finishSession, which runs after the stop completes.
        this.needEvaluate = needEvaluate;
    }

    private void finishSession() {
        dismissIndeterminateProgressDialog();
        // Evaluation opens only when the ending path asked for it; account kick-off, referral and
        // failed joins pass false.
        if (needEvaluate) {
            VideoDoctorEvaluateUI.startActivity(getContext(), buildEvaluateInfo(), true);
        }
        finish();
    }

    protected DoctorEvaluateInfo buildEvaluateInfo() {
        DoctorEvaluateInfo info = new DoctorEvaluateInfo();
        info.setDocId(doctorDetail.getDocNo());
        info.setAvatarUrl(doctorDetail.getUrl());
        info.setName(doctorDetail.getDocName());
        info.setDept(doctorDetail.getDepartment());
        info.setTitle(doctorDetail.getDocTitle());
        // Reports the elapsed call time as counted by timeChange, one per tick with time left.
        info.setSeconds(mTotalTime);
        info.setDocType(1);
        info.setInquiryId(mRoomInfo.getInquiryId());
        return info;
    }

    /**
     * 点击退出后显示退出提示框
     */
    private void showExitConfirmDialog() {
        CommonUtils.showSureDialog(getContext(), getString(R.string.video_session_is_sure_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hangUp();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {// 不在前台时显示继续问诊的通知
            // Leaving the app during a call posts a notification for returning to it; onResume and
            // endSession cancel it.
            LocalNotificationManager.playVideoNotification(getContext(), getString(R.string.app_name), getString(R.string.video_touch_go_on));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotificationManager.cancelVideoNotiCation();
        inBackground = false;
    }

    /**
     * 检测耳机检测广播
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset-plug broadcast is sticky, so registration also delivers the current
            // state once.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // State 0 means unplugged and 1 plugged; any other value, including the default
                // -1, changes nothing.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        audioAdapterManager.setMode("speakerOn");
                        speakerOff = false;
                        break;
                    case 1:
                        audioAdapterManager.setMode("speakerOff");
                        // speakerOff is also read when the remote stream is subscribed, so the
                        // audio routing chosen there matches the headset.
                        speakerOff = true;
                        break;
                }
            }
        }
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
    }

    private void unregisterHeadsetReceiver() {
        // Null when onCreate aborted before registering, so the unregister is skipped.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHeadsetReceiver();

        // Renderers are released before the EGL context they were initialised with.
        if (eglBase != null) {
            localVideoView.release();
            remoteVideoView.release();
            eglBase.release();
        }
        // Returns the audio adapter to its reset mode even if endSession already did so.
        audioAdapterManager.setMode("reset");
        pesUserManager.removeOnLineStateChangeListener(onlineStateListener);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(videoDoctorStateListener);
        systemCallManager.removeSystemCallListener(systemCallListener);
        mVoiceDocotorInfoView.stopWaveAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
    }

    /**
     * Called from the Timer thread: while time remains it counts elapsed seconds and posts a
     * redraw message, and once the count reaches 0 or below it hangs up on the UI thread, where
     * the sessionEnding guard makes repeat calls harmless.
     */
    protected void timeChange(int totalTime) {
        if (totalTime > 0) {
            mTotalTime++;
            Message message = Message.obtain();
            message.what = ON_CHINA_REFRESH_TIME_VIEW;
            message.arg1 = totalTime;
            // Views cannot be touched from the Timer thread, so the update goes through a Message
            // to handleMessage.
            getHandler().sendMessage(message);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 问诊结束
                    hangUp();
                }
            });
        }
    }

    /**
     * Being logged in elsewhere ends without evaluation; going offline shows a network error and
     * ends with evaluation.
     */
    PesUserManager.OnLineStateChangeListener onlineStateListener = new PesUserManager.OnLineStateChangeListener() {
        @Override
        public void onLineStateChange(OnlineState onlineState) {
            if (onlineState == OnlineState.KICKOFF) {
                // 当前用户多点登陆
                endSession(false);
            } else if (onlineState == OnlineState.OFFLINE) {
                // 当前用户网络不可用
                showToast(R.string.net_error);
                endSession(true);
            }
        }
    };

    /**
     * 切换到视频模式
     */
    private void showVideoMode() {
        // Video mode hides the voice info panel and top title and shows the video area, camera
        // switch and middle title; showVoiceMode does the exact reverse.
        CommonUtils.setVisibility(mVoiceDocotorInfoView, View.GONE);// 隐藏语音问诊中的部分控件
        CommonUtils.setVisibility(mVideoContain, View.VISIBLE);
        CommonUtils.setVisibility(changeCameraView, View.VISIBLE);
        CommonUtils.setVisibility(mVideoTimeTitle, View.VISIBLE);
        CommonUtils.setVisibility(mVoiceTimeTitle, View.GONE);
        // The mode button then offers the other mode: icon and text switch to voice here.
        changeModelView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_switch_to_voice, 0, 0);
        changeModelView.setText(getString(R.string.switch_to_voice));
        mVoiceDocotorInfoView.stopWaveAnimation();
    }

    /**
     * 切换到语音模式
     */
    private void showVoiceMode() {
        CommonUtils.setVisibility(mVoiceDocotorInfoView, View.VISIBLE);// 显示语音问诊中的部分控件
        CommonUtils.setVisibility(mVideoContain, View.GONE);
        CommonUtils.setVisibility(changeCameraView, View.GONE);
        CommonUtils.setVisibility(mVideoTimeTitle, View.GONE);
        CommonUtils.setVisibility(mVoiceTimeTitle, View.VISIBLE);
        changeModelView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_switch_to_video, 0, 0);
        changeModelView.setText(getString(R.string.switch_to_video));
        mVoiceDocotorInfoView.startWaveAnimation();
    }

    /**
     * Doctor-side events: stop and offline end with evaluation, referral keeps the new doctor and
     * ends without it, and a start event does nothing on this screen.
     */
    OnVideoDoctorStateChangeListener videoDoctorStateListener = new OnVideoDoctorStateChangeListener() {

        @Override
        public void onStopInquiry() {
            // 问诊结束
            showToast(R.string.video_session_doctor_close);
            endSession(true);
        }

        @Override
        public void onDoctorOffline() {
            // 离线
            showToast(R.string.video_session_doctor_close);
            endSession(true);

        }

        @Override
        public void onDoctorReferral(GZDoctorDetail doctetDetail) {
            // 医生转诊
            referralDoctor = doctetDetail;
            showToast(R.string.doctor_have_referral);
            endSession(false);
        }

        @Override
        public void onStartInquiry(JoinWebRtcVideoRoomInfo rtcVideoRoomInfo) {

        }
    };

    /**
     * 转诊到其他医生
     */
    private void referToDoctor() {
        // Shown again because the referral request runs after the call's own dialog was dismissed
        // path is skipped; onReferralResult dismisses it.
        showIndeterminateProgressDialog();
        // 问诊拓展字段
        JSONObject transAttr = new JSONObject();
        try {
            // The extra attributes tie the new request to the current inquiry id.
            transAttr.put("app_column", 112);
            transAttr.put("inquiry_id", mRoomInfo.getInquiryId());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        GzAddOrDeleteVideoTask gzAddOrDeleteVideoTask = new GzAddOrDeleteVideoTask(referralDoctor.getDocId(), 1, -1,
                "", "", transAttr.toString(), new OnResultListener() {

            @Override
            public void onResult(int result, Object obj) {

                // The result object is cast to a String and, on success, parsed as an integer for
                // the waiting screen.
                onReferralResult(result, (String) obj);

            }

            public void onReferralResult(int result, String obj) {

                dismissIndeterminateProgressDialog();

                // Result 0 opens the waiting screen for the referred doctor; -10001 shows an
                // update dialog that closes on confirm; -2006 reports the doctor offline; anything
                // else reports a network error. Every branch finishes this screen.
                if (result == 0) {
                    // 拨打电话
                    GZVideoDoctorWaitConnectUI.startActivity(getContext(), referralDoctor,
                            Integer.parseInt(obj));
                    /**
                     * 结束掉当前聊天界面
                     */
                    finish();

                } else if (result == -10001) {
                    CommonUtils.showVersionUpdateDialog(getContext(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                } else if (result == -2006) {
                    showToast(R.string.the_doctor_offline);
                    finish();
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }

        });
        gzAddOrDeleteVideoTask.execute();
    }

    /**
     * 系统来电状态监听
     */
    OnSystemCallListener systemCallListener = new OnSystemCallListener() {
        @Override
        public void onSystemCallRing() { // 来电(响铃)
        }

        @Override
        public void onSystemCallHangup() {// 主动呼出||已接通或无任何来电状态
        }

        @Override
        public void onSystemCallConnect() { // 接通
            // Answering a phone call hangs up the consultation; ringing and hang-up events are
            // ignored.
            hangUp();
        }
    };
    /**
     * Mirrors the client's last reported video state; starts true because the session is created
     * with video on.
     */
    private boolean videoEnabled = true;


    /**
     * Builds the JSON passed to joinRoom with the inquiry, user and doctor ids and a fixed client
     * type.
     */
    public String getVideoJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("inquiry_id", mRoomInfo.getInquiryId());
            obj.put("user_id", getUid());
            obj.put("doc_id", mDoctorId);
            obj.put("client_type", 3);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return obj.toString();
    }

    /**
     * Client callbacks. View and state work is posted with runOnUiThread; onRemoteStreamPublished
     * calls the client directly, and its watchdog still lands on messageHandler's main-thread
     * queue.
     */
    ErizoClient.ErizoEvents erizoEvents = new ErizoClient.ErizoEvents() {

        @Override
        public void onSessionStarted(ErizoClient.Error error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The signalling address is a secure websocket on the room's domain and port,
                    // and the only ICE server is a STUN server on the room's stun domain and port.
                    String host = "wss://" + mRoomInfo.getDomain() + ":" + mRoomInfo.getPort();
                    String serverUrl = "stun:" + mRoomInfo.getStunDomain() + ":" + mRoomInfo.getStunPort();
                    PeerConnection.IceServer iceServer = new PeerConnection.IceServer(serverUrl);
                    List<PeerConnection.IceServer> iceServers = new ArrayList<>();
                    iceServers.add(iceServer);

                    // Joining uses the inquiry id as the room and the JSON from
                    // getVideoJsonString; its outcome arrives in onJoinedRoom.
                    erizoClient.joinRoom(host, mRoomInfo.getInquiryId(), getVideoJsonString(), iceServers);
                }
            });

        }

        @Override
        public void onSessionStopped() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Referral takes priority over the normal close; referToDoctor finishes the
                    // screen itself.
                    if (referralDoctor != null) {
                        referToDoctor();
                    } else {
                        finishSession();
                    }
                }
            });
        }

        @Override
        public void onJoinedRoom(final ErizoClient.Error error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set before checking the error so that endSession, called in either branch,
                    // goes on to stop the client rather than deferring again.
                    roomJoined = true;

                    if (error == ErizoClient.Error.ERIZO_ERR_NONE) {
                        // A hang-up requested while joining is carried out now, before anything is
                        // published or timed.
                        if (hangUpPending) {
                            endSession(true);
                            return;
                        }


                        // Unpublishing first clears any earlier local stream before the first
                        // publish.
                        erizoClient.unpublishStream();
                        erizoClient.publishStream(localVideoView);

                        mVideoTimeTitle.setVisibility(View.VISIBLE);

                        //激活语音按钮
                        changeModelView.setEnabled(true);

                        // The countdown starts only once the room is joined, so time spent
                        // connecting is not counted.
                        startCallTimer();

                        // Watchdog for the first publish; handleLocalPublishResult cancels it or
                        // retries on timeout.
                        messageHandler.sendEmptyMessageDelayed(LOCAL_TIMEOUT_WHAT, TIMEOUT_DELAY_MS);
                    } else {
                        showToast(R.string.video_join_video_failed);
                        // A failed join ends without evaluation; roomJoined is already true, so
                        // the stop proceeds.
                        endSession(false);
                    }

                }
            });

        }

        @Override
        public void onExitRoom(ErizoClient.Error error) {

        }

        @Override
        public void onLocalStreamPublished(final ErizoClient.Error error, long streamId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLocalPublishResult(error);
                }
            });

        }

        @Override
        public void onLocalStreamUnpublished(ErizoClient.Error error) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    localVideoView.setVisibility(View.GONE);
                }
            });


        }


        @Override
        public void onRemoteStreamPublished(long streamId, boolean video, boolean audio) {
            // Each newly published remote stream is subscribed into the single remote view, with
            // its own watchdog.
            erizoClient.subscribeStream(streamId, remoteVideoView);
            scheduleRemoteTimeout(streamId);
        }

        @Override
        public void onRemoteStreamUnpublished(long streamId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remoteVideoView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onRemoteStreamSubscribed(final long streamId, final ErizoClient.Error error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleRemoteSubscribeResult(error, streamId);
                }
            });

        }

        @Override
        public void onRemoteStreamUnsubscribed(long streamId, ErizoClient.Error error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remoteVideoView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onRemoteStreamAudioStats(long streamId, int delay, int clockDrift, double bps) {
        }

        @Override
        public void onRemoteStreamVideoStats(long streamId, int frameWidth, int frameHeight, double frameRate, int bitrate, int packetsLost, int packetsSent, int packetsRecvd) {
        }

        @Override
        public void onRemoteStreamAllStats(long streamId, StatsReport[] report) {
        }

        @Override
        public void onRemoteStreamMediaQualityPoor(long streamId, int delta) {
        }

        @Override
        public void onLocalStreamAllStats(long streamId, StatsReport[] report) {
        }

        @Override
        public void onVideoDisabled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The inner post queues the mode switch once more on the UI thread;
                            // videoEnabled is flipped only after the layout has changed.
                            showVoiceMode();
                            videoEnabled = false;
                        }
                    });
                }
            });
        }

        @Override
        public void onVideoEnabled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showVideoMode();
                    videoEnabled = true;
                }
            });
        }

        @Override
        public void onMicEnabled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onMicDisabled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onLocalCameraTestFinished(int result) {

        }


    };

    private void initErizoClient() {
        // The client is a shared instance, configured here with the audio adapter's record source
        // and stream type and the default WebRTC sample rate.
        erizoClient = ErizoClient.getInstance();


        erizoClient.init(getContext(), audioAdapterManager.getAudioAdapter().getAudioConfig().getRecordSourceType(),
                audioAdapterManager.getAudioAdapter().getAudioConfig().getStreamType(), WebRtcAudioUtils.getDefaultSampleRateHz());

        // One EGL context serves both renderers and is handed to the session, so frames can be
        // drawn into either view.
        eglBase = EglBase.create();
        localVideoView.init(eglBase.getEglBaseContext(), null);
        remoteVideoView.init(eglBase.getEglBaseContext(), null);
        // Puts the local preview above the remote video surface.
        localVideoView.setZOrderMediaOverlay(true);

        // 352 by 288 is used when no front camera preview size can be read.
        int videoWidth = 352;
        int videoHeight = 288;

        Camera.Size previewSize = chooseCameraPreviewSize();
        if (previewSize != null) {
            videoWidth = previewSize.width;
            videoHeight = previewSize.height;
        }

        // Sets scaling and mirroring on both renderers before the session starts.
        adjustRenderers(videoWidth, videoHeight);

        ErizoClient.MediaParameters parameters = new ErizoClient.MediaParameters(
                true, videoWidth, videoHeight, 10, CommonUtils.isWifi(getContext()) ? 800 : 400);

        // Results of starting arrive in onSessionStarted, which joins the room.
        erizoClient.startSession(parameters, eglBase.getEglBaseContext(), erizoEvents);

    }

    private void adjustRenderers(int videoWidth, int videoHeight) {
        int screenHeight = CommonUtils.getScreenHeight();
        int screenWidth = CommonUtils.getScreenWidth();

        int renderWidth = videoQuality;
        int renderHeight = videoQuality;

        // Both views keep the video's aspect ratio; only the local preview is mirrored, so the
        // user sees themselves as in a mirror while the doctor's image stays unflipped.
        remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteVideoView.setMirror(false);


        localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localVideoView.setMirror(true);

        // Requests a layout pass so the new scaling settings take effect.
        localVideoView.requestLayout();
        remoteVideoView.requestLayout();

    }

    @Nullable
    private Camera.Size chooseCameraPreviewSize() {

        Camera.Size uncheckedPreviewSize = null;

        try {
            // The camera is opened only to read its preview sizes and is released before
            // returning.
            final Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            final Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

            // Sorts sizes by ascending width; the comparator never returns 0, so equal widths keep
            // no defined order.
            Collections.sort(previewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size size1, Camera.Size size2) {
                    return compareByWidth(size1, size2);
                }

                private int compareByWidth(Camera.Size lhs, Camera.Size rhs) {
                    return lhs.width > rhs.width ? 1 : -1;
                }
            });

            int maxSize = 352;

            // 取宽度不超过352的最大尺寸，没有时取最小尺寸
            for (int i = 0; i < previewSizes.size(); i++) {
                Camera.Size size = previewSizes.get(i);
                if (size.width > maxSize) {
                    if (i > 0) {
                        break;
                    }
                }
                uncheckedPreviewSize = size;
            }

            camera.release();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return uncheckedPreviewSize;
    }

}
