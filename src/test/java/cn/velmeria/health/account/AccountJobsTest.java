/*
 * Drives each account job through the app's own screens against a server that @Before starts and
 * @After stops for every test. The screens get the plain phone from newPhone, while the server's
 * records are keyed by the same phone with "+86" in front, so every lookup in accounts adds that
 * prefix. Replies come on other threads, so each step that needs an answer polls with waitFor
 * instead of asserting at once. Sign-in state lives in the PesLoginManager singleton and outlives
 * a single sign-in, so the password change signs out before signing in again.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.dialog.KickOffDialogActivity;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.PesUserInfo;
import cn.velmeria.health.ui.user.AccountInputInfoUI;
import cn.velmeria.health.ui.user.ModifyPwdUI;
import cn.velmeria.health.ui.user.RegPhoneNumUI;
import cn.velmeria.stub.server.AccountModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs, each through the program's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AccountTestSupport.stopServer();
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the view
     * is not found.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndSignsIn() throws Exception {
        String phone = newPhone();
        Intent intent = new Intent().putExtra(RegPhoneNumUI.TAG_TYPE, RegPhoneNumUI.TYPE_REGISTER);
        final RegPhoneNumUI reg = Robolectric.buildActivity(RegPhoneNumUI.class, intent).setup().get();
        type(reg, R.id.user_register_phone_num, phone);
        // Asks the server for an SMS code; the server records the last code sent to each phone,
        // and the test reads it back as a user would read the SMS.
        reg.findViewById(R.id.user_register_request_auth_code).performClick();
        // the app has the answer once it unlocks the phone field again
        waitFor(() -> accounts.lastCode("+86" + phone) != null && reg.findViewById(R.id.user_register_phone_num).isEnabled());

        type(reg, R.id.user_register_auth_code, accounts.lastCode("+86" + phone));
        type(reg, R.id.user_register_password, "abc123");
        // The screen finishes only after the server has accepted the code and password.
        reg.findViewById(R.id.user_register_next_btn).performClick();
        waitFor(() -> reg.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The result intent carries the new account as a serializable PesUserInfo under TAG_DATA;
        // its uid must match the user the server created for this phone.
        PesUserInfo account = (PesUserInfo) shadowOf(reg).getResultIntent().getSerializableExtra(RegPhoneNumUI.TAG_DATA);
        AccountModule.User user = accounts.userByPhone("+86" + phone);
        assertNotNull(user);
        assertEquals(user.uid, account.getUid());

        // the registered user signs in with the password set above
        Screens.signIn(phone, "abc123");
        assertEquals(user.uid, PesLoginManager.getInstance().getUid());
        // The uid is set when sign-in finishes, but the online state can follow later, so it is
        // polled.
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.ONLINE);
    }

    @Test
    public void signInWithPasswordThenWithAnSmsCode() throws Exception {
        String phone = newPhone();
        // Creates the user straight on the server, skipping registration.
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        assertEquals(user.uid, PesLoginManager.getInstance().getUid());

        // forgot password: the SMS code signs the user in with a new password
        Intent intent = new Intent().putExtra(RegPhoneNumUI.TAG_TYPE, RegPhoneNumUI.TYPE_FIND_PWD);
        // TYPE_FIND_PWD reuses the registration screen and its field ids, so the same steps reset
        // the password.
        final RegPhoneNumUI reg = Robolectric.buildActivity(RegPhoneNumUI.class, intent).setup().get();
        type(reg, R.id.user_register_phone_num, phone);
        reg.findViewById(R.id.user_register_request_auth_code).performClick();
        // the app has the answer once it unlocks the phone field again
        waitFor(() -> accounts.lastCode("+86" + phone) != null && reg.findViewById(R.id.user_register_phone_num).isEnabled());
        type(reg, R.id.user_register_auth_code, accounts.lastCode("+86" + phone));
        type(reg, R.id.user_register_password, "new456");
        reg.findViewById(R.id.user_register_next_btn).performClick();
        waitFor(() -> reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        // Signing in with the new password shows that the server now holds it.
        Screens.signIn(phone, "new456");
        assertEquals(user.uid, PesLoginManager.getInstance().getUid());
    }

    @Test
    public void signedInUserChangesThePassword() throws Exception {
        String phone = newPhone();
        accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        // Waits until online before opening the password screen.
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.ONLINE);

        final ModifyPwdUI modify = Robolectric.buildActivity(ModifyPwdUI.class).setup().get();
        type(modify, R.id.modifypwd_oldpwd_inputet, "abc123");
        type(modify, R.id.modifypwd_newpwd_inputet, "xyz789");
        type(modify, R.id.modifypwd_surepwd_inputet, "xyz789");
        // Calls the screen's action-bar handler with 2 directly instead of clicking a view; the
        // screen finishes once the change has gone through.
        modify.onActionBarClickListener(2);
        waitFor(() -> modify.isFinishing());

        // Signs out first, because the earlier sign-in is still in effect.
        Screens.signOut();
        Screens.signIn(phone, "xyz789");
        assertEquals(accounts.userByPhone("+86" + phone).uid, PesLoginManager.getInstance().getUid());
    }

    @Test
    public void kickOffSignsTheUserOut() throws Exception {
        String phone = newPhone();
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.ONLINE);

        // Marks the session as kicked off on the server only; the app learns of it on its next
        // exchange with the server.
        accounts.kickOff(user.uid);
        // Forces that exchange; without it the KICKOFF state might never arrive before waitFor
        // times out.
        PesLoginManager.getInstance().keepAlive();
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.KICKOFF);

        final KickOffDialogActivity dialog = Robolectric.buildActivity(KickOffDialogActivity.class).setup().get();
        // Setting up the dialog activity shows an AlertDialog, which Robolectric's shadow returns
        // as the latest dialog.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog.isFinishing());
        // Confirming the dialog leaves the app in guest state.
        assertTrue(PesLoginManager.getInstance().isGuest());
    }

    @Test
    public void aNewUserFillsInThePersonalInfoPages() throws Exception {
        String phone = newPhone();
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        waitFor(() -> PesLoginManager.getInstance().getOnlineState() == OnlineState.ONLINE);

        // TaskCenterUI opens the personal info pages with a plain Intent
        final AccountInputInfoUI info = Robolectric.buildActivity(AccountInputInfoUI.class).setup().get();
        // Picking woman is what sets the gender later checked as 1 on the server record.
        info.findViewById(R.id.activity_account_input_info_woman_tv).performClick();
        // Clicks next at most 3 times and stops early once the screen is finishing, so an extra
        // click never reaches a closing activity.
        for (int step = 0; step < 3 && !info.isFinishing(); step++) {
            info.findViewById(R.id.activity_account_input_info_next_btn).performClick();
        }
        waitFor(() -> info.isFinishing());
        // The server's user record holds the gender after the last page is submitted.
        assertEquals(1, user.gender);
    }
}
