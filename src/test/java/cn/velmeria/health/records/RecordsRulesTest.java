/*
 * Checks the edge rules of the records features under Robolectric, against a stub server that is
 * started before each test and stopped after it. A history screen with no readings finishes
 * loading with zero rows. A special report for an empty day answers from the net with state -1 and
 * no report. A date-range query returns only the readings inside the range. A depth-report page
 * that is shown again draws newly built views. A line chart with one reading places that point
 * inside its bounds.
 */
package cn.velmeria.health.records;

import static cn.velmeria.health.records.RecordsTestSupport.freshHealthManagers;
import static cn.velmeria.health.records.RecordsTestSupport.saveBloodPressure;
import static cn.velmeria.health.records.RecordsTestSupport.signIn;
import static cn.velmeria.health.records.RecordsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.listView.LoadMoreListView;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.report.BGSpecialReport;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.ui.DepthReportUI;
import cn.velmeria.health.ui.HistoryRecordsUI;
import cn.velmeria.health.util.DateUtils;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the records jobs rest on: empty history, reports without readings, a one-point chart. */
@RunWith(RobolectricTestRunner.class)
public class RecordsRulesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        freshHealthManagers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void historyWithoutReadingsShowsNoRowAndNoMoreToLoad() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryRecordsUI.class)
                .putExtra(HistoryRecordsUI.EXTRA_DATA_KEY_RECORD_TYPE, 5);
        HistoryRecordsUI ui = Robolectric.buildActivity(HistoryRecordsUI.class, intent).setup().get();
        LoadMoreListView list = ui.findViewById(R.id.activity_history_records_lv);
        // Waiting for the no-more-data flag makes sure the load has finished, so the zero count
        // below is the loaded result rather than the state before the load.
        waitFor(list::isNoMoreData);
        // The cast works because the list wraps its adapter for the load-more footer, and the
        // wrapped adapter counts only the data rows.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void reportWithoutReadingsComesBackEmptyFromTheServer() throws Exception {
        // The state starts at 1, so the -1 assertion passes only if the callback really delivers
        // -1.
        AtomicInteger state = new AtomicInteger(1);
        AtomicReference<BGSpecialReport> report = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        SpecialReportManger.getInstance().getBGSpecialReport("", "0", (type, s, r) -> {
            state.set(s);
            report.set(r);
            // Only a FROM_NET callback ends the wait, so an earlier callback from another source
            // cannot satisfy the assertions.
            done.set(type == SpecialReportManger.FROM_NET);
        });
        waitFor(done::get);
        assertEquals(-1, state.get());
        assertNull(report.get());
    }

    @Test
    public void historyOfARangeKeepsOnlyItsDays() throws Exception {
        // The two readings are a month apart; only the February one lies in the queried range of
        // February 1 00:00:00 to February 28 23:59:59.
        saveBloodPressure("2026-01-05 08:00:00", 120, 80, 70);
        saveBloodPressure("2026-02-05 08:00:00", 150, 95, 90);
        AtomicReference<ArrayList<BaseMeasureResult>> got = new AtomicReference<>();
        long start = DateUtils.formatedateToLong("2026-02-01 00:00:00");
        long end = DateUtils.formatedateToLong("2026-02-28 23:59:59");
        MeasureRecordManager.getInstance().getHistoricalMeasureRecords(1, start, end, 2,
                (state, type, s, e, scale, list) -> got.set(list));
        waitFor(() -> got.get() != null);
        assertEquals(1, got.get().size());
        assertEquals(150, ((BloodPressureInfo) got.get().get(0)).getSysValue());
    }

    @Test
    public void aDepthReportPageLeftAndShownAgainStillDrawsItsReport() throws Exception {
        // A fixed phone number is used here, because this class has no per-test counter.
        signIn(server.module(AccountModule.class), "13900295001");
        // The reading is dated today at 08:00, so it falls on the day the depth report reads.
        saveBloodPressure(DateUtils.millisecondToDate(System.currentTimeMillis()) + " 08:00:00", 135, 86, 75);
        ActivityController<DepthReportUI> c = Robolectric.buildActivity(DepthReportUI.class).setup();
        DepthReportUI depth = c.get();
        ListView menu = depth.findViewById(R.id.slidingmenu_menulistlv);
        // The three menu rows are the general page at index 0 and the measured-type pages after
        // it; index 1 is the blood-pressure page.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        // the blood-pressure page, the general page, and the blood-pressure page again (detached, then attached)
        menu.performItemClick(null, 1, 1);
        waitFor(() -> shows(depth, "135/86"));
        TextView first = depth.findViewById(R.id.reportmodule_range_num);
        menu.performItemClick(null, 0, 0);
        // A different view behind the same id shows that the blood-pressure page's views were
        // taken down when the general page was shown.
        waitFor(() -> depth.findViewById(R.id.reportmodule_range_num) != first);
        menu.performItemClick(null, 1, 1);
        waitFor(() -> shows(depth, "135/86"));
        // A different instance proves the value is drawn by a rebuilt view and not by the one kept
        // from the first showing.
        assertNotSame(first, depth.findViewById(R.id.reportmodule_range_num));
        // This controller is torn down by hand, because tearDown only stops the server.
        c.pause().stop().destroy();
    }

    private static boolean shows(Activity activity, String text) {
        TextView value = activity.findViewById(R.id.reportmodule_range_num);
        // contentEquals compares against the CharSequence that getText returns, so a styled text
        // still matches by its characters.
        return value != null && value.isShown() && text.contentEquals(value.getText());
    }

    @Test
    public void lineChartDrawsASingleReading() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LineChartView chart = new LineChartView(activity);
        activity.setContentView(chart);
        BloodPressureInfo one = new BloodPressureInfo();
        one.setSysValue(130);
        one.setDiaValue(85);
        ArrayList<BaseMeasureResult> list = new ArrayList<>();
        list.add(one);
        // Measuring and laying out at 600 by 300 before setup gives the chart a size from which to
        // place the points.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 300);
        LineChartView.setupLineChartView(chart, 1, list);
        // The check rejects NaN as well as any y outside the 300-pixel height, because a lone
        // reading gives no spread of values to scale against.
        waitFor(() -> !Float.isNaN(one.getyS()) && one.getyS() > 0 && one.getyS() < 300);
        // Drawing onto a bitmap of the same 600 by 300 size runs the draw path with the single
        // point; the x position is then checked against the 600-pixel width.
        chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(one.getxS() >= 0 && one.getxS() <= 600);
    }
}
