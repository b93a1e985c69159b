/*
 * Checks doctor collections through UserCollectionDoctorManager. change turns each add or delete
 * into a blocking call returning the callback's code, while a registered OnCollectChangeListener
 * logs every result the manager also reports. Adding D7 and E9, removing D7 twice (0, then 1) and
 * adding online doctor 5301 must leave two entries, newest first. The listener log must match the
 * calls in order.
 */
package cn.velmeria.health.core;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.collection.DoctorCollectionInfo;
import cn.velmeria.health.manager.mine.collection.OnCollectChangeListener;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Collecting doctors through UserCollectionDoctorManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreDoctorCollectionTest {
    private StubServer server;
    private UserCollectionDoctorManager doctors;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        doctors = ((HApplication) RuntimeEnvironment.getApplication()).getManager(UserCollectionDoctorManager.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collected doctors are listed newest first, a removed one leaves, removing it again fails. */
    @Test
    public void collectedDoctorsAreListedUntilRemoved() throws Exception {
        final List<String> heard = new ArrayList<>();
        // Each entry reads "add" or "delete", then the code and the id as passed in, so the failed
        // second delete shows up as "delete 1 D7".
        doctors.addOnCollectChangeListener(new OnCollectChangeListener() {
            @Override
            public void onAddCollectResult(int errorCode, String doctorId) {
                heard.add("add " + errorCode + " " + doctorId);
            }

            @Override
            public void onDeleteCollectResult(int errorCode, String doctorId) {
                heard.add("delete " + errorCode + " " + doctorId);
            }
        });

        assertEquals(0, change(true, 1, "D7", null, null));
        // Type 3 carries hospital and department ids, which come back on the listed entry.
        assertEquals(0, change(true, 3, "E9", "H1", "K2"));
        assertEquals(0, change(false, 1, "D7", null, null));
        // The doctor is already gone, so the second delete returns 1.
        assertEquals(1, change(false, 1, "D7", null, null));
        // an online doctor is collected by his doctor_uid, as his page sends it, and listed by his doc_id
        assertEquals(0, change(true, 1, "5301", null, null));

        final List<DoctorCollectionInfo> list = new ArrayList<>();
        final int[] code = {-100};
        // The data can be null on failure, so only a non-null list is copied.
        doctors.getCollectionDoctorData((c, data) -> {
            if (data != null) {
                list.addAll(data);
            }
            code[0] = c;
        });
        waitFor(() -> code[0] != -100);
        assertEquals(0, code[0]);
        assertEquals(2, list.size());
        // The entry added last comes first; the online doctor sent as "5301" is listed under doc
        // id "301", with the name and hospital filled in by the server.
        assertEquals("301", list.get(0).getDocId());
        assertEquals("赵志刚", list.get(0).getName());
        assertEquals("贵阳市第一人民医院", list.get(0).getHospital());
        assertEquals("E9", list.get(1).getDocId());
        assertEquals(3, list.get(1).getCollectType());
        assertEquals("H1", list.get(1).getHospId());
        assertEquals("K2", list.get(1).getDeptId());
        // The listener reports the id as it was passed, "5301", not the listed "301".
        assertEquals(List.of("add 0 D7", "add 0 E9", "delete 0 D7", "delete 1 D7", "add 0 5301"), heard);
    }

    private int change(boolean add, int type, String docId, String hospId, String deptId) throws Exception {
        // -100 marks "no answer yet" until the callback stores its code; the callback's second
        // value is ignored.
        final int[] code = {-100};
        if (add) {
            doctors.addDoctorToCollection(type, docId, hospId, deptId, (c, v) -> code[0] = c);
        } else {
            doctors.deleteDoctorFromCollection(type, docId, hospId, deptId, (c, v) -> code[0] = c);
        }
        waitFor(() -> code[0] != -100);
        return code[0];
    }
}
