package cn.velmeria.health.doctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.stub.server.AccountModule;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Signing in, asking a question as a user would, and waiting for the app's replies. */
final class DoctorTestSupport {
    private static int next = 5000;

    private DoctorTestSupport() {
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

    /** A new user of the stand-in, signed in on the login screen (a user an earlier test left signed in signs out first). */
    static AccountModule.User signInNewUser(AccountModule accounts) throws Exception {
        if (!PesLoginManager.getInstance().isGuest()) {
            final boolean[] done = {false};
            PesLoginManager.getInstance().logout((code, unused) -> done[0] = true);
            waitFor(() -> done[0]);
        }
        String phone;
        synchronized (DoctorTestSupport.class) {
            phone = "1390019" + (next++);
        }
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.user_login_phone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.user_login_password)).setText("abc123");
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor(login::isFinishing);
        return user;
    }

    /**
     * Fills the ask screen as a user who has not seen a doctor: a duration and the description;
     * then presses the action bar's submit function (2).
     */
    static void ask(AskDoctorUI ui, String question) {
        ((TextView) ui.findViewById(R.id.activity_ask_doctor_unseen_doctor_duration_input))
                .setText(ui.getString(R.string.ask_doctor_unseen_doctor_continu_time_one_week));
        ((EditText) ui.findViewById(R.id.activity_ask_doctor_unseen_doctor_question_desc_input)).setText(question);
        ui.onActionBarClickListener(2);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
