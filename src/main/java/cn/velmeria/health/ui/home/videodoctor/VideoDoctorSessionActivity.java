/*
 * Runs a patient's timed video consultation with one doctor over an ErizoClient WebRTC session.
 * onCreate reads the doctor and room extras, then starts the Erizo session. Its callbacks join the
 * room, publish the local camera, subscribe to remote streams and start a once-a-second countdown.
 * Publish and subscribe attempts are watched by 15-second timeouts on uiHandler and retried up to
 * three times. Every way of ending (hang-up, back button, countdown, kick-off, network loss,
 * doctor events, a connected phone call) goes through endSession, which the isClosing and
 * pendingClose flags guard. Once the client reports the session stopped, the activity either opens
 * the evaluation screen and finishes, or starts a referral to another doctor.
 */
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.CNDoctorDetail;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.AudioAdapterManager;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.systemcall.OnSystemCallListener;
import cn.velmeria.health.manager.av.systemcall.SystemCallManager;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.registration.GzAddOrDeleteVideoTask;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.web.JP;
import cn.velmeria.health.old.web.OnResultListener;
import cn.velmeria.health.old.web.WebApi;
import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.home.doctor.InquiryPayTransferActivity;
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

public class VideoDoctorSessionActivity extends BaseActivity {
    /**
     * Bundle key under which scheduleSubscribeTimeout stores the stream id, so a timeout can
     * re-subscribe that same stream.
     */
    private static final String STREAM_ID_KEY = "key_stream_id";
    /**
     * Message codes for uiHandler's timeout messages; handlePublishResult, handleSubscribeResult
     * and endSession remove them by these codes.
     */
    private static final int WHAT_PUBLISH_TIMEOUT = 1001;
    private static final int WHAT_SUBSCRIBE_TIMEOUT = 1002;
    /**
     * How long a publish or subscribe attempt may go unanswered before its timeout message is
     * handled as a failure.
     */
    private static final int RETRY_DELAY_MS = 15 * 1000;

    public static final String         TAG                     = "VideoDoctorSessionActivity";
    /**
     * Message code for countdown ticks posted from the Timer thread to the activity handler; arg1
     * carries the seconds still left.
     */
    public static final int            ON_CHINA_REFRESH_TIME_VIEW   = -10000;

    @FindViewById(R.id.change_camera)
    private TextView changeCameraView;
    @FindViewById(R.id.change_model)
    private TextView changeModelView;
    @FindViewById(R.id.call_down)
    private TextView callDownView;
    @FindViewById(R.id.local_video_view)
    private SurfaceViewRenderer localVideoView;
    @FindViewById(R.id.remote_video_view)
    private SurfaceViewRenderer remoteVideoView;
    @FindViewById(R.id.back_ground_rl)
    protected               RelativeLayout mBackGroundRl;
    @FindViewById(R.id.voice_info_view)
    protected               VideoDoctorInfoView mVoiceDocotorInfoView;
    @FindViewById(R.id.video_contain)
    protected               RelativeLayout mVideoContain;
    @FindViewById(R.id.middle_time_title)
    protected               TextView mVideoTimeTitle;
    @FindViewById(R.id.top_time_title)
    protected               TextView mVoiceTimeTitle;

    /**
     * Created by startTimer once the room is joined, and cancelled and nulled by stopTimer during
     * endSession.
     */
    private Timer                      timer;
    private VideoTimeTask timeTask;
    /**
     * Counts ticks that still had time left, so it ends up as the number of seconds talked;
     * buildEvaluateInfo reports it.
     */
    protected               int                mTotalTime;

    /**
     * Set once endSession has started the teardown, so a second close request returns early
     * instead of stopping the session twice.
     */
    private boolean                    isClosing               = false;
    private HeadsetPlugReceiver        headsetReceiver;
    /**
     * Kept current by HeadsetPlugReceiver and read when a subscription succeeds, to choose between
     * speaker and earpiece routing.
     */
    private boolean                    headsetPlugged          = false;
    private boolean                    isPaused                = false;
    /**
     * Seconds the consultation may last, from KEY_TIME. It defaults to 0, which makes the first
     * tick leave the session.
     */
    private int                        initialTime             = 0;
    private CNDoctorDetail doctorDetail;
    protected               String             mDoctorId;

    /**
     * Stored by endSession and read by finishSession after the client reports the session stopped.
     */
    private boolean                    needEvaluate;
    /**
     * Set when onJoinedRoom arrives, whatever its error, so endSession only starts the teardown
     * after a join result exists.
     */
    private boolean                    hasJoinedRoom            = false;
    /**
     * Records a close that was asked for before the room was joined; onJoinedRoom replays it with
     * endSession(true).
     */
    private boolean                    pendingClose             = false;
    /**
     * Taken from KEY_STATE_ID and passed unchanged to the server in leaveInquiry.
     */
    private int                        stateId;
    /**
     * Set by onDoctorReferral. A non-null value makes onSessionStopped run startReferralFlow
     * instead of finishSession.
     */
    private GZDoctorDetail             referralDoctor;
    private String                     referralInquiryId;
    @HApplication.Manager
    private PesUserManager             pesUserManager;
    @HApplication.Manager
    private DoctorStateManager          doctorStateManager;
    @HApplication.Manager
    private SystemCallManager           systemCallManager;
    @HApplication.Manager
    private AudioAdapterManager audioAdapterManager;

    protected JoinWebRtcVideoRoomInfo mRoomInfo;

    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;
    @HApplication.Manager
    private SdManager          sdManager;

    private ErizoClient erizoClient;
    private EglBase eglBase;
    /**
     * Follows the client's reported video state, changed only by the onVideoEnabled and
     * onVideoDisabled callbacks. It decides whether the mode button asks to disable or enable
     * video.
     */
    private boolean videoEnabled = true;
    private int defaultLevel = 80;

    /**
     * Count retries after a failed publish or subscribe; the handlers stop retrying once a count
     * has passed 2.
     */
    private int publishRetryCount = 0;
    private int subscribeRetryCount = 0;
    /**
     * Main-thread handler that turns delayed timeout messages into calls to the same result
     * handlers used by real callbacks, with ERIZO_ERR_TIMEOUT, so a timeout counts as one failed
     * attempt.
     */
    private Handler uiHandler  = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case WHAT_PUBLISH_TIMEOUT:
                    handlePublishResult(ErizoClient.Error.ERIZO_ERR_TIMEOUT);
                    break;
                case WHAT_SUBSCRIBE_TIMEOUT:
                    Bundle bundle = message.getData();
                    // Reads the id that scheduleSubscribeTimeout put in the bundle, so the retry
                    // targets the stream that timed out.
                    handleSubscribeResult(ErizoClient.Error.ERIZO_ERR_TIMEOUT, bundle.getLong(STREAM_ID_KEY));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Packs the extras this activity reads back in initIntentData and initDoctorInfo; the key
     * strings on both sides must match.
     */
    public static void startActivity(Context context, CNDoctorDetail cnDoctorDetail,JoinWebRtcVideoRoomInfo roomInfo, int time, int state) {
        Intent intent = new Intent();
        intent.setClass(context, VideoDoctorSessionActivity.class);
        intent.putExtra("key_join_webrtc_video_room_info", roomInfo);
        intent.putExtra("KEY_INFO", cnDoctorDetail);
        intent.putExtra("KEY_TIME", time);
        intent.putExtra("KEY_STATE_ID", state);
        context.startActivity(intent);
    }


    /**
     * A kick-off ends the call without the evaluation screen. Going offline shows a network error
     * and ends it with evaluation.
     */
    PesUserManager.OnLineStateChangeListener onLineStateListener = new PesUserManager.OnLineStateChangeListener() {
        @Override
        public void onLineStateChange(OnlineState onlineState) {
            if (onlineState == OnlineState.KICKOFF){
                endSession(false);
            }else if (onlineState == OnlineState.OFFLINE){
                showToast(R.string.net_error);
                endSession(true);
            }
        }
    };

    /**
     * Doctor-side events: a stop or the doctor going offline ends with evaluation, while a
     * referral ends without it and leads to the referral flow.
     */
    OnVideoDoctorStateChangeListener doctorStateListener = new OnVideoDoctorStateChangeListener() {
        @Override
        public void onStartInquiry(JoinWebRtcVideoRoomInfo roomInfo) {
        }

        @Override
        public void onStopInquiry() {
            showToast(R.string.video_session_doctor_close);
            endSession(true);
        }

        @Override
        public void onDoctorOffline() {
            showToast(R.string.video_session_doctor_close);
            endSession(true);
        }

        // Both referral fields must hold their values by the time onSessionStopped runs, because
        // it reads referralDoctor and requestReferralDoctor reads both.
        @Override
        public void onDoctorReferral(GZDoctorDetail doctor, String inquiryId) {
            referralDoctor = doctor;
            showToast(R.string.doctor_have_referral);
            endSession(false);
            referralInquiryId = inquiryId;
        }
    };
    /**
     * Only a connected phone call acts; ringing and hang-up are ignored.
     */
    OnSystemCallListener systemCallListener = new OnSystemCallListener() {
        @Override
        public void onSystemCallRing() {
        }

        /**
         * 系统电话接通时关闭视频通话
         */
        @Override
        public void onSystemCallConnect() {
           // Goes through leaveSession, so the server is told the user left and the evaluation
           // screen follows.
           leaveSession();
        }

        @Override
        public void onSystemCallHangup() {
        }
    };

    /**
     * Window flags go on before setContentView. The volume keys then control the call stream.
     * Views are injected before initIntentData, because it already uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        setContentView(R.layout.activity_video_doctor_session);

        ViewInjecter.inject(this);

        initIntentData();

        // initIntentData must run first because it sets doctorDetail. Without doctor info the app
        // restarts from AppStartUI and nothing else is set up: no session, no listeners and
        // no receiver.
        if (checkInfo()){
            LocalNotificationManager.cancelVideoNotiCation();
            startActivity(new Intent(getActivity(), AppStartUI.class));
            finish();
            return;
        }

        // Besides sizing the video area, this starts the Erizo session, so the client exists
        // before bindListeners wires buttons that call it.
        adjustVideoLayout();

        bindListeners();

        // Subscribes this activity to message 29, which handleMessage treats as a network error
        // that ends the session.
        registMessage(29);

        // Registered last, and only on the path that did not bail out; unregisterHeadsetReceiver
        // checks for null for the bail-out case.
        registerHeadsetReceiver();
    }

    /**
     * The mode switch stays disabled until onJoinedRoom succeeds, because before that there is no
     * stream to toggle.
     */
    private void initIntentData() {
        mVoiceDocotorInfoView.stopWaveAnimation();
        mRoomInfo = (JoinWebRtcVideoRoomInfo) getIntent().getSerializableExtra("key_join_webrtc_video_room_info");
        initialTime =  getIntent().getIntExtra("KEY_TIME", 0);
        changeModelView.setEnabled(false);
        initDoctorInfo();
    }

    /**
     * When the KEY_INFO extra is missing, doctorDetail stays null and the other fields keep their
     * defaults; checkInfo then sends onCreate down its restart path.
     */
    protected void initDoctorInfo() {
        doctorDetail = (CNDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
        if (doctorDetail != null) {
            mDoctorId = doctorDetail.getDocNo();
            stateId = getIntent().getIntExtra("KEY_STATE_ID", 0);
            mVoiceDocotorInfoView.setCNDoctorInfo(doctorDetail);
            loadBackground(doctorDetail.getUrl());
        }
    }

    /**
     * Returns true when the doctor info is missing, meaning the activity cannot run.
     */
    protected boolean checkInfo() {
        return doctorDetail == null;
    }

    private void adjustVideoLayout() {
        // The video container gets 60% of the screen height; for example, a 1920-pixel screen
        // gives (int)(1920 × 0.6) = 1152 pixels.
        int height = (int) (CommonUtils.getScreenHeight() * 0.6f);
        RelativeLayout.LayoutParams containParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mVideoContain.setLayoutParams(containParams);

        initErizoSession();
    }

    /**
     * Loads the doctor's picture, using the SD path from sdManager as the disk location and the
     * URL as the source. It blurs the picture and sets it as the page background. It is decoded at
     * a sixth of the screen size, e.g. 180 × 320 on a 1080 × 1920 screen.
     */
    public void loadBackground(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        String path = sdManager.getImagePath(url);
        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(path, url);
        builder.setMemoryCacheEnable(true);
        builder.setDiskCacheEnable(true);
        builder.setImageLoadSize(new ImageLoadSize(CommonUtils.getScreenWidth()/6, CommonUtils.getScreenHeight()/6, ImageScaleType.CENTER_INSIDE));
        loader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource source, Bitmap bitmap) {
                // A successful load with a null bitmap, and a failed load, both fall back to the
                // blurred default doctor avatar.
                if (bitmap != null){
                    Bitmap scaleBitmap = GaussUtils.fastBlur(getContext(), bitmap);
                    Drawable drawable = new BitmapDrawable(scaleBitmap);
                    mBackGroundRl.setBackgroundDrawable(drawable);
                }else {
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar);
                    Bitmap scaleBitmap = GaussUtils.fastBlur(getContext(), defaultBitmap);
                    Drawable drawable = new BitmapDrawable(scaleBitmap);
                    mBackGroundRl.setBackgroundDrawable(drawable);
                }
            }

            @Override
            public void onLoadFailed(String error) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar);
                Bitmap scaleBitmap = GaussUtils.fastBlur(getContext(), bitmap);
                Drawable drawable = new BitmapDrawable(scaleBitmap);
                mBackGroundRl.setBackgroundDrawable(drawable);
            }
        });
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        // Wires the three buttons and registers the manager listeners. onDestroy removes those
        // listeners again.
        changeCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                erizoClient.toggleCamera();
            }
        });
        callDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveSession();
            }
        });
        changeModelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sends the request. The layout and videoEnabled change when the client
                // calls onVideoDisabled or onVideoEnabled back.
                if (videoEnabled){
                    erizoClient.disableVideo();
                }else {
                    erizoClient.enableVideo();
                }
            }
        });

        pesUserManager.addOnLineStateChangeListener(onLineStateListener);
        doctorStateManager.addOnVideoDoctorStateChangeListener(doctorStateListener);
        systemCallManager.addSystemCallListener(systemCallListener);
    }

    /**
     * Handles countdown ticks and the network-error message 29, then passes every message on to
     * the base class.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ON_CHINA_REFRESH_TIME_VIEW:
                // At exactly 30 seconds left, both titles turn red. Nothing resets the colour, so
                // they stay red until the call ends.
                if (msg.arg1 == 30){
                    mVideoTimeTitle.setTextColor(Color.RED);
                    mVoiceTimeTitle.setTextColor(Color.RED);
                }
                // Both titles are updated because only one of them is visible, depending on voice
                // or video mode.
                mVideoTimeTitle.setText(getString(R.string.in_the_interrogation, getShowTime(msg.arg1)));
                mVoiceTimeTitle.setText(getString(R.string.in_the_interrogation, getShowTime(msg.arg1)));
                break;
            case 29:
                showToast(R.string.net_error);
                endSession(true);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Formats seconds as zero-padded minutes and seconds. For example, 5 gives "00:05", 65 gives
     * "01:05" and 754 gives "12:34". Minutes are not capped, so 6000 gives "100:00".
     */
    public String getShowTime(int time) {
        int second = time % 60;
        String showTime;
        if (time >= 60) {
            int minute = time / 60;
            if (minute >= 10) {
                showTime = second >= 10 ? minute + ":" + second : minute + ":0" + second;
            } else {
                showTime = second >= 10 ? "0" + minute + ":" + second : "0" + minute + ":0" + second;
            }
        } else {
            showTime = second >= 10 ? "00:" + second : "00:0" + second;
        }
        return showTime;
    }

    /**
     * The back key only opens the confirmation dialog; the activity finishes later, through the
     * session-stopped callback.
     */
    @Override
    public void onBackPressed() {
        confirmClose();
    }

    /**
     * The first call puts endSession into either pendingClose or isClosing, so later calls return
     * early and the server is told only once. Ending this way always asks for the evaluation.
     */
    private void leaveSession(){
        if (isClosing || pendingClose) {
            return;
        }
        leaveInquiry();
        endSession(true);
    }

    /**
     * Reports the leave to the server using the user's phone number as uid; the result code is not
     * used.
     */
    protected void leaveInquiry() {
        String uid = pesUserManager.getPesUserInfo().getPhoneNum();
        videoDoctorManager.leaveInquiry(doctorDetail.getDocNo(), mRoomInfo.getInquiryId(), stateId, uid, new VideoDoctorManager.OnResultListener() {
            @Override
            public void onResult(int code) {

            }
        });
    }

    /**
     * Before a join result exists, this only sets pendingClose, and the needEvaluate argument is
     * not kept. Afterwards it runs once: it cancels timeouts, shows a progress dialog, stops the
     * countdown and asks the client to stop. The activity finishes only when onSessionStopped
     * arrives.
     */
    private void endSession(boolean needEvaluate) {
        if (!hasJoinedRoom) {
            pendingClose = true;
            return;
        }
        if (isClosing) {
            return;
        }
        // Cancels pending timeouts so that no publish or subscribe retry starts while the session
        // is being stopped.
        uiHandler.removeMessages(WHAT_PUBLISH_TIMEOUT);
        uiHandler.removeMessages(WHAT_SUBSCRIBE_TIMEOUT);
        showIndeterminateProgressDialog();
        LocalNotificationManager.cancelVideoNotiCation();
        videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        isClosing = true;
        stopTimer();
        erizoClient.stopSession();
        audioAdapterManager.setMode("reset");
        this.needEvaluate = needEvaluate;
    }

    /**
     * Runs on the UI thread from onSessionStopped when no referral is pending; it closes the
     * dialog that endSession opened.
     */
    private void finishSession() {
        dismissIndeterminateProgressDialog();
        if (needEvaluate) {
            VideoDoctorEvaluateActivity.startActivity(getContext(), buildEvaluateInfo(), true);
        }
        finish();
    }

    /**
     * The talk time sent is mTotalTime in seconds; the doctor type is fixed at 1 here.
     */
    protected DoctorEvaluateInfo buildEvaluateInfo() {
        DoctorEvaluateInfo info = new DoctorEvaluateInfo();
        info.setDocId(doctorDetail.getDocNo());
        info.setAvatarUrl(doctorDetail.getUrl());
        info.setName(doctorDetail.getDocName());
        info.setDept(doctorDetail.getDepartment());
        info.setTitle(doctorDetail.getDocTitle());
        info.setSeconds(mTotalTime);
        info.setDocType(1);
        info.setInquiryId(mRoomInfo.getInquiryId());
        return info;
    }

    /**
     * 提示是否关闭视频通话
     */
    private void confirmClose() {
        // The session is left only when the user confirms; dismissing the dialog keeps the call
        // going.
        CommonUtils.showSureDialog(getContext(), getString(R.string.video_session_is_sure_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaveSession();
            }
        });
    }

    /**
     * When the whole app goes to the background, a notification invites the user back; onResume
     * and the onCreate bail-out cancel it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!this.isAppOnForeground()) {
            LocalNotificationManager.playVideoNotification(getContext(),
                    getString(R.string.app_name),
                    getString(R.string.video_touch_go_on));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotificationManager.cancelVideoNotiCation();
        isPaused = false;
    }

    /**
     * Renderers and the EGL context are released only when initErizoSession created them, which
     * the onCreate bail-out path skips.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHeadsetReceiver();
        if (eglBase != null) {
            localVideoView.release();
            remoteVideoView.release();
            eglBase.release();
        }
        audioAdapterManager.setMode("reset");
        pesUserManager.removeOnLineStateChangeListener(onLineStateListener);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(doctorStateListener);
        systemCallManager.removeSystemCallListener(systemCallListener);
        mVoiceDocotorInfoView.stopWaveAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * 倒计时任务
     */
    public class VideoTimeTask extends TimerTask {
        /**
         * Seconds left. It is handed to timeChange and then decremented on each run.
         */
        private int downTime;
        public VideoTimeTask(int time) {
            downTime = time;
        }

        /**
         * Runs on the Timer's own thread. The current value is reported before it is decremented,
         * so initialTime 120 gives ticks 120, 119 … 1 and then 0, which leaves the session.
         */
        @Override
        public void run() {
            timeChange(downTime);
            downTime--;
        }

    }

    /**
     * Called off the main thread, so UI work goes through the activity handler or runOnUiThread.
     * Each positive value adds one second to mTotalTime. Zero or less leaves the session, and
     * endSession then cancels the timer.
     */
    protected void timeChange(int remainingTime) {
        if (remainingTime > 0) {
            mTotalTime++;
            Message msg = Message.obtain();
            msg.what = ON_CHINA_REFRESH_TIME_VIEW;
            msg.arg1 = remainingTime;
            getHandler().sendMessage(msg);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    leaveSession();
                }
            });
        }
    }

    private void startTimer() {
        timer = new Timer();
        timeTask = new VideoTimeTask(initialTime);
        // The first tick comes one second after the join, then one every second.
        timer.schedule(timeTask, 1000, 1000);
    }

    /**
     * Video mode hides the doctor card and the voice timer and shows the camera switch; the mode
     * button then offers voice.
     */
    private void showVideoMode(){
        CommonUtils.setVisibility(mVoiceDocotorInfoView, View.GONE);
        CommonUtils.setVisibility(mVideoContain, View.VISIBLE);
        CommonUtils.setVisibility(changeCameraView, View.VISIBLE);
        CommonUtils.setVisibility(mVideoTimeTitle, View.VISIBLE);
        CommonUtils.setVisibility(mVoiceTimeTitle, View.GONE);
        changeModelView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_switch_to_voice, 0, 0);
        changeModelView.setText(getString(R.string.switch_to_voice));

        mVoiceDocotorInfoView.stopWaveAnimation();
    }

    /**
     * The mirror of showVideoMode: it shows the doctor card with its wave animation and the top
     * timer, and the button offers video.
     */
    private void showVoiceMode(){
        CommonUtils.setVisibility(mVoiceDocotorInfoView, View.VISIBLE);
        CommonUtils.setVisibility(mVideoContain, View.GONE);
        CommonUtils.setVisibility(changeCameraView, View.GONE);
        CommonUtils.setVisibility(mVideoTimeTitle, View.GONE);
        CommonUtils.setVisibility(mVoiceTimeTitle, View.VISIBLE);
        changeModelView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_switch_to_video, 0, 0);
        changeModelView.setText(getString(R.string.switch_to_video));

        mVoiceDocotorInfoView.startWaveAnimation();
    }

    /**
     * Calling it again does nothing, because both references are nulled after the timer is
     * cancelled.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeTask != null) {
            timeTask = null;
        }
    }

    /**
     * Follows headset plug events: state 0 turns the speaker on, state 1 turns it off, and other
     * values are ignored. ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers
     * the current state.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        public HeadsetPlugReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        audioAdapterManager.setMode("speakerOn");
                        headsetPlugged = false;
                        break;
                    case 1:
                        audioAdapterManager.setMode("speakerOff");
                        headsetPlugged = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs from onSessionStopped when the doctor referred the patient; the progress dialog stays
     * up while the referral request runs.
     */
    private void startReferralFlow() {
        showIndeterminateProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_column", 112);
            jsonObject.put("inquiry_id", mRoomInfo.getInquiryId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestReferralDoctor();
    }

    /**
     * Asks the video-doctor service (request 2034) for the referred doctor's inquiry, sending the
     * user's location. Without a location fix, latitude and longitude are sent as 0 and ad_code as
     * an empty string.
     */
    private void requestReferralDoctor() {
        double latitude = 0, longitude = 0;
        String ad_code = "";
        GaoDeLocationManager locationManager = HApplication.getInstance().getManager(GaoDeLocationManager.class);
        UserLocationInfo locationInfo = locationManager.getUserLocationInfo();
        if (null != locationInfo) {
            latitude = locationInfo.getLatitude();
            longitude = locationInfo.getLongitude();
            ad_code = locationInfo.getAdCode();
        }
        WebApi api = new WebApi(HttpUrlConfig.getVideoDoctorUrl(), null, 2034);
        api.putParam("doc_id", referralDoctor.getDocId());
        api.putParam("referral_inquiry_id", referralInquiryId);
        api.putParam("ad_code", ad_code);
        api.putParam("latitude", latitude);
        api.putParam("longitude", longitude);
        api.exec(new WebApi.OnResponse() {

            // Each parameter is filled from the response field named in its @JP annotation.
            void handleResponse(@JP("code") int code, @JP("message") String message, @JP("info") VideoInquiryDetailInfo info) {
                if (code == 0 && null != info) {
                    // Trade state 1 connects to the new doctor straight away. Any other state
                    // opens the payment screen with this inquiry and finishes the activity.
                    if (info.getTradeState() == 1) {
                        startReferralConnect(info);
                    } else {
                        InquiryFrom from = new InquiryFrom("疾病问医", "1.1");
                        InquiryPayTransferActivity.startActivity(getActivity(), from, TAG, info);
                        finish();
                    }
                } else {
                    showToast(R.string.request_failed);
                }
            }
        });
    }

    /**
     * Builds the referred doctor's details from the inquiry detail, then submits the video request
     * through GzAddOrDeleteVideoTask. The result code decides the next screen.
     */
    private void startReferralConnect(VideoInquiryDetailInfo info) {
        GZDoctorDetail doctor = new GZDoctorDetail();
        doctor.setDocId(info.getDocId() + "");
        doctor.setDocFace(info.getDocFace());
        doctor.setDocName(info.getDocName());
        doctor.setDepartment(info.getDocDepartment());
        doctor.setJobTitle(info.getJobTitle());
        showIndeterminateProgressDialog();
        new GzAddOrDeleteVideoTask(doctor.getDocId(), 1, -1, "", info.getInquiryId() + "", "来自医生主页", new OnResultListener() {
            @Override
            public void onResult(int code, Object result) {
                String inquiryStatus = (String) result;
                handleResult(code, inquiryStatus);
            }

            // Every code except -10001 finishes at once. For -10001, the activity finishes when
            // the version-update dialog's button is pressed.
            public void handleResult(int code, String json) {
                dismissIndeterminateProgressDialog();
                    switch (code) {
                        case 0://提交服务请求成功
                            // The task's result must be a numeric string here; Integer.parseInt
                            // throws NumberFormatException on anything else.
                            GZVideoDoctorWaitConnectActivity.startActivity(getContext(), doctor, Integer.parseInt(json));
                            finish();
                            break;
                        case -10001:
                            CommonUtils.showVersionUpdateDialog(getContext(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            break;
                        case -2006://医生不在线
                            showToast(R.string.the_doctor_offline);
                            finish();
                            break;
                        default:
                            showToast(R.string.net_error);
                            finish();
                            break;
                    }
            }
        }).execute();
    }

    /**
     * Attributes sent with joinRoom to identify the inquiry, user and doctor; client_type is fixed
     * at 3.
     */
    public String getVideoJsonString() {
        JSONObject info = new JSONObject();
        try {
            info.put("inquiry_id", mRoomInfo.getInquiryId());
            info.put("user_id", getUid());
            info.put("doc_id", mDoctorId);
            info.put("client_type", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * The client's callbacks may arrive on other threads, so those that touch views or session
     * state hop to the UI thread with runOnUiThread.
     */
    ErizoClient.ErizoEvents erizoEvents = new ErizoClient.ErizoEvents() {
        @Override
        public void onSessionStarted(final ErizoClient.Error error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String domain = "wss://" + mRoomInfo.getDomain() + ":" + mRoomInfo.getPort();
                    String stunAddress = "stun:" + mRoomInfo.getStunDomain() + ":" + mRoomInfo.getStunPort();
                    PeerConnection.IceServer iceServer = new PeerConnection.IceServer(stunAddress);
                    List<PeerConnection.IceServer> iceServers = new ArrayList<>();
                    iceServers.add(iceServer);
                    erizoClient.joinRoom(domain, mRoomInfo.getInquiryId(), getVideoJsonString(), iceServers);
                }
            });
        }

        @Override
        public void onSessionStopped() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The referral check happens here, after the client has fully stopped, so the
                    // next request starts without a live session.
                    if (referralDoctor != null) {
                        startReferralFlow();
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
                    // Set before the error check, so a failed join still lets the following
                    // endSession(false) run the teardown.
                    hasJoinedRoom = true;
                    if (error == ErizoClient.Error.ERIZO_ERR_NONE) {
                        // A close asked for while joining is carried out now, before anything is
                        // published.
                        if (pendingClose) {
                            endSession(true);
                            return;
                        }
                        // Unpublishing first clears any earlier local stream. The 15-second
                        // publish timeout is then armed, and handlePublishResult cancels it.
                        erizoClient.unpublishStream();
                        erizoClient.publishStream(localVideoView);
                        mVideoTimeTitle.setVisibility(View.VISIBLE);
                        changeModelView.setEnabled(true);
                        startTimer();
                        uiHandler.sendEmptyMessageDelayed(WHAT_PUBLISH_TIMEOUT, RETRY_DELAY_MS);
                    } else {
                        showToast(R.string.video_join_video_failed);
                        endSession(false);
                    }
                }
            });
        }

        @Override
        public void onLocalCameraTestFinished(int state) {

        }

        @Override
        public void onLocalStreamPublished(ErizoClient.Error error, long streamId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlePublishResult(error);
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

        // Runs on the callback's thread and subscribes every stream announced. Posting the timeout
        // through uiHandler brings its handling onto the main thread.
        @Override
        public void onRemoteStreamPublished(long streamId, boolean audio, boolean video) {
            erizoClient.subscribeStream(streamId, remoteVideoView);
            scheduleSubscribeTimeout(streamId);
        }

        @Override
        public void onRemoteStreamSubscribed(long streamId, ErizoClient.Error error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSubscribeResult(error, streamId);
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
        public void onRemoteStreamUnpublished(long streamId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remoteVideoView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onRemoteStreamMediaQualityPoor(long streamId, int quality) {

        }

        // Both this and onVideoEnabled update the layout and videoEnabled on the UI thread, where
        // the mode button reads the flag.
        @Override
        public void onVideoDisabled() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
        public void onExitRoom(ErizoClient.Error error) {

        }

        @Override
        public void onLocalStreamAllStats(long streamId, StatsReport[] statsReports) {

        }

        @Override
        public void onRemoteStreamAllStats(long streamId, StatsReport[] statsReports) {

        }

        @Override
        public void onRemoteStreamAudioStats(long streamId, int delay, int clockDrift, double bps) {

        }

        @Override
        public void onRemoteStreamVideoStats(long streamId, int frameWidth, int frameHeight, double frameRate, int bitrate, int packetsLost, int packetsSent, int packetsRecvd) {

        }
    };

    /**
     * Success and the listed session, room and already-published errors count as done and show the
     * local view. Any other error, including a timeout, unpublishes, republishes and re-arms the
     * timeout, up to three retries. After the third retry it stops without showing the view.
     */
    private void handlePublishResult(ErizoClient.Error error) {
        uiHandler.removeMessages(WHAT_PUBLISH_TIMEOUT);
        if (error != ErizoClient.Error.ERIZO_ERR_NONE && error != ErizoClient.Error.ERIZO_ERR_NOT_IN_SESSION &&error != ErizoClient.Error.ERIZO_ERR_NOT_IN_ROOM && error != ErizoClient.Error.ERIZO_ERR_ALREADY_PUBLISH) {
            if (publishRetryCount > 2) {
                return;
            }
            publishRetryCount++;
            erizoClient.unpublishStream();
            erizoClient.publishStream(localVideoView);
            uiHandler.sendEmptyMessageDelayed(WHAT_PUBLISH_TIMEOUT, RETRY_DELAY_MS);
        } else {
            localVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same retry rule as publishing, with a wrong stream id and already-subscribed also counting
     * as done. Removing by message code drops every pending subscribe timeout, whichever stream it
     * carries.
     */
    private void handleSubscribeResult(ErizoClient.Error error, long streamId) {
        uiHandler.removeMessages(WHAT_SUBSCRIBE_TIMEOUT);
        if (error != ErizoClient.Error.ERIZO_ERR_NONE && error != ErizoClient.Error.ERIZO_ERR_NOT_IN_SESSION && error != ErizoClient.Error.ERIZO_ERR_NOT_IN_ROOM && error != ErizoClient.Error.ERIZO_ERR_WRONG_STREAMID && error != ErizoClient.Error.ERIZO_ERR_ALREADY_SUBSCRIBE) {
            if (subscribeRetryCount > 2) {
                return;
            }
            subscribeRetryCount++;
            erizoClient.unsubscribeStream(streamId);
            erizoClient.subscribeStream(streamId, remoteVideoView);
            scheduleSubscribeTimeout(streamId);
        } else {
            remoteVideoView.setVisibility(View.VISIBLE);
            // After a successful subscription, the audio adapter goes through its in-call and
            // after-voice modes, then routes to the earpiece if a headset is plugged in, else to
            // the speaker.
            audioAdapterManager.setMode("processIncall");
            audioAdapterManager.setMode("afterVoice");
            if (headsetPlugged) {
                audioAdapterManager.setMode("speakerOff");
            } else {
                audioAdapterManager.setMode("speakerOn");
            }
        }
    }

    /**
     * Each timeout message carries its stream id in a Bundle, so the handler can retry that exact
     * stream 15 seconds later.
     */
    private void scheduleSubscribeTimeout(long streamId) {
        Message message = new Message();
        message.what = WHAT_SUBSCRIBE_TIMEOUT;
        Bundle bundle = new Bundle();
        bundle.putLong(STREAM_ID_KEY, streamId);
        message.setData(bundle);
        uiHandler.sendMessageDelayed(message, RETRY_DELAY_MS);
    }

    /**
     * Sets the client up with the audio adapter's recording source and stream type. It creates one
     * EGL context shared by both renderers and draws the local view above the remote one. Capture
     * runs at 10 fps, at the front camera's chosen size or 352 × 288, with bitrate 800 on Wi-Fi
     * and 400 otherwise.
     */
    private void initErizoSession() {
        erizoClient = ErizoClient.getInstance();
        erizoClient.init(getContext(),
                audioAdapterManager.getAudioAdapter().getAudioConfig().getRecordSourceType(),
                audioAdapterManager.getAudioAdapter().getAudioConfig().getStreamType(),
                WebRtcAudioUtils.getDefaultSampleRateHz());
        eglBase = EglBase.create();
        localVideoView.init(eglBase.getEglBaseContext(), null);
        remoteVideoView.init(eglBase.getEglBaseContext(), null);
        localVideoView.setZOrderMediaOverlay(true);
        Camera.Size bestPreviewSize = findPreviewSize();
        int width = 352;
        int height = 288;
        if (bestPreviewSize != null) {
            width = bestPreviewSize.width;
            height = bestPreviewSize.height;
        }
        initRenderers(width, height);
        int bitrate;
        if (CommonUtils.isWifi(getContext())) {
            bitrate = 800;
        } else {
            bitrate = 400;
        }
        ErizoClient.MediaParameters parameters = new ErizoClient.MediaParameters(true, width, height, 10, bitrate);
        erizoClient.startSession(parameters, eglBase.getEglBaseContext(), erizoEvents);
    }

    /**
     * Both renderers keep their aspect ratio. Only the local preview is mirrored, so the user sees
     * themselves as in a mirror.
     */
    private void initRenderers(int width, int height) {
        CommonUtils.getScreenHeight();
        remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteVideoView.setMirror(false);
        localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localVideoView.setMirror(true);

        localVideoView.requestLayout();
        remoteVideoView.requestLayout();
    }

    /**
     * 取前置摄像头支持的预览尺寸中宽度不超过352的最大一个（没有时取最小的一个）
     */
    @Nullable
    private Camera.Size findPreviewSize() {
        // Widths are sorted in ascending order. For example, 176, 352 and 640 give 352, while 640
        // and 1280 give 640, because the first entry is always taken. If the camera cannot be
        // opened, null is returned and the caller uses 352 × 288.
        Camera.Size bestSize = null;
        try {
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
            Collections.sort(supportedSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size size, Camera.Size size1) {
                    return size.width > size1.width ? 1 : -1;
                }
            });
            for (int i = 0; i < supportedSizes.size(); i++) {
                Camera.Size size = supportedSizes.get(i);
                // i > 0 keeps the first, smallest size even when it is already wider than 352, so
                // a camera with sizes gives a result.
                if (size.width > 352 && i > 0) {
                    break;
                }
                bestSize = size;
            }
            camera.release();
            return bestSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bestSize;
    }

}
