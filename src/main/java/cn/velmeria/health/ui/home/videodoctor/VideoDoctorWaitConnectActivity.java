/*
 * Shows the waiting screen for a queued video consultation and moves the user into the video
 * session once a doctor picks up. onCreate reads the doctor and queue data from the intent. If
 * there is no doctor detail, it returns to the start screen; otherwise it registers the listeners,
 * starts the waiting music, asks for camera and then microphone permission, and listens for
 * headset plugging. When the doctor state listener reports a started inquiry, the room is stored
 * in pendingRoomInfo. The session opens at once, or only after the permission results arrive if
 * permissionPending is still set. Leaving by button, back key, going offline or a denied
 * permission all end in exitTask, and onDestroy undoes every registration.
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
import android.graphics.drawable.Drawable;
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
 * 等待视频医生接听界面
 */
public class VideoDoctorWaitConnectActivity extends BaseActivity {

    /**
     * These manager fields are never assigned in this class yet are used from onCreate onward, so
     * they must be filled before onCreate reaches readIntentExtras.
     */
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private DoctorStateManager doctorStateManager;
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;
    @HApplication.Manager
    private SdManager sdManager;
    @HApplication.Manager
    private VideoMusicPlayManager musicPlayManager;

    /**
     * The view fields are filled by ViewInjecter.inject(this) in onCreate, which runs before
     * readIntentExtras writes to mTitle and mDoctorInfoView.
     */
    @FindViewById(R.id.rl_video_doctor_connect)
    protected RelativeLayout mBackgroundLayout;
    @FindViewById(R.id.doctor_info_view)
    protected VideoDoctorInfoView mDoctorInfoView;
    @FindViewById(R.id.title)
    protected TextView mTitle;

    @FindViewById(R.id.call_btn)
    private ImageButton mCallButton;

    /**
     * Read from the KEY_INFO extra; when it is null, checkInfo makes onCreate leave for the start
     * screen before anything is registered.
     */
    private CNDoctorDetail doctorDetail;
    /**
     * Queue task id from KEY_ID, -1 when absent; sent back in the delete request made by exitTask.
     */
    private int taskId;
    /**
     * Zero-based queue position, so 0 is shown to the user as position 1.
     */
    private int order;
    /**
     * Read from KEY_STATE_ID, which startActivity below does not put, so launches through it leave
     * this at 0.
     */
    private int stateId;

    private HeadsetPlugReceiver headsetReceiver;

    /**
     * Both request codes are matched in onRequestPermissionsResult to tell the camera result from
     * the microphone result.
     */
    public static final int REQUEST_CODE_PERMISSIONS_CAMERA = 101;
    public static final int REQUEST_CODE_PERMISSIONS_MIKE = 102;

    /**
     * True from the moment a permission request is made until its result is handled; while true,
     * onStartInquiry only stores the room and does not open the session.
     */
    private boolean permissionPending;
    /**
     * Latest room reported by onStartInquiry, kept so the permission result handler can open the
     * session once permissions are granted.
     */
    private JoinWebRtcVideoRoomInfo pendingRoomInfo;

    /**
     * Packs the extras that readIntentExtras and initDoctorInfo read back under the same keys.
     */
    public static void startActivity(Context context, VideoDoctorInfo videoDoctorInfo, int id, int order, int time) {
        Intent intent = new Intent();
        intent.setClass(context, VideoDoctorWaitConnectActivity.class);
        intent.putExtra("KEY_ORDER", order);
        intent.putExtra("KEY_INFO", videoDoctorInfo);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("KEY_TIME", time);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen is kept on so the device does not sleep while the user waits in the queue.
        super.onCreate(savedInstanceState);
        // 设置屏幕常亮的标志
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_doctor_connect);
        // Must run before readIntentExtras, which writes to the injected title and doctor info
        // views.
        ViewInjecter.inject(this);
        readIntentExtras();
        // True when no doctor detail was passed; the user is sent to the start screen instead of
        // waiting.
        if (checkInfo()) {
            LocalNotificationManager.cancelVideoNotiCation();
            startActivity(new Intent(getActivity(), AppStartUI.class));
            finish();
            // Returning here skips every registration, which is why headsetReceiver can still be
            // null when onDestroy runs.
            return;
        }
        registerListeners();
        // 开始播放音频
        musicPlayManager.startPlay();
        // Going offline exits the queue through onLineStateListener.
        userManager.addOnLineStateChangeListener(onLineStateListener);
        // 须先确保摄像头可用后，才准备就绪进入视频界面
        requestCameraPermission();
        // 注册耳机监听
        registerHeadsetReceiver();
    }


    /**
     * 注册耳机插拔的监听广播
     */
    private void registerHeadsetReceiver() {
        // Registered here and unregistered in onDestroy; the field stays null if onCreate returned
        // early.
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

    }

    /**
     * 耳机监听广播
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset state extra is 0 when unplugged and 1 when plugged. Any other value,
            // including the -1 default, is ignored.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        // With no headset, audio is routed to the speaker so the waiting music
                        // stays audible.
                        musicPlayManager.setMode("speakerOn");
                        speakerOff = false;
                        break;
                    case 1:
                        // With a headset plugged in, the speaker is turned off so the audio goes
                        // to the headset.
                        musicPlayManager.setMode("speakerOff");
                        speakerOff = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void readIntentExtras() {
        taskId = getIntent().getIntExtra("KEY_ID", -1);
        order = getIntent().getIntExtra("KEY_ORDER", 0);
        // 显示排队顺位
        mTitle.setText(getString(R.string.connect_ui_task_tip, order + 1));
        // Sets doctorDetail, which onCreate checks right after this returns.
        initDoctorInfo();
    }

    /**
     * When the camera is already granted, it chains straight to the microphone check. Otherwise it
     * marks a request as pending and asks, showing a rationale dialog first if the system says one
     * is needed. The answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            requestMicrophonePermission();
        } else {
            permissionPending = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_camera);
                // Cancelling the dialog still sends the request, so permissionPending is not left
                // true with no result ever coming back.
                builder.setOnCancelListener(dialog -> ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS_CAMERA));
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CODE_PERMISSIONS_CAMERA);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_PERMISSIONS_CAMERA);
            }
        }
    }

    /**
     * When the microphone is already granted, nothing happens and permissionPending keeps its
     * current value. That lets the camera result handler go straight on to the session.
     */
    private void requestMicrophonePermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionPending = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_mike);
                // As with the camera dialog, cancelling still sends the request so a result always
                // arrives to clear permissionPending.
                builder.setOnCancelListener(dialog -> ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS_MIKE));
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_CODE_PERMISSIONS_MIKE);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_PERMISSIONS_MIKE);
            }
        }
    }

    /**
     * True means the doctor detail is missing.
     */
    protected boolean checkInfo() {
        return doctorDetail == null;
    }

    PesUserManager.OnLineStateChangeListener onLineStateListener = new PesUserManager.OnLineStateChangeListener() {
        @Override
        public void onLineStateChange(OnlineState state) {
            // Only OFFLINE reacts; it shows a network error and leaves the queue.
            if (state == OnlineState.OFFLINE) {
                showToast(R.string.net_error);
                exitTask();
            }
        }
    };
    /**
     * The id argument is ignored; an order of 2, for example, shows the user as third in line.
     */
    OnVideoTaskChangeListener taskChangeListener = new OnVideoTaskChangeListener() {
        @Override
        public void onOrderChange(int id, int order) {
            mTitle.setText(getString(R.string.connect_ui_task_tip, order + 1));
        }
    };

    protected void initDoctorInfo() {
        // Both values default to 0 when the extras are missing; they are later passed on to the
        // session screen.
        stateId = getIntent().getIntExtra("KEY_STATE_ID", 0);
        callTime = getIntent().getIntExtra("KEY_TIME", 0);
        doctorDetail = (CNDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
        Log.d("nsh", "initDoctorInfo: "+doctorDetail);
        // The animation, the blurred background and the online-state poll start only when a doctor
        // detail exists. The poll is cancelled in exitTask, onStopInquiry and onDoctorOffline.
        if (doctorDetail != null) {
            mDoctorInfoView.startWaveAnimation();
            mDoctorInfoView.setCNDoctorInfo(doctorDetail);
            loadBackground(doctorDetail.getUrl());
            videoDoctorManager.startGetDoctorOnlineStateTimer(doctorDetail.getDocNo());
        }
    }

    /**
     * 加载背景图片并做模糊处理
     */
    public void loadBackground(String url) {
        // The image is loaded at one sixth of the screen size with CENTER_INSIDE, since it is
        // blurred anyway. For example, a 1080x1920 screen yields at most 180x320.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The disk path is derived from the url, and both memory and disk caching are enabled for
        // this load.
        String bitmapPath = sdManager.getImagePath(url);
        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(bitmapPath, url);
        builder.setMemoryCacheEnable(true);
        builder.setDiskCacheEnable(true);
        ImageLoadSize loadSize = new ImageLoadSize(CommonUtils.getScreenWidth() / 6,
                CommonUtils.getScreenHeight() / 6, ImageScaleType.CENTER_INSIDE);
        builder.setImageLoadSize(loadSize);
        imageLoader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource bitmapSource, Bitmap bitmap) {
                // A successful callback with a null bitmap falls back to the blurred default
                // avatar, the same as onLoadFailed.
                if (bitmap != null) {
                    Bitmap newBitmap = GaussUtils.fastBlur(getContext(), bitmap);
                    Drawable drawable = new BitmapDrawable(newBitmap);
                    mBackgroundLayout.setBackgroundDrawable(drawable);
                } else {
                    Bitmap doctorDefaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar);
                    Drawable drawable = new BitmapDrawable(GaussUtils.fastBlur(getContext(), doctorDefaultAvatar));
                    mBackgroundLayout.setBackgroundDrawable(drawable);
                }
            }

            @Override
            public void onLoadFailed(String cause) {
                Bitmap doctorDefaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.doctor_default_avatar);
                Drawable drawable = new BitmapDrawable(GaussUtils.fastBlur(getContext(), doctorDefaultAvatar));
                mBackgroundLayout.setBackgroundDrawable(drawable);
            }
        });
    }

    private void registerListeners() {
        doctorStateManager.addOnVideoTaskChangeListener(taskChangeListener);
        doctorStateManager.addOnVideoDoctorStateChangeListener(doctorStateListener);
        // The call button does not leave right away; it asks for confirmation first.
        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitQueueDialog();
            }
        });
    }

    private void showExitQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_exit_queue_tip));
        builder.setMessage(getString(R.string.dialog_exit_queue_message));
        // Cancel only closes the dialog, so the user stays in the queue.
        builder.setNegativeButton(getString(R.string.activity_modify_visiting_person_dialog_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(getString(R.string.activity_modify_visiting_person_dialog_confirm), (dialog, which) -> {
            dialog.dismiss();
            exitTask();
        });
        builder.create();
        builder.show();
    }


    /**
     * Read from KEY_TIME in initDoctorInfo and handed to the session screen unchanged.
     */
    int callTime = 0;
    // 是否关闭了扬声器
    private boolean speakerOff = false;
    OnVideoDoctorStateChangeListener doctorStateListener = new OnVideoDoctorStateChangeListener() {
        @Override
        public void onStartInquiry(JoinWebRtcVideoRoomInfo room) {
            // Ignores the event once the activity is finishing, so a late or repeated start cannot
            // launch a second session.
            if (isFinishing()) {
                return;
            }
            // 保存房间信息，权限申请中则等申请完成后再进入
            pendingRoomInfo = room;
            // Permissions are still being requested; onRequestPermissionsResult will read
            // pendingRoomInfo and open the session.
            if (permissionPending) {
                return;
            }
            // The waiting music is stopped and the audio mode reset before the session screen
            // takes over the audio.
            musicPlayManager.stopPlay();
            musicPlayManager.setMode("reset");
            goToVideoSessionUI(room);
            finish();
        }

        @Override
        public void onStopInquiry() {
            // When the doctor ends the inquiry, the user is told, the screen closes and the
            // online-state poll stops.
            showToast(R.string.video_session_doctor_close);
            finish();
            videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        }

        @Override
        public void onDoctorOffline() {
            showToast(R.string.video_session_doctor_close);
            finish();
            videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        }

        @Override
        public void onDoctorReferral(GZDoctorDetail gzDoctorInfo, String doctorId) {

        }
    };

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: stops the music, resets the audio mode and removes every listener and
        // receiver registered there.
        super.onDestroy();
        musicPlayManager.stopPlay();
        musicPlayManager.setMode("reset");
        userManager.removeOnLineStateChangeListener(onLineStateListener);
        doctorStateManager.removeOnVideoTaskChangeListener(taskChangeListener);
        doctorStateManager.removeOnVideoDoctorStateChangeListener(doctorStateListener);
        // The null check covers the early return in onCreate, where the receiver was never
        // registered.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * The back key asks for confirmation and exits the queue through exitTask instead of just
     * closing.
     */
    @Override
    public void onBackPressed() {
        // 退出视频候诊，弹出退出弹框
        showExitTaskDialog();
    }

    /**
     * 退出当前候诊
     */
    protected void exitTask() {
        // Cancels the notification and the poll, then sends a delete request for this task with
        // the queue, state and phone data. The result callback does nothing, and the screen closes
        // without waiting for it.
        LocalNotificationManager.cancelVideoNotiCation();
        videoDoctorManager.cancelGetDoctorOnlineStateTimer();
        String phone = userManager.getPesUserInfo().getPhoneNum();
        videoDoctorManager.addOrDeleteTask(doctorDetail.getDocNo(), 2, taskId, 0, null, stateId, phone, "", new VideoDoctorManager.OnTaskResult() {
            @Override
            public void onResult(int resultCode, String serialNum, int cancelResult) {

            }
        });
        finish();
    }

    /**
     * 离开页面前显示Dialog
     */
    private void showExitTaskDialog() {
        // Only the confirm action exits the queue; dismissing the dialog keeps the user waiting.
        CommonUtils.showSureDialog(getContext(), getString(R.string.video_waiting_is_sure_out_task), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitTask();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posts a notification only when the whole app has gone to the background; onResume
        // cancels it when the user comes back.
        if (!isAppOnForeground()) {
            LocalNotificationManager.playVideoNotification(getContext(),
                    getString(R.string.app_name),
                    getString(R.string.video_touch_go_on));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalNotificationManager.cancelVideoNotiCation();
    }

    protected void goToVideoSessionUI(JoinWebRtcVideoRoomInfo room) {
        // Hands over the doctor, the room, the call time and the state id.
        VideoDoctorSessionActivity.startActivity(getContext(), doctorDetail, room, callTime, stateId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS_CAMERA:
                // Cleared before chaining to the microphone check, so if the microphone is already
                // granted the flag stays false and the session can open right below.
                permissionPending = false;
                // An empty result array, which means the request was interrupted, counts as a
                // denial and exits the queue.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_msg_camera_failed);
                    exitTask();
                } else {
                    requestMicrophonePermission();
                    // Proceeds only if no microphone request was started and a doctor has already
                    // picked up. Otherwise the microphone result or onStartInquiry opens the
                    // session later.
                    if (!permissionPending && pendingRoomInfo != null) {
                        goToVideoSessionUI(pendingRoomInfo);
                        finish();
                    }
                }
                break;
            case REQUEST_CODE_PERMISSIONS_MIKE:
                // A microphone denial exits the queue just like a camera denial.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_msg_mike_failed);
                    exitTask();
                } else {
                    // If no doctor has picked up yet, the screen keeps waiting, and onStartInquiry
                    // will go straight to the session because the flag is cleared below.
                    if (pendingRoomInfo != null) {
                        goToVideoSessionUI(pendingRoomInfo);
                        finish();
                    }
                }
                permissionPending = false;
                break;
            default:
                // Request codes other than the two above are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
