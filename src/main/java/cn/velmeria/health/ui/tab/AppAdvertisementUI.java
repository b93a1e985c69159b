/*
 * Full-screen startup ad with a countdown. On create it takes the cached ad info and closes at
 * once if there is none, or if the ad is not downloaded or not available. Otherwise it shows the
 * remaining seconds on the skip button and loads the ad image. Only after the image loads does a
 * once-per-second handler message (code 30) start counting down, and the screen closes when the
 * count drops below zero. Tapping the image reports a click and, when a target column is set, asks
 * HomeDataManager to open it.
 */
package cn.velmeria.health.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.advertisement.AdvertisementInfo;
import cn.velmeria.health.manager.advertisement.AdvertisementManager;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoader;

public class AppAdvertisementUI extends BaseActivity {

    private final String TAG = AppAdvertisementUI.class.getSimpleName();

    @HApplication.Manager
    private HomeDataManager homeDataManager;
    @HApplication.Manager
    private AdvertisementManager advertisementManager;

    /**
     * Null when no ad is cached. It is checked again before every tick and every tap, and the
     * screen closes if it no longer passes.
     */
    @Nullable
    private AdvertisementInfo advertisementInfo;

    @FindViewById(R.id.advertisement_image_view)
    private ImageView adImageView;
    @FindViewById(R.id.advertisement_btn_skip)
    private TextView skipButton;

    /**
     * Seconds still shown on the skip label, set from the ad's display time.
     */
    private int countdown = 0;

    /**
     * Starts the screen with no extras, since the activity reads the ad info itself from
     * AdvertisementManager.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AppAdvertisementUI.class);
        context.startActivity(intent);
    }

    /* 倒数计时 */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 30:
                // The count is decremented before the check. With a display time of 3, the label
                // shows 3, 2, 1, 0 and the fourth tick reaches -1 and finishes, about four seconds
                // after the image appears.
                countdown--;
                if (countdown >= 0) {
                    skipButton.setText(getString(R.string.app_start_ad_btn_text, countdown));
                    scheduleCountdown();
                } else {
                    AppAdvertisementUI.this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_advertisement_ui);
        injectViews();
        registerMessage();
        bindListeners();
        loadAdvertisement();
    }

    private void injectViews() {
        ViewInjecter.inject(this);
    }

    private void loadAdvertisement() {
        advertisementInfo = advertisementManager.getAdInfo();
        if (advertisementInfo == null || !advertisementInfo.isDownloaded() || !advertisementInfo.isAvailable()) {
            AppAdvertisementUI.this.finish();
            return;
        }
        countdown = advertisementInfo.getDisplayTime(); // 停留显示时间
        skipButton.setText(getString(R.string.app_start_ad_btn_text, countdown));
        // The skip button is shown only when getCanSkip() returns exactly 1; any other value hides
        // it.
        skipButton.setVisibility(advertisementInfo.getCanSkip() == 1 ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().loadImage(advertisementManager.getAdImgOption(advertisementInfo.getAdImgUrl()).build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadSuccessful(ImageLoadListener.BitmapSource bitmapSource, Bitmap bitmap) {
                if (bitmap != null) {
                    adImageView.setImageBitmap(bitmap);
                    // The countdown starts only once a non-null bitmap is on screen, so slow image
                    // loading does not use up the display time.
                    scheduleCountdown();
                } else {
                    AppAdvertisementUI.this.finish();
                }
            }

            @Override
            public void onLoadFailed(String s) {
                AppAdvertisementUI.this.finish();
            }
        });
    }

    private void registerMessage() {
        // Registers code 30 with the base activity's handler before any countdown message with
        // that code is sent.
        superHandler.registMessage(30);
    }

    private void bindListeners() {
        skipButton.setOnClickListener(skipClickListener);
        adImageView.setOnClickListener(imageClickListener);
    }

    private void scheduleCountdown() {
        if (advertisementInfo == null || !advertisementInfo.isDownloaded() || !advertisementInfo.isAvailable()) {
            AppAdvertisementUI.this.finish();
            return;
        }
        // Each tick schedules only the next one, so the countdown stops as soon as one tick
        // finishes the screen instead of rescheduling.
        superHandler.sendEmptyMessageDelayed(30, 1000);
    }

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppAdvertisementUI.this.finish();
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (advertisementInfo == null || !advertisementInfo.isDownloaded() || !advertisementInfo.isAvailable()) {
                AppAdvertisementUI.this.finish();
                return;
            }
            // Reports the click before navigating, whether or not a target column is set.
            CommonUtils.sendClickCount(5, advertisementInfo.getId() + "");
            String args = advertisementInfo.getAppColumn();

            if (!TextUtils.isEmpty(args)) {
                // The app column must be a numeric string, because parseInt throws
                // NumberFormatException otherwise. When the column is empty, the tap does nothing
                // and the countdown carries on.
                int forumId = Integer.parseInt(args);
                homeDataManager.startActivity(advertisementInfo.getJumpType(), forumId, advertisementInfo.getJumpContent(), AppAdvertisementUI.this.getContext(), new OnResultListener<Void>() {
                    @Override
                    public void onResult(int i, Void aVoid) {
                        // The ad screen closes once HomeDataManager reports a result, whatever the
                        // result code.
                        AppAdvertisementUI.this.finish();
                    }
                }, "");

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is not passed to the superclass, so it does not go through the normal back
                // handling. The user leaves through skip, the countdown or a tap on the ad.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
