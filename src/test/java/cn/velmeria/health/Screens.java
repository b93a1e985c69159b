package cn.velmeria.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.StubServer;

/** Test helper: the program's start against the stand-in server, and what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** Starts the stand-in server and points the app's server setting at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        HttpUrlConfig.setServerBase(RuntimeEnvironment.getApplication(), server.start());
        return server;
    }

    /** The permissions the start asks for, granted as a user would. */
    public static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Launches the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Opens the activity that the given one started last, or null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        idle(500);
        return c.get();
    }

    /**
     * Runs the main looper's clock on by the given time, for the app's own delays (tap guards,
     * animations); it gives other threads no set real time, so what they answer is waited for
     * with {@link #waitFor}.
     */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come from other threads); fails after 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Signs the user in through the program's sign-in screen (the phone as a user types it, 11
     * digits) and returns the screen once it has closed.
     */
    public static LoginUI signIn(String phone, String pwd) throws Exception {
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.user_login_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.user_login_password)).setText(pwd);
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    /** Signs out whoever is signed in (the sign-in state outlives a test). */
    public static void signOut() throws Exception {
        if (PesLoginManager.getInstance().isGuest()) {
            return;
        }
        final boolean[] done = {false};
        PesLoginManager.getInstance().logout((code, unused) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** The texts of the visible text views of the activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** One touch event with a pointer at each (x, y) pair given. */
    private static void touch(View view, long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * On the crop screen the user drags the picture 40 px right, pinches it out past twice its size,
     * lifts a finger, puts it back and pinches in a little, all about one center: the drag moves
     * the picture, and the point of the picture under that center stays there.
     */
    public static void panAndPinchTwice(ImageView view) throws Exception {
        waitFor(() -> view.getDrawable() != null);
        idle(300);
        float[] before = {190, 300};
        new Matrix(view.getImageMatrix()).mapPoints(before);
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 150, 300);
        touch(view, t, MotionEvent.ACTION_MOVE, 170, 300);
        touch(view, t, MotionEvent.ACTION_MOVE, 190, 300);
        float[] dragged = {190, 300};
        Matrix afterDrag = new Matrix(view.getImageMatrix());
        afterDrag.mapPoints(dragged);
        assertEquals(before[0] + 40, dragged[0], 1);

        int pointer = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << pointer), 190, 300, 290, 300);
        touch(view, t, MotionEvent.ACTION_MOVE, 165, 300, 315, 300);
        touch(view, t, MotionEvent.ACTION_MOVE, 115, 300, 365, 300);
        touch(view, t, MotionEvent.ACTION_POINTER_UP | (1 << pointer), 115, 300, 365, 300);
        touch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << pointer), 115, 300, 365, 300);
        touch(view, t, MotionEvent.ACTION_MOVE, 125, 300, 355, 300);

        float[] after = {240, 300};
        Matrix inverse = new Matrix();
        new Matrix(view.getImageMatrix()).invert(inverse);
        inverse.mapPoints(after);
        float[] expected = {240, 300};
        afterDrag.invert(inverse);
        inverse.mapPoints(expected);
        assertEquals(expected[0], after[0], 1);
        assertEquals(expected[1], after[1], 1);
    }
}
