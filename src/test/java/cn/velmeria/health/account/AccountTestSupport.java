package cn.velmeria.health.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import java.util.concurrent.Callable;

/** The stand-in server for the account tests, and waiting for the app's replies on the main looper. */
final class AccountTestSupport {
    static StubServer server;
    static AccountModule accounts;

    private AccountTestSupport() {
    }

    static void startServer() throws Exception {
        server = new StubServer();
        HttpUrlConfig.setServerBase(server.start());
        accounts = server.module(AccountModule.class);
    }

    static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the replies come from pool threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static int next = 1000;

    /** A phone number no other test used, as typed into the screens (11 digits). */
    static synchronized String newPhone() {
        return "1380013" + (next++);
    }
}
