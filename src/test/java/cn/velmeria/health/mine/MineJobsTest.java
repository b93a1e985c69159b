package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.type;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.ui.mine.collection.UserCollectionUI;
import cn.velmeria.health.ui.mine.events.EventBrowserUI;
import cn.velmeria.health.ui.mine.events.EventListUI;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.ui.mine.familyrelationship.HealthArchiveDetailUI;
import cn.velmeria.health.ui.mine.helpandfeedback.HelpAndFeedBackUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.health.ui.mine.setting.SettingUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The "mine" part's jobs, each from the screen or Intent the program opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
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
    public void signingOutFromTheSettings() throws Exception {
        SettingUI setting = Robolectric.buildActivity(SettingUI.class).setup().get();
        setting.findViewById(R.id.tv_quit_login).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(setting::isFinishing);
        assertTrue(HApplication.getInstance().getManager(PesUserManager.class).isNeedLogin());
    }

    @Test
    public void collectedDrugAndDoctorAreListedAndTheDrugCanBeRemoved() throws Exception {
        final int[] codes = {-9, -9};
        // collected elsewhere: a medicine on its detail page, a doctor on the doctor's page
        UserCollectionManager drugs = HApplication.getInstance().getManager(UserCollectionManager.class);
        drugs.addCollcet(2, 20001, 2, (type, result) -> codes[0] = result);
        HApplication.getInstance().getManager(UserCollectionDoctorManager.class)
                .addDoctorToCollection(1, "gz-7", null, null, (code, v) -> codes[1] = code);
        waitFor(() -> codes[0] == 0 && codes[1] == 0);

        UserCollectionUI ui = Robolectric.buildActivity(UserCollectionUI.class).setup().get();
        ListView doctorList = ui.findViewById(R.id.activity_user_collection_list);
        waitFor(() -> doctorList.getAdapter() != null && doctorList.getAdapter().getCount() > doctorList.getHeaderViewsCount() + 1);
        assertTrue(Screens.texts(ui).contains("gz-7"));

        ((ViewPager) ui.findViewById(R.id.activity_user_collection_view_pager)).setCurrentItem(1);
        ui.findViewById(R.id.activity_user_collection_drugstv).performClick();
        ListView drugList = (ListView) ((ViewPager) ui.findViewById(R.id.activity_user_collection_view_pager))
                .getChildAt(1).findViewById(R.id.activity_user_collection_list);
        waitFor(() -> drugList.getAdapter() != null
                && drugList.getAdapter().getCount() - drugList.getHeaderViewsCount() - drugList.getFooterViewsCount() == 1);

        // remove the medicine with the row's collect button
        android.view.View row = drugList.getAdapter().getView(drugList.getHeaderViewsCount(), null, drugList);
        row.findViewById(R.id.item_medicine_list_collecttv).performClick();
        waitFor(() -> drugList.getAdapter().getCount() - drugList.getHeaderViewsCount() - drugList.getFooterViewsCount() == 0);
    }

    @Test
    public void aSuggestionIsSentFromHelpAndFeedback() throws Exception {
        HelpAndFeedBackUI help = Robolectric.buildActivity(HelpAndFeedBackUI.class).setup().get();
        help.findViewById(R.id.activity_help_and_feed_back_feedback).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(SuggestionSendBackUI.class.getName(), next.getComponent().getClassName());

        SuggestionSendBackUI send = Robolectric.buildActivity(SuggestionSendBackUI.class, next).setup().get();
        type(send, R.id.m_suggestion_input, "测量记录页希望能按月查看");
        ((HActionBar.OnActionBarClickListener) send).onActionBarClickListener(2);

        waitFor(send::isFinishing);
        List<JSONObject> sent = mine.feedbackOf(user.uid);
        assertEquals(1, sent.size());
        assertEquals("测量记录页希望能按月查看", sent.get(0).getString("content"));
    }

    @Test
    public void eventsAreListedAndOneOpens() throws Exception {
        EventListUI list = Robolectric.buildActivity(EventListUI.class).setup().get();
        ListView listView = list.findViewById(R.id.events_list_list);
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 3);

        int first = listView.getHeaderViewsCount();
        listView.getAdapter().getView(first, null, listView).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(EventBrowserUI.class.getName(), next.getComponent().getClassName());

        EventBrowserUI browser = Robolectric.buildActivity(EventBrowserUI.class, next).setup().get();
        waitFor(() -> Screens.texts(browser).contains("新年健康打卡"));
    }

    @Test
    public void aFamilyMembersArchiveOpensFromTheArchiveList() throws Exception {
        FamilyManager family = HApplication.getInstance().getManager(FamilyManager.class);
        PatientInfo member = new PatientInfo();
        member.setName("李四");
        member.setPersonCode("P-001");
        member.setBirthday("1960-05-01");
        final int[] added = {-9};
        family.changeFamilyMember(member, FamilyManager.CHANGE_MODE_ADD, (code, info) -> added[0] = code);
        waitFor(() -> added[0] == 0);
        int patientId = family.getFamilyMember().get(0).getId();
        mine.setArchive(user.uid, patientId, true, true, false, "示例社区卫生服务中心");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveListUI.class)
                .putExtra(ArchiveListUI.EXTRA_UI_TYPE, ArchiveListUI.ARCHIVE_LIST);
        ArchiveListUI list = Robolectric.buildActivity(ArchiveListUI.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.family_account_list);
        waitFor(() -> Screens.texts(list).contains("李四"));
        int row = listView.getHeaderViewsCount();
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, 0);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthArchiveDetailUI.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(HealthArchiveDetailUI.class, next).setup().get();
        waitFor(() -> detail.findViewById(R.id.rl_basic_info).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.rl_examination_record).getVisibility());
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.rl_chronic_disease_schedule_record).getVisibility());
    }
}
