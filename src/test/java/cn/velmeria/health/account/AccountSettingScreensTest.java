/*
 * Exercises the settings screens of a signed-in user against the account server. These are the
 * password change, the personal info page with its alias, sex and birthday rows, and the older
 * personal info page with its QR card. setUp creates a user with a fresh phone and signs him in.
 * It then waits until PesLoginManager reports ONLINE, so each test starts with a live session.
 * Tests change fields on the server's User object before a screen loads, or read them after a
 * screen saves. Controllers placed in opened are destroyed in tearDown before the server stops,
 * and rowWithText finds dialog rows by their visible text.
 */
package cn.velmeria.health.account;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.account.AccountTestSupport.accounts;
import static cn.velmeria.health.account.AccountTestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.ui.MySweepUI;
import cn.velmeria.health.ui.mine.SettingPersonalInfoUI;
import cn.velmeria.health.ui.mine.about.SettingAliasUI;
import cn.velmeria.health.ui.user.ModifyPwdUI;
import cn.velmeria.stub.server.AccountModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screens of a signed-in user that the program opens (ui.user.ModifyPwdUI from the
 * account settings, ui.mine.SettingPersonalInfoUI from the task center, its alias screen from the name row).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingScreensTest {
    /**
     * The bare eleven-digit number as typed into the screens; the server knows it with a +86
     * prefix.
     */
    private String phone;
    /**
     * The server-side record that tests edit directly and assert on; picksTheSexInThePersonalInfo
     * replaces it with a second user.
     */
    private AccountModule.User user;
    /**
     * Controllers that tearDown destroys; only the older-screen test adds to it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        phone = newPhone();
        user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        // Sign-in completes asynchronously, so the test proceeds only after the online state is
        // reached.
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.ONLINE);
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server stops.
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        AccountTestSupport.stopServer();
    }

    @Test
    public void refusesAShortOrUnconfirmedNewPasswordAndAWrongOldOne() throws Exception {
        // The stored password before any attempt; it is compared at the end to show the refused
        // change left it as it was.
        String kept = user.pwd;
        ModifyPwdUI modify = Robolectric.buildActivity(ModifyPwdUI.class).setup().get();
        ((EditText) modify.findViewById(R.id.modifypwd_oldpwd_inputet)).setText("abc123");
        ((EditText) modify.findViewById(R.id.modifypwd_newpwd_inputet)).setText("abc");
        ((EditText) modify.findViewById(R.id.modifypwd_surepwd_inputet)).setText("abc");
        // Title bar action 2 runs the screen's checks; a three-letter new password is refused with
        // the new-password message before any request.
        modify.onActionBarClickListener(2);
        assertEquals(modify.getString(R.string.modifypwd_errortip_newpwderror), ShadowToast.getTextOfLatestToast());

        ((EditText) modify.findViewById(R.id.modifypwd_newpwd_inputet)).setText("abcdef");
        ((EditText) modify.findViewById(R.id.modifypwd_surepwd_inputet)).setText("abcdeg");
        modify.onActionBarClickListener(2);
        // A six-letter new password with a confirmation that differs in its last letter is refused
        // with the confirmation message.
        assertEquals(modify.getString(R.string.modifypwd_errortip_surepwderror), ShadowToast.getTextOfLatestToast());

        // the server refuses a wrong old password
        ((EditText) modify.findViewById(R.id.modifypwd_oldpwd_inputet)).setText("wrong99");
        ((EditText) modify.findViewById(R.id.modifypwd_surepwd_inputet)).setText("abcdef");
        // New and confirmation now match (abcdef), so only the server can refuse, and it does
        // because the old password is wrong.
        modify.onActionBarClickListener(2);
        waitFor(() -> modify.getString(R.string.modifypwd_errortip_oldpwderror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(kept, user.pwd);
        assertTrue(!modify.isFinishing());
    }

    @Test
    public void setsTheAliasFromThePersonalInfo() throws Exception {
        // TaskCenterUI opens the personal info with a plain Intent
        SettingPersonalInfoUI info = Robolectric.buildActivity(SettingPersonalInfoUI.class).setup().get();
        // The name row starts the alias screen for a result, which the shadow records instead of
        // launching.
        info.findViewById(R.id.setting_person_namelayout).performClick();
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(SettingAliasUI.class.getName(), open.getComponent().getClassName());
        // The alias screen is built from the same intent so its result can be handed back to info
        // later.
        final SettingAliasUI alias = Robolectric.buildActivity(SettingAliasUI.class, open).setup().get();
        ((EditText) alias.findViewById(R.id.setting_alias_nameet_content)).setText("小明");
        alias.onActionBarClickListener(2);
        // The alias screen finishes only once the save has gone through.
        waitFor(() -> alias.isFinishing());

        assertEquals("小明", user.name);
        // Robolectric does not route the alias screen's result back by itself, so it is passed to
        // info with receiveResult; the name row then shows the new alias.
        shadowOf(info).receiveResult(open, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        assertEquals("小明", ((TextView) info.findViewById(R.id.setting_person_nametv)).getText().toString());
    }

    @Test
    public void picksTheSexInThePersonalInfo() throws Exception {
        // a user who set only his birthday sees no sex until he picks one
        String phone = newPhone();
        // A second user replaces the field, so the later assertions check this user and not
        // setUp's.
        user = accounts.addUser("+86" + phone, "abc123");
        // The birthday is stored as a yyyyMMdd integer: 19900506 shows as 1990-05-06 on the
        // screen.
        user.birthday = 19900506;
        user.propertyToken = 1;
        Screens.signIn(phone, "abc123");
        // a name given on another phone shows once the screen's own card download is in
        user.name = "王刚";
        SettingPersonalInfoUI info = Robolectric.buildActivity(SettingPersonalInfoUI.class).setup().get();
        waitFor(() -> "王刚".equals(((TextView) info.findViewById(R.id.setting_person_nametv)).getText().toString()));
        assertEquals("1990-05-06", ((TextView) info.findViewById(R.id.setting_person_birthdaytv)).getText().toString());
        // With no gender set, the sex row is empty rather than showing either choice.
        assertEquals("", ((TextView) info.findViewById(R.id.setting_person_sextv)).getText().toString());
        info.findViewById(R.id.setting_person_sexlayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rowWithText(dialog.getWindow().getDecorView(), info.getString(R.string.sex_female)).performClick();
        // Picking female stores gender 1 in the local card; the test waits for that before
        // checking the server.
        waitFor(() -> UserPropertyManger.getInstance().getBusinessCardFromLocal(user.uid).getGender() == 1);

        assertEquals(1, user.gender);
        assertEquals(info.getString(R.string.sex_female), ((TextView) info.findViewById(R.id.setting_person_sextv)).getText().toString());
        // the QR card row is the older copy's, and it does nothing here
        assertFalse(info.findViewById(R.id.setting_person_qrcodelayout).isShown());
    }

    @Test
    public void aNewUserPicksMaleInThePersonalInfo() throws Exception {
        // setUp's user is new: the server keeps no card for him, so he has no sex until he picks 男
        SettingPersonalInfoUI info = Robolectric.buildActivity(SettingPersonalInfoUI.class).setup().get();
        // The same TextView is read before and after the pick, so the second check sees the
        // screen's own update.
        TextView sex = info.findViewById(R.id.setting_person_sextv);
        assertEquals("", sex.getText().toString());
        info.findViewById(R.id.setting_person_sexlayout).performClick();
        rowWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.sex_male)).performClick();
        // The success toast is awaited first, so the gender check below reads the value after the
        // save; male is stored as 0.
        waitFor(() -> info.getString(R.string.set_userpropeties_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.gender);
        assertEquals(info.getString(R.string.sex_male), sex.getText().toString());
    }

    @Test
    public void aBirthdaySavedOfflineIsSentOnceTheNetworkIsBack() throws Exception {
        SettingPersonalInfoUI info = Robolectric.buildActivity(SettingPersonalInfoUI.class).setup().get();
        info.findViewById(R.id.setting_person_birthdaylayout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(R.id.dialog_date_picker);
        // notifyDateChanged lets the picker's listeners see the date set programmatically.
        date.setCurrentDate(new DatePickerDate(1990, 5, 6));
        date.notifyDateChanged();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; with null set as active, the app
        // sees no network.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Confirming offline is refused with the no-network toast, but the picked birthday stays
        // shown.
        picker.findViewById(R.id.string_picker_right).performClick();
        assertEquals(info.getString(R.string.net_nonet_tip), ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);
        // back online, the title bar's save sends the birthday still shown
        info.onActionBarClickListener(2);
        waitFor(() -> user.birthday == 19900506);
    }

    @Test
    public void theOlderPersonalInfoShowsTheSignedInUserAndOpensTheirCard() throws Exception {
        // The name is set before the screen opens and appears only after the screen loads the
        // card.
        user.name = "李华";
        // The class is fully qualified because the same simple name is imported from ui.mine.
        ActivityController<cn.velmeria.health.ui.SettingPersonalInfoUI> older =
                Robolectric.buildActivity(cn.velmeria.health.ui.SettingPersonalInfoUI.class);
        // The controller is added before setup so tearDown destroys it even if setup or a later
        // step fails.
        opened.add(older);
        cn.velmeria.health.ui.SettingPersonalInfoUI info = older.setup().get();
        TextView name = info.findViewById(R.id.setting_person_nametv);
        waitFor(() -> "李华".equals(name.getText().toString()));
        // The phone row shows the bare number without the +86 prefix.
        assertEquals(phone, ((TextView) info.findViewById(R.id.setting_person_phonetv)).getText().toString());

        // its QR card row is MySweepUI's only opener
        info.findViewById(R.id.setting_person_qrcodelayout).performClick();
        // The card screen is built from the intent the QR row started.
        ActivityController<MySweepUI> card = Robolectric.buildActivity(MySweepUI.class, shadowOf(info).getNextStartedActivity());
        opened.add(card);
        assertEquals("李华", ((TextView) card.setup().get().findViewById(R.id.mysweep_username)).getText().toString());
    }

    /**
     * A depth-first search returns the first TextView whose text equals the given text exactly;
     * with no match it returns null, and the caller's performClick then throws
     * NullPointerException.
     */
    private static View rowWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
