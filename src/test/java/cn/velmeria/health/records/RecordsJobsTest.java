package cn.velmeria.health.records;

import static cn.velmeria.health.records.RecordsTestSupport.freshHealthManagers;
import static cn.velmeria.health.records.RecordsTestSupport.saveBloodPressure;
import static cn.velmeria.health.records.RecordsTestSupport.signIn;
import static cn.velmeria.health.records.RecordsTestSupport.texts;
import static cn.velmeria.health.records.RecordsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.entity.report.BPSpecialReport;
import cn.velmeria.health.manager.SubmitAndGetUserExperienceReportManager;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.ui.HistoryRecordsStatisticChartsUI;
import cn.velmeria.health.ui.HistoryRecordsUI;
import cn.velmeria.health.ui.DepthReportUI;
import cn.velmeria.health.ui.home.devicemeasure.HandInputMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureResultUI;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The records part's jobs against the stand-in, for the app's current user: three blood-pressure readings on two days show in
 * the history list, in the month table, in the brief report and in the blood-pressure report; deleting one takes it out
 * of the list and off the server. The my-health tab shows the score and opens the depth report. From the program's own
 * route (hand input, its result screen, the result's health tips) a new reading shows in the blood-pressure report,
 * which opens the depth report. An experience report is submitted and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    private static int next;
    private StubServer server;
    private String yesterday;
    private String today;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        freshHealthManagers();
        signIn(server.module(AccountModule.class), "1390028" + String.format(Locale.US, "%04d", next++));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        today = day.format(new Date(now));
        yesterday = day.format(new Date(now - 24L * 3600 * 1000));
        saveBloodPressure(yesterday + " 08:00:00", 118, 76, 70);
        saveBloodPressure(today + " 00:30:00", 145, 92, 80);
        saveBloodPressure(today + " 08:00:00", 135, 86, 75);
    }

    @After
    public void tearDown() {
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
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            ListView table = firstList(chart);
            if (table == null || table.getAdapter() == null) {
                return false;
            }
            for (int i = 0; i < table.getAdapter().getCount(); i++) {
                shown.addAll(texts(table.getAdapter().getView(i, null, table)));
            }
            return String.join(" ", shown).contains("135") && String.join(" ", shown).contains("118");
        });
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
        TabMainUI tab = Robolectric.buildActivity(TabMainUI.class).setup().get();
        TextView score = tab.findViewById(R.id.zspingfen);
        waitFor(() -> "97".equals(score.getText().toString()));

        tab.findViewById(R.id.btn_gohealth).performClick();
        Activity depth = Screens.next(tab);
        assertTrue(depth instanceof DepthReportUI);
        // The depth report's pages are checked from the measure result's route below: with the tab
        // still open, its MyHealthFragment asks again for the day's report under the same key, and
        // the report manager answers only the last caller of a key (a race of the program's own).
    }

    @Test
    public void measureResultOpensTheBloodPressureAndDepthReports() throws Exception {
        // The program's own way: hand input, its result screen, the result's health tips.
        Intent input = new Intent(RuntimeEnvironment.getApplication(), HandInputMeasureUI.class)
                .putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, 1);
        Activity form = Robolectric.buildActivity(HandInputMeasureUI.class, input).setup().get();
        ((EditText) form.findViewById(R.id.measure_first_input)).setText("150");
        ((EditText) form.findViewById(R.id.measure_second_input)).setText("95");
        form.findViewById(R.id.measure_sure_inputdata).performClick();
        Activity result = Screens.next(form);
        assertTrue(result instanceof MeasureResultUI);
        String uid = String.valueOf(HWPMaster.getUserId());
        waitFor(() -> server.module(MeasureModule.class).readingsOf(uid, 1).size() == 4);

        result.findViewById(R.id.activity_measure_result_ui_health_tips_layout).performClick();
        Activity report = Screens.next(result);
        assertTrue(report instanceof cn.velmeria.health.ui.old.SingleDepthReportUI);
        waitFor(() -> Screens.texts(report).contains("150/95") && Screens.texts(report).contains("高血压"));

        // Its "more" button opens the depth report, whose menu lists the general page and the two measured types.
        report.findViewById(R.id.fragment_bloodpressurereport_morebtn).performClick();
        Activity depth = Screens.next(report);
        assertTrue(depth instanceof cn.velmeria.health.ui.old.DepthReportUI);
        Dialog progress = ShadowDialog.getLatestDialog();
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        waitFor(() -> !progress.isShowing() && menu.getAdapter() != null);
        assertEquals(3, menu.getAdapter().getCount());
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
