package cn.velmeria.health.app;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The application under Robolectric (Robolectric picks "Test" + the manifest's application class).
 * A device gives every process a default handler for uncaught exceptions, which ACRA hands a crash
 * on to; the test JVM has none, so ACRA would end the whole test run instead. This one prints the
 * crash, as the device's handler ends the app; before ACRA takes a crash, it is kept, and the
 * running test fails with it when its application ends (onTerminate, after each test).
 * Each test's application is a new process on a device, but the JVM keeps the classes' static state:
 * the message registry of the screens an earlier test left open is emptied, so that they do not
 * answer this test's messages, and the one login manager forgets the sign-in and online listeners
 * of the earlier tests' managers and screens.
 */
public class TestHApplication extends HApplication {

    /** The first crash of another thread than the test's since the last test ended. */
    private static volatile Throwable crash;
    private static boolean keeping;

    @Override
    public void onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.println("Uncaught in " + thread.getName());
                error.printStackTrace();
            });
        }
        try {
            Field registry = MessageSender.class.getDeclaredField("handlers");
            registry.setAccessible(true);
            ((Map<?, ?>) registry.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        try {
            for (String name : new String[]{"onUserLoginStateListeners", "onLineStateChangeListeners"}) {
                Field listeners = PesLoginManager.class.getDeclaredField(name);
                listeners.setAccessible(true);
                ((List<?>) listeners.get(PesLoginManager.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!keeping) {
            keeping = true;
            Thread.UncaughtExceptionHandler acra = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (crash == null) {
                    crash = error;
                }
                acra.uncaughtException(thread, error);
            });
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Throwable error = crash;
        crash = null;
        if (error != null) {
            throw new AssertionError("a thread crashed during the test", error);
        }
    }
}
