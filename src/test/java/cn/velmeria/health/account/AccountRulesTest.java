/*
 * Drives the sign-in screen and the phone registration screen through Robolectric against an
 * account server that each test starts and stops, and checks which toast each refusal shows.
 * Checks the screens make on their own show their toast at once and are asserted directly.
 * Refusals that need the server arrive later, so the test polls for the expected toast with
 * waitFor. The server's account module is then read to confirm that no user was created.
 */
package cn.velmeria.health.account;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.account.AccountTestSupport.accounts;
import static cn.velmeria.health.account.AccountTestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.health.ui.user.RegPhoneNumUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the sign-in and registration screens rest on: what is refused, and which message shows. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        // AccountTestSupport replaces its static server and accounts fields here, so accounts
        // refers to this test's server only after this call.
        AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp can start a fresh one with no users or codes
        // left over.
        AccountTestSupport.stopServer();
    }

    /**
     * Expected toasts are resolved from the app's own string resources, so the assertions follow
     * whatever text those resources hold.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The cast assumes the id names an EditText; any other view type throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each call builds a new LoginUI, so earlier attempts leave no typed text or state behind;
     * callers read only the latest toast, not the returned activity.
     */
    private static LoginUI tryLogin(String phone, String pwd) {
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        type(login, R.id.user_login_phone_num, phone);
        type(login, R.id.user_login_password, pwd);
        // The click handler is called directly with the button view, so no touch event or layout
        // pass is needed.
        login.onLoginClick(login.findViewById(R.id.user_login_btn));
        return login;
    }

    @Test
    public void loginRefusesBadInputBeforeAnyRequestAndMapsServerErrors() throws Exception {
        // The user count taken before the two locally refused attempts is compared after them.
        int before = accounts.users().size();
        tryLogin("", "abc123");
        assertEquals(text(R.string.register_account_empty_tip), ShadowToast.getTextOfLatestToast());
        // Eleven digits, but the screen refuses this number with the format message, unlike the
        // newPhone numbers that begin 1380013.
        tryLogin("23800138000", "abc123");
        assertEquals(text(R.string.register_account_error_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(before, accounts.users().size());

        // unknown phone, then a wrong password: the messages that the server's codes map to
        tryLogin(newPhone(), "abc123");
        // The server's reply is handled off the test thread, so the toast is polled until it
        // matches instead of asserted at once.
        waitFor(() -> text(R.string.usernotexist).equals(ShadowToast.getTextOfLatestToast()));
        String phone = newPhone();
        // The module keys users by the phone with a +86 prefix, while the screen takes the bare
        // eleven digits.
        accounts.addUser("+86" + phone, "abc123");
        tryLogin(phone, "wrong99");
        waitFor(() -> text(R.string.mailorpwdiswrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registrationRefusesAnInvalidPhoneAndAWrongCode() throws Exception {
        String phone = newPhone();
        // The TAG_TYPE extra puts the screen in register mode.
        Intent intent = new Intent().putExtra(RegPhoneNumUI.TAG_TYPE, RegPhoneNumUI.TYPE_REGISTER);
        final RegPhoneNumUI reg = Robolectric.buildActivity(RegPhoneNumUI.class, intent).setup().get();

        // Five digits are refused by the screen with the phone format message before any code is
        // requested.
        type(reg, R.id.user_register_phone_num, "12345");
        reg.onRequestAuthCodeClick(null);
        assertEquals(text(R.string.register_phonenum_error_tip), ShadowToast.getTextOfLatestToast());

        type(reg, R.id.user_register_phone_num, phone);
        reg.onRequestAuthCodeClick(null);
        // Waits for both the server to record a code and the phone field to be enabled again,
        // which is taken as the screen having handled the reply.
        waitFor(() -> accounts.lastCode("+86" + phone) != null && reg.findViewById(R.id.user_register_phone_num).isEnabled());
        String right = accounts.lastCode("+86" + phone);
        // Picks a six-digit code that surely differs from the sent one: if the server sent 000000
        // the test types 111111, otherwise 000000.
        type(reg, R.id.user_register_auth_code, right.equals("000000") ? "111111" : "000000");
        type(reg, R.id.user_register_password, "abc123");
        reg.onNextClick(null);
        waitFor(() -> text(R.string.verify_error_tip).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open, and no user exists for the phone.
        assertFalse(reg.isFinishing());
        assertNull(accounts.userByPhone("+86" + phone));
    }
}
