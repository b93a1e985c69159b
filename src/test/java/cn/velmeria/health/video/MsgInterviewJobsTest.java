/*
 * Drives the app's screens under Robolectric against a StubServer that gets a new account each
 * test, which is then signed in. Each test reaches MsgInterviewUI the way the home tab does: it
 * opens TabHostAct, clicks the third home function, and builds the activity from the intent that
 * click started. Free-inquiry tests wait for the server's reply to change the vip_tip text. The
 * report test stores a row directly in the database and picks it in ReportHistoryActivity, then
 * hands the result back to the interview screen. Every activity built goes into opened, so
 * tearDown can close them all before the server stops.
 */
package cn.velmeria.health.video;

import static cn.velmeria.health.video.VideoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.ReportInfo;
import cn.velmeria.health.manager.database.DatabaseManager;
import cn.velmeria.health.manager.msg.InquiryInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.ui.home.report.ReportHistoryActivity;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The interview screen of an inquiry without a chosen doctor: it asks the stand-in for today's free
 * inquiries and shows how many are left; with none left it offers VIP; a report found before is
 * picked from the report history for the inquiry. The screen opens from the home page's function.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgInterviewJobsTest {
    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
        // The account is registered with the "+86" prefix, while sign-in uses the number without
        // it.
        server.module(AccountModule.class).addUser("+8613900217777", "abc123");
        Screens.signIn("13900217777", "abc123");
    }

    @After
    public void tearDown() {
        // Each activity built through open is paused, stopped and destroyed before the server goes
        // away.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aGeneralInquiryShowsTheFreeInquiriesLeftToday() throws Exception {
        MsgInterviewUI ui = open();
        final TextView vipTip = (TextView) ui.findViewById(R.id.vip_tip);
        // The tip's count arrives from the server on another thread, so the test polls until the
        // count 3 appears.
        waitFor(() -> vipTip.getText().toString().contains("3"));
        assertEquals(View.VISIBLE, vipTip.getVisibility());
        assertTrue(vipTip.getText().toString().startsWith("您可以免费咨询"));
    }

    @Test
    public void withTheFreeInquiriesUsedTheTipOffersVip() throws Exception {
        MsgManager msgManager = HApplication.getInstance().getManager(MsgManager.class);
        for (int i = 0; i < 3; i++) {
            InquiryInfo inquiry = new InquiryInfo();
            inquiry.setContent("Headache for three days");
            inquiry.setFileList(new ArrayList<InquiryInfo.InquiryImgFile>());
            // Integer.MIN_VALUE marks "no reply yet", because any code the callback passes, 0
            // included, replaces it.
            final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
            msgManager.startWebInquiry(inquiry, (c, info) -> code.set(c));
            waitFor(() -> code.get() != Integer.MIN_VALUE);
            // Each of the three inquiries has to succeed with code 0 before the next one is sent;
            // once all three are in, the tip switches to the VIP offer.
            assertEquals(0, code.get());
        }
        MsgInterviewUI ui = open();
        final TextView vipTip = (TextView) ui.findViewById(R.id.vip_tip);
        waitFor(() -> vipTip.getText().toString().startsWith("立即开通VIP会员"));
    }

    @Test
    public void aReportPickedFromTheHistoryIsAttached() throws Exception {
        final AtomicInteger stored = new AtomicInteger();
        // The row is inserted on the database thread, and runOnUIThread sets the flag only after
        // that, so the history screen finds it.
        HApplication.getInstance().getManager(DatabaseManager.class).submitDBTask(new DatabaseManager.DBTask() {
            @Override
            public Object runOnDBThread(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put("hospital_id", "h1");
                values.put("check_no", "C100");
                values.put("type", 1);
                // The stored content carries check_no C100 and the hospital name, which the picked
                // ReportInfo must carry back.
                values.put("content", "{\"type\":1,\"check_no\":\"C100\",\"hospital_id\":\"h1\",\"inspect_info\":"
                        + "{\"name\":\"Li Lei\",\"hospital_name\":\"City Hospital\",\"report_time\":\"1700000000000\"}}");
                return db.insert("check_report", null, values);
            }

            @Override
            public void runOnUIThread(Object result) {
                stored.set(1);
            }
        });
        waitFor(() -> stored.get() == 1);
        MsgInterviewUI ui = open();
        ui.findViewById(R.id.tv_report_name).performClick();
        // Clicking the report name starts ReportHistoryActivity; that intent is built into the
        // history screen so that it sees the same extras.
        Intent intent = shadowOf(ui).getNextStartedActivity();
        assertEquals(ReportHistoryActivity.class.getName(), intent.getComponent().getClassName());
        ReportHistoryActivity history = open(Robolectric.buildActivity(ReportHistoryActivity.class, intent));
        final ListView list = (ListView) history.findViewById(R.id.report_history_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Picking the only row finishes the history screen with RESULT_OK and the ReportInfo under
        // "data".
        shadowOf(list).performItemClick(0);
        assertTrue(history.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        ReportInfo picked = (ReportInfo) shadowOf(history).getResultIntent().getSerializableExtra("data");
        assertEquals("C100", picked.getCheckInfo().getCheckNo());
        assertEquals("City Hospital", picked.getCheckInfo().getInspectInfo().getHospitalName());
        // Handing that result to the interview screen shows the label for report type 1, the
        // inspect type stored above.
        shadowOf(ui).receiveResult(intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        assertEquals(ui.getString(R.string.report_type_inspect), ((TextView) ui.findViewById(R.id.tv_report_name)).getText().toString());
    }

    /** The interview screen as the home page's function "图文问诊" (the third) opens it. */
    private MsgInterviewUI open() throws Exception {
        Screens.grantStartPermissions();
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        final ViewGroup functions = (ViewGroup) tabs.findViewById(R.id.home_function_view);
        // The home functions load asynchronously, so the test waits for all four before clicking
        // the one at index 2.
        waitFor(() -> functions.getChildCount() == 4);
        functions.getChildAt(2).performClick();
        waitFor(() -> {
            // peek leaves the intent in the queue while polling; getNextStartedActivity below then
            // takes it.
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent() != null
                    && MsgInterviewUI.class.getName().equals(last.getComponent().getClassName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(Robolectric.buildActivity(MsgInterviewUI.class, intent));
    }

    /**
     * Records the controller for tearDown, then uses setup() to take the activity through create,
     * start and resume.
     */
    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }
}
