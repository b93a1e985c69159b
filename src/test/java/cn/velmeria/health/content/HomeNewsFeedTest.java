/*
 * Drives the home tab's news feed under Robolectric against a local server that each test starts
 * fresh and stops afterwards, with the user signed out at the start. Tests build TabHostAct, then
 * poll until the column tabs and a page's list are filled. Each news page's ListView is reached
 * through the tag FragmentPagerAdapter gives the page. openFirstArticle turns a row tap into the
 * started ShareBrowserUI and fetches the URL its WebView was given, as the web engine would.
 * Signed-in tests first add an account on the server, then check collections and point purchases
 * on the server and in local state.
 */
package cn.velmeria.health.content;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.ui.mine.score.IntegralDetailUI;
import cn.velmeria.health.ui.news.ArticleFragment;
import cn.velmeria.health.ui.tab.HomeFragment;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.MarketModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * The news feed of the home tab: the columns load as tabs, a column lists its articles, one opens
 * (its read counted), a signed-in user collects it and buys a video with points.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsFeedTest {
    /**
     * Started in setUp and stopped in tearDown; tests reach its account, market and core modules
     * to seed data or check results.
     */
    private StubServer server;
    /**
     * Stays null in a test that drives its activity through a controller, since JUnit builds a new
     * instance for each test.
     */
    private TabHostAct tabs;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Every test starts signed out; the signed-in tests call signIn themselves after adding
        // their account.
        Screens.signOut();
    }

    @After
    public void tearDown() {
        // The null check covers the news-failure test, which never assigns this field.
        if (tabs != null) {
            tabs.finish();
        }
        server.stop();
    }

    /** The list of the news page at the position (FragmentPagerAdapter tags its pages by pager id and position). */
    private ListView newsList(int position) {
        // The home fragment is found in the activity's own fragment manager by its class name as
        // tag, and its pages in the home fragment's child manager.
        Fragment home = tabs.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        // For position 0 the tag is "android:switcher:" + pager id + ":0"; null comes back until
        // the page exists and has made its view, so callers can poll it.
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_news_pager + ":" + position);
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list_view);
    }

    private static int rows(ListView list) {
        // Counts data rows only: an adapter count of 5 with one header and one footer gives 3. A
        // missing list or adapter gives 0, so a wait keeps polling.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens the first article of the first column in the share browser, as a tap on its row does. */
    private ShareBrowserUI openFirstArticle() throws Exception {
        ListView list = newsList(0);
        // The row view is built from the adapter at the first data position, skipping headers,
        // rather than taken from the laid-out children.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The click goes to the row's inner linearLayout, where the tap is handled, not to the row
        // view itself.
        row.findViewById(R.id.linearLayout).performClick();
        Intent article = shadowOf(tabs).getNextStartedActivity();
        // The tap can start other activities first; intents are skipped until one targets
        // ShareBrowserUI.
        while (article != null && !ShareBrowserUI.class.getName().equals(article.getComponent().getClassName())) {
            article = shadowOf(tabs).getNextStartedActivity();
        }
        // The browser is built from the started intent, so it reads the same extras a real launch
        // would.
        ShareBrowserUI browser = Robolectric.buildActivity(ShareBrowserUI.class, article).setup().get();
        TextView title = browser.findViewById(R.id.share_browser_title);
        // The title is filled asynchronously, so the test waits until it shows the first article's
        // title.
        waitFor(() -> "冬季与血压".contentEquals(title.getText()));
        // the web engine loads the page the browser shows
        WebView page = browser.findViewById(R.id.share_browser_webView);
        // Robolectric's WebView only records the loaded URL, so the test performs the GET itself;
        // only the request matters and the body is dropped unread.
        new URL(shadowOf(page).getLastLoadedUrl()).openStream().close();
        return browser;
    }

    @Test
    public void theHomeTabListsNewsColumnsAndOpensAnArticle() throws Exception {
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        RecyclerView columns = tabs.findViewById(R.id.home_news_tabs);
        // Three columns and three articles in the first column, as the server is seeded.
        waitFor(() -> columns.getAdapter().getItemCount() == 3 && rows(newsList(0)) == 3);
        Fragment first = tabs.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_news_pager + ":0");
        assertTrue(first instanceof ArticleFragment);

        // the "饮食" (diet) column's tab shows its two articles
        RecyclerView.ViewHolder diet = columns.findViewHolderForAdapterPosition(1);
        assertEquals("饮食", ((TextView) diet.itemView.findViewById(R.id.title)).getText().toString());
        // A tap on a column's title moves the pager to that column's position.
        diet.itemView.findViewById(R.id.title).performClick();
        ViewPager pager = tabs.findViewById(R.id.home_news_pager);
        assertEquals(1, pager.getCurrentItem());
        // The second page fills only after it is selected and its own request answers.
        waitFor(() -> rows(newsList(1)) == 2);

        // an article of the first column opens in the share browser
        openFirstArticle().finish();
    }

    @Test
    public void anArticleReadTwiceShowsTwoReadsInTheList() throws Exception {
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        waitFor(() -> rows(newsList(0)) == 3);
        // Each open fetches the article page once, so two opens should show two reads.
        openFirstArticle().finish();
        openFirstArticle().finish();
        // Finishing and building a new activity makes the list load again from the server instead
        // of reusing the old adapter.
        tabs.finish();

        // the list the tab shows again comes from the server with the article's reads
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        // The read count sits in the first data row's scan_count view.
        waitFor(() -> rows(newsList(0)) == 3 && "2".contentEquals(firstRowReads()));
    }

    private CharSequence firstRowReads() {
        ListView list = newsList(0);
        // The row is rebuilt on each poll, so the text reflects the adapter's current data.
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.scan_count)).getText();
    }

    @Test
    public void aTwentyPointVideoTakesTwentyPointsOffTheOneBalance() throws Exception {
        // The returned uid is the key for the server's point changes below.
        AccountModule.User user = server.module(AccountModule.class).addUser("+8613900137002", "abc123");
        MarketModule market = server.module(MarketModule.class);
        // Credits 50 points on the server; the local balance is polled below until it matches.
        market.changeIntegral(user.uid, 50, 2, "新用户注册");
        Screens.signIn("13900137002", "abc123");
        PesUserManager users = HApplication.getInstance().getManager(PesUserManager.class);
        // Asks the server for the balance; the wait below then polls the locally held user info
        // until it shows 50.
        users.refreshUserIntegral();
        waitFor(() -> users.getPesUserInfo().getIntegral() == 50);
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity service now reports an active, connected Wi-Fi network for the video
        // tap that follows.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        RecyclerView columns = tabs.findViewById(R.id.home_news_tabs);
        waitFor(() -> columns.getAdapter().getItemCount() == 3);
        // Position 2 is the third column, whose page lists the videos.
        columns.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title).performClick();
        waitFor(() -> rows(newsList(2)) == 2);
        // the second video costs 20 points; a tap on its screen buys and plays it
        ListView videos = newsList(2);
        // Header count + 1 is the second data row; its video_screen view takes the buy-and-play
        // tap.
        videos.getAdapter().getView(videos.getHeaderViewsCount() + 1, null, videos).findViewById(R.id.video_screen).performClick();
        // 50 points less the video's 20 leaves 30.
        waitFor(() -> users.getPesUserInfo().getIntegral() == 30);
        // the points screen shows the balance once the user info is read again from the server
        final boolean[] reread = {false};
        // The listener is registered before the points screen opens, so the re-read that screen
        // starts is not missed.
        users.addOnUserInfoChangeListener(new OnUserInfoChangeListener.SimpleOnUserInfoChangeListener() {
            @Override
            public void onUserVipInfoChange() {
                reread[0] = true;
            }
        });
        IntegralDetailUI points = Robolectric.buildActivity(IntegralDetailUI.class).setup().get();
        waitFor(() -> reread[0]);
        assertEquals("当前积分：30", ((TextView) points.findViewById(R.id.current_health_score)).getText().toString());
    }

    @Test
    public void anArticleCollectedAndRemovedAgainLeavesNoKeptCopy() throws Exception {
        AccountModule.User user = server.module(AccountModule.class).addUser("+8613900137003", "abc123");
        Screens.signIn("13900137003", "abc123");

        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        waitFor(() -> rows(newsList(0)) == 3);
        ShareBrowserUI browser = openFirstArticle();
        // The first tap collects and the second removes; each waits for its toast so the taps
        // never overlap.
        browser.findViewById(R.id.share_browser_collect).performClick();
        waitFor(() -> browser.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        browser.findViewById(R.id.share_browser_collect).performClick();
        waitFor(() -> browser.getString(R.string.cancle_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // the article's copy kept for the collections list goes with it
        assertNull(DBManager.getInstance().getHealthDBHelper().getDbKnowledgeCollection().getKnowledgeCollectionByContentId(1, user.uid));
        browser.finish();
    }

    @Test
    public void aSignedInUserCollectsAnArticleOfTheHomeFeed() throws Exception {
        AccountModule.User user = server.module(AccountModule.class).addUser("+8613900137001", "abc123");
        Screens.signIn("13900137001", "abc123");

        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        waitFor(() -> rows(newsList(0)) == 3);
        ShareBrowserUI browser = openFirstArticle();
        browser.findViewById(R.id.share_browser_collect).performClick();
        waitFor(() -> browser.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // article 1, collected as an article (type 4)
        assertTrue(server.module(CoreModule.class).isCollected(String.valueOf(user.uid), 1, 4));
        browser.finish();
    }

    @Test
    public void leavingTheHomeTabWhileItsNewsFailToLoadClosesQuietly() throws Exception {
        // asked opens once the server receives the news-list request; answer holds back the reply
        // until the activity is gone.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Runs on the server's thread, blocks up to 60 seconds, then answers with error code 1.
        server.op(9001, r -> {
            asked.countDown();
            answer.await(60, java.util.concurrent.TimeUnit.SECONDS);
            return StubServer.error(1, "busy");
        });
        ActivityController<TabHostAct> screen = Robolectric.buildActivity(TabHostAct.class).setup();
        // Ensures the request is in flight before the activity is torn down.
        waitFor(() -> asked.getCount() == 0);
        // the user leaves the tabs before the news list's failing answer comes back
        screen.pause().stop().destroy();
        // Releases the failing answer only after destroy, so it reaches a dead screen.
        answer.countDown();
        // Runs the loopers for two seconds so the failure callback runs; the test passes if
        // nothing throws.
        Screens.idle(2000);
    }
}
