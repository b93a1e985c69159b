package cn.velmeria.health.app;

import cn.velmeria.health.util.handler.MessageSender;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application under Robolectric (Robolectric picks "Test" + the manifest's application class).
 * A device gives every process a default handler for uncaught exceptions, which ACRA hands a crash
 * on to; the test JVM has none, so ACRA would end the whole test run instead. This one prints the
 * crash and lets the thread die, as the device's handler ends the app.
 * Each test's application is a new process on a device, but the JVM keeps the classes' static state:
 * the message registry of the screens an earlier test left open is emptied, so that they do not
 * answer this test's messages.
 */
public class TestHApplication extends HApplication {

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
    }
}
