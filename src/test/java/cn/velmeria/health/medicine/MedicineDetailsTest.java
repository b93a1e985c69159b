/*
 * Drives the medicine details screen against a stub server started fresh for each test, which then
 * signs out so each test begins as a guest. openDetails reaches the details the way a user does:
 * it starts the medicine list with a search word and waits for one row. It clicks that row, then
 * waits until the details name is filled in. Every activity the tests start is passed through
 * keep, so tearDown can finish it before the server stops. The tests switch the details tabs and
 * read their texts, then collect the medicine as a guest and as a signed-in user. They also follow
 * the collection through the Mine tab and take it out again.
 */
package cn.velmeria.health.medicine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.adapter.MedicinalDetaliCommentsAdapter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;
import cn.velmeria.health.ui.mine.collection.UserCollectionUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CoreModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The medicine details screen: its comments and questions tabs, and collecting the medicine. */
@RunWith(RobolectricTestRunner.class)
public class MedicineDetailsTest {
    private StubServer server;
    /**
     * Activities started by a test, finished in tearDown; one the test finishes itself, like the
     * login screen, is not added.
     */
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
    }

    @After
    public void tearDown() {
        for (Activity a : opened) {
            a.finish();
        }
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    private <T extends Activity> T keep(T a) {
        opened.add(a);
        return a;
    }

    private static int rows(ListView list) {
        // Counts only data rows: an adapter of 3 items with one header and one footer gives 1, and
        // a list with no adapter yet gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The details of 阿莫西林胶囊, opened from the medicine list as a user searching "阿莫西林" does. */
    private MedicinalDetailsUI openDetails() throws Exception {
        // the Intent MedicineSearchRealTimeUI sends for a typed word
        Intent intent = new Intent()
                .putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", "阿莫西林")
                .putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", "阿莫西林");
        // The intent carries the search word under both the app and the net name keys, as the
        // search screen would send it.
        MedicineListUI list = keep(Robolectric.buildActivity(MedicineListUI.class, intent).setup().get());
        ListView drugs = list.findViewById(R.id.activity_medicine_list_medicine_list);
        waitFor(() -> rows(drugs) == 1);
        // The position counts the list's headers, so passing the header count clicks the first
        // drug row.
        drugs.performItemClick(null, drugs.getHeaderViewsCount(), 0);
        MedicinalDetailsUI details = keep((MedicinalDetailsUI) Screens.next(list));
        // The details load after the screen opens, so the test waits until the name shows rather
        // than reading it at once.
        waitFor(() -> ((TextView) details.findViewById(R.id.medicinal_detail_name)).getText().length() > 0);
        return details;
    }

    private AccountModule.User signIn(String phone) throws Exception {
        // The server stores the number with the +86 prefix while sign-in is given the bare number,
        // and the same password is used for both.
        AccountModule.User user = server.module(AccountModule.class).addUser("+86" + phone, "abc123");
        Screens.signIn(phone, "abc123");
        return user;
    }

    @Test
    public void showsCommentsQuestionsAndSimilarMedicines() throws Exception {
        // A second antibiotic in the catalogue gives the similar-medicines tab something to list.
        MedicineJobsTest.addAntibiotic(server);
        MedicinalDetailsUI details = openDetails();
        waitFor(() -> Screens.texts(details).contains("用于敏感菌所致的呼吸道、泌尿道感染。"));
        details.findViewById(R.id.medicinal_detail_switch_head_radiobutton_comment).performClick();
        waitFor(() -> Screens.texts(details).contains("效果不错，三天见好。"));
        ListView list = details.findViewById(R.id.medicinal_detail_result);
        View row = null;
        // Keeps the last visible child that holds a comment text view, so row is null only if no
        // comment row is shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.medicinal_item_comments_contexttv) != null) {
                row = list.getChildAt(i);
            }
        }
        assertTrue(row != null && row.getHeight() > 0);
        // the blank row after the comments fills only what the comment leaves of the list's height
        MedicinalDetaliCommentsAdapter comments =
                (MedicinalDetaliCommentsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The adapter's last position is the blank row; its first child carries the height that is
        // set for it.
        View blank = ((ViewGroup) comments.getContentView(comments.getCount() - 1, null)).getChildAt(0);
        // The blank's height plus the comment row's height must not exceed the list's height.
        assertTrue(blank.getLayoutParams().height + row.getHeight() <= list.getHeight());

        details.findViewById(R.id.medicinal_detail_switch_head_radiobutton_ask).performClick();
        waitFor(() -> Screens.texts(details).contains("饭后服用可减轻胃肠道反应。"));
        assertTrue(Screens.texts(details).contains("李医生"));
        assertTrue(Screens.texts(details).contains("(女 30)阿莫西林饭前吃还是饭后吃？"));

        // the similar medicines tab lists the other antibiotic, not the cold medicine
        details.findViewById(R.id.medicinal_detail_switch_head_radiobutton_similar).performClick();
        waitFor(() -> Screens.texts(details).contains("头孢氨苄胶囊"));
        assertFalse(Screens.texts(details).contains("板蓝根颗粒"));
    }

    @Test
    public void collectsTheMedicineAndFindsItInMineCollections() throws Exception {
        // a guest's tap on collect opens the sign-in screen and collects nothing
        MedicinalDetailsUI guest = openDetails();
        HActionBar guestBar = guest.findViewById(R.id.activity_medicinal_detail_actionbar);
        // The collect icon is found by its tag in the action bar.
        guestBar.findViewWithTag(HActionBar.FUNCTION_RIGHT_ICON).performClick();
        Activity login = Screens.next(guest);
        assertTrue(login instanceof LoginUI);
        // The login screen was not kept, so it is finished here.
        login.finish();

        AccountModule.User user = signIn("13900117001");
        MedicinalDetailsUI details = openDetails();
        HActionBar bar = details.findViewById(R.id.activity_medicinal_detail_actionbar);
        bar.findViewWithTag(HActionBar.FUNCTION_RIGHT_ICON).performClick();
        waitFor(() -> details.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        CoreModule core = server.module(CoreModule.class);
        // The server side is checked directly, so the test does not depend only on the toast.
        assertTrue(core.isCollected(String.valueOf(user.uid), 20001, 2));

        // Mine → my collections → medicines
        Activity tabs = keep(Robolectric.buildActivity(TabHostAct.class).setup().get());
        tabs.findViewById(R.id.mine).performClick();
        waitFor(() -> tabs.findViewById(R.id.mine_collection) != null);
        tabs.findViewById(R.id.mine_collection).performClick();
        UserCollectionUI collections = keep((UserCollectionUI) Screens.next(tabs));
        collections.findViewById(R.id.activity_user_collection_drugstv).performClick();
        ViewPager pager = collections.findViewById(R.id.activity_user_collection_view_pager);
        // The collection lists load inside the pager, so the test waits for its pages before
        // looking for the medicine's row.
        waitFor(() -> pager.getChildCount() > 1);
        waitFor(() -> Screens.texts(collections).contains("阿莫西林胶囊(阿莫仙)"));
        // 阿莫西林胶囊 is a base medicine: its row shows the mark
        waitFor(() -> collections.findViewById(R.id.item_medicine_list_base_medicine_icon).getVisibility() == View.VISIBLE);

        // its row opens the details again, which know it is collected: a tap takes it out
        collections.findViewById(R.id.medicinal_item_layout).performClick();
        Activity again = keep(Screens.next(collections));
        assertTrue(again instanceof MedicinalDetailsUI);
        ImageView collect = ((HActionBar) again.findViewById(R.id.activity_medicinal_detail_actionbar))
                .findViewWithTag(HActionBar.FUNCTION_RIGHT_ICON);
        // The drawable is checked by the resource it was made from, so the wait ends only once the
        // details show the collected state.
        waitFor(() -> collect.getDrawable() != null
                && shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.ic_common_collect_success);
        collect.performClick();
        waitFor(() -> again.getString(R.string.cancle_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // The same server check as above now finds the medicine no longer collected.
        assertFalse(core.isCollected(String.valueOf(user.uid), 20001, 2));
    }
}
