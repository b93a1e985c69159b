/*
 * Robolectric tests drive the medicine screens against a stub server started fresh for each test.
 * Each test clicks a view, takes the Intent that the click started, and builds the next activity
 * from it, either through Screens.next or with Robolectric.buildActivity. List loads are
 * asynchronous, so each test polls with Screens.waitFor until a ListView holds rows, and only then
 * asserts. The rows helper counts data rows only, which keeps header and footer views out of every
 * count. Tests that open the tab host keep it in the tabs field, and tearDown finishes it, clears
 * the test location and stops the server.
 */
package cn.velmeria.health.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.MedicamentariusBase;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.ui.home.medicinal.HealthMapGuideUI;
import cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI;
import cn.velmeria.health.ui.home.medicinal.MedicineInputSearchUI;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;
import cn.velmeria.health.ui.home.medicinal.MedicineSalePointsUI;
import cn.velmeria.health.ui.home.medicinal.MedicineSearchRealTimeUI;
import cn.velmeria.health.ui.home.medicinal.MedicineSearchUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.StubServer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.PoiItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The program's medicine screens (ui.home.medicinal): the search screen from the home tab's search
 * entry, the others from the Intent the program sends to open them.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineSearchScreensTest {
    private StubServer server;
    /**
     * Set only by tests that build the tab host and left null by the others, which is why tearDown
     * checks it before calling finish.
     */
    private TabHostAct tabs;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Every test therefore starts signed out, against a server that holds nothing from an
        // earlier test.
        Screens.signOut();
    }

    @After
    public void tearDown() {
        if (tabs != null) {
            tabs.finish();
        }
        // The test location is set on the AMapLocationClient class rather than on an instance, so
        // it is cleared here to keep one test's location out of the next test.
        AMapLocationClient.setTestLocation(null);
        server.stop();
    }

    /** The medicine search screen, opened from the home tab's search entry as a user does from the start. */
    static MedicineSearchUI searchFromHome(TabHostAct tabs) {
        // The click only records the Intent; nothing opens until buildActivity runs on that Intent
        // below.
        tabs.findViewById(R.id.home_medicine_search).performClick();
        // the tab screen also starts other screens (location); the search screen's is looked for
        Intent open = shadowOf(tabs).getNextStartedActivity();
        // The started Intents are drained in order, so anything the tab screen queued before the
        // click is discarded until one names MedicineSearchUI.
        while (open != null && !MedicineSearchUI.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(tabs).getNextStartedActivity();
        }
        // setup() takes the activity through create, start and resume, so its views and loads
        // exist once it returns.
        return Robolectric.buildActivity(MedicineSearchUI.class, open).setup().get();
    }

    /**
     * Example: a ListView with one header and three drugs reports getCount 4, because its adapter
     * wraps the headers, and this returns 4 - 1 - 0 = 3. With no adapter yet it returns 0, so a
     * wait on rows(...) > 0 stays false until the screen sets its adapter.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void searchesAMedicineByNameOpensItAndListsWhereToBuyIt() throws Exception {
        // Kept in the field so tearDown can finish it even if an assertion fails partway.
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        MedicineSearchUI search = searchFromHome(tabs);
        // Tapping the input does not accept text here; it starts the real-time search screen,
        // where the typing happens.
        search.findViewById(R.id.medicine_search_input_et).performClick();

        Activity realtime = Screens.next(search);
        assertTrue(realtime instanceof MedicineSearchRealTimeUI);
        AutoCompleteTextView input = realtime.findViewById(R.id.simple_search_view_input);
        input.setText("阿莫西林");
        // Sends the keyboard's search action, which is how the real-time screen is told to open
        // the medicine list for the typed word.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Activity list = Screens.next(realtime);
        assertTrue(list instanceof MedicineListUI);
        ListView drugs = list.findViewById(R.id.activity_medicine_list_medicine_list);
        // The wait only proves the list is no longer empty; the next line then requires exactly
        // one row.
        Screens.waitFor(() -> rows(drugs) > 0);
        assertEquals(1, rows(drugs));
        // The position is offset by the header count so the first data row is clicked, not a
        // header.
        drugs.performItemClick(null, drugs.getHeaderViewsCount(), 0);

        Activity details = Screens.next(list);
        assertTrue(details instanceof MedicinalDetailsUI);
        TextView name = details.findViewById(R.id.medicinal_detail_name);
        // The detail screen fills its name after a server reply, so an empty text means it is
        // still loading.
        Screens.waitFor(() -> name.getText().length() > 0);
        assertEquals("阿莫西林胶囊(阿莫仙)", name.getText().toString());
        details.findViewById(R.id.medicinal_detail_price).performClick();

        Activity salePoints = Screens.next(details);
        assertTrue(salePoints instanceof MedicineSalePointsUI);
        ListView stores = salePoints.findViewById(R.id.activity_medicine_sale_points_list);
        Screens.waitFor(() -> rows(stores) > 0);
        assertTrue(rows(stores) > 0);
        // getItem takes adapter positions, which include headers, so the header count is added to
        // reach the first pharmacy.
        assertEquals("康宁大药房(中山路店)",
                ((MedicamentariusBase) stores.getAdapter().getItem(stores.getHeaderViewsCount())).getPharmaciesnamecn());
    }

    @Test
    public void eachKindButtonListsTheMedicinesOfItsGroup() throws Exception {
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        MedicineSearchUI search = searchFromHome(tabs);
        // All three buttons are tried on the same search screen, and each list screen is finished
        // before the next button is tapped.
        assertEquals("硝苯地平缓释片", onlyMedicineOfKind(search, R.id.medicine_search_type_blood_pressure_tv));
        assertEquals("盐酸二甲双胍片", onlyMedicineOfKind(search, R.id.medicine_search_type_diabete_tv));
        assertEquals("布洛芬缓释胶囊", onlyMedicineOfKind(search, R.id.medicine_search_type_other_tv));
        search.finish();
    }

    /** Taps the kind button once the disease groups are in, and returns the one medicine its list shows. */
    private static String onlyMedicineOfKind(MedicineSearchUI search, int button) throws Exception {
        // The private keywordList is read through reflection. The wait lets the screen finish
        // loading its disease groups before any kind button is tapped.
        Field groups = MedicineSearchUI.class.getDeclaredField("keywordList");
        groups.setAccessible(true);
        Screens.waitFor(() -> !((List<?>) groups.get(search)).isEmpty());
        search.findViewById(button).performClick();
        // Unlike searchFromHome, nothing is filtered here: the first started Intent is taken as
        // the list screen's.
        MedicineListUI list = Robolectric.buildActivity(MedicineListUI.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView drugs = list.findViewById(R.id.activity_medicine_list_medicine_list);
        Screens.waitFor(() -> rows(drugs) > 0);
        assertEquals(1, rows(drugs));
        String name = ((DrugInfo) drugs.getAdapter().getItem(drugs.getHeaderViewsCount())).getNameCN();
        // Finished here so the next kind's list does not build on top of this one.
        list.finish();
        return name;
    }

    @Test
    public void findsAMedicineByTheApprovalCodeTypedAfterAFailedScan() throws Exception {
        // the Intent SweepUI sends when a scan finds nothing (enter type 1)
        Intent intent = new Intent().putExtra(MedicineInputSearchUI.EXTRA_KEY_ENTER_TYPE, MedicineInputSearchUI.ENTER_TYPE_SCAN_FAILED);
        MedicineInputSearchUI input = Robolectric.buildActivity(MedicineInputSearchUI.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.activity_medicine_input_search_inputet)).setText("H44021351");
        input.findViewById(R.id.activity_medicine_input_search_searchbtn).performClick();
        // The input screen closes itself once the code is found, so the test waits for that before
        // it takes the detail screen it started.
        Screens.waitFor(input::isFinishing);
        Activity details = Screens.next(input);
        assertTrue(details instanceof MedicinalDetailsUI);
        TextView name = details.findViewById(R.id.medicinal_detail_name);
        Screens.waitFor(() -> name.getText().length() > 0);
        assertEquals("阿莫西林胶囊(阿莫仙)", name.getText().toString());
    }

    @Test
    public void anUnknownApprovalCodeShowsTheNotFoundMessage() throws Exception {
        Intent intent = new Intent().putExtra(MedicineInputSearchUI.EXTRA_KEY_ENTER_TYPE, MedicineInputSearchUI.ENTER_TYPE_SCAN_FAILED);
        MedicineInputSearchUI input = Robolectric.buildActivity(MedicineInputSearchUI.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.activity_medicine_input_search_inputet)).setText("Z99999999");
        input.findViewById(R.id.activity_medicine_input_search_searchbtn).performClick();
        // The toast appears only after the server answers, so the test waits until one exists.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有找到该批准文号的药品", ShadowToast.getTextOfLatestToast());
        // When nothing is found the input screen stays open, so the user can correct the code.
        assertTrue(!input.isFinishing());
        input.finish();
    }

    @Test
    public void theSearchScreenListsPharmaciesNearTheUserAndOpensTheMapGuide() throws Exception {
        // Set before the location is requested, so the location manager receives these coordinates
        // rather than nothing.
        AMapLocationClient.setTestLocation(new AMapLocation(26.5800, 106.7140, "贵州省", "贵阳市", "520103"));
        final boolean[] located = {false};
        // A one-element array holds the flag because the lambda can only capture effectively final
        // variables. The wait ensures a location exists before the search screen loads nearby
        // pharmacies.
        HApplication.getInstance().getManager(GaoDeLocationManager.class).requireLocation(l -> located[0] = l != null);
        Screens.waitFor(() -> located[0]);
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        MedicineSearchUI search = searchFromHome(tabs);
        ListView stores = search.findViewById(R.id.fragment_near_store_list);
        Screens.waitFor(() -> rows(stores) > 0);
        assertEquals(2, rows(stores));
        // This list is read and clicked at position 0 with no header offset, as the assertion and
        // click both do.
        assertEquals("康宁大药房(中山路店)", ((PoiItem) stores.getAdapter().getItem(0)).getTitle());
        stores.performItemClick(null, 0, 0);
        assertTrue(Screens.next(search) instanceof HealthMapGuideUI);
    }

    @Test
    public void filtersTheMedicineListByBasicMedicine() throws Exception {
        // the Intent MedicineSearchRealTimeUI sends for a typed word
        Intent intent = new Intent()
                .putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", "咽")
                .putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", "咽");
        MedicineListUI list = Robolectric.buildActivity(MedicineListUI.class, intent).setup().get();
        ListView drugs = list.findViewById(R.id.activity_medicine_list_medicine_list);
        // The test waits for at least two rows and then requires exactly two, so a third row would
        // fail the assertion rather than the wait.
        Screens.waitFor(() -> rows(drugs) >= 2);
        assertEquals(2, rows(drugs));

        list.findViewById(R.id.activity_medicine_list_tab_basic_medicine).performClick();
        // The filter choices appear in a popup window, so the test reads them from the
        // application's latest popup rather than from the list screen.
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.loginui_selectuserlist_list);
        // Item 1 is the option the test expects to keep only basic medicines; the list should then
        // shrink from two rows to one.
        options.performItemClick(null, 1, 1);
        Screens.waitFor(() -> rows(drugs) == 1);
        assertEquals(1, rows(drugs));
        assertEquals("阿莫西林胶囊", ((DrugInfo) drugs.getAdapter().getItem(drugs.getHeaderViewsCount())).getNameCN());
    }

    @Test
    public void reChoosingThePriceFilterAfterAnEmptyResultListsTheMedicinesAgain() throws Exception {
        // the Intent MedicineSearchRealTimeUI sends for a typed word
        Intent intent = new Intent()
                .putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", "咽")
                .putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", "咽");
        MedicineListUI list = Robolectric.buildActivity(MedicineListUI.class, intent).setup().get();
        ListView drugs = list.findViewById(R.id.activity_medicine_list_medicine_list);
        // Both medicines must be present first, so that the later return to two rows shows the
        // filter being undone.
        Screens.waitFor(() -> rows(drugs) == 2);

        // over 200 yuan: no medicine, so the list is emptied
        list.findViewById(R.id.activity_medicine_list_tab_price).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.loginui_selectuserlist_list)).performItemClick(null, 5, 5);
        // Item 5 is the over-200-yuan choice; the wait confirms the list really empties rather
        // than keeping stale rows.
        Screens.waitFor(() -> rows(drugs) == 0);

        // any price again: the two medicines come back
        list.findViewById(R.id.activity_medicine_list_tab_price).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.loginui_selectuserlist_list)).performItemClick(null, 0, 0);
        // Item 0, the unrestricted price choice, must reload the list after an empty result.
        Screens.waitFor(() -> rows(drugs) == 2);
        assertEquals(2, rows(drugs));
    }
}
