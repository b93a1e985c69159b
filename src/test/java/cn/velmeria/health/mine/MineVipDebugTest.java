package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.manager.UserVIPManager;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineVipDebugTest {
    @Test
    public void debug() throws Exception {
        StubServer server = Screens.startServer();
        signInNewUser(server.module(AccountModule.class));
        HManager.addOnReceiveHcpDataListener("queryVIPInfo", (n, d) -> System.out.println("DBG answer " + d));
        final Object[] got = {null};
        final boolean[] done = {false};
        UserVIPManager.getInstance().queryVIPInfo(info -> { got[0] = info; done[0] = true; System.out.println("DBG cb " + info + " " + (info == null ? "" : info.getIsVIP())); });
        try { waitFor(() -> done[0]); } catch (Throwable t) { System.out.println("DBG timeout"); }
        server.stop();
    }
}
