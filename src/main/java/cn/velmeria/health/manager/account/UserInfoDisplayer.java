/*
 * Fills a screen's views from a user's business card obtained through UserPropertyManger. display
 * shows the database copy first and, when needed, requests a fresh card and shows it over the
 * first, so views may be set twice. DisplayParamsBuilder gathers the user id, the optional views
 * and the force flag. show writes only the views that were given, and showAvatar hands the avatar
 * view a cache path plus a download handler.
 */
package cn.velmeria.health.manager.account;

import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;
import cn.velmeria.hwp.config.HttpUrlConfig;

import java.io.File;
import java.util.Calendar;

/**
 * Shows a user's business card in the views a screen hands over: avatar, name, sex, birthday and
 * age. The kept card is shown at once; when there is none, or a download is forced, the card is
 * fetched from the server and shown again. The avatar is loaded from the file server and kept
 * per avatar token, so a new avatar is fetched once.
 */
public class UserInfoDisplayer extends BaseManager {

    private static UserInfoDisplayer instance;

    /** The one instance; HApplication.getManager hands out this same one. */
    public static synchronized UserInfoDisplayer getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls still get
        // a single instance.
        if (instance == null) {
            instance = new UserInfoDisplayer();
        }
        return instance;
    }

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public void display(final DisplayParams params) {
        UserPropertyManger propertyManger = UserPropertyManger.getInstance();
        BusinessCard local = propertyManger.getBusinessCardFromLocal(params.userId);
        if (local != null) {
            show(params, local);
        }
        if (local == null || params.forceDownloadCard) {
            // self is passed as saveToLocal, so only the signed-in user's downloaded card is
            // written to the database. forceDownload is true so the manager skips its own database
            // check.
            boolean self = params.userId == PesLoginManager.getInstance().getUid();
            propertyManger.getBusinessCard(params.userId, true, self, new UserPropertyManger.OnGetBusinessCardCallBack() {
                // A timeout leaves the views as they are, still showing the kept card if there was
                // one.
                @Override
                public void onTimeout(int userId) {
                }

                @Override
                public void onGetBusinessCardStateChanged(int code, BusinessCard businessCard) {
                    // A failed request, or a success without a card, leaves the views untouched.
                    if (code == 0 && businessCard != null) {
                        show(params, businessCard);
                    }
                }
            });
        }
    }

    private void show(DisplayParams params, BusinessCard card) {
        if (params.nameView != null) {
            params.nameView.setText(card.getName());
        }
        // Only gender 0 and 1 are written; any other value leaves the sex view's previous text.
        if (params.sexView != null && (card.getGender() == 0 || card.getGender() == 1)) {
            params.sexView.setText(card.getGender() == 0 ? R.string.sex_male : R.string.sex_female);
        }
        int birthday = card.getBirthday();
        if (params.birthdayView != null && birthday > 0) {
            // The birthday is a yyyyMMdd number: 20010304 splits into 2001, 200103 % 100 = 3 and
            // 4, giving 2001-03-04.
            params.birthdayView.setText(String.format("%04d-%02d-%02d", birthday / 10000, birthday / 100 % 100, birthday % 100));
        }
        if (params.ageView != null && birthday > 0) {
            params.ageView.setText(String.valueOf(getAge(birthday)));
        }
        if (params.avatarView != null) {
            showAvatar(params.avatarView, card);
        }
    }

    /** Whole years from the birthday (yyyyMMdd) to today. */
    static int getAge(int birthday) {
        Calendar now = Calendar.getInstance();
        int year = birthday / 10000;
        int monthDay = birthday % 10000;
        int age = now.get(Calendar.YEAR) - year;
        // month*100+day is compared with the birthday's MMdd. For 20000712 checked in 2030 at
        // month-day 305, 305 < 712, so 30 drops to 29 because this year's birthday has not come
        // yet. A future birthday would give a negative age, which is clamped to 0.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return Math.max(age, 0);
    }

    private void showAvatar(AsyncImageView avatarView, BusinessCard card) {
        // A token of 0 or below means there is no avatar, and the view keeps whatever it shows.
        if (card.getAvatarToken() <= 0) {
            return;
        }
        File dir = new File(avatarView.getContext().getCacheDir(), "avatars");
        // The file name holds both the user id and the avatar token, so a changed token points at
        // a path not yet on disk.
        final String path = new File(dir, card.getUserId() + "_" + card.getAvatarToken()).getAbsolutePath();
        final String url = HttpUrlConfig.getAvatarFileServerUrl() + "avatar/" + card.getUserId();
        AsyncImageView.ImgLoadParams loadParams = new AsyncImageView.ImgLoadParams(path);
        loadParams.setDownloadHandler(new ImgLoader.DownloadHandler() {
            @Override
            public boolean handlerDownload(String localPath) {
                return new UrlDownloadAdapter(url, localPath).download();
            }
        });
        avatarView.loadImage(loadParams);
    }

    /** What to show and where; made by DisplayParamsBuilder. */
    public static class DisplayParams {
        final int userId;
        AsyncImageView avatarView;
        TextView nameView;
        TextView sexView;
        TextView birthdayView;
        TextView ageView;
        boolean forceDownloadCard;

        /**
         * Every view starts null and forceDownloadCard starts false, so show skips anything the
         * builder never set.
         */
        DisplayParams(int userId) {
            this.userId = userId;
        }
    }

    public static class DisplayParamsBuilder {
        private final DisplayParams params;

        public DisplayParamsBuilder(int userId) {
            params = new DisplayParams(userId);
        }

        public DisplayParamsBuilder setAvatarView(AsyncImageView avatarView) {
            params.avatarView = avatarView;
            return this;
        }

        public DisplayParamsBuilder setNameView(TextView nameView) {
            params.nameView = nameView;
            return this;
        }

        public DisplayParamsBuilder setSexView(TextView sexView) {
            params.sexView = sexView;
            return this;
        }

        public DisplayParamsBuilder setBirthdayView(TextView birthdayView) {
            params.birthdayView = birthdayView;
            return this;
        }

        public DisplayParamsBuilder setAgeView(TextView ageView) {
            params.ageView = ageView;
            return this;
        }

        /** Fetches the card from the server even when one is kept. */
        public DisplayParamsBuilder setForceDownloadCardEnable(boolean enable) {
            params.forceDownloadCard = enable;
            return this;
        }

        /**
         * Returns the builder's own params object, not a copy, so later setter calls on the
         * builder still change it.
         */
        public DisplayParams apply() {
            return params;
        }
    }
}
