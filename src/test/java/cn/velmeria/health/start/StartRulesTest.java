/*
 * Checks how NewVersionManager judges a version offered by the server, and how NetStateReceiver
 * reacts when the network is lost. versionStateOffered puts a version on the StubServer, adds a
 * listener, triggers a check and returns the first state reported for that version code. The first
 * test offers three codes in turn. The network test sets both the Wi-Fi and the mobile network
 * info through the ConnectivityManager shadow, calls onReceive directly, and then reads the online
 * state and the listener's calls.
 */
package cn.velmeria.health.start;

import static cn.velmeria.health.start.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.version.NewVersionManager;
import cn.velmeria.health.receiver.NetStateReceiver;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.stub.server.StartModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The version check and the network state rules of the start. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        HttpUrlConfig.setServerBase(server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int versionStateOffered(int code, String name) throws Exception {
        // Only the version code is compared below; the feature text here is fixed for every call.
        server.module(StartModule.class).setVersion(code, name, "新功能");
        NewVersionManager manager = HApplication.getInstance().getManager(NewVersionManager.class);
        final List<Integer> states = new ArrayList<>();
        // earlier checks (the manager's own at its creation, the ones before) may answer late with the
        // version offered before: only the answer about this version counts
        manager.addOnNewVersionManagerStateChangeListener(state -> {
            if (manager.getNewVersionInfo().getVersionCode() == code) {
                states.add(state);
            }
        });
        // The listener is added before the check is triggered, so the answer to this check cannot
        // arrive unobserved.
        manager.checkNewVersion();
        waitFor(() -> !states.isEmpty());
        // Only the first state reported for this code is returned; later ones are ignored.
        return states.get(0);
    }

    @Test
    public void aNewerVersionPromptsTheUpdateTheSameOrAnOlderOneDoesNot() throws Exception {
        // Code 3002 gives state 1, while 3001 and 2009 both give 0, so only a code above 3001
        // prompts the update.
        assertEquals(1, versionStateOffered(3002, "0.3.02"));
        assertEquals("0.3.02", HApplication.getInstance().getManager(NewVersionManager.class).getNewVersionInfo().getVersionName());
        assertEquals(0, versionStateOffered(3001, "0.3.01"));
        assertEquals(0, versionStateOffered(2009, "0.2.09"));
    }

    @Test
    public void losingTheNetworkTakesTheUserOfflineAndTellsTheListeners() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as disconnected and mobile as absent, so the receiver finds no
        // connected network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Both flags are set before the broadcast so the change in the online state can be seen;
        // the started flag is cleared in finally so it does not leak into other tests.
        MemoryDataManager.setAppStarted(true);
        MemoryDataManager.setOnlineState((byte) 1);
        final List<Integer> types = new ArrayList<>();
        NetStateReceiver.NetworkStateChangedListener listener = types::add;
        NetStateReceiver.setOnNetworkStateChangedListener(listener);
        try {
            // onReceive is called directly instead of sending a broadcast, so it runs
            // synchronously and the asserts need no waiting.
            new NetStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            NetStateReceiver.removeNetworkStateChangedListener(listener);
            MemoryDataManager.setAppStarted(false);
        }
        assertEquals(0, MemoryDataManager.getOnlineState());
        assertEquals(1, types.size());
        // The listener is called exactly once, with -1 for the lost network.
        assertEquals(-1, (int) types.get(0));
    }
}
