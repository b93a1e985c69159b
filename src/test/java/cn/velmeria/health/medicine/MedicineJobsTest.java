package cn.velmeria.health.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.ui.MedicamentariusNearUI;
import cn.velmeria.stub.server.StubServer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Medicine jobs against the stand-in server: search by name, instructions, nearby pharmacies. */
@RunWith(RobolectricTestRunner.class)
public class MedicineJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        AMapLocationClient.setTestLocation(null);
        server.stop();
    }

    private List<DrugInfo> search(String word) throws Exception {
        final List<DrugInfo> found = new ArrayList<>();
        final int[] code = {99};
        DrugsManager.getInstance().getDrugs(word, "", 1, (type, total, data) -> {
            code[0] = type;
            if (data != null) {
                found.addAll(data);
            }
        });
        for (int i = 0; i < 50 && code[0] == 99; i++) {
            Screens.idle(100);
        }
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

        final DrugInstructionInfo[] info = {null};
        GetDrugsManager.getDrudInstruction(amoxicillin.get(0).getId(), 0, (code, result) -> info[0] = result);
        for (int i = 0; i < 50 && info[0] == null; i++) {
            Screens.idle(100);
        }
        assertNotNull(info[0]);
        assertEquals("青霉素过敏者禁用。", info[0].getContraindication());
        assertEquals(1, info[0].getDrugSimilarInfos().size());
    }

    @Test
    public void listsPharmaciesNearAGivenPosition() throws Exception {
        AMapLocationClient.setTestLocation(new AMapLocation(26.5800, 106.7140, "贵州省", "贵阳市", "520103"));
        final boolean[] located = {false};
        HApplication.getInstance().getManager(GaoDeLocationManager.class).requireLocation(l -> located[0] = l != null);
        for (int i = 0; i < 30 && !located[0]; i++) {
            Screens.idle(100);
        }
        assertTrue(located[0]);
        MedicamentariusNearUI ui = Robolectric.buildActivity(MedicamentariusNearUI.class).setup().get();
        ListView list = ui.findViewById(R.id.activity_medicamentarius_near_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < 50 && adapter.getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            Screens.idle(100);
        }
        // the two pharmacies in the city centre, nearest first; the far suburb and other city are out of range
        assertEquals(2, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("康宁大药房(中山路店)", ((com.amap.api.services.core.PoiItem) adapter.getItem(list.getHeaderViewsCount())).getTitle());
    }
}
