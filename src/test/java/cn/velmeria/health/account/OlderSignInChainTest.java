package cn.velmeria.health.account;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.account.AccountTestSupport.accounts;
import static cn.velmeria.health.account.AccountTestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.LoginManager;
import cn.velmeria.health.manager.account.RecentLoginAccountManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.ui.AccountLoginUI;
import cn.velmeria.health.ui.AccountRegisterUI;
import cn.velmeria.health.ui.AccountSmsLoginUI;
import cn.velmeria.health.ui.AccountVerifyCodeUI;
import cn.velmeria.health.ui.TabMainUI;
import cn.velmeria.health.ui.user.AccountInputInfoUI;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.stub.server.AccountModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The older sign-in screens (AccountLoginUI and the SMS sign-in it opens), from AccountLoginUI's Intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderSignInChainTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // the older chain keeps its account and login state in statics: the next test starts
        // with the guest, offline and free to log in, as a new process does
        HMasterManager.getInstance().changeToGuest();
        MemoryDataManager.setOnlineState((byte) 0);
        MemoryDataManager.setBeingLogin(false);
        LoginManager.unlock();
        AccountTestSupport.stopServer();
    }

    private static boolean offers(String uid) {
        for (RecentLoginAccount a : RecentLoginAccountManager.getInstance().getRecentLoginAccounts()) {
            if (a.getAccount().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** Signs the phone's user in with the password on the login screen, which closes. */
    private static void signInByPassword(String phone) throws Exception {
        AccountLoginUI login = Robolectric.buildActivity(AccountLoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserName_editText)).setText(phone);
        ((EditText) login.findViewById(R.id.password_editText)).setText("abc123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * After another user's password sign-in (a user with a name), a registered user with only a
     * birthday on his card follows the SMS link, asks a code, is refused a wrong one with the
     * chain's message, and with the stand-in's code is signed in: the master is the user with his
     * card, online, the screen closes (SmsLoginCallback's success) and the other user's session
     * has ended; the other user's password sign-in again ends this one's.
     */
    @Test
    public void aRegisteredUserSignsInWithTheSmsCodeFromTheLoginScreensLink() throws Exception {
        String otherPhone = newPhone();
        AccountModule.User other = accounts.addUser("+86" + otherPhone, "abc123");
        other.name = "王芳";
        signInByPassword(otherPhone);
        assertEquals(other.uid, HMasterManager.getInstance().getMasterInfo().getUserId());
        assertEquals("王芳", UserPropertyManger.getInstance().getBusinessCardFromLocal(other.uid).getName());
        final String phone = newPhone();
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        user.birthday = 19800315;
        user.propertyToken = 1;
        int uid = user.uid;
        AccountLoginUI login = Robolectric.buildActivity(AccountLoginUI.class).setup().get();
        login.findViewById(R.id.smsLogin_textView).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountSmsLoginUI.class.getName(), next.getComponent().getClassName());

        final AccountSmsLoginUI sms = Robolectric.buildActivity(AccountSmsLoginUI.class, next).setup().get();
        View send = sms.findViewById(R.id.account_sms_login_btn_send_code);
        assertFalse(send.isClickable());
        ((EditText) sms.findViewById(R.id.account_sms_login_et_phone)).setText(phone);
        assertTrue(send.isClickable());
        send.performClick();
        waitFor(() -> sms.getString(R.string.user_auth_code_send_successful).equals(ShadowToast.getTextOfLatestToast()));

        EditText code = (EditText) sms.findViewById(R.id.account_sms_login_et_verify_code);
        View verify = sms.findViewById(R.id.account_sms_login_btn_verify);
        code.setText(accounts.lastCode("+86" + phone) + "9");
        verify.performClick();
        waitFor(() -> sms.getString(R.string.reg_login_message_7f0600a8).equals(ShadowToast.getTextOfLatestToast()));

        code.setText(accounts.lastCode("+86" + phone));
        verify.performClick();
        waitFor(sms::isFinishing);
        assertEquals(uid, HMasterManager.getInstance().getMasterInfo().getUserId());
        assertEquals(19800315, UserPropertyManger.getInstance().getBusinessCardFromLocal(uid).getBirthday());
        assertEquals(1, MemoryDataManager.getOnlineState());
        waitFor(() -> other.session == 0);

        signInByPassword(otherPhone);
        assertEquals(other.uid, HMasterManager.getInstance().getMasterInfo().getUserId());
        waitFor(() -> user.session == 0);
    }

    /** The "me" page that the older tab screen's avatar opens shows the phone of the older sign-in's user. */
    private static void avatarPageShows(TabMainUI tabs, String phone) throws Exception {
        tabs.findViewById(R.id.icon).performClick();
        Activity me = Screens.next(tabs);
        waitFor(() -> ("+86" + phone).equals(((TextView) me.findViewById(R.id.mine_account)).getText().toString()));
    }

    /**
     * The older tab screen's sign-out (its error dialog's confirm, on the session layer's message 3,
     * which nothing here sends) closes the channel; another user's password sign-in opens it again.
     * The avatar's page shows each user's own phone.
     */
    @Test
    public void anotherUserSignsInAfterTheOlderTabScreensSignOut() throws Exception {
        String first = newPhone();
        accounts.addUser("+86" + first, "abc123");
        signInByPassword(first);
        String phone = newPhone();
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        TabMainUI tabs = Robolectric.buildActivity(TabMainUI.class).setup().get();
        avatarPageShows(tabs, first);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = tabs.getComponentName();
        shadowOf((ActivityManager) tabs.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MessageSender.sendEmptyMessage(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(HMasterManager.getInstance()::isGuest);

        signInByPassword(phone);
        assertEquals(user.uid, HMasterManager.getInstance().getMasterInfo().getUserId());
        avatarPageShows(tabs, phone);
    }

    @Test
    public void anEarlierAccountIsDeletedFromTheRecentList() throws Exception {
        String phoneA = newPhone();
        String phoneB = newPhone();
        final String uidA = String.valueOf(accounts.addUser("+86" + phoneA, "abc123").uid);
        final String uidB = String.valueOf(accounts.addUser("+86" + phoneB, "abc123").uid);
        Screens.signIn(phoneA, "abc123");
        waitFor(() -> offers(uidA));
        Screens.signOut();
        Screens.signIn(phoneB, "abc123");
        waitFor(() -> offers(uidB));

        AccountLoginUI login = Robolectric.buildActivity(AccountLoginUI.class).setup().get();
        // the last account comes first, filled in
        assertEquals(phoneB, ((EditText) login.findViewById(R.id.loginUserName_editText)).getText().toString());
        login.findViewById(R.id.accountList_imageButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.account_list_detail_listView);
        shadowOf(Looper.getMainLooper()).idle();
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView phone = (TextView) list.getChildAt(i).findViewById(R.id.login_select_user_item_phone);
            if (phone.getText().toString().equals(phoneA)) {
                row = i;
            }
        }
        assertTrue("account A listed", row >= 0);
        list.getChildAt(row).findViewById(R.id.login_select_user_item_delete).performClick();
        assertFalse(popup.isShowing());

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offers(uidA));
        assertTrue(offers(uidB));
    }

    /**
     * A new phone registers from the login screen's register link (the screen asks no code: its
     * second field goes to regAccount as the password): the master is the new user, the personal
     * info page opens, and the program's sign-in takes the same phone and password.
     */
    @Test
    public void aNewPhoneRegistersFromTheLoginScreensLink() throws Exception {
        String phone = newPhone();
        AccountLoginUI login = Robolectric.buildActivity(AccountLoginUI.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountRegisterUI.class.getName(), next.getComponent().getClassName());

        final AccountRegisterUI reg = Robolectric.buildActivity(AccountRegisterUI.class, next).setup().get();
        ((EditText) reg.findViewById(R.id.account_register_input_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.account_register_input_code)).setText("abc123");
        ((CheckBox) reg.findViewById(R.id.account_register_cb_agree)).setChecked(true);
        reg.findViewById(R.id.account_register_btn_verify).performClick();
        waitFor(reg::isFinishing);
        assertEquals(AccountInputInfoUI.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        AccountModule.User user = accounts.userByPhone("+86" + phone);
        assertEquals(user.uid, HMasterManager.getInstance().getMasterInfo().getUserId());

        Screens.signIn(phone, "abc123");
        Screens.signOut();
    }

    /**
     * The verify-code screen of a kept master refuses an empty code with its message; after the
     * countdown it sends a new code, and with that code the check signs the master in and the
     * screen closes.
     */
    @Test
    public void theVerifyCodeScreenRefusesAnEmptyCodeAndVerifiesTheSentOne() throws Exception {
        String phone = newPhone();
        // the master kept from an earlier sign-in, not online yet
        HMaster master = new HMaster();
        master.setUserId(accounts.addUser("+86" + phone, "abc123").uid);
        master.setPhoneNum("+86" + phone);
        HMasterManager.getInstance().changeAndInsertMasterInfo(master);

        final AccountVerifyCodeUI verify = Robolectric.buildActivity(AccountVerifyCodeUI.class).setup().get();
        verify.findViewById(R.id.account_sms_login_btn_verify).performClick();
        assertEquals(verify.getString(R.string.withdraw_pwd_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        final TextView resend = verify.findViewById(R.id.account_verify_code_btn_resend);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(verify.getString(R.string.user_get_auth_code), resend.getText().toString());
        resend.performClick();
        // the countdown starts again once the new code is sent
        waitFor(() -> !verify.getString(R.string.user_get_auth_code).equals(resend.getText().toString()));
        ((EditText) verify.findViewById(R.id.account_verify_code_et_verify_code)).setText(accounts.lastCode("+86" + phone));
        verify.findViewById(R.id.account_sms_login_btn_verify).performClick();
        waitFor(verify::isFinishing);
        assertEquals(1, MemoryDataManager.getOnlineState());
    }
}
