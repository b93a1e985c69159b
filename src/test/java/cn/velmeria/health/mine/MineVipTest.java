package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.BecomeVIPUI;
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

/** The VIP path: a non-member is offered membership, a member its renewal. */
@RunWith(RobolectricTestRunner.class)
public class MineVipTest {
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
}
