package cn.velmeria.health.mine;

import android.app.Activity;
import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Signing in as a user would, and waiting for the app's replies on the main looper. */
final class MineTestSupport {
    private static int next = 3000;

    private MineTestSupport() {
    }

    /** Runs the main looper until the condition holds (the replies come from pool threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    /** A new user of the stand-in, signed in on the login screen; returns the user. */
    static AccountModule.User signInNewUser(AccountModule accounts) throws Exception {
        String phone;
        synchronized (MineTestSupport.class) {
            phone = "1390013" + (next++);
        }
        AccountModule.User user = accounts.addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        return user;
    }

    /** The tab screen the start leads to, with its "mine" tab chosen. */
    static Activity mineTab() throws Exception {
        Activity tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        tabs.findViewById(R.id.mine).performClick();
        waitFor(() -> tabs.findViewById(R.id.mine_account) != null);
        return tabs;
    }

    /** Clicks the view and opens the screen that the click started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return (T) Screens.next(from);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
