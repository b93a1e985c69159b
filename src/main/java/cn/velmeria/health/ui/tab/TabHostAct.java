/*
 * A main screen with four bottom tabs, where each tab view holds a fragment class that is shown by
 * adding, attaching or detaching fragments in one transaction. At creation it wires the tab views
 * and loads device data. It then registers listeners with the user, red-point and version
 * managers, and acts on launch-intent extras for the tab index, guide, notification and USB
 * attach. The listeners refresh the tab dots, open the kick-off dialog or open the version-update
 * screen. They are removed in onDestroy. A tab tap passes through shouldChangeTabItemState before
 * onTabItemStatChanged selects the tab and records the event.
 */
package cn.velmeria.health.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.SubmitUserLocationInfoRequester;
import cn.velmeria.health.manager.advertisement.AdvertisementInfo;
import cn.velmeria.health.manager.advertisement.AdvertisementManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.mine.redpoint.OnRedPointChangeListener;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.manager.msg.MsgNotificationManager;
import cn.velmeria.health.manager.push.notification.NotificationManager;
import cn.velmeria.health.manager.version.NewVersionManager;
import cn.velmeria.health.manager.version.OnNewVersionManagerStateChangeListener;
import cn.velmeria.health.ui.home.devicemeasure.BindDeviceUI;
import cn.velmeria.health.ui.home.devicemeasure.DeviceMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.GlucoseMeasureUI;
import cn.velmeria.health.ui.mine.VersionUpdateActivity;
import cn.velmeria.health.ui.msg.view.HangupTipsView;
import cn.velmeria.health.dialog.KickOffDialogActivity;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.TabItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页，底部导航栏，包括4个选项。
 */
public class TabHostAct extends BaseActivity implements DeviceManager.IOnGetSupportDeviceCallback,
        TabItemView.OnTabItemStateWillChangeDelegate {

    /**
     * 首页
     */
    public static final int INDEX_HOME = 0;
    /**
     * 问诊及参考
     */
    public static final int INDEX_INQUIRY_REF = 1;
    /**
     * 消息
     */
    public static final int INDEX_MSG = 2;
    /**
     * 我
     */
    public static final int INDEX_MINE = 3;

    /**
     * 后退按钮触发时间间隔
     */
    private static final long BACK_PRESS_INTERVAL = 3000;
    /**
     * selectTabIfActive ignores this value, so an intent carrying it leaves the current tab
     * selection unchanged.
     */
    public static final int INDEX_NONE = -1;


    /**
     * 应用内消息提示视图
     */
    private HangupTipsView hangupTipsView = null;
    /**
     * Stays null until the device manager delivers its list through
     * onGetSupportDeviceStateChanged; findSupportDevice iterates it.
     */
    private ArrayList<SupportDevice> supportDevices;//支持的设备列表
    /**
     * 最后一次按下退出键时间
     */
    private long lastBackPressTime;

    @FindViewById(R.id.home)
    private TabItemView homeTab;
    @FindViewById(R.id.inquiry_ref)
    private TabItemView inquiryRefTab;
    @FindViewById(R.id.msg)
    private TabItemView msgTab;
    @FindViewById(R.id.mine)
    private TabItemView mineTab;

    /**
     * Filled in initViews in the order home, inquiry, message, mine, so list positions equal the
     * INDEX_ constants that updateMineDot, updateMsgDot and selectTab pass to get().
     */
    private List<TabItemView> tabItems = new ArrayList<>();

    @HApplication.Manager
    private RedPointManager redPointManager;
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private NotificationManager notificationManager;
    @HApplication.Manager
    private DeviceManager deviceManager;
    @HApplication.Manager
    private AdvertisementManager advertisementManager;
    @HApplication.Manager
    private NewVersionManager newVersionManager;
    @HApplication.Manager
    private UMMobClickManager umMobClickManager;
    @HApplication.Manager
    private MsgNotificationManager msgNotificationManager;
    @HApplication.Manager
    private GaoDeLocationManager locationManager;

    /**
     * Forwards every online-state change to checkOnlineState, so a kick-off or ban is handled
     * while this screen is alive, not only at creation.
     */
    private PesUserManager.OnLineStateChangeListener onlineStateListener = new PesUserManager.OnLineStateChangeListener() {
        @Override
        public void onLineStateChange(OnlineState onlineState) {
            checkOnlineState(onlineState);
        }
    };

    /**
     * Ignores the key and ids it receives and recomputes both dots, since it is registered for
     * both "key_more" and "key_msg".
     */
    private OnRedPointChangeListener redPointListener = new OnRedPointChangeListener() {
        @Override
        public void onRedPointChange(@RedPointManager.KeyMode final String key, @Nullable String redPointId, final String param) {
            refreshRedPoints();
        }
    };

    /**
     * On login it submits the location cached by the location manager; if that cache is null,
     * submitLocation asks for a fresh fix first.
     */
    private OnUserLoginStateListener userLoginListener = new OnUserLoginStateListener() {
        @Override
        public void onUserLogin() {
            refreshRedPoints();
            submitLocation(locationManager.getUserLocationInfo());
        }

        @Override
        public void onUserLogout() {
            refreshRedPoints();
        }
    };

    /**
     * Re-runs checkAppVersion on each state change, so the update screen can appear after startup.
     */
    private OnNewVersionManagerStateChangeListener newVersionListener = new OnNewVersionManagerStateChangeListener() {
        @Override
        public void onNewVersionManagerStateChange(int versionState) {
            checkAppVersion();
        }
    };

    /**
     * Puts no KEY_INDEX extra, so handleIntentIndex falls back to INDEX_HOME. A null context is
     * ignored.
     */
    public static void startActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TabHostAct.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance in the task. The
     * index travels as the "KEY_INDEX" extra read by handleIntentIndex.
     */
    public static void startActivity(Context context, @HomeTabIndexMode int index) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TabHostAct.class);
        intent.putExtra("KEY_INDEX", index);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only state 1 opens the update screen, with a fade transition; any other state does nothing.
     * It runs from onCreate and from newVersionListener.
     */
    private void checkAppVersion() {
        if (newVersionManager.getVersionState() == 1) {
            startActivity(VersionUpdateActivity.class);
            overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        }
    }

    /**
     * KICKOFF and FORBIDDEN both open the same dialog activity; all other states are ignored.
     */
    public void checkOnlineState(OnlineState onlineState) {
        switch (onlineState) {
            case KICKOFF:
            case FORBIDDEN:
                startActivity(new Intent(getActivity(), KickOffDialogActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The dot is hidden whenever login is needed. Otherwise it shows for any non-empty value, e.g.
     * the default "" hides it while "1" shows it.
     */
    private void updateMineDot(String value) {
        TabItemView current = tabItems.get(INDEX_MINE);
        if (userManager.isNeedLogin()) {
            current.setDotVisibily(false);
        } else {
            current.setDotVisibily(!value.equals(""));
        }
    }

    /**
     * Unlike the mine dot, this one shows only for the exact string "true"; the default "false" or
     * any other text hides it.
     */
    private void updateMsgDot(String value) {
        TabItemView current = tabItems.get(INDEX_MSG);
        if (userManager.isNeedLogin()) {
            current.setDotVisibily(false);
        } else {
            current.setDotVisibily(value.equals("true"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With null passed, the support library restores no fragments saved before recreation, and
        // switchFragment adds the selected tab's fragment again.
        super.onCreate(null);
        setIsMainActivityOn(true);
        setContentView(R.layout.activity_tab_host);
        // Must precede handleIntentIndex, because selectTab reads tabItems, which initViews fills;
        // on an empty list get() throws and selectTab's catch hides it.
        initData();
        handleIntentIndex(getIntent());
        showGuideOrAd();
        //检测在线状态
        checkOnlineState(userManager.getOnlineState());
        //检测版本状态
        checkAppVersion();
        handleUsbIntent(getIntent());

        // Records the home tab at every creation, regardless of the index the intent selected.
        trackTabClick("首页");
        initHangupTips();
    }

    /**
     * The null guard makes registration happen once. It enables in-app notifications, and
     * onDestroy removes the same view.
     */
    private void initHangupTips() {
        if (hangupTipsView == null) {
            hangupTipsView = new HangupTipsView(this);
            msgNotificationManager.setShouldShowInnerNotification(true);
            msgNotificationManager.addInnerMsgAction(hangupTipsView);
        }
    }

    /**
     * A true "isShowGuide" extra opens the login screen as a first use and skips the ad. Otherwise
     * the ad opens after 200 ms, only if it is downloaded, available and the client mode matches.
     */
    private void showGuideOrAd() {
        if (getIntent().getBooleanExtra("isShowGuide", false)) {
            Intent intent = new Intent(this, LoginUI.class);
            intent.putExtra("extra_tag_is_first_use", true);
            startActivity(intent);
        } else {
            //App启动广告
            AdvertisementInfo info = advertisementManager.getAdInfo();
            if (info != null && info.isDownloaded() && info.isAvailable() && advertisementManager.isClientModeMatching()) {
                superHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppAdvertisementUI.startActivity(getContext());
                    }
                }, 200);
            }
        }
    }

    /**
     * The defaults ("" and "false") are the values each update method treats as no dot, so a
     * missing red point hides its dot.
     */
    private void refreshRedPoints() {
        updateMineDot(redPointManager.getRedPointValue("key_more", ""));
        updateMsgDot(redPointManager.getRedPointValue("key_msg", "false"));
    }

    /**
     * Views come first so refreshRedPoints has tab items. Each listener added here has a matching
     * removal in onDestroy.
     */
    private void initData() {
        initViews();
        //初始化数据仓库
        loadSupportDevices();
        loadBindedGsmDevices();
        loadBindDevices();

        userManager.addOnLineStateChangeListener(onlineStateListener);
        userManager.addOnUserLoginStateListener(userLoginListener);

        redPointManager.addOnRedPointChangeListener("key_more", redPointListener);
        redPointManager.addOnRedPointChangeListener("key_msg", redPointListener);

        //版本监听
        newVersionManager.addOnNewVersionManagerStateChangeListener(newVersionListener);

        //检测定位权限，并上传当前位置
        if (locationManager.checkLocationOpen(this)) {
            // Passing null makes submitLocation request a location before uploading.
            submitLocation(null);
        }
    }

    /**
     * Works in two stages: a null info requests a location and recurses with it when non-null. A
     * non-null info is uploaded, with code 0 logged as success. Failures at either stage are only
     * logged, with no retry.
     */
    private void submitLocation(UserLocationInfo info) {
        if (info == null) {
            locationManager.requireLocation(location -> {
                if (location != null) {
                    submitLocation(location);
                } else {
                    log("首次定位失败");
                }
            });
        } else {
            new SubmitUserLocationInfoRequester(info, (code, msg) -> {
                if (code == 0) {
                    log("上传成功");
                } else {
                    log("上传定位失败");
                }
            }).execute();
        }
    }

    /**
     * Re-applies the tab index and USB handling for a re-delivered intent; the guide, ad and
     * notification routing run only from creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentIndex(intent);
        handleUsbIntent(intent);
    }

    /**
     * A missing extra defaults to INDEX_HOME, so a plain launch selects the home tab.
     */
    private void handleIntentIndex(Intent intent) {
        int onLaunchIndex = intent.getIntExtra("KEY_INDEX", INDEX_HOME);
        selectTabIfActive(onLaunchIndex);
    }

    /**
     * Reacts only to the USB device-attached action; any other action leaves the screen as is.
     */
    private void handleUsbIntent(Intent intent) {
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            //插上了USB线，启动血糖USB配对页面
            GlucoseMeasureUI.startActivity(getContext());
        }
    }

    private void initViews() {
        // The four tab fields are assigned nowhere else in this class, so injection has to run
        // before they are used below.
        ViewInjecter.inject(this);
        homeTab.setFragmentClass(HomeFragment.class);
        inquiryRefTab.setFragmentClass(InquiryRefFragment.class);
        msgTab.setFragmentClass(MessageListFragment.class);
        mineTab.setFragmentClass(MineFragment.class);

        homeTab.setDelegate(this);
        inquiryRefTab.setDelegate(this);
        msgTab.setDelegate(this);
        mineTab.setDelegate(this);

        // The add order fixes each tab's index; reordering these lines would desync the INDEX_
        // constants.
        tabItems.add(homeTab);
        tabItems.add(inquiryRefTab);
        tabItems.add(msgTab);
        tabItems.add(mineTab);

        refreshRedPoints();
    }

    /**
     * Besides finishing, it clears the main-activity flag and calls openRedPoint for the same two
     * keys the dots listen to.
     */
    @Override
    public void finish() {
        super.finish();
        setIsMainActivityOn(false);
        redPointManager.openRedPoint("key_more");
        redPointManager.openRedPoint("key_msg");
    }

    /**
     * Undoes each registration made in initData and initHangupTips, and sets
     * showMessageNotificationEnable back to true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        userManager.removeOnLineStateChangeListener(onlineStateListener);
        userManager.removeOnUserLoginStateListener(userLoginListener);
        redPointManager.removeOnRedPointChangeListener("key_more", redPointListener);
        redPointManager.removeOnRedPointChangeListener("key_msg", redPointListener);
        getManager(MsgNotificationManager.class).showMessageNotificationEnable = true;
        newVersionManager.removeOnNewVersionManagerStateChangeListener(newVersionListener);
        if (hangupTipsView != null) {
            msgNotificationManager.removeInnerMsgAction(hangupTipsView);
        }
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Skips selection while finishing, and skips INDEX_NONE so a caller can leave the selection
     * untouched.
     */
    private void selectTabIfActive(int toBeSelectedIndex) {
        if (this.isFinishing()) {
            //如果Activity正在被销毁，则不分发事件
            return;
        }
        if (toBeSelectedIndex != INDEX_NONE) {
            selectTab(toBeSelectedIndex);
        }
    }

    /**
     * The first press, or any press more than 3000 ms after the last stored one, only stores the
     * time and shows a toast. For example, presses at 10000 and 12000 exit (gap 2000), but a press
     * at 14000 would toast again (gap 4000).
     */
    @Override
    public void onBackPressed() {
        long thisPressTime = SystemClock.uptimeMillis();
        if (thisPressTime - lastBackPressTime > BACK_PRESS_INTERVAL) {
            lastBackPressTime = thisPressTime;
            showToast(R.string.exit_application);
        } else {
            finish();
            //致App主动销毁标记
            HealthPreferences.setBooleanValue("is_main_destroy", true);
        }
    }

    /**
     * 初始化支持设备及绑定关系表
     */
    private void loadSupportDevices() {
        deviceManager.getSupportDevicesFromDb(this);
    }

    /**
     * GSM bindings are fetched only when a user is logged in.
     */
    private void loadBindedGsmDevices() {
        if (!userManager.isNeedLogin()) {
            deviceManager.getBindedGsmDevices();
        }
    }

    /**
     * The notification routing in handleNoticeLaunch waits for this callback, because record type
     * 5 needs the bound-device list.
     */
    private void loadBindDevices() {
        deviceManager.getBindDevicesFromDb(userManager.getUid(), new DeviceManager.IOnGetBindDevicesCallback() {
            @Override
            public void onGetBindDevicesStateChanged(ArrayList<BindDeviceInfo> bindResolves) {
                handleNoticeLaunch(bindResolves);
            }
        });
    }

    /**
     * Callback for getSupportDevicesFromDb(this); each delivery replaces the whole list.
     */
    @Override
    public void onGetSupportDeviceStateChanged(int errorCode, int state, ArrayList<SupportDevice> supportResolve) {
        supportDevices = supportResolve;
    }

    /**
     * Linear search by device id; returns null when no entry matches.
     */
    private SupportDevice findSupportDevice(int deviceId) {
        for (SupportDevice supportDevice : supportDevices) {
            if (supportDevice.getDeviceId() == deviceId) {
                return supportDevice;
            }
        }
        return null;
    }

    /**
     * Acts only when "isNoticeLaunch" is true. The "deviceType" extra is used as the device id,
     * with -1 as default. Record types 1 and 3 open the measure screen with that id, type 5
     * depends on binding, and any other value opens nothing.
     */
    private void handleNoticeLaunch(ArrayList<BindDeviceInfo> bindResolves) {
        Intent intent = new Intent(getActivity(), DeviceMeasureUI.class);
        if (getIntent().getBooleanExtra("isNoticeLaunch", false)) {// 是否从通知打开
            int deviceId = getIntent().getIntExtra("deviceType", -1);
            int recordType = getIntent().getIntExtra("recordType", -1);

            switch (recordType) {
                case 1:
                    intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceId);
                    startActivity(intent);
                    break;
                case 3:
                    intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceId);
                    startActivity(intent);
                    break;
                case 5:
                    BindDeviceInfo bindResolve = null;
                    if (bindResolves != null && bindResolves.size() > 0) {
                        // The loop has no break, so with duplicate ids the last matching entry
                        // wins.
                        for (BindDeviceInfo info : bindResolves
                                ) {
                            if (info.getDeviceId() == deviceId) {
                                bindResolve = info;
                            }
                        }
                    }
                    // Only isOwner() == 1 leads to the measure screen with the binding attached.
                    // Otherwise the same intent is retargeted to BindDeviceUI with the matching
                    // support device, which is null if none matched.
                    if (bindResolve != null && bindResolve.isOwner() == 1) {//已历史绑定过，且未解绑
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceId);
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", bindResolve);
                        startActivity(intent);
                    } else {// 未绑定或历史绑定但已解绑，重新绑定
                        intent.setClass(getActivity(), BindDeviceUI.class);
                        intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device", findSupportDevice(deviceId));
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Returning false keeps the tab unchanged. The message tab is matched by fragment class simple
     * name and, when login is needed, sends the user to login instead. Any other tab sets
     * showMessageNotificationEnable to true.
     */
    @Override
    public boolean shouldChangeTabItemState(TabItemView tabItemView) {
        //单选模式，点击的时候，已经选中了的，无需切换
        if (tabItemView.isItemSelected()) {
            return false;
        }
        //判断消息当前tab是否选中，其余的tab，无需判断是否登录
        if (tabItemView.getFragmentClass().getSimpleName().equals(MessageListFragment.class.getSimpleName())) {
            //未登录，直接跳转到登录界面
            if (getManager(PesUserManager.class).isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getContext(), -1);
                return false;
            }
        } else {
            getManager(MsgNotificationManager.class).showMessageNotificationEnable = true;
        }
        return true;
    }

    @Override
    public void onTabItemStatChanged(TabItemView tabItemView) {
        // Falls back to 0, the home tab, if the view is not in tabItems.
        int index = 0;
        for (int i = 0; i < tabItems.size(); i++) {
            if (tabItems.get(i) == tabItemView) {
                index = i;
                break;
            }
        }

        selectTab(index);

        switch (index) {
            case INDEX_HOME:
                trackTabClick("首页");
                break;
            case INDEX_INQUIRY_REF:
                trackTabClick("问医");
                break;
            case INDEX_MSG:
                trackTabClick("消息");
                break;
            case INDEX_MINE:
                trackTabClick("我的");
                break;

            default:
                break;
        }

    }

    /**
     * 选择一个Tab
     */
    private void selectTab(@IntRange(from = 0) int selectedIndex) {
        // The toggle here is overridden by switchFragment, which sets the target selected, so a
        // tap always ends selected. Any exception, such as an out-of-range index or a failed
        // newInstance, is only printed.
        try {
            TabItemView tabItemView = tabItems.get(selectedIndex);
            tabItemView.setItemSelected(!tabItemView.isItemSelected());
            switchFragment(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换fragment
     */
    private void switchFragment(int index) throws Exception {
        // Tags are fully qualified class names, so each tab has at most one fragment found by tag.
        // The target is added when absent or attached when detached. Others are detached, which
        // keeps their instances for later reattach. commitAllowingStateLoss lets this run after
        // state is saved, at the cost of the change not surviving a restore.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String fragmentTag;
        Class<? extends Fragment> fragmentClass;
        Fragment fragment;

        for (int i = 0; i < tabItems.size(); i++) {
            TabItemView tabItemView = tabItems.get(i);
            fragmentClass = tabItemView.getFragmentClass();
            fragmentTag = fragmentClass.getName();
            fragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (i == index) {//如果首次加载，务必确保与tabHost状态一致
                tabItemView.setItemSelected(true);
                if (fragment == null) {
                    transaction.add(R.id.container, fragmentClass.newInstance(), fragmentTag);
                } else {
                    if (fragment.isDetached()) {
                        transaction.attach(fragment);
                    }
                }
            } else {
                // Only tabs marked selected are deselected and detached; unselected tabs are left
                // as they are.
                if (tabItemView.isItemSelected()) {
                    tabItemView.setItemSelected(false);
                    if (fragment != null) {
                        transaction.detach(fragment);
                    }
                }
            }
        }

        transaction.commitAllowingStateLoss();
    }


    private void trackTabClick(String tab) {
        // Each tap is one "tab_click" event whose value is the tab's label.
        umMobClickManager.onEvent("tab_click", tab);
    }


    /**
     * 首页选项卡索引类型
     */
    public @interface HomeTabIndexMode {
    }
}
