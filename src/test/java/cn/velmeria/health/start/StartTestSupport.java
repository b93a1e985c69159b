package cn.velmeria.health.start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.velmeria.health.Screens;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waiting for the stand-in server's replies, which arrive on other threads. */
final class StartTestSupport {

    private StartTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }
}
