package cn.velmeria.health.market;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MarketModule;
import cn.velmeria.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The stand-in server for the market tests, a signed-in user, and waiting for the app's replies. */
final class MarketTestSupport {
    static StubServer server;
    static MarketModule market;
    static int uid;
    /** The signed-in user's phone number as typed on the login screen, and the password. */
    static String phone;
    static final String PASSWORD = "abc123";

    /** The screens a test opened, closed after it. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private static int next = 5000;

    private MarketTestSupport() {
    }

    /** Starts the server and signs a new user in on the login screen. */
    static void startSignedIn() throws Exception {
        server = new StubServer();
        HttpUrlConfig.setServerBase(server.start());
        market = server.module(MarketModule.class);
        synchronized (MarketTestSupport.class) {
            phone = "1390013" + (next++);
        }
        uid = server.module(AccountModule.class).addUser("+86" + phone, PASSWORD).uid;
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
        // the login screen closes when its sign-in is done; the uid alone may still be the last
        // test's (every new stand-in server numbers its users from the same start)
        Screens.signIn(phone, PASSWORD);
        waitFor(() -> refreshed[0]);
        if (PesLoginManager.getInstance().getUid() != uid) {
            fail("signed in as " + PesLoginManager.getInstance().getUid() + ", not " + uid);
        }
    }

    /** Opens a screen with the intent (null: none) as the program would; it is closed after the test. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens the test opened, signs the user out as the mine tab does, stops the server. */
    static void stopServer() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        opened.clear();
        Screens.signOut();
        server.stop();
    }

    /** Runs the main looper until the condition holds (the replies come from pool threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }
}
