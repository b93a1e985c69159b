package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.mineTab;
import static cn.velmeria.health.mine.MineTestSupport.open;
import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.type;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.ui.mine.collection.UserCollectionUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collections screen: what the user collected elsewhere is listed and follows removals. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectionsTest {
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
    public void collectedDrugAndDoctorAreListedAndARemovedOneLeavesTheList() throws Exception {
        final int[] codes = {-9, -9};
        // collected elsewhere: a medicine on its detail page, a doctor on the doctor's page (赵志刚, id 301)
        UserCollectionManager drugs = HApplication.getInstance().getManager(UserCollectionManager.class);
        drugs.addCollcet(2, 20001, 2, (type, result) -> codes[0] = result);
        UserCollectionDoctorManager doctors = HApplication.getInstance().getManager(UserCollectionDoctorManager.class);
        doctors.addDoctorToCollection(1, "301", null, null, (code, v) -> codes[1] = code);
        waitFor(() -> codes[0] == 0 && codes[1] == 0);

        UserCollectionUI ui = open(mineTab(), R.id.mine_collection);
        ViewPager pager = ui.findViewById(R.id.activity_user_collection_view_pager);
        ListView doctorList = pager.getChildAt(0).findViewById(R.id.activity_user_collection_list);
        waitFor(() -> rows(doctorList) == 1);
        assertTrue(Screens.texts(ui).contains("赵志刚"));

        ui.findViewById(R.id.activity_user_collection_drugstv).performClick();
        waitFor(() -> pager.getChildCount() > 1);
        ListView drugList = pager.getChildAt(1).findViewById(R.id.activity_user_collection_list);
        waitFor(() -> rows(drugList) == 1);
        waitFor(() -> Screens.texts(ui).contains("阿莫西林胶囊(阿莫仙)"));

        // the doctor is taken out of the collection on the doctor's page: the list follows
        codes[1] = -9;
        doctors.deleteDoctorFromCollection(1, "301", null, null, (code, v) -> codes[1] = code);
        waitFor(() -> codes[1] == 0 && rows(doctorList) == 0);
    }

    private static int rows(ListView list) {
        if (list.getAdapter() == null) {
            return -1;
        }
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
