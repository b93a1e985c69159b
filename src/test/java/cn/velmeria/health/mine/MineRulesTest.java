package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.type;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.ui.BecomeVIPUI;
import cn.velmeria.health.ui.mine.events.EventBrowserUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the "mine" jobs rest on: empty feedback, the VIP path, unknown events. */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {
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
    public void anEmptySuggestionIsRefused() throws Exception {
        SuggestionSendBackUI send = Robolectric.buildActivity(SuggestionSendBackUI.class).setup().get();
        type(send, R.id.m_suggestion_input, "   ");
        ((HActionBar.OnActionBarClickListener) send).onActionBarClickListener(2);
        Screens.idle(500);

        assertEquals(send.getString(R.string.set_suggestion_text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(mine.feedbackOf(user.uid).isEmpty());
    }

    @Test
    public void aNonVipSeesTheBecomeVipPathAndAMemberTheRenewal() throws Exception {
        BecomeVIPUI become = Robolectric.buildActivity(BecomeVIPUI.class).setup().get();
        String becomeTitle = become.getString(R.string.me_be_become_vip);
        waitFor(() -> Screens.texts(become).contains(becomeTitle));
        assertTrue(Screens.texts(become).contains(become.getString(R.string.set_method_become_vip)));

        long year = System.currentTimeMillis() / 1000 + 365L * 24 * 60 * 60;
        server.module(CoreModule.class).setVip(user.uid, "VIP", year, new JSONArray());
        BecomeVIPUI renew = Robolectric.buildActivity(BecomeVIPUI.class).setup().get();
        String renewTitle = renew.getString(R.string.me_upgrade_vip_renew);
        waitFor(() -> Screens.texts(renew).contains(renewTitle));
    }

    @Test
    public void anUnknownEventShowsTheNetworkError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventBrowserUI.class)
                .putExtra(EventBrowserUI.EVENT_ID, 99);
        EventBrowserUI browser = Robolectric.buildActivity(EventBrowserUI.class, intent).setup().get();
        waitFor(() -> browser.findViewById(R.id.activity_event_browser_wv).getVisibility() == View.GONE);
        assertEquals(browser.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}
