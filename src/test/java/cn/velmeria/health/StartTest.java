/*
 * Runs the app's first start under Robolectric from the manifest's launcher to the tab screen. The
 * stub server is started and the start permissions are granted before launch. The test then waits
 * for the guide pager, pages to its end and clicks the experience button. It opens the next
 * started activity and checks its four tabs and the fragments behind them. The server is kept in a
 * field so the @After method can stop it even when an assertion fails partway.
 */
package cn.velmeria.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.tab.HomeFragment;
import cn.velmeria.health.ui.tab.InquiryRefFragment;
import cn.velmeria.health.ui.tab.MessageListFragment;
import cn.velmeria.health.ui.tab.MineFragment;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.view.TabItemView;
import cn.velmeria.stub.server.StubServer;

/**
 * The program's start: from the manifest's launcher, with the stand-in server running, through
 * the welcome and guide pages to the tab screen with its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Stays null if startServer throws before assigning it, which is why stopServer checks for
     * null.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launcherPassesTheGuideToTheTabs() throws Exception {
        // Started before launch so the server setting already points at this server when the
        // launcher activity is created.
        server = Screens.startServer();
        Screens.grantStartPermissions();
        Activity welcome = Screens.launch();
        assertTrue(welcome instanceof AppStartUI);
        // the guide is shown once the start's own checks are done
        ViewPager guide = welcome.findViewById(R.id.guide_viewPager);
        // waitFor runs the main looper in 50 ms steps until the adapter is set, failing after 60 s
        // of real time.
        Screens.waitFor(() -> guide.getAdapter() != null);
        assertNotNull("the guide pages are shown on the first start", guide.getAdapter());
        // Starts at 1 because page 0 is already showing; with 3 pages it visits pages 1 and 2 and
        // ends on the last one, and idle(100) runs one 100 ms step of the looper clock after each
        // move.
        for (int i = 1; i < guide.getAdapter().getCount(); i++) {
            guide.setCurrentItem(i);
            Screens.idle(100);
        }
        View experience = welcome.findViewById(R.id.experience);
        assertEquals(View.VISIBLE, experience.getVisibility());
        experience.performClick();

        // Builds and sets up the activity the welcome screen started, taken from the activity's
        // started intents or else the application's.
        Activity tabs = Screens.next(welcome);
        assertTrue("opened " + tabs, tabs instanceof TabHostAct);
        // ids and fragments are parallel arrays: index i pairs a tab view with the fragment class
        // it must host.
        int[] ids = {R.id.home, R.id.inquiry_ref, R.id.msg, R.id.mine};
        Class<?>[] fragments = {HomeFragment.class, InquiryRefFragment.class, MessageListFragment.class, MineFragment.class};
        for (int i = 0; i < ids.length; i++) {
            TabItemView tab = tabs.findViewById(ids[i]);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertEquals(fragments[i], tab.getFragmentClass());
        }
        // the home tab is selected and shows its fragment
        TabItemView home = tabs.findViewById(R.id.home);
        assertTrue(home.isItemSelected());
        // Fragments are looked up by tag, and each tag is the fragment's class name.
        Fragment shown = ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getName());
        assertNotNull(shown);
        assertTrue(shown.isAdded());
        // the inquiry tab opens its fragment when clicked, as a guest may
        TabItemView inquiry = tabs.findViewById(R.id.inquiry_ref);
        inquiry.performClick();
        assertTrue(inquiry.isItemSelected());
        // The inquiry fragment may be added after the click returns, so the lookup is polled
        // rather than asserted at once.
        Screens.waitFor(() -> ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentByTag(InquiryRefFragment.class.getName()) != null);
    }
}
