package cn.velmeria.health;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.stub.server.StubServer;

/**
 * The start example that the README's start command runs: the stand-in server, the launcher
 * activity, the welcome and guide pages as a user passes them, then the tab screen. Prints each
 * screen's class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        server = Screens.startServer();
        Screens.grantStartPermissions();
        Activity screen = Screens.launch();
        ViewPager guide = screen.findViewById(R.id.guide_viewPager);
        // the guide is shown once the start's own checks are done
        Screens.waitFor(() -> guide.getAdapter() != null);
        show(screen);
        if (guide != null && guide.getAdapter() != null) {
            for (int i = 1; i < guide.getAdapter().getCount(); i++) {
                guide.setCurrentItem(i);
                Screens.idle(100);
            }
            show(screen);
            View experience = screen.findViewById(R.id.experience);
            experience.performClick();
        }
        Activity tabs = Screens.next(screen);
        for (int i = 0; tabs != null && i < 5; i++) {
            show(tabs);
            screen = tabs;
            tabs = Screens.next(screen);
        }
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getName());
        for (String t : Screens.texts(a)) {
            System.out.println("   " + t);
        }
    }
}
