/*
 * Runs medicine jobs against a stub server started for each test, which then signs out. search and
 * instructions call the drug managers directly; each waits until the callback has run, then hands
 * back what it delivered. addAntibiotic puts a second antibiotic into the server's catalogue, and
 * MedicineDetailsTest also calls it, for the similar-medicines cases. The last test opens the
 * search screen from the home tabs with no location. It checks the nearby-pharmacy tip there, then
 * checks that a blank word is refused on the real-time search screen.
 */
package cn.velmeria.health.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.ui.home.medicinal.MedicineSearchUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.CommonModule;
import cn.velmeria.stub.server.StubServer;

import com.amap.api.location.AMapLocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Medicine jobs against the stand-in server: search by name and instructions; the rules of the search screens. */
@RunWith(RobolectricTestRunner.class)
public class MedicineJobsTest {
    private StubServer server;
    /**
     * Only the screen test sets this field, so tearDown finishes it only when it is set.
     */
    private TabHostAct tabs;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
    }

    @After
    public void tearDown() {
        if (tabs != null) {
            tabs.finish();
        }
        // Sets the location client's test location back to null, so the next test starts with
        // none.
        AMapLocationClient.setTestLocation(null);
        server.stop();
    }

    private List<DrugInfo> search(String word) throws Exception {
        final List<DrugInfo> found = new ArrayList<>();
        // 99 marks that the callback has not run yet; once it has, the result code must be 0.
        final int[] code = {99};
        DrugsManager.getInstance().getDrugs(word, "", 1, (type, total, data) -> {
            code[0] = type;
            // A null list is skipped, so a search with no matches gives an empty list rather than
            // failing.
            if (data != null) {
                found.addAll(data);
            }
        });
        Screens.waitFor(() -> code[0] != 99);
        assertEquals(0, code[0]);
        return found;
    }

    @Test
    public void searchTwoMedicinesByNameAndReadInstructions() throws Exception {
        List<DrugInfo> amoxicillin = search("阿莫西林");
        assertEquals(1, amoxicillin.size());
        assertEquals("阿莫西林胶囊", amoxicillin.get(0).getNameCN());
        List<DrugInfo> banlangen = search("板蓝根");
        assertEquals(1, banlangen.size());
        assertEquals("板蓝根颗粒", banlangen.get(0).getNameCN());
        assertTrue(search("没有这种药").isEmpty());

        // a second antibiotic: the similar drugs are those of the drug's kind
        addAntibiotic(server);
        // addAntibiotic ran before this call, so the similar list holds the new antibiotic.
        DrugInstructionInfo info = instructions(amoxicillin.get(0).getId());
        assertEquals("青霉素过敏者禁用。", info.getContraindication());
        assertEquals(1, info.getDrugSimilarInfos().size());
        assertEquals("头孢氨苄胶囊", info.getDrugSimilarInfos().get(0).getNameCN());
        // the cold medicine has no other drug of its kind
        assertTrue(instructions(banlangen.get(0).getId()).getDrugSimilarInfos().isEmpty());
    }

    /** Adds 头孢氨苄胶囊, an antibiotic as 阿莫西林胶囊 is, to the catalogue. */
    static void addAntibiotic(StubServer server) {
        // The drug is stored under its bar code, so a second call with the same code replaces the
        // entry rather than adding one.
        server.module(CommonModule.class).drugsByBarCode.put("6900000000024", new CommonModule.Drug(20024, "6900000000024",
                "头孢氨苄胶囊", "先锋4号", "示例制药有限公司", "用于敏感菌所致的呼吸道感染。", "口服，一次0.25g，一日4次。",
                "可见恶心、腹泻。", "头孢菌素过敏者禁用。", "头孢氨苄", 10.0, 0, 1, true, "抗生素", "咽炎"));
    }

    private static DrugInstructionInfo instructions(int id) throws Exception {
        final DrugInstructionInfo[] info = {null};
        // The wait ends only when a non-null result arrives, so a callback with a null result
        // leaves the wait running.
        GetDrugsManager.getDrudInstruction(id, 0, (code, result) -> info[0] = result);
        Screens.waitFor(() -> info[0] != null);
        return info[0];
    }

    @Test
    public void anEmptySearchIsRefusedAndNoLocationShowsTheTip() throws Exception {
        // no location: the search screen's nearby pharmacies show the tip and no row
        tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        MedicineSearchUI search = MedicineSearchScreensTest.searchFromHome(tabs);
        ListView stores = search.findViewById(R.id.fragment_near_store_list);
        Screens.waitFor(() -> search.findViewById(R.id.fragment_near_store_tip).getVisibility() == View.VISIBLE);
        // The tip is visible and the pharmacy adapter holds no rows.
        assertEquals(0, stores.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_near_store_tip).getVisibility());

        search.findViewById(R.id.medicine_search_input_et).performClick();
        Activity realtime = Screens.next(search);
        AutoCompleteTextView input = realtime.findViewById(R.id.simple_search_view_input);
        // what the tab screen started before (its permission request) is passed over
        while (shadowOf(realtime).getNextStartedActivity() != null) {
        }
        // A word of spaces only counts as empty: the toast is shown and no activity is started.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(realtime.getString(R.string.medicine_search_content_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(realtime).getNextStartedActivity());
    }
}
