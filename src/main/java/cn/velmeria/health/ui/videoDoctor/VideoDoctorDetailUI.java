/*
 * Shows one video doctor's profile and lets the user ask to see that doctor. onCreate first finds
 * the views, then reads the doctor from the "KEY_INFO" extra and binds it, then wires the see
 * button. A click passes through gates in order: login and phone binding, then online state, then
 * Wi-Fi or a confirmation dialog, then a city and patient-info check. That last check either opens
 * patient selection or adds a task through VideoDoctorManager. The doctorInfo field is the state
 * all these steps share.
 */
package cn.velmeria.health.ui.videoDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.patient.SelectPatientUI;
import cn.velmeria.health.ui.user.RegPhoneNumUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;

public class VideoDoctorDetailUI extends BaseActivity {

    private AsyncImageView avatarView;
    private TextView nameView;
    private TextView jobView;
    private TextView introView;
    private TextView goodAtView;
    private TextView seeButton;

    private VideoDoctorInfo doctorInfo;

    /**
     * The doctor goes in as an extra under "KEY_INFO", the key initData reads back with
     * getSerializableExtra, so the two must change together.
     */
    public static void startActivity(Context context, VideoDoctorInfo doctorInfo){
        Intent mIntent = new Intent();
        mIntent.setClass(context, VideoDoctorDetailUI.class);
        mIntent.putExtra("KEY_INFO", doctorInfo);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_doctor_detail);

        // The order matters: bindInfo in initData writes into views that initViews finds, and
        // initListeners needs seeButton to be set already.
        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        avatarView = (AsyncImageView) findView(R.id.doctor_avatar);
        nameView = (TextView) findView(R.id.doctor_name);
        jobView = (TextView) findView(R.id.doctor_job);
        introView = (TextView) findView(R.id.introduction);
        goodAtView = (TextView) findView(R.id.good_at);
        seeButton = (TextView) findView(R.id.see_btn);

    }

    private void initData(){
        // When the extra is absent, doctorInfo stays null, binding is skipped and the views keep
        // their layout contents.
        doctorInfo = (VideoDoctorInfo) getIntent().getSerializableExtra("KEY_INFO");
        if(doctorInfo != null){
            bindInfo(doctorInfo);
        }
    }

    private void initListeners(){
        seeButton.setOnClickListener(new SeeDoctorClickListener(this));
    }
    /**
     * Holds the activity it was built with and goes on to the network checks only when
     * checkLoginAndPhone returns true.
     */
    class SeeDoctorClickListener implements  View.OnClickListener{
        private VideoDoctorDetailUI ui;
        public SeeDoctorClickListener(VideoDoctorDetailUI ui){
            this.ui = ui;
        }
        @Override
        public void onClick(View v) {
            if(ui.checkLoginAndPhone()){
                ui.checkWifiThenAddTask();
            }
        }
    }
    /**
     * A user whose state is anything but ONLINE gets a network error toast and the chain stops. On
     * Wi-Fi the flow goes straight to the city check. Otherwise a confirmation dialog is shown,
     * with a WifiWarningCallback built on this activity.
     */
    final void checkWifiThenAddTask(){
        if(PesLoginManager.getInstance().getOnlineState() != OnlineState.ONLINE){
            showToast(R.string.net_error);
            return;
        }

        if(CommonUtils.isWifi(getContext())){
            checkCityThenAddTask();
        }else{
            CommonUtils.showSureDialog(getContext(), getString(R.string.video_not_wife_tip), new WifiWarningCallback(this));
        }
    }

    final void checkCityThenAddTask(){
        // With no stored city this is "", which cannot equal ALLOW_CITY_NAME, so such users always
        // reach addTask.
        String cityName = HealthPreferences.getStringValue("cityname", "");
        // Both conditions must hold. For example, a flag of 1 with any other stored city still
        // calls addTask, and so does a flag of 0 in the allowed city.
        if(doctorInfo.getIsShowPatientInfo() == 1 && cityName.equals(VideoDoctorListUI.ALLOW_CITY_NAME)){       //在指定城市能进入选择患者页
            SelectPatientUI.startActivity(getContext(), doctorInfo);
        }else{
            addTask(doctorInfo);
        }
    }

    /**
     * Returns true only for a non-guest user whose phone number is not "". A guest is sent to
     * login, and a user with an empty number is sent to RegPhoneNumUI with TYPE_BIND_PHONE and 3.
     * Either case returns false, which stops the click chain.
     */
    final boolean checkLoginAndPhone(){
        boolean isOk = true;
        if(PesLoginManager.getInstance().isGuest()){
            ActivitySwitcher.triggerLogin(getActivity(), -1);
            isOk = false;
        }else if(PesLoginManager.getInstance().getPesUserInfo().getPhoneNum().equals("")){
            RegPhoneNumUI.startActivity(this, RegPhoneNumUI.TYPE_BIND_PHONE, 3);
            isOk = false;
        }
        return isOk;
    }

    private void bindInfo(VideoDoctorInfo info){
        nameView.setText(info.getName());
        // Belong and job are shown joined by " , ".
        jobView.setText(info.getBelong() + " , " + info.getJob());
        introView.setText(info.getIntrodution());
        goodAtView.setText(info.getGoodAt());
        VideoDoctorManager.getInstances().showdVideoDoctorAvatar(getContext(), avatarView, info.getAvatarUrl());
        // Online states 2 and 3 enable the button with the see-doctor label. Any other value
        // disables it and shows the offline label, so the click chain can't start for that doctor.
        if(info.getOnlineState() == 3 || info.getOnlineState() == 2){
            seeButton.setEnabled(true);
            seeButton.setText(R.string.video_see_doctor);
        }else{
            seeButton.setEnabled(false);
            seeButton.setText(R.string.video_doctor_offline);
        }
    }

    /**
     * Shows the progress dialog, then asks addOrDeleteTask for TYPE_ADD_TASK with the doctor's id
     * and -1. AddTaskCallback gets this activity and the doctor to handle the result.
     */
    protected void addTask(VideoDoctorInfo doctorInfo){
        showIndeterminateProgressDialog(R.string.videl_list_get_doctor_info, false);
        VideoDoctorManager.getInstances().addOrDeleteTask(doctorInfo.getId(), VideoDoctorManager.TYPE_ADD_TASK, -1, new AddTaskCallback(this, doctorInfo));
    }
}
