/*
 * Shows the waiting screen while a patient queues for a video consultation with a doctor. It
 * displays the doctor card, the queue position and a blurred background, plays waiting music and
 * keeps the screen on. Data arrives through intent extras written by the two static starters, and
 * a missing doctor detail sends the user to the app start screen instead. Listeners on the user,
 * doctor-state and task managers drive the rest: a started inquiry opens the session screen, while
 * doctor close, doctor offline, user offline, the hang-up button or a confirmed back press end the
 * wait. Camera and then microphone permission are requested, and permissionRequesting holds back
 * navigation until both prompts are answered.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.doctor.CNDoctorDetail;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.video.DoctorStateManager;
import cn.velmeria.health.manager.av.video.OnVideoDoctorStateChangeListener;
import cn.velmeria.health.manager.av.video.OnVideoTaskChangeListener;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.video.VideoMusicPlayManager;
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

/**
 * 视频等待接通界面
 */
public class VideoDoctorWaitConnectUI extends BaseActivity {

    /**
     * Request codes let onRequestPermissionsResult tell the camera answer from the microphone
     * answer; each prompt asks for one permission only.
     */
    public static final int REQUEST_CODE_PERMISSIONS_CAMERA = 101;
    public static final int REQUEST_CODE_PERMISSIONS_MIKE = 102;
    /**
     * Read from KEY_ID; stays -1 when started through startActivityWithTime, which does not put
     * that extra, and is passed to the task removal in exitTask.
     */
    private int taskId;
    /**
     * Zero-based queue position; the title shows order + 1, so order 0 reads as position 1.
     */
    private int order;
    /**
     * Read from KEY_STATE_ID and 0 when started through startActivity; passed on to the task
     * removal and to the session screen.
     */
    private int stateId;

    /**
     * Set only once registerHeadsetReceiver has run, which onDestroy checks before unregistering,
     * because onCreate can return early.
     */
    private HeadsetReceiver headsetReceiver;

    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private DoctorStateManager doctorStateManager;
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;
    @HApplication.Manager
    private SdManager sdManager;
    @HApplication.Manager
    private VideoMusicPlayManager musicPlayManager;

    /**
     * Room data from onStartInquiry, kept so a permission result can open the session later when
     * the inquiry started while a prompt was showing.
     */
    private JoinWebRtcVideoRoomInfo roomInfo;
    /**
     * True while a camera or microphone prompt is open; onStartInquiry then only stores the room
     * data and waits.
     */
    private boolean permissionRequesting;

    @FindViewById(R.id.rl_video_doctor_connect)
    protected RelativeLayout mBackgroundLayout;

    @FindViewById(R.id.doctor_info_view)
    protected VideoDoctorInfoView mDoctorInfoView;
    @FindViewById(R.id.title)
    protected TextView mTitle;
    @FindViewById(R.id.call_btn)
    private ImageButton callButton;

    /**
     * Doctor read from KEY_INFO; null makes checkInfo true and ends onCreate early, and exitTask
     * reads its doctor number.
     */
    private CNDoctorDetail doctorDetail;

    /**
     * Losing the connection ends the wait the same way as the hang-up button, including the task
     * removal request.
     */
    PesUserManager.OnLineStateChangeListener onLineStateChangeListener = new PesUserManager.OnLineStateChangeListener() {
        @Override
        public void onLineStateChange(OnlineState onlineState) {
            if (onlineState == OnlineState.OFFLINE) {
                showToast(R.string.net_error);
                exitTask();
            }
        }
    };

    /**
     * Keeps the title in step with queue moves; an order of 2 shows position 3.
     */
    OnVideoTaskChangeListener taskChangeListener = new OnVideoTaskChangeListener() {
        @Override
        public void onOrderChange(int doctorId, int order) {
            mTitle.setText(getString(R.string.connect_ui_task_tip, (order + 1)));
        }
    };

    /**
     * Taken from KEY_TIME and only forwarded to the session screen.
     */
    private int time = 0;

    /**
     * Mirrors the last mode set by the headset receiver: true after a plug-in, false after an
     * unplug.
     */
    private boolean speakerOff = false;

    OnVideoDoctorStateChangeListener doctorStateChangeListener = new OnVideoDoctorStateChangeListener() {

        // Ignored once the screen is finishing. The room data is stored before the permission
        // check so onRequestPermissionsResult can use it; with a prompt open, navigation is
        // deferred and the music keeps playing until onDestroy. Otherwise the music is stopped and
        // reset, the session opens and this screen closes.
        @Override
        public void onStartInquiry(JoinWebRtcVideoRoomInfo info) {
            if (isFinishing()) {
                return;
            }
            roomInfo = info;
            if (permissionRequesting) {
                return;
            }
            musicPlayManager.stopPlay();
            musicPlayManager.setMode("reset");
            goToVideoSessionUI(info);
            finish();
        }

        // The doctor ending the inquiry and going offline are handled alike: toast, close, and
        // cancel the online-state timer started in initDoctorInfo.
        @Override
        public void onStopInquiry() {
            showToast(R.string.video_session_doctor_close);
            finish();
            videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        }

        // A referral is received but changes nothing on this screen.
        @Override
        public void onDoctorReferral(GZDoctorDetail gzDoctorDetail) {

        }

        @Override
        public void onDoctorOffline() {
            showToast(R.string.video_session_doctor_close);
            finish();
            videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        }
    };

    /**
     * Starts the screen with a doctor detail, queue order, time and state id; no KEY_ID is put, so
     * taskId defaults to -1.
     */
    public static void startActivityWithTime(Context context, CNDoctorDetail doctorDetail,  int order, int time, int stateId) {
        Intent intent = new Intent();
        intent.setClass(context, VideoDoctorWaitConnectUI.class);
        intent.putExtra("KEY_ORDER", order);
        intent.putExtra("KEY_INFO", doctorDetail);
        intent.putExtra("KEY_TIME", time);
        intent.putExtra("KEY_STATE_ID", stateId);
        context.startActivity(intent);
    }

    /**
     * Puts a VideoDoctorInfo under KEY_INFO and a task id under KEY_ID, but no state id, so
     * stateId reads as 0.
     */
    public static void startActivity(Context context, VideoDoctorInfo videoDoctorInfo, int taskId, int order, int time) {
        Intent intent = new Intent();
        intent.setClass(context, VideoDoctorWaitConnectUI.class);
        intent.putExtra("KEY_ORDER", order);
        intent.putExtra("KEY_INFO", videoDoctorInfo);
        intent.putExtra("KEY_ID", taskId);
        intent.putExtra("KEY_TIME", time);
        context.startActivity(intent);
    }

    /**
     * HEADSET_PLUG is a sticky broadcast, so registering usually delivers the current headset
     * state at once and sets the initial speaker mode.
     */
    private void registerHeadsetReceiver() {
        // 注册广播接收器
        headsetReceiver = new HeadsetReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, localIntentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_doctor_connect);
        // Views must be injected before initIntentData, which writes to the title and the doctor
        // info view.
        ViewInjecter.inject(this);
        initIntentData();
        // With no doctor detail the video notification is cleared and the app start screen opens;
        // returning here skips every registration and the music start.
        if (checkInfo()) {
            LocalNotificationManager.cancelVideoNotiCation();
            startActivity(new Intent(getActivity(), AppStartUI.class));
            finish();
            return;
        }
        // Listeners go in before the permission prompts, so an inquiry that starts while a prompt
        // is open is still caught and held in roomInfo.
        registerListeners();
        musicPlayManager.startPlay();
        pesUserManager.addOnLineStateChangeListener(onLineStateChangeListener);
        // The camera is checked first; the microphone check runs only once the camera is granted,
        // either here or in the camera result.
        checkCameraPermission();
        registerHeadsetReceiver();
    }

    private void initIntentData() {
        taskId = getIntent().getIntExtra("KEY_ID", -1);
        order = getIntent().getIntExtra("KEY_ORDER", 0);
        mTitle.setText(getString(R.string.connect_ui_task_tip, (order + 1)));
        initDoctorInfo();
    }

    /**
     * When the camera is already granted this goes straight to the microphone check; otherwise it
     * sets permissionRequesting and asks, showing an explanatory dialog first when the system says
     * a rationale is due.
     */
    private void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            checkMicPermission();
        } else {
            permissionRequesting = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_camera);
                // In the rationale case the system request is sent from the positive button or on back.
                builder.setOnCancelListener(dialog -> ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS_CAMERA));
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                REQUEST_CODE_PERMISSIONS_CAMERA);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS_CAMERA);
            }
        }
    }

    /**
     * Same flow for RECORD_AUDIO; when it is already granted permissionRequesting is left
     * unchanged, which lets the camera result open the session at once.
     */
    private void checkMicPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissionRequesting = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_mike);
                builder.setOnCancelListener(dialog -> ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS_MIKE));
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_CODE_PERMISSIONS_MIKE);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS_MIKE);
            }
        }
    }

    /**
     * True means the screen cannot run: there is no doctor to show or to address the task to.
     */
    protected boolean checkInfo() {
        return doctorDetail == null;
    }


    /**
     * 展示医生信息
     */
    protected void initDoctorInfo() {
        // Each extra has a default: stateId 0, time 0, and a null detail when KEY_INFO is absent.
        stateId = getIntent().getIntExtra("KEY_STATE_ID", 0);
        time = getIntent().getIntExtra("KEY_TIME", 0);
        doctorDetail = (CNDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
        Log.d("nsh","initDoctorInfo: "+ doctorDetail);
        if (doctorDetail != null) {
            mDoctorInfoView.startWaveAnimation();
            mDoctorInfoView.setCNDoctorInfo(doctorDetail);
            loadBackground(doctorDetail.getUrl());
            // The doctor online-state timer runs while waiting. Every exit path that ends the wait
            // without opening the session cancels it.
            videoDoctorManager.startGetDoctorOnlineStateTimer(doctorDetail.getDocNo());
        }
    }

    /**
     * Loads the doctor picture at a sixth of the screen size, blurs it and sets it as the
     * background; a 1080 by 1920 screen asks for an image fitting 180 by 320. A null bitmap or a
     * failed load falls back to the blurred default avatar.
     */
    public void loadBackground(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        String file = sdManager.getImagePath(url);
        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(file, url);
        builder.setMemoryCacheEnable(true);
        builder.setDiskCacheEnable(true);
        builder.setImageLoadSize(new ImageLoadSize(CommonUtils.getScreenWidth() / 6, CommonUtils.getScreenHeight() / 6, ImageScaleType.CENTER_INSIDE));
        imageLoader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource source, Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap mBlurBitmap = GaussUtils.fastBlur(getContext(), bitmap);
                    mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
                } else {
                    Bitmap mBlurBitmap = GaussUtils.fastBlur(getContext(), BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar));
                    mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
                }
            }

            @Override
            public void onLoadFailed(String message) {
                Bitmap mBlurBitmap = GaussUtils.fastBlur(getContext(), BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar));
                mBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
            }
        });
    }

    /**
     * The hang-up button exits without the confirmation that a back press shows.
     */
    private void registerListeners() {
        doctorStateManager.addOnVideoTaskChangeListener(taskChangeListener);
        doctorStateManager.addOnVideoDoctorStateChangeListener(doctorStateChangeListener);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitTask();
            }
        });

    }

    /**
     * Stops and resets the music here as well, which covers paths that finish without passing
     * through onStartInquiry's own stop, such as opening the session from a permission result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicPlayManager.stopPlay();
        musicPlayManager.setMode("reset");

        pesUserManager.removeOnLineStateChangeListener(onLineStateChangeListener);
        doctorStateManager.removeOnVideoTaskChangeListener(taskChangeListener);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(doctorStateChangeListener);
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * A back press never closes the screen directly; it asks for confirmation and then exits the
     * task.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * 主动退出当前任务
     */
    protected void exitTask() {
        LocalNotificationManager.cancelVideoNotiCation();
        videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        String mobile = pesUserManager.getPesUserInfo().getPhoneNum();
        // The removal request carries the task id, state id and the user's phone number; its
        // result callback does nothing and the screen finishes right away without waiting for the
        // answer.
        videoDoctorManager.addOrDeleteTask(doctorDetail.getDocNo(), 2, taskId, 0, null, stateId, mobile, "", new VideoDoctorManager.OnTaskResult() {
            @Override
            public void onResult(int rCode, String rMsg, int taskId) {
            }
        });
        finish();
    }

    private void showExitDialog() {
        CommonUtils.showSureDialog(getContext(), getString(R.string.video_waiting_is_sure_out_task),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VideoDoctorWaitConnectUI.this.exitTask();
                    }
                });
    }

    /**
     * Posts a tap-to-continue notification only when isAppOnForeground reports false; onResume and
     * exitTask clear it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            LocalNotificationManager.playVideoNotification(getContext(), getString(R.string.app_name), getString(R.string.video_touch_go_on));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotificationManager.cancelVideoNotiCation();
    }

    /**
     * 跳转视频通话页面
     */
    protected void goToVideoSessionUI(JoinWebRtcVideoRoomInfo info) {
        // Hands the doctor detail, room data, time and state id to the session screen; every
        // caller finishes this screen right after.
        VideoDoctorSessionUI.startActivity(getContext(), doctorDetail, info,time,stateId);
    }

    /**
     * Example: the inquiry starts while the camera prompt is open, so roomInfo is stored and
     * navigation waits. When the camera is granted and the microphone is already allowed, the flag
     * stays false and the session opens here; when the microphone still needs a prompt, the
     * microphone result opens it instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_CAMERA) {
            // Cleared whether the camera was granted or not. On refusal the screen is already
            // finishing. checkMicPermission sets it again if it opens the mic prompt.
            permissionRequesting = false;
            // An empty result array is treated the same as a refusal.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkMicPermission();
                if (!permissionRequesting && roomInfo != null) {
                    goToVideoSessionUI(roomInfo);
                    finish();
                }
            } else {
                showToast(R.string.permission_msg_camera_failed);
                exitTask();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSIONS_MIKE) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (roomInfo != null) {
                    goToVideoSessionUI(roomInfo);
                    finish();
                }
            } else {
                showToast(R.string.permission_msg_mike_failed);
                exitTask();
            }
            // Cleared after handling; on refusal the screen is already finishing through exitTask.
            permissionRequesting = false;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Switches the music output: unplugging (state 0) sets speakerOn and plugging in (state 1)
     * sets speakerOff; any other value, including the -1 default when the extra is missing, is
     * ignored.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                switch (intent.getIntExtra("state", -1)) {
                    case 0: //拔出
                        musicPlayManager.setMode("speakerOn");
                        speakerOff = false;
                        break;
                    case 1: //插入
                        musicPlayManager.setMode("speakerOff");
                        speakerOff = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
