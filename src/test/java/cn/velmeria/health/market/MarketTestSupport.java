package cn.velmeria.health.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MarketModule;
import cn.velmeria.stub.server.StubServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The stand-in server for the market tests, a signed-in user, and waiting for the app's replies. */
final class MarketTestSupport {
    static StubServer server;
    static MarketModule market;
    static int uid;

    private static int next = 5000;

    private MarketTestSupport() {
    }

    /** Starts the server and signs a new user in on the login screen. */
    static void startSignedIn() throws Exception {
        server = new StubServer();
        HttpUrlConfig.setServerBase(server.start());
        market = server.module(MarketModule.class);
        String phone;
        synchronized (MarketTestSupport.class) {
            phone = "1390013" + (next++);
        }
        uid = server.module(AccountModule.class).addUser("+86" + phone, "abc123").uid;
        // a sign-in fetches the balance at once; its answer (the balance before the test's own
        // points) must land before the test earns points, or it overwrites them
        final boolean[] refreshed = {false};
        HApplication.getInstance().getManager(PesUserManager.class).addOnUserInfoChangeListener(
                new OnUserInfoChangeListener.SimpleOnUserInfoChangeListener() {
                    @Override
                    public void onUserVipInfoChange() {
                        refreshed[0] = true;
                    }
                });
        final LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.user_login_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.user_login_password)).setText("abc123");
        login.findViewById(R.id.user_login_btn).performClick();
        // the login screen closes when its sign-in is done; the uid alone may still be the last
        // test's (every new stand-in server numbers its users from the same start)
        waitFor(() -> login.isFinishing() && refreshed[0]);
        // the login manager is one for the whole test run, and the user managers of earlier tests
        // still hear its sign-ins and fetch the balance too: give their answers time to land
        long settle = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (PesLoginManager.getInstance().getUid() != uid) {
            fail("signed in as " + PesLoginManager.getInstance().getUid() + ", not " + uid);
        }
    }

    static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the replies come from pool threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
