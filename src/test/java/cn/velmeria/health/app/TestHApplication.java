package cn.velmeria.health.app;

/**
 * The application under Robolectric (Robolectric picks "Test" + the manifest's application class).
 * A device gives every process a default handler for uncaught exceptions, which ACRA hands a crash
 * on to; the test JVM has none, so ACRA would end the whole test run instead. This one prints the
 * crash and lets the thread die, as the device's handler ends the app.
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
        super.onCreate();
    }
}
