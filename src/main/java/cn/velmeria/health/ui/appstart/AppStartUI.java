/*
 * Runs the launch screen. It finishes at once if the package name differs, and otherwise registers
 * message 0 and checks the advertisement. A chain then asks for storage, location and phone-state
 * permission in that order. Each step moves on when the permission is granted or its request
 * returns, whatever the user chose. The last step posts message 0 after one second and starts the
 * HManager service. On the first message 0, handleMessage shows the guide pages on the first
 * launch or goes straight on. Both paths end in logoutThenEnter, which may log out a user with no
 * phone number and then opens TabHostAct.
 */
package cn.velmeria.health.ui.appstart;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.advertisement.AdvertisementInfo;
import cn.velmeria.health.manager.advertisement.AdvertisementManager;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.ViewPagerIntroduction;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 *
 */
public class AppStartUI extends BaseActivity {

    /**
     * Request codes that onRequestPermissionsResult uses to pick the next step of the chain;
     * results with any other code go to the superclass.
     */
    public static final int REQUEST_CODE_PERMISSIONS_STORAGE = 14;
    public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 15;
    public static final int REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE = 16;

    @HApplication.Manager
    private PesUserManager pesUserManager;

    @HApplication.Manager
    private UserPropertyManger userPropertyManager;

    @HApplication.Manager
    private AdvertisementManager advertisementManager;

    @HApplication.Manager
    private SettingManager settingManager;

    @FindViewById(R.id.guide_viewPager)
    private ViewPager guideViewPager;

    @FindViewById(R.id.guide_introduction)
    private ViewPagerIntroduction guideIntroduction;

    @FindViewById(R.id.guide_container)
    private View guideContainer;

    @FindViewById(R.id.start_image)
    private ImageView startImage;

    @FindViewById(R.id.experience)
    private TextView experienceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewInjecter.inject(this);
        // The check runs before registerMessageHandler, so a mismatched package never starts the
        // permission chain or the service.
        if (!isPackageNameValid()) {
            finish();
            return;
        }
        registerMessageHandler();
        checkAdvertisement();
    }

    /**
     * 判断权限，有则进入应用，无则问用户要
     */
    private void requestStoragePermission() {
        // First step of the chain: granted goes straight to location, otherwise the request's
        // result comes back through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                // The dialog cannot be cancelled, so its only button, which issues the request, is
                // the only way on and the chain cannot stall here.
                builder.setCancelable(false);
                builder.setMessage(R.string.permission_msg_storage);
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_PERMISSIONS_STORAGE);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_PERMISSIONS_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not read: a denied permission advances the chain just as a granted one
        // does.
        if (requestCode == REQUEST_CODE_PERMISSIONS_STORAGE) {
            requestLocationPermission();
        } else if (requestCode == REQUEST_CODE_PERMISSIONS_LOCATION) {
            requestPhoneStatePermission();
        } else if (requestCode == REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE) {
            startBackgroundService();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Second step, built like the storage step: granted goes on to phone state, otherwise the
     * request code 15 result does.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            requestPhoneStatePermission();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setCancelable(false);
                builder.setMessage(R.string.permission_msg_location);
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_CODE_PERMISSIONS_LOCATION);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_PERMISSIONS_LOCATION);
            }
        }
    }

    /**
     * Last step: granted starts the service directly, otherwise the request code 16 result does.
     */
    private void requestPhoneStatePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            startBackgroundService();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setCancelable(false);
                builder.setMessage(R.string.permission_msg_read_phone_state);
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE);
            }
        }
    }

    /**
     * 包名检查
     */
    private boolean isPackageNameValid() {
        // 应用名检查，禁修改
        final String packageName = "cn." + "velmeria." + "health";
        return getPackageName().equals(packageName);
    }

    private void registerMessageHandler() {
        // Message 0 is the enter signal that startBackgroundService and the started HManager send
        // and handleMessage acts on.
        registMessage(0);
    }

    /**
     * 延迟一秒发送进入消息，并启动后台服务
     */
    private void startBackgroundService() {
        // The delayed message is a fallback that enters the app after one second; handleMessage
        // removes whichever copy of message 0 is still queued.
        getHandler().sendEmptyMessageDelayed(0, 1000);
        try {
            // If starting the service throws, the activity finishes, so the app is not entered.
            startService(new Intent(this, HManager.class));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 判断是否显示广告图
     */
    private void checkAdvertisement() {
        // The permission chain starts only after the ad image download reports back when a usable
        // ad exists for this client mode; otherwise it starts at once.
        advertisementManager.refreshOnBackground();
        AdvertisementInfo adInfo = advertisementManager.getAdInfo();
        if (adInfo != null && adInfo.isDownloaded() && adInfo.isAvailable()
                && advertisementManager.isClientModeMatching()) {
            advertisementManager.asyncDownloadAdImg((code, result) -> requestStoragePermission());
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // the service's enter message and the own delayed one: the first goes on, once
            getHandler().removeMessages(0);
            // An empty value means the guide has never been shown; showGuidePages stores "true",
            // so later launches skip it.
            String isShowGuide = settingManager.getApplicationSetting(SettingKey.KEY_APP_GUIDE, "");
            if (isShowGuide.equals("")) {
                showGuidePages();
            } else {
                // false tells TabHostAct that the guide was not shown on this launch.
                logoutThenEnter(false);
            }
        }
    }

    /**
     * 显示引导页
     */
    private void showGuidePages() {
        // The flag is written before the pages appear, so leaving in the middle of the guide still
        // skips it next time.
        settingManager.putApplicationSetting(SettingKey.KEY_APP_GUIDE, "true");
        List<Integer> pages = new ArrayList<>();
        pages.add(R.drawable.ic_four_guide);
        pages.add(R.drawable.ic_second_guide);
        pages.add(R.drawable.ic_first_guide);
        // The page indicator gets one dot per page, here 3, and follows the selected page through
        // select.
        guideIntroduction.setSize(pages.size());
        guideContainer.setVisibility(View.VISIBLE);
        startImage.setVisibility(View.GONE);
        // Fades the pager from transparent to opaque over 2 milliseconds.
        ObjectAnimator.ofFloat(guideViewPager, "alpha", 0, 1f).setDuration(2).start();

        AppStartGuideAdapter pageAdapter = new AppStartGuideAdapter(this, pages);
        guideViewPager.setAdapter(pageAdapter);
        guideViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                guideIntroduction.select(position);
                // The experience button shows only on the last page, index 2 of the 3 pages, and
                // hides again when the user swipes back.
                if (position == (pages.size()) - 1) {
                    experienceButton.setVisibility(View.VISIBLE);
                } else {
                    experienceButton.setVisibility(View.GONE);
                }

            }
        });
    }

    @OnClick(R.id.experience)
    public void onExperienceClick(View view) {
        // Reached only from the last guide page, so TabHostAct is told that the guide was shown.
        logoutThenEnter(true);
    }

    /**
     * The user is logged out first only when no login is needed and the stored phone number is
     * empty. That logout shows a progress dialog and enters only from its callback. All other
     * cases enter directly.
     */
    private void logoutThenEnter(boolean isShowGuide) {
        if (!pesUserManager.isNeedLogin()) {
            if (pesUserManager.getPesUserInfo().getPhoneNum().length() == 0) {
                showIndeterminateProgressDialog();
                pesUserManager.logout(new OnResultListener<Void>() {
                    @Override
                    public void onResult(int code, Void result) {
                        dismissIndeterminateProgressDialog();
                        enterMain(isShowGuide);
                    }
                });
            } else {
                enterMain(isShowGuide);
            }
        } else {
            enterMain(isShowGuide);
        }
    }

    private void enterMain(boolean isShowGuide) {
        Intent intent = new Intent(this, TabHostAct.class);
        // The recordType and deviceType extras from the launching intent pass through unchanged,
        // and each becomes -1 when absent.
        intent.putExtra("recordType", getIntent().getIntExtra("recordType", -1));
        intent.putExtra("deviceType", getIntent().getIntExtra("deviceType", -1));
        intent.putExtra("isShowGuide", isShowGuide);
        startActivity(intent);
        // Finishing removes the launch screen from the back stack, so Back from TabHostAct does
        // not return here.
        finish();
    }
}
