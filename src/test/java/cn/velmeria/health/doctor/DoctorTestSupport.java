package cn.velmeria.health.doctor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.stub.server.AccountModule;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Signing in, asking a question as a user would, and the screens a test opened. */
final class DoctorTestSupport {
    private static int next = 5000;

    /** The screens the running test opened: closed at its end, so none still listens to the app's managers. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private DoctorTestSupport() {
    }

    /** Sets the screen up and keeps it to be closed at the test's end. */
    static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** Closes the screens the test opened. */
    static void closeOpened() {
        List<ActivityController<?>> all = new ArrayList<>(opened);
        opened.clear();
        for (ActivityController<?> c : all) {
            c.pause().stop().destroy();
        }
    }

    /** A new user of the stand-in, signed in on the login screen (a user an earlier test left signed in signs out first). */
    static AccountModule.User signInNewUser(AccountModule accounts) throws Exception {
        Screens.signOut();
        String phone;
        synchronized (DoctorTestSupport.class) {
            phone = "1390019" + (next++);
        }
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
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
