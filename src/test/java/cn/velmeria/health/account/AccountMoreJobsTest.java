/*
 * Drives further account jobs, each against a fresh server with any earlier sign-in cleared in
 * @Before. Each activity opened through open is recorded, and @After runs it through pause, stop
 * and destroy before stopping the server. Screens that start one another for a result are joined
 * by hand. The test takes the next started intent from the caller's shadow, opens that screen
 * itself, then hands its result code and intent back through receiveResult, as the framework
 * would.
 */
package cn.velmeria.health.account;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.account.AccountTestSupport.accounts;
import static cn.velmeria.health.account.AccountTestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.PictureCutUI;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.ui.common.umengshare.UmengSocialAuthUI;
import cn.velmeria.health.ui.mine.SettingPersonalInfoUI;
import cn.velmeria.health.ui.mine.setting.AccountSettingUI;
import cn.velmeria.health.ui.mine.setting.SettingUI;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.health.ui.user.ModifyPwdUI;
import cn.velmeria.health.ui.user.RegPhoneNumUI;
import cn.velmeria.stub.server.AccountModule;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The account jobs reached from the settings and the sign-in screen: avatar, phone binding, account info, recent account, guest. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoreJobsTest {
    /**
     * Activities in the order open created them; tearDown ends them in that same order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        // Sign-in state outlives a test, so it is cleared here; signOut returns at once for a
        // guest.
        Screens.signOut();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Finishes each opened activity's lifecycle before the server it talks to is stopped.
            c.pause().stop().destroy();
        }
        AccountTestSupport.stopServer();
    }

    /**
     * setup() runs create, start and resume; intent may be null, as for screens opened without
     * extras.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Uses the fixed password "abc123", so the user must have been added with it.
     */
    private void signIn(String phone) throws Exception {
        Screens.signIn(phone, "abc123");
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.ONLINE);
    }

    @Test
    public void avatarIsPickedFromTheAlbumCroppedAndUploaded() throws Exception {
        String phone = newPhone();
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        signIn(phone);
        // A 600 x 600 blank bitmap saved as a quality 90 JPEG in the cache dir serves as the album
        // photo.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        SettingPersonalInfoUI info = open(SettingPersonalInfoUI.class, null);
        // Tapping the avatar row shows a dialog, and its album option starts a pick for result.
        info.findViewById(R.id.setting_person_auatarlayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.avatardialog_phone_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with the photo's file Uri, as the album would.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // On the picked photo, the personal info screen starts the crop screen for result.
        Intent cutIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PictureCutUI.class.getName(), cutIntent.getComponent().getClassName());
        PictureCutUI cut = open(PictureCutUI.class, cutIntent);
        // Waits for the picture to load before confirming the crop.
        waitFor(() -> ((ImageView) cut.findViewById(R.id.share_two)).getDrawable() != null);
        cut.onActionBarClickListener(2);
        // Confirming through the action-bar handler with 2 finishes the crop screen synchronously.
        assertTrue(cut.isFinishing());
        // Handing the crop result back makes the personal info screen upload the avatar.
        shadowOf(info).receiveResult(cutIntent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

        // The server fills avatar and a positive avatarToken when the upload arrives.
        waitFor(() -> user.avatar != null);
        assertTrue(user.avatarToken > 0);
        // the stored avatar is the 200dp square cut from the picture
        assertEquals(200, BitmapFactory.decodeByteArray(user.avatar, 0, user.avatar.length).getWidth());

        // the personal info opened again shows the new avatar, fetched from the server
        SettingPersonalInfoUI again = open(SettingPersonalInfoUI.class, null);
        AsyncImageView shown = again.findViewById(R.id.setting_person_avatar);
        // Matching the file length to the stored bytes shows the image view loaded the server's
        // copy, not the local crop.
        waitFor(() -> shown.getLoadFilePath() != null && new File(shown.getLoadFilePath()).length() == user.avatar.length);
    }

    @Test
    public void aPannedPictureStaysUnderTheFingersWhenPinchedPastTwiceItsSize() throws Exception {
        // The crop screen reads the picture path from the PATH_STRING extra.
        PictureCutUI cut = open(PictureCutUI.class, new Intent(RuntimeEnvironment.getApplication(), PictureCutUI.class)
                .putExtra(PictureCutUI.PATH_STRING, albumPicture().getPath()));
        // panAndPinchTwice asserts that the 40 px drag moves the picture and that the pinch keeps
        // the point under its center.
        Screens.panAndPinchTwice(cut.findViewById(R.id.share_two));
    }

    @Test
    public void theOlderCropScreenTakesTheDragAndPinchOfAWindowWithoutAStatusBar() throws Exception {
        // Fully qualified because this class shares its simple name with the imported
        // PictureCutUI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cn.velmeria.health.ui.old.PictureCutUI.class)
                .putExtra(cn.velmeria.health.ui.old.PictureCutUI.PATH_STRING, albumPicture().getPath());
        Screens.panAndPinchTwice(open(cn.velmeria.health.ui.old.PictureCutUI.class, intent).findViewById(R.id.share_two));
    }

    /** A 600 px square picture in the album. */
    private static File albumPicture() throws Exception {
        // Every call overwrites the same cache file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void platformSignInWithoutAPhoneBindsOne() throws Exception {
        LoginUI login = open(LoginUI.class, null);
        // The SINA platform button starts the Umeng auth screen for result.
        login.findViewById(R.id.user_login_platform_sina).performClick();
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(UmengSocialAuthUI.class.getName(), auth.getComponent().getClassName());
        // the user signs in on Weibo's page with this profile
        Map<String, String> profile = new HashMap<>();
        // A uid built from a new phone keeps each run's platform account distinct.
        profile.put("uid", "sina-" + newPhone());
        profile.put("screen_name", "微博用户");
        profile.put("gender", "1");
        // The profile is set statically and cleared in finally, so no later test sees it.
        UMShareAPI.setProfile(SHARE_MEDIA.SINA, profile);
        UmengSocialAuthUI authUI;
        try {
            authUI = open(UmengSocialAuthUI.class, auth);
            // Dispatches a pre-draw pass on the auth screen's view tree by hand, then waits for
            // the screen to finish with its result.
            authUI.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            waitFor(authUI::isFinishing);
        } finally {
            UMShareAPI.setProfile(SHARE_MEDIA.SINA, null);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(authUI).getResultCode());
        shadowOf(login).receiveResult(auth, Activity.RESULT_OK, shadowOf(authUI).getResultIntent());
        // Peeks so the intent is not consumed before it is taken on the next line.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // The -1 default makes the assertion fail if the type extra is missing.
        assertEquals(RegPhoneNumUI.TYPE_BIND_PHONE, bindIntent.getIntExtra(RegPhoneNumUI.TAG_TYPE, -1));

        String phone = newPhone();
        RegPhoneNumUI bind = open(RegPhoneNumUI.class, bindIntent);
        type(bind, R.id.user_register_phone_num, phone);
        bind.findViewById(R.id.user_register_request_auth_code).performClick();
        waitFor(() -> accounts.lastCode("+86" + phone) != null && bind.findViewById(R.id.user_register_phone_num).isEnabled());
        type(bind, R.id.user_register_auth_code, accounts.lastCode("+86" + phone));
        type(bind, R.id.user_register_password, "abc123");
        bind.findViewById(R.id.user_register_next_btn).performClick();
        waitFor(() -> bind.isFinishing());

        AccountModule.User user = accounts.userByPhone("+86" + phone);
        assertNotNull(user);
        assertEquals(user.uid, PesLoginManager.getInstance().getUid());
        // Once the bound user's result reaches the sign-in screen, that screen finishes.
        shadowOf(login).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitFor(() -> login.isFinishing());
        // The name comes from the profile's screen_name given to the auth screen.
        assertEquals("微博用户", user.name);

        // the bound phone signs in with the password set while binding
        Screens.signOut();
        // Uses the password typed while binding, the same "abc123" that signIn sends.
        signIn(phone);
        assertEquals(user.uid, PesLoginManager.getInstance().getUid());
    }

    @Test
    public void accountSettingsShowTheSignedInPhone() throws Exception {
        String phone = newPhone();
        accounts.addUser("+86" + phone, "abc123");
        signIn(phone);

        SettingUI settings = open(SettingUI.class, null);
        settings.findViewById(R.id.rl_account_set).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountSettingUI.class.getName(), next.getComponent().getClassName());
        AccountSettingUI account = open(AccountSettingUI.class, next);
        // Masks digits 3 to 6: for 13812345678 the expected text is 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) account.findViewById(R.id.tv_phone_number)).getText().toString());
        account.findViewById(R.id.rl_modify_pw_layout).performClick();
        // The modify row starts the password screen as a plain activity.
        assertEquals(ModifyPwdUI.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInOffersTheLastAccount() throws Exception {
        String phone = newPhone();
        accounts.addUser("+86" + phone, "abc123");
        signIn(phone);
        Screens.signOut();

        LoginUI login = open(LoginUI.class, null);
        // The sign-in screen fills the phone field with the last signed-in account.
        assertEquals(phone, ((EditText) login.findViewById(R.id.user_login_phone_num)).getText().toString());
    }

    @Test
    public void aGuestLeavesTheFirstSignInAndGoesOnUnsigned() throws Exception {
        // TabHostAct opens the sign-in as the first use; that opens the registration at once
        LoginUI login = open(LoginUI.class, new Intent().putExtra(LoginUI.EXTRA_TAG_IS_FIRST_USE, true));
        // With the first-use extra, the sign-in screen starts registration for result as soon as
        // it is set up.
        Intent regIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegPhoneNumUI reg = open(RegPhoneNumUI.class, regIntent);
        ((HActionBar) reg.findViewById(R.id.action_bar)).getLeftButton().performClick();
        waitFor(() -> reg.isFinishing());
        shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // receiveResult is delivered synchronously, so the sign-in screen is already finishing
        // here.
        assertTrue(login.isFinishing());
        assertTrue(PesLoginManager.getInstance().isGuest());

        // the account settings ask a guest to sign in
        SettingUI settings = open(SettingUI.class, null);
        settings.findViewById(R.id.rl_account_set).performClick();
        // For a guest, tapping account settings starts the sign-in screen instead of
        // AccountSettingUI.
        assertEquals(LoginUI.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
