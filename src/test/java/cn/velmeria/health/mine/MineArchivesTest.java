/*
 * Signs in a new user against a stub server, adds a family member through FamilyManager and stores
 * a health archive for that member in MineModule. It then opens the archive list from the mine tab
 * and checks which sections the detail screen shows. The order is required: the member's id is
 * known only after the add succeeds, and setArchive is keyed by that id.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.mineTab;
import static cn.velmeria.health.mine.MineTestSupport.open;
import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.ui.mine.familyrelationship.HealthArchiveDetailUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Family archives: a member with a resident health archive shows its sections. */
@RunWith(RobolectricTestRunner.class)
public class MineArchivesTest {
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
    public void aFamilyMembersArchiveOpensFromTheArchiveList() throws Exception {
        FamilyManager family = HApplication.getInstance().getManager(FamilyManager.class);
        PatientInfo member = new PatientInfo();
        member.setName("李四");
        member.setPersonCode("P-001");
        member.setBirthday("1960-05-01");
        // -9 is a sentinel that the callback overwrites; the wait treats a result code of 0 as the
        // add having succeeded.
        final int[] added = {-9};
        family.changeFamilyMember(member, FamilyManager.CHANGE_MODE_ADD, (code, info) -> added[0] = code);
        waitFor(() -> added[0] == 0);
        // The user was just created, so the added member is taken to be the first in the family
        // list.
        int patientId = family.getFamilyMember().get(0).getId();
        // The three flags are true, true, false. The detail screen is expected to show the
        // examination record and to hide the chronic disease schedule record.
        mine.setArchive(user.uid, patientId, true, true, false, "示例社区卫生服务中心");

        ArchiveListUI list = open(mineTab(), R.id.mine_family_archives);
        ListView listView = list.findViewById(R.id.family_account_list);
        // Waits for the member's name to appear in the screen's texts, which shows the list has
        // loaded from the server.
        waitFor(() -> Screens.texts(list).contains("李四"));
        int row = listView.getHeaderViewsCount();
        // A real row view from the adapter is passed, so a click listener that reads the clicked
        // view has one to read.
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, 0);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthArchiveDetailUI.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(HealthArchiveDetailUI.class, next).setup().get();
        // The basic-info section becoming visible marks the archive as loaded, after which the
        // other sections are checked.
        waitFor(() -> detail.findViewById(R.id.rl_basic_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_examination_record).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_chronic_disease_schedule_record).getVisibility());
    }
}
