/*
 * Runs a live video or voice consultation with one doctor. onCreate keeps the screen on, points
 * the volume keys at the voice-call stream and binds the doctor from the intent. It then creates
 * the VideoChat, asks VideoDoctorManager to join the room, registers for messages 24, 25 and 23
 * and starts listening for headset plug events. A successful join result makes handleMessage start
 * media relaying, set audio routing and start a one-second timer whose ticks come back as
 * MSG_UPDATE_TIME to update the title. Leaving goes through exitRoom, which tears down once
 * (guarded by isRoomExited) and may open the evaluation screen; onDestroy handles whatever is
 * still running.
 */
package cn.velmeria.health.ui.videoDoctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.entity.JoinVideoRoomInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.AudioAdapterManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.registration.ChangeVideoModel;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.phoneplus.audioadapter.model.AudioConfig;

import com.example.video.collection.VideoChat;

import java.util.Timer;
import java.util.TimerTask;

public class VideoDoctorSessionUI extends BaseActivity{

    /**
     * Negative ids keep these local messages apart from the registered message numbers 23, 24 and
     * 25 that share handleMessage.
     */
    private static final int MSG_UPDATE_TIME = -10000;
    private static final int MSG_HIDE_CHANGE_TIP = -10001;

    private TextView titleView;
    private ImageView changeCameraView;
    private ImageButton callDownButton;
    private RelativeLayout bigImgLayout;
    private RelativeLayout smallImgLayout;
    ProportionLayout bigImgContain;
    ProportionLayout smallImgContain;

    private RelativeLayout videoContainLayout;
    private RelativeLayout voiceInfoLayout;
    private AsyncImageView voiceDoctorAvatar;
    private TextView voiceDoctorName;
    private TextView voiceDoctorJob;

    private ImageButton changeModelButton;
    ImageView changeModelTip;

    VideoChat videoChat;
    private VideoDoctorInfo doctorInfo;
    private String inquiryId;
    private String phoneNumber;

    /**
     * One shared singleton whose mode is set by handleMessage, HeadsetReceiver, exitRoom and
     * onDestroy, so whichever call runs last decides the routing.
     */
    private AudioAdapterManager audioAdapterManager = AudioAdapterManager.getInstance();

    private Timer timer;
    private HeadsetReceiver headsetReceiver;

    boolean isCalling = false;
    /**
     * Set to true by the first of exitRoom or onDestroy, so the stop steps they guard run at most
     * once.
     */
    private boolean isRoomExited = false;
    boolean isMuted = false;
    /**
     * Kept up to date by HeadsetReceiver from onCreate onward, and read when the join succeeds to
     * choose speaker on or off.
     */
    private boolean isHeadsetPlugged = false;

    private VideoTimeTask timeTask;


    public static void startActivity(Context context, VideoDoctorInfo doctorInfo,String id){
        Intent mIntent = new Intent();
        mIntent.setClass(context, VideoDoctorSessionUI.class);
        mIntent.putExtra("KEY_ID", id);
        mIntent.putExtra("KEY_INFO", doctorInfo);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for as long as this window is shown, so a call isn't cut off by the
        // screen timeout.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // While this screen is in front, the hardware volume keys change the voice-call stream
        // rather than the default stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.activity_video_doctor_session);

        initViews();
        initData();
        initListeners();

        registMessage(24); // join video room result
        registMessage(25); // exit video room
        registMessage(23); // operation notice

        registerHeadsetReceiver();
    }

    private void initViews(){
        titleView = (TextView) findView(R.id.title);
        changeCameraView = (ImageView) findView(R.id.change_camera);
        callDownButton = (ImageButton) findView(R.id.call_down);

        bigImgLayout = (RelativeLayout) findView(R.id.big_img);
        smallImgLayout = (RelativeLayout) findView(R.id.small_img);

        smallImgContain = (ProportionLayout) findView(R.id.small_img_contain);
        bigImgContain = (ProportionLayout) findView(R.id.big_img_layout);

        videoContainLayout = (RelativeLayout) findView(R.id.video_contain);
        voiceInfoLayout = (RelativeLayout) findView(R.id.voice_info_rl);
        voiceDoctorAvatar = (AsyncImageView) findView(R.id.voice_doctor_avatar);
        voiceDoctorName = (TextView) findView(R.id.voice_doctor_name);
        voiceDoctorJob = (TextView) findView(R.id.voice_doctor_job);

        changeModelButton = (ImageButton) findView(R.id.change_model);
        changeModelTip = (ImageView) findView(R.id.change_model_tip);

    }

    private void initData(){
        inquiryId = getIntent().getStringExtra("KEY_ID");
        doctorInfo = (VideoDoctorInfo) getIntent().getSerializableExtra("KEY_INFO");

        // The number is later passed to ChangeVideoModel for mode switches.
        phoneNumber = PesLoginManager.getInstance().getPesUserInfo().getPhoneNum();
        // Every "+86" is removed from the number; for example "+86123" becomes "123". Nothing is
        // done when CommonUtils.isStringEmpty reports it empty.
        if(!CommonUtils.isStringEmpty(phoneNumber)) {
            phoneNumber = phoneNumber.replace("+86", "");
        }

        // The VideoChat is created before the join request, because handling the join result
        // (message 24) needs it.
        videoChat = new VideoChat(getContext(), new VideoChatCallback(this));
        VideoDoctorManager.getInstances().joinVideoRoom(doctorInfo.getId());

        VideoDoctorManager.getInstances().showdVideoDoctorAvatar(getContext(), voiceDoctorAvatar, doctorInfo.getAvatarUrl());
        voiceDoctorName.setText(doctorInfo.getName());
        voiceDoctorJob.setText(doctorInfo.getBelong() + " , " + doctorInfo.getJob());
    }

    private void initListeners(){
        changeCameraView.setOnClickListener(new ChangeCameraClickListener(this));
        callDownButton.setOnClickListener(new CallDownClickListener(this));
        smallImgLayout.setOnClickListener(new SmallImgClickListener(this));
        changeModelButton.setOnClickListener(new ChangeModelClickListener(this));

        PesLoginManager.getInstance().addOnLineStateChangeListener(onlineStateListener);
    }

    /**
     * This field is set before onCreate runs, so initListeners registers the same instance that
     * onDestroy later removes.
     */
    PesLoginManager.OnLineStateChangeListener onlineStateListener = new SessionOnlineStateListener(this);

    @Override
    public void handleMessage(Message msg) {
        // getData returns an empty Bundle when none was attached, so the getInt lookups below fall
        // back to 0.
        Bundle data = msg.getData();
        switch (msg.what) {
            case 24:
                // A key_result of 0 is success; any other value shows a network error and closes
                // the screen. A success that arrives with no join info changes nothing: no media,
                // timer or audio mode.
                if(data.getInt("key_result") == 0){
                    JoinVideoRoomInfo joinInfo = (JoinVideoRoomInfo) data.getSerializable("KEY_INFO");

                    if(joinInfo != null){
                        // The adapter is switched to "processIncall" before its AudioConfig is
                        // read. That config supplies the record source and stream type given to
                        // the video chat.
                        audioAdapterManager.setMode("processIncall");
                        AudioConfig config = audioAdapterManager.getAudioAdapter().getAudioConfig();
                        Loger.log("nsh","config"+config.toString());
                        videoChat.startRelayingVideoChat(
                                this.smallImgLayout,
                                this.bigImgLayout,
                                true,
                                352,
                                288,
                                280,
                                15,
                                joinInfo.getPvsIP(),
                                joinInfo.getVideoPort(),
                                joinInfo.getVideoRTPPT(),
                                joinInfo.getAudioPort(),
                                joinInfo.getAudioRTPPT(),
                                joinInfo.getVideoSsrc(),
                                joinInfo.getAudioSsrc(),
                                config.getRecordSourceType(),
                                config.getStreamType());
                        startTimer();
                        //加入房间成功，启动计时器
                        audioAdapterManager.setMode("afterVoice");
                        // Once the call is up, speaker routing follows the headset state: plugged
                        // means speaker off, unplugged means speaker on.
                        if(isHeadsetPlugged){
                            audioAdapterManager.setMode("speakerOff");
                        }else{
                            audioAdapterManager.setMode("speakerOn");
                        }
                    }
                }else{
                    showToast(R.string.net_error);
                    finish();
                }
                break;
            case 25:
                finish();
                break;
            case 23:
                    int noticeType = data.getInt("notice_type");
                    // Only notice types 2005, 2006 and 2007 show the doctor-closed toast and call
                    // exitRoom(true), which also opens the evaluation screen; other types are
                    // ignored.
                    if(noticeType== 2005 || noticeType == 2006 ||noticeType == 2007){
                        showToast(R.string.video_session_doctor_close);
                        exitRoom(true);
                    }
                break;
            // The first tick reveals the title if it was GONE, and arg1 holds the elapsed seconds
            // sent by VideoTimeTask.
            case MSG_UPDATE_TIME:
                if(titleView.getVisibility()==View.GONE){
                    titleView.setVisibility(View.VISIBLE);
                }
                titleView.setText(getString(R.string.in_the_interrogation, formatDuration(msg.arg1)));
                break;
            case MSG_HIDE_CHANGE_TIP:
                CommonUtils.setVisibility(changeModelTip, View.GONE);
                break;
        }
        // The base handler still sees every message after this switch.
        super.handleMessage(msg);
    }



    /**
     * Formats seconds as minutes and seconds, each padded to two digits, with minutes uncapped.
     * For example, 9 gives "00:09", 75 gives "01:15", 605 gives "10:05" and 3725 gives "62:05".
     */
    private String formatDuration(int time) {
        int second =  time % 60;
        String strTime;
        if(time >= 60){
            int minute = time / 60;
            if(minute>=10){
                if(second>=10){
                    strTime =  minute+":"+second;
                }else{
                    strTime = minute + ":0" + second;
                }
            }else{
                if(second>=10){
                    strTime = "0"+minute+":"+second;
                }else{
                    strTime = "0"+minute+":0" + second;
                }
            }


        }else{
            if(second>=10){
                strTime = "00:" + second;
            }else{
                strTime = "00:0" + second;
            }

        }
        return strTime;
    }

    private void startTimer(){
        // The first run comes one second after scheduling and then one every second, counting from
        // 0, so the title first shows "00:01".
        timer = new Timer();
        timeTask = new VideoTimeTask(0);
        timer.schedule(timeTask, 1000, 1000);
    }

    /**
     * cancel stops future runs. Both references are cleared, so a later startTimer starts from
     * zero again.
     */
    private void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(timeTask != null){
            timeTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        showCloseConfirm();
    }

    /**
     * Sends leaveInquiry with 2 and calls exitRoom(true) right away, without waiting for
     * LeaveInquiryCallback.
     */
    final void leaveInquiry2(){
        VideoDoctorManager.getInstances().leaveInquiry(doctorInfo.getId(), inquiryId, 2, new LeaveInquiryCallback(this));
        exitRoom(true);
    }

    /**
     * Tells the server to exit the room, stops the video chat, resets audio and stops the timer,
     * in that order. The evaluation screen opens only when isOk is true. This does not finish the
     * activity, and any call after the first does nothing.
     */
    final void exitRoom(boolean isOk){
        if(!isRoomExited){
            isRoomExited = true;
            VideoDoctorManager.getInstances().exitVideoRoom(doctorInfo.getId());
            videoChat.stopVideoChat();
            audioAdapterManager.setMode("reset");
            stopTimer();
            if(isOk){
                VideoDoctorEvaluateUI.startActivity(getContext(), inquiryId, doctorInfo);
            }

        }
    }

    private void showCloseConfirm() {
        CommonUtils.showSureDialog(getContext(),
                getString(R.string.video_session_is_sure_close), new CloseSessionDialogCallback(this));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The notification is posted only when the app itself has left the foreground, not when
        // another screen of this app covers this one; onResume cancels it.
        if(!isAppOnForeground()){
            LocalNotificationManager.playVideoNotification(getContext(), getString(R.string.app_name), getString(R.string.video_touch_go_on));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalNotificationManager.cancelVideoNotiCation();
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, filter);
    }
    private void unregisterHeadsetReceiver() {
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Uses the "state" extra of the headset plug broadcast: 1 turns the speaker off and sets the
     * flag, 0 turns it on and clears the flag. A missing extra reads as -1 and, like any other
     * value, is ignored.
     */
    private class HeadsetReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.HEADSET_PLUG")) {
                int state = intent.getIntExtra("state", -1);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                switch (state) {
                    case 1:
                        audioAdapterManager.setMode("speakerOff");
                        isHeadsetPlugged = true;
                        break;
                    case 0:
                            audioAdapterManager.setMode("speakerOn");
                        isHeadsetPlugged = false;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHeadsetReceiver();
        // The timer and media are stopped and audio is reset even if exitRoom never ran.
        stopTimer();
        // When exitRoom never ran, only the video chat is stopped here: no exitVideoRoom request
        // is sent and no evaluation screen opens.
        if(!isRoomExited){
            isRoomExited = true;
            videoChat.stopVideoChat();
        }
        audioAdapterManager.setMode("reset");
        //解除在线状态回调
        PesLoginManager.getInstance().removeOnLineStateChangeListener(onlineStateListener);
    }

    /**
     * Hides the voice-only doctor panel, shows both video containers and the camera switch, and
     * sets the mode button to the voice-mode icon.
     */
    final void showVideoLayout(){
        CommonUtils.setVisibility(voiceInfoLayout, View.GONE);
        CommonUtils.setVisibility(bigImgContain, View.VISIBLE);
        CommonUtils.setVisibility(smallImgContain, View.VISIBLE);
        CommonUtils.setVisibility(changeCameraView, View.VISIBLE);
        videoContainLayout.setBackgroundResource(R.color.black);
        changeModelButton.setImageResource(R.drawable.ic_change_model_voice_selector);
    }

    /**
     * Reverse of showVideoLayout: it shows the doctor's panel over the connect background and sets
     * the mode button to the video-mode icon.
     */
    final void showVoiceLayout(){
        CommonUtils.setVisibility(voiceInfoLayout, View.VISIBLE);
        CommonUtils.setVisibility(bigImgContain, View.GONE);
        CommonUtils.setVisibility(smallImgContain, View.GONE);
        CommonUtils.setVisibility(changeCameraView, View.GONE);
        videoContainLayout.setBackgroundResource(R.drawable.bg_video_doctor_connect);
        changeModelButton.setImageResource(R.drawable.ic_change_model_video_selector);
    }

    /**
     * Shows a progress dialog and then runs ChangeVideoModel with 1, while requestVoiceMode passes
     * 2. Each result goes to a callback built on this activity.
     */
    final void requestVideoMode(){
        showIndeterminateProgressDialog(R.string.video_change_model_dialog_tip);
        new ChangeVideoModel(new RequestVideoModeCallback(this), inquiryId, doctorInfo.getId(), phoneNumber, 1).execute();
    }

    final void requestVoiceMode(){
        showIndeterminateProgressDialog(R.string.video_change_model_dialog_tip);
        new ChangeVideoModel(new RequestVoiceModeCallback(this), inquiryId, doctorInfo.getId(), phoneNumber, 2).execute();
    }

    /**
     * Counts seconds in its own field, starting from the value it was built with. It runs on the
     * Timer's background thread, so it only posts a Message and handleMessage changes the title.
     */
    public class VideoTimeTask extends TimerTask{
        private int time;
        public VideoTimeTask(int time){
            this.time = time;
        }
        @Override
        public void run() {
            time++;
            // Message.obtain takes a message from the shared pool instead of allocating a new one
            // every second.
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_TIME;
            msg.arg1 = time;
            getHandler().sendMessage(msg);
        }

    }
}
