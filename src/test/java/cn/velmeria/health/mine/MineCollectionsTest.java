/*
 * Collections are checked end to end against the stub server. Something is collected, through a
 * manager or on a detail screen. Then Mine → 我的收藏 must list it, and a tap on the collect button
 * must remove it again, which CoreModule confirms. Every screen goes through the local open, which
 * records its controller so tearDown can close it. The local next reads the application-wide queue
 * of started Intents, so it finds a screen no matter which activity started it.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.ui.MedicinalDetailsUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.mine.collection.UserCollectionUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The collections screen: what the user collected elsewhere is listed and opens again. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectionsTest {
    private StubServer server;
    private MineModule mine;
    private AccountModule.User user;
    /** The screens the test opened, closed after it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        mine = server.module(MineModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        // Screens are closed in reverse order, so the most recently opened one, on top, is paused,
        // stopped and destroyed first.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aDoctorCollectedOnHisPageIsListedAndOpensHisPageCollected() throws Exception {
        // -9 is a sentinel replaced by the callback's result; the wait treats 0 as success.
        final int[] codes = {-9};
        // collected elsewhere: a medicine on its detail page
        UserCollectionManager drugs = HApplication.getInstance().getManager(UserCollectionManager.class);
        // The medicine is collected through the manager before any screen opens, so it is already
        // on the server when the collection screen loads.
        drugs.addCollcet(2, 20001, 2, (type, result) -> codes[0] = result);
        waitFor(() -> codes[0] == 0);

        // the inquiry tab's doctors: the first one (赵志刚) is collected on his page
        Screens.grantStartPermissions();
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.inquiry_ref).performClick();
        // The inquiry tab builds its content after the click, so the doctor entry may not exist
        // yet.
        waitFor(() -> tabs.findViewById(R.id.inquiry_ref_doctor) != null);
        tabs.findViewById(R.id.inquiry_ref_doctor).performClick();
        ListView doctors = (ListView) next(GZDoctorListUI.class).findViewById(R.id.gz_doctor_list);
        waitFor(() -> rows(doctors) > 0);
        // The test clicks the view the adapter builds for the first data row, offset past any
        // header.
        doctors.getAdapter().getView(doctors.getHeaderViewsCount(), null, doctors).performClick();
        GZDoctorDetailUI doctor = next(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(doctor).contains("赵志刚"));
        doctor.findViewById(R.id.gz_doctor_video_detail_collection).performClick();
        // The toast text is the only signal the test uses that the server accepted the collection.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Mine → 我的收藏 lists him by name, and the medicine
        tabs.findViewById(R.id.mine).performClick();
        waitFor(() -> tabs.findViewById(R.id.mine_collection) != null);
        tabs.findViewById(R.id.mine_collection).performClick();
        UserCollectionUI ui = next(UserCollectionUI.class);
        ViewPager pager = ui.findViewById(R.id.activity_user_collection_view_pager);
        // Page 0 of the pager is the doctors page, and it is expected to hold exactly one row.
        ListView doctorList = pager.getChildAt(0).findViewById(R.id.activity_user_collection_list);
        waitFor(() -> rows(doctorList) == 1);
        assertTrue(Screens.texts(ui).contains("赵志刚"));

        ui.findViewById(R.id.activity_user_collection_drugstv).performClick();
        // The medicines page is added only after its tab is tapped, so the test waits for a second
        // pager child.
        waitFor(() -> pager.getChildCount() > 1);
        ListView drugList = pager.getChildAt(1).findViewById(R.id.activity_user_collection_list);
        waitFor(() -> rows(drugList) == 1);
        waitFor(() -> Screens.texts(ui).contains("阿莫西林胶囊(阿莫仙)"));

        // his row opens his page, where he is collected: a tap takes him out of the collection
        doctorList.getAdapter().getView(doctorList.getHeaderViewsCount(), null, doctorList).performClick();
        GZDoctorDetailUI again = next(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(again).contains("赵志刚"));
        again.findViewById(R.id.gz_doctor_video_detail_collection).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The server must no longer hold the doctor as collected for this user; the arguments 1
        // and "301" are passed as they stand.
        assertFalse(server.module(CoreModule.class).isDoctorCollected(String.valueOf(user.uid), 1, "301"));
    }

    @Test
    public void aMedicineCollectedOnTheOlderDetailIsListedAndATapUncollectsIt() throws Exception {
        // the Intent the older medicine list builds for its row of 阿莫西林胶囊
        DrugInfo drug = new DrugInfo();
        // Id 20001 is the same id later checked in CoreModule, tying the detail screen's button to
        // the server record.
        drug.setId(20001);
        drug.setNameCN("阿莫西林胶囊");
        MedicinalDetailsUI details = open(Robolectric.buildActivity(MedicinalDetailsUI.class,
                new Intent().putExtra("cn.velmeria.health.ui.extra_data_key_medicine_info", drug)));
        View collect = details.findViewById(R.id.activity_medicinal_detail_collect);
        // The collect button has no background until the screen has settled its collected state,
        // so the test waits for one.
        waitFor(() -> collect.getBackground() != null);
        assertTrue(collect.isShown());
        collect.performClick();
        // The background switching to the collected drawable is how the screen shows success.
        waitFor(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.bg_top_bar_medicine_collected);
        CoreModule core = server.module(CoreModule.class);
        assertTrue(core.isCollected(String.valueOf(user.uid), 20001, 2));

        // Mine → 我的收藏 → medicines lists it
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.mine).performClick();
        waitFor(() -> tabs.findViewById(R.id.mine_collection) != null);
        tabs.findViewById(R.id.mine_collection).performClick();
        UserCollectionUI ui = next(UserCollectionUI.class);
        ui.findViewById(R.id.activity_user_collection_drugstv).performClick();
        waitFor(() -> Screens.texts(ui).contains("阿莫西林胶囊(阿莫仙)"));

        // a second tap on the detail's button takes it out
        collect.performClick();
        waitFor(() -> !core.isCollected(String.valueOf(user.uid), 20001, 2));
    }

    /** Opens the screen of that class that the program started last. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Each pass peeks at the head of the queue. An Intent for another class, or with no
        // component, is consumed and the pass returns false, so the next pass sees the following
        // Intent. Example: with a queue of X then UserCollectionUI, the first pass drops X and the
        // second returns true.
        waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (last != null && (last.getComponent() == null || !type.getName().equals(last.getComponent().getClassName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return last != null;
        });
        // The matching Intent is still at the head of the queue, so it is consumed here and used
        // to build the screen.
        return open(Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
    }

    /**
     * The controller is recorded before setup, so tearDown closes it like every other screen.
     */
    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * No adapter yields -1 rather than 0, so a screen that has not set its adapter is
     * distinguished from an empty list.
     */
    private static int rows(ListView list) {
        if (list.getAdapter() == null) {
            return -1;
        }
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
