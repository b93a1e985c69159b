/*
 * Checks drug collections made through UserCollectionManager against a local server started for
 * each test. collect turns the callback-based add and delete into a blocking call that returns the
 * result code: adding 42 and 43 and deleting 42 give 0, and deleting 42 again gives 1. The
 * collection list read afterwards must then hold only 43.
 */
package cn.velmeria.health.core;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Collecting drugs through the health39 UserCollectionManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreCollectionTest {
    private StubServer server;
    private HApplication app;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        app = (HApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collected drugs are listed (from the server) until removed; removing one twice fails. */
    @Test
    public void aCollectedDrugIsListedUntilRemoved() throws Exception {
        UserCollectionManager collections = app.getManager(UserCollectionManager.class);
        assertEquals(0, collect(collections, true, 42));
        assertEquals(0, collect(collections, true, 43));
        assertEquals(0, collect(collections, false, 42));
        assertEquals(1, collect(collections, false, 42));

        final List<Integer> ids = new ArrayList<>();
        // -100 marks "no answer yet"; waitFor polls until the callback replaces it with the real
        // code.
        final int[] result = {-100};
        collections.getUserCollectionFromDB(1, 2, (code, mode, type, uid, list) -> {
            // The list can come back null, so it is guarded and ids stays empty.
            if (list != null) {
                for (UserCollectionInfo info : list) {
                    ids.add(info.getCollectId());
                }
            }
            result[0] = code;
        });
        waitFor(() -> result[0] != -100);
        assertEquals(0, result[0]);
        assertEquals(List.of(43), ids);
    }

    private int collect(UserCollectionManager collections, boolean add, int drugId) throws Exception {
        // Same -100 sentinel, replaced by the callback's result code.
        final int[] result = {-100};
        UserCollectionManager.OnCollectCallback callback = (type, r) -> result[0] = r;
        if (add) {
            // Add and delete get the same arguments around drugId, so a delete targets the entry
            // its add made.
            collections.addCollcet(2, drugId, 2, callback);
        } else {
            collections.deleteCollect(2, drugId, 2, callback);
        }
        waitFor(() -> result[0] != -100);
        return result[0];
    }
}
