package cn.velmeria.health.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.MedicamentariusBase;
import cn.velmeria.health.ui.MedicinalDetailsUI;
import cn.velmeria.health.ui.MedicineListUI;
import cn.velmeria.health.ui.MedicineSalePointsUI;
import cn.velmeria.health.ui.MedicineSearchUI;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The older medicine screens (ui package): search a medicine, open it, see where to buy it. */
@RunWith(RobolectricTestRunner.class)
public class MedicineSearchScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void searchesAMedicineOpensItAndListsWhereToBuyIt() throws Exception {
        MedicineSearchUI search = Robolectric.buildActivity(MedicineSearchUI.class).setup().get();
        search.findViewById(R.id.medicine_search_hot_word_search_input_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView input = dialog.findViewById(R.id.simple_search_view_input);
        input.setText("阿莫西林");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Activity list = Screens.next(search);
        assertTrue(list instanceof MedicineListUI);
        ListView drugs = list.findViewById(R.id.activity_medicine_list_medicine_list);
        for (int i = 0; i < 50 && rows(drugs) == 0; i++) {
            Screens.idle(100);
        }
        assertEquals(1, rows(drugs));
        drugs.performItemClick(null, drugs.getHeaderViewsCount(), 0);

        Activity details = Screens.next(list);
        assertTrue(details instanceof MedicinalDetailsUI);
        Screens.idle(1000);
        assertEquals("阿莫西林胶囊(阿莫仙)", ((TextView) details.findViewById(R.id.medicinal_detail_name)).getText().toString());
        details.findViewById(R.id.medicinal_detail_head_cell).performClick();

        Activity salePoints = Screens.next(details);
        assertTrue(salePoints instanceof MedicineSalePointsUI);
        ListView stores = salePoints.findViewById(R.id.activity_medicine_sale_points_list);
        for (int i = 0; i < 50 && rows(stores) == 0; i++) {
            Screens.idle(100);
        }
        assertTrue(rows(stores) > 0);
        assertEquals("康宁大药房(中山路店)",
                ((MedicamentariusBase) stores.getAdapter().getItem(stores.getHeaderViewsCount())).getPharmaciesnamecn());
    }
}
