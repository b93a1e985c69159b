/*
 * Signs in a new user on a stub server and opens the event list from the mine tab. Opening an
 * event must record one click of type 4 and none of type 1 at StatisticsModule, and must start the
 * browser screen that shows the event. A second test builds the browser for an id the server does
 * not know and expects the web view hidden and the network-error toast.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.mineTab;
import static cn.velmeria.health.mine.MineTestSupport.open;
import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.events.EventsInfo;
import cn.velmeria.health.ui.mine.events.EventBrowserUI;
import cn.velmeria.health.ui.mine.events.EventListUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StatisticsModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Events: the list from the server opens an event, the tap counted at the server; an unknown one shows the network error. */
@RunWith(RobolectricTestRunner.class)
public class MineEventsTest {
    private StubServer server;
    private MineModule mine;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        mine = server.module(MineModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventsAreListedAndOneOpens() throws Exception {
        EventListUI list = open(mineTab(), R.id.mine_events);
        ListView listView = list.findViewById(R.id.events_list_list);
        // The adapter includes header and footer views, so they are subtracted; the server's list
        // is expected to give exactly three events.
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 3);

        int first = listView.getHeaderViewsCount();
        // The id is taken from the row's data item so the click counts can be looked up under the
        // same key.
        String id = String.valueOf(((EventsInfo) listView.getAdapter().getItem(first)).getId());
        // The test clicks the row view the adapter builds for the first data row.
        listView.getAdapter().getView(first, null, listView).performClick();
        // the tap is counted at the server as an event (4), not as an article (1)
        StatisticsModule statistics = server.module(StatisticsModule.class);
        // The count arrives asynchronously, so the test waits for one type-4 click before checking
        // that the type-1 count stayed at zero.
        waitFor(() -> statistics.getClickCount(4, id) == 1);
        assertEquals(0, statistics.getClickCount(1, id));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(EventBrowserUI.class.getName(), next.getComponent().getClassName());

        EventBrowserUI browser = Robolectric.buildActivity(EventBrowserUI.class, next).setup().get();
        // The event's title appearing in the browser's texts shows its content loaded.
        waitFor(() -> Screens.texts(browser).contains("新年健康打卡"));
    }

    @Test
    public void anUnknownEventShowsTheNetworkError() throws Exception {
        // The Intent is explicit, with id 99, which this test treats as unknown to the stub
        // server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventBrowserUI.class)
                .putExtra(EventBrowserUI.EVENT_ID, 99);
        EventBrowserUI browser = Robolectric.buildActivity(EventBrowserUI.class, intent).setup().get();
        // The web view being hidden signals the failed load, after which the error toast is
        // checked.
        waitFor(() -> browser.findViewById(R.id.activity_event_browser_wv).getVisibility() == View.GONE);
        assertEquals(browser.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}
