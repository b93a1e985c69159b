package cn.velmeria.health.start;

import cn.velmeria.health.Screens;

import java.util.concurrent.Callable;

/** Waiting for the stand-in server's replies, which arrive on other threads. */
final class StartTestSupport {

    private StartTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }
}
