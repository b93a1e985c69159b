/*
 * Starts a StubServer and signs a fresh user in before each test, then drives the settings screen
 * reached from the mine tab through its quit-login confirmation dialog. The test passes only once
 * the settings screen finishes and the application's PesUserManager reports that a login is
 * needed. The server is stopped after each test, so the next test starts from a new one.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.mineTab;
import static cn.velmeria.health.mine.MineTestSupport.open;
import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.mine.setting.SettingUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing out from the settings (the "mine" tab's settings), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineSignOutTest {
    private StubServer server;
    private MineModule mine;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        mine = server.module(MineModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingOutFromTheSettings() throws Exception {
        SettingUI setting = open(mineTab(), R.id.mine_setting);
        // The click only shows a confirmation dialog. ShadowDialog.getLatestDialog returns the
        // most recently shown dialog, so the cast relies on the quit dialog being an
        // android.app.AlertDialog.
        setting.findViewById(R.id.tv_quit_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sign-out completes asynchronously. waitFor runs the main looper until the screen
        // finishes, and only then is the login-needed flag checked.
        waitFor(setting::isFinishing);
        assertTrue(HApplication.getInstance().getManager(PesUserManager.class).isNeedLogin());
    }
}
