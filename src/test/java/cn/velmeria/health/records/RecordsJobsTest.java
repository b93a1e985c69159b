package cn.velmeria.health.records;

import static cn.velmeria.health.records.RecordsTestSupport.freshHealthManagers;
import static cn.velmeria.health.records.RecordsTestSupport.saveBloodPressure;
import static cn.velmeria.health.records.RecordsTestSupport.signIn;
import static cn.velmeria.health.records.RecordsTestSupport.texts;
import static cn.velmeria.health.records.RecordsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.entity.report.BPSpecialReport;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.SubmitAndGetUserExperienceReportManager;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.ui.HistoryRecordsStatisticChartsUI;
import cn.velmeria.health.ui.HistoryRecordsUI;
import cn.velmeria.health.ui.SingleReportUI;
import cn.velmeria.health.ui.DepthReportUI;
import cn.velmeria.health.ui.home.devicemeasure.HandInputMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.ManualMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureResultUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.health.ui.mine.score.market.GreatHealthMarketUI;
import cn.velmeria.health.ui.mine.taskcenter.TaskCenterUI;
import cn.velmeria.health.ui.old.SingleDepthReportUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.view.TaskItemView;
import cn.velmeria.health.ui.TabMainUI;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MeasureModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The records part's jobs against the stand-in, for the app's current user: three blood-pressure readings on two days show in
 * the history list, in the month table, in the brief report and in the blood-pressure report; deleting one takes it out
 * of the list and off the server. The older my-health tab shows the score and opens the depth report. From the program's
 * start (the tab screen's home tab, the points market, its task centre, the measure hub, hand input, the result's health
 * tips) a new reading shows in the blood-pressure report, which opens the depth report. The home tab's panel shows the
 * score and the brief reports, whose single reports open the history list and the charts, and drops them when the user
 * signs out until she signs in again; a single report shows the newest reading kept. An experience report is
 * submitted and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    private static int next;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;
    private String yesterday;
    private String today;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        freshHealthManagers();
        phone = "1390028" + String.format(Locale.US, "%04d", next++);
        signIn(server.module(AccountModule.class), phone);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The day of nine hours ago, so that its 08:00 reading is past and a reading taken now is the newest.
        long now = System.currentTimeMillis() - 9L * 3600 * 1000;
        today = day.format(new Date(now));
        yesterday = day.format(new Date(now - 24L * 3600 * 1000));
        // The newest arrives before the one of 00:30, as a meter's reading sent late does.
        saveBloodPressure(yesterday + " 08:00:00", 118, 76, 70);
        saveBloodPressure(today + " 08:00:00", 135, 86, 75);
        saveBloodPressure(today + " 00:30:00", 145, 92, 80);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        server.stop();
    }

    private static Intent ofType(Class<?> screen, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(HistoryRecordsUI.EXTRA_DATA_KEY_RECORD_TYPE, type);
    }

    @Test
    public void historyListsTheReadingsNewestFirstAndDeletesOne() throws Exception {
        HistoryRecordsUI ui = Robolectric.buildActivity(HistoryRecordsUI.class, ofType(HistoryRecordsUI.class, 1))
                .setup().get();
        ListView list = ui.findViewById(R.id.activity_history_records_lv);
        waitFor(() -> rows(list) != null && rows(list).getCount() == 3);
        ListAdapter adapter = rows(list);
        View first = adapter.getView(0, null, list);
        assertTrue(texts(first).contains("135/86"));
        assertTrue(texts(adapter.getView(2, null, list)).contains("118/76"));

        // Edit (action bar function 2), the first row's delete icon, then the dialog's confirm.
        ui.onActionBarClickListener(2);
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.item_history_record_del_iv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter.getCount() == 2);
        assertEquals(2, server.module(MeasureModule.class).readingsOf(String.valueOf(HWPMaster.getUserId()), 1).size());
        assertTrue(texts(adapter.getView(0, null, list)).contains("145/92"));
    }

    @Test
    public void monthTableShowsTheReadingsOfTheMonth() throws Exception {
        HistoryRecordsStatisticChartsUI ui = Robolectric.buildActivity(HistoryRecordsStatisticChartsUI.class,
                ofType(HistoryRecordsStatisticChartsUI.class, 1)).setup().get();
        ViewGroup chart = ui.findViewById(R.id.activity_statistic_charts_chart_layout);
        waitFor(() -> tableText(chart).contains("135") && tableText(chart).contains("118"));
    }

    @Test
    public void monthTableGoneBackShowsTheLastDayOfALongerMonth() throws Exception {
        // Back by prev-month clicks to the first month longer than the one after it (e.g. October
        // after November); a reading on its last day shows in its table.
        Calendar month = Calendar.getInstance();
        int clicks = 0;
        int nextLength;
        do {
            nextLength = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, -1);
            clicks++;
        } while (month.getActualMaximum(Calendar.DAY_OF_MONTH) <= nextLength);
        saveBloodPressure(String.format(Locale.US, "%04d-%02d-%02d 20:00:00", month.get(Calendar.YEAR),
                month.get(Calendar.MONTH) + 1, month.getActualMaximum(Calendar.DAY_OF_MONTH)), 128, 81, 72);
        // One of this month, so that its table shows when its load is done.
        saveBloodPressure(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), 131, 83, 71);

        HistoryRecordsStatisticChartsUI ui = Robolectric.buildActivity(HistoryRecordsStatisticChartsUI.class,
                ofType(HistoryRecordsStatisticChartsUI.class, 1)).setup().get();
        ViewGroup chart = ui.findViewById(R.id.activity_statistic_charts_chart_layout);
        TextView title = ui.findViewById(R.id.custom_bloodpressure_table_currentMonth_tv);
        waitFor(() -> tableText(chart).contains("131"));
        Calendar shown = Calendar.getInstance();
        for (int i = 0; i < clicks; i++) {
            shown.set(Calendar.DAY_OF_MONTH, 1);
            shown.add(Calendar.MONTH, -1);
            String expected = shown.get(Calendar.YEAR) + "-" + (shown.get(Calendar.MONTH) + 1);
            ui.findViewById(R.id.custom_bloodpressure_table_prevMonth_rl).performClick();
            waitFor(() -> expected.equals(title.getText().toString()));
        }
        waitFor(() -> tableText(chart).contains("128"));
    }

    /** The texts of the chart's table rows. */
    private static String tableText(ViewGroup chart) {
        List<String> shown = new ArrayList<>();
        ListView table = firstList(chart);
        for (int i = 0; table != null && table.getAdapter() != null && i < table.getAdapter().getCount(); i++) {
            shown.addAll(texts(table.getAdapter().getView(i, null, table)));
        }
        return String.join(" ", shown);
    }

    @Test
    public void bloodPressureReportIsBuiltFromTheReadings() throws Exception {
        AtomicReference<BPSpecialReport> report = new AtomicReference<>();
        SpecialReportManger.getInstance().getBloodPressureSpecialReport(today, "0",
                (type, state, r) -> report.set(r));
        waitFor(() -> report.get() != null);
        assertEquals("135/86", report.get().getBloodValue());
        assertEquals(3, report.get().getTrend().size());
        assertEquals(3, report.get().getWhoValue().size());
    }

    @Test
    public void myHealthTabShowsTheScoreAndOpensTheDepthReport() throws Exception {
        // The tab's first-launch guide overlay is marked as seen.
        HealthPreferences.setBooleanValue("mian_tab_is_fristin", false);
        TabMainUI tab = open(TabMainUI.class, new Intent(RuntimeEnvironment.getApplication(), TabMainUI.class));
        TextView score = tab.findViewById(R.id.zspingfen);
        waitFor(() -> "97".equals(score.getText().toString()));

        tab.findViewById(R.id.btn_gohealth).performClick();
        Activity depth = follow(tab, DepthReportUI.class);
        // Its menu lists the general page and the two measured types, and the general page shows the
        // score. (Its loading may stay up: each read of the kept report asks the tab, still open, to
        // fetch the day's report again, and the report manager answers only the latest caller of a day.)
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        waitFor(() -> {
            TextView shown = depth.findViewById(R.id.reportmodule_healthtriangle_scoretv);
            return shown != null && shown.isShown() && "97".equals(shown.getText().toString());
        });
    }

    @Test
    public void fromTheStartAMeasuredReadingOpensTheBloodPressureAndDepthReports() throws Exception {
        // The program's own way: the home tab's points market, its task centre, the upload-health-data
        // task, the measure hub, hand input, its result screen and the result's health tips.
        Screens.grantStartPermissions();
        TabHostAct tabs = open(TabHostAct.class, new Intent(RuntimeEnvironment.getApplication(), TabHostAct.class));
        ViewGroup functions = tabs.findViewById(R.id.home_function_view);
        waitFor(() -> functions.getChildCount() == 4);
        for (int i = 0; i < functions.getChildCount(); i++) {
            View function = functions.getChildAt(i);
            if ("积分商城".equals(((TextView) function.findViewById(R.id.top_function_title)).getText().toString())) {
                function.performClick();
            }
        }
        Activity market = follow(tabs, GreatHealthMarketUI.class);
        market.findViewById(R.id.market_work).performClick();
        Activity center = follow(market, TaskCenterUI.class);
        TaskItemView task = center.findViewById(R.id.item_upload_health_data);
        waitFor(() -> task.getIntegralTask() != null);
        task.performClick();
        Activity hub = follow(center, MeasureUI.class);
        hub.findViewById(R.id.acitivity_measure_handinput).performClick();
        Activity types = follow(hub, ManualMeasureUI.class);
        ((GridView) types.findViewById(R.id.activity_manual_measure_type_items)).performItemClick(null, 0, 0);
        Activity form = follow(types, HandInputMeasureUI.class);
        // Within a tenth of the newest kept reading (the home panel keeps 135/86 once its report is in), so the
        // form asks no confirmation whichever comes first.
        ((EditText) form.findViewById(R.id.measure_first_input)).setText("146");
        ((EditText) form.findViewById(R.id.measure_second_input)).setText("93");
        form.findViewById(R.id.measure_sure_inputdata).performClick();
        Activity result = follow(form, MeasureResultUI.class);
        String uid = String.valueOf(HWPMaster.getUserId());
        waitFor(() -> server.module(MeasureModule.class).readingsOf(uid, 1).size() == 4);

        result.findViewById(R.id.activity_measure_result_ui_health_tips_layout).performClick();
        Activity report = follow(result, SingleDepthReportUI.class);
        waitFor(() -> Screens.texts(report).contains("146/93") && Screens.texts(report).contains("高血压"));

        // Its "more" button opens the depth report: the menu lists the general page and the two measured types,
        // and the general page shows the score. (Its loading may stay up: each read of the kept report asks the
        // home panel, still open, to fetch the day's report again, and the report manager answers only the latest
        // caller of a day.)
        report.findViewById(R.id.fragment_bloodpressurereport_morebtn).performClick();
        Activity depth = follow(report, cn.velmeria.health.ui.old.DepthReportUI.class);
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        waitFor(() -> {
            TextView shown = depth.findViewById(R.id.reportmodule_healthtriangle_scoretv);
            return shown != null && shown.isShown() && "97".equals(shown.getText().toString());
        });
    }

    /** The home tab's panel, once it shows the score and a page of the brief reports (the newest blood pressure and heart rate). */
    private TabHostAct homePanel() throws Exception {
        Screens.grantStartPermissions();
        TabHostAct tabs = open(TabHostAct.class, new Intent(RuntimeEnvironment.getApplication(), TabHostAct.class));
        TextView score = tabs.findViewById(R.id.fragment_health_info_health_point_tv);
        ViewPager pages = tabs.findViewById(R.id.fragment_health_info_item_vp);
        waitFor(() -> score.getText().toString().contains("97") && texts(pages).contains("135/86") && texts(pages).contains("75"));
        return tabs;
    }

    @Test
    public void fromTheStartTheHomePanelShowsTheScoreAndOpensHistoryChartsAndTheDepthReport() throws Exception {
        TabHostAct tabs = homePanel();
        ViewPager pages = tabs.findViewById(R.id.fragment_health_info_item_vp);

        // The heart-rate slot opens its single report, whose recent records open the history list of the three readings.
        slotOf(pages, "75").performClick();
        Activity heart = follow(tabs, SingleReportUI.class);
        heart.findViewById(R.id.thisrecently_layout).performClick();
        HistoryRecordsUI history = (HistoryRecordsUI) follow(heart, HistoryRecordsUI.class);
        ListView list = history.findViewById(R.id.activity_history_records_lv);
        waitFor(() -> rows(list) != null && rows(list).getCount() == 3);
        assertTrue(texts(rows(list).getView(0, null, list)).contains("75"));
        assertTrue(texts(rows(list).getView(2, null, list)).contains("70"));

        // The blood-pressure slot's single report opens the statistics charts of its readings.
        slotOf(pages, "135/86").performClick();
        Activity pressure = follow(tabs, SingleReportUI.class);
        pressure.findViewById(R.id.thisrecently_layout).performClick();
        Activity charts = follow(pressure, HistoryRecordsStatisticChartsUI.class);
        ViewGroup chart = charts.findViewById(R.id.activity_statistic_charts_chart_layout);
        waitFor(() -> tableText(chart).contains("135") && tableText(chart).contains("118"));

        // With a score, the panel's deep-report row opens the depth report, whose menu lists the general page and the
        // two measured types (its loading may stay up, as in the my-health test).
        tabs.findViewById(R.id.fragment_health_info_deep_report_rl).performClick();
        Activity depth = follow(tabs, DepthReportUI.class);
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
    }

    @Test
    public void theHomePanelDropsTheUsersScoreAndSlotsOnSignOutAndShowsHersAgainOnHerSignIn() throws Exception {
        TabHostAct tabs = homePanel();
        TextView score = tabs.findViewById(R.id.fragment_health_info_health_point_tv);
        ViewPager pages = tabs.findViewById(R.id.fragment_health_info_item_vp);

        // The guest's panel, and then that of a new user without readings, show no score and none of her slots.
        Screens.signOut();
        waitFor(() -> score.getText().toString().contains("--") && !pages.isShown());
        signIn(server.module(AccountModule.class), "1390028" + String.format(Locale.US, "%04d", next++));
        Screens.idle(2000);
        assertTrue(score.getText().toString().contains("--"));
        assertTrue(!pages.isShown());

        Screens.signIn(phone, "abc123");
        waitFor(() -> score.getText().toString().contains("97") && texts(pages).contains("135/86") && pages.isShown());
    }

    @Test
    public void singleReportShowsTheNewestReadingKept() throws Exception {
        // Three readings uploaded and kept as the measure screens do. The screen's own request keeps the server's rows in
        // their place, before or after the screen reads them; the newest of both (today 09:00) is neither the first row kept
        // nor the first the server gives, so only a read newest first shows it.
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        int[] kept = {0};
        for (String[] bp : new String[][]{{yesterday + " 09:00:00", "138", "86"}, {today + " 09:00:00", "151", "97"},
                {today + " 07:00:00", "128", "82"}}) {
            int before = kept[0];
            HApplication.getInstance().getManager(MesureDataSaveManager.class).uploadBPAndHRMeasureResult(Integer.parseInt(bp[1]),
                    Integer.parseInt(bp[2]), 0, 72, 0, at.parse(bp[0]).getTime(),
                    (state, info, heart) -> kept[0] += state == MesureDataSaveManager.RESULT_SUCCESS ? 1 : 0);
            waitFor(() -> kept[0] > before);
        }
        // The blood-pressure single report, as the home panel opens it, shows the newest one.
        Activity single = open(SingleReportUI.class, new Intent(RuntimeEnvironment.getApplication(), SingleReportUI.class)
                .putExtra("SINGLEREPORT_ENTTYPE", 1));
        waitFor(() -> "151/97".equals(((TextView) single.findViewById(R.id.single_report_values)).getText().toString()));
    }

    /** The brief-report slot (the clickable item layout) that shows the text. */
    private static View slotOf(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isClickable() && texts(child).contains(text)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = slotOf((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen of the given type that the given one (or the application) started, past other intents. */
    private Activity follow(Activity from, Class<? extends Activity> type) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            for (ShadowContextWrapper started : new ShadowContextWrapper[]{shadowOf(from),
                    shadowOf(RuntimeEnvironment.getApplication())}) {
                Intent next;
                while ((next = started.getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found.set(next);
                    }
                }
            }
            return found.get() != null;
        });
        return open(type, found.get());
    }

    /** The list's own rows (the load-more footer left out). */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void briefReportListsTheNewestReadingsWithTheScore() throws Exception {
        AtomicReference<ArrayList<BriefReportItem>> items = new AtomicReference<>();
        BriefReportManager.getInstance().getBriefReportFromNet(today, "0", 1,
                (state, general, score, list) -> items.set(list));
        waitFor(() -> items.get() != null);
        List<String> values = new ArrayList<>();
        for (BriefReportItem item : items.get()) {
            values.add(item.getType() + ":" + item.getValue());
        }
        assertTrue(values.toString(), values.contains("1:135/86"));
        assertTrue(values.toString(), values.contains("4:75"));
    }

    @Test
    public void experienceReportIsSubmittedAndReadBack() throws Exception {
        AtomicReference<UserExperienceReportInfo> sent = new AtomicReference<>();
        // The manager hands its fields on in this order: task, action "1" (keep), authorised,
        // e-mail, name, gender, address, phone, zip code.
        SubmitAndGetUserExperienceReportManager.getInstances().getSubmitAndGetUserExperienceReportFromNet("0", "1",
                "1", "li@example.com", "Li Lei", "0", "Beijing", "13900000000", "100000",
                (from, code, info) -> sent.set(info));
        waitFor(() -> sent.get() != null);
        assertEquals("Li Lei", sent.get().getUserName());

        AtomicReference<UserExperienceReportInfo> kept = new AtomicReference<>();
        SubmitAndGetUserExperienceReportManager.getInstances().getUserExperienceReport(
                SubmitAndGetUserExperienceReportManager.LOAD_FROM_DB, (from, code, info) -> kept.set(info));
        waitFor(() -> kept.get() != null);
        assertEquals("Beijing", kept.get().getUserAddress());
        assertEquals(1, kept.get().getUserIsAuthorize());
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = firstList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
