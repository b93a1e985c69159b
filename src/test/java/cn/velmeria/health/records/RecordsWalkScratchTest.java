package cn.velmeria.health.records;

import static cn.velmeria.health.records.RecordsTestSupport.saveBloodPressure;
import static cn.velmeria.health.records.RecordsTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.TabMainUI;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecordsWalkScratchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        server.module(cn.velmeria.stub.server.AccountModule.class).addUser("+8613900190001", "abc123");
        cn.velmeria.health.ui.user.LoginUI login = Robolectric.buildActivity(cn.velmeria.health.ui.user.LoginUI.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.user_login_phone_num)).setText("13900190001");
        ((android.widget.EditText) login.findViewById(R.id.user_login_password)).setText("abc123");
        login.findViewById(R.id.user_login_btn).performClick();
        waitFor(login::isFinishing);
        cn.velmeria.health.entity.HMaster m = new cn.velmeria.health.entity.HMaster();
        m.setUserId(cn.velmeria.hwp.entity.HWPMaster.getUserId()); m.setLoginAuthKey(cn.velmeria.hwp.entity.HWPMaster.getAuthkey()); m.setPesIp(1); m.setPesPort((short) 1);
        cn.velmeria.health.manager.account.HMasterManager.getInstance().changeAndInsertMasterInfo(m);
        System.out.println("uid " + cn.velmeria.hwp.entity.HWPMaster.getUserId() + " " + cn.velmeria.health.manager.account.HMasterManager.getInstance().getMasterInfo().getUserId());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        String today = day.format(new Date(now));
        String yesterday = day.format(new Date(now - 24L * 3600 * 1000));
        saveBloodPressure(yesterday + " 08:00:00", 118, 76, 70);
        saveBloodPressure(today + " 00:30:00", 145, 92, 80);
        saveBloodPressure(today + " 08:00:00", 135, 86, 75);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void dump(String title, Activity a) {
        System.out.println("=== " + title + " " + (a == null ? null : a.getClass().getName()));
        if (a != null) System.out.println(Screens.texts(a));
    }

    static void save(String type, String dt, int height, float weight, float bs, int steps, float sleep) throws Exception {
        final java.util.concurrent.atomic.AtomicReference<org.json.JSONObject> reply = new java.util.concurrent.atomic.AtomicReference<>();
        cn.velmeria.hwp.manager.HWPMeasureRecordManager.getMesureDataSave("", 0, type, dt, dt, 0, 0, 0, 0, bs, 1, steps,
                steps * 0.7f, steps * 0.04f, "", sleep, sleep / 3, dt, dt, height, 0f, weight, weight > 0 ? 2.6f : 0f, weight > 0 ? 0.55f : 0f, weight > 0 ? 8f : 0f, weight > 0 ? 0.17f : 0f, weight > 0 ? 0.22f : 0f, weight > 0 ? 0.35f : 0f, 0, "",
                (t, json) -> reply.set(json == null ? new org.json.JSONObject() : json));
        waitFor(() -> reply.get() != null);
        System.out.println("saved " + type + " " + reply.get());
    }

    static void drawChart(Activity a) throws Exception {
        java.lang.reflect.Field f = a.getClass().getDeclaredField("pressureChart");
        f.setAccessible(true);
        View chart = (View) f.get(a);
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1000, 600);
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1000, 600, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    static String points(Activity a) throws Exception {
        java.lang.reflect.Field f = a.getClass().getDeclaredField("pressureChart");
        f.setAccessible(true);
        Object chart = f.get(a);
        java.lang.reflect.Field r = chart.getClass().getDeclaredField("records");
        r.setAccessible(true);
        java.lang.reflect.Method st = chart.getClass().getMethod("getStartTime");
        java.lang.reflect.Method en = chart.getClass().getMethod("getEndTime");
        return ((java.util.Collection<?>) r.get(chart)).size() + " [" + new Date((Long) st.invoke(chart)) + " - " + new Date((Long) en.invoke(chart)) + "]";
    }

    @Test
    public void walk() throws Exception {
        cn.velmeria.health.preference.HealthPreferences.setBooleanValue("mian_tab_is_fristin", false);
        Activity tab = Robolectric.buildActivity(TabMainUI.class).setup().get();
        Screens.idle(2000);
        dump("tab", tab);
        ListView list = tab.findViewById(R.id.pull_view);
        System.out.println("rows " + (list == null ? null : list.getAdapter().getCount()));
        // click first brief item
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("item " + i + " " + list.getAdapter().getItem(i));
        list.performItemClick(null, 2, 0);
        Activity single = Screens.next(tab);
        Screens.idle(1500);
        dump("single", single);
        single.findViewById(R.id.thisrecently_layout).performClick();
        Activity charts = Screens.next(single);
        Screens.idle(1500);
        dump("charts", charts);
        ((android.widget.RadioButton) charts.findViewById(R.id.activity_statistic_charts_type_line_chart_rb)).setChecked(true);
        drawChart(charts);
        Screens.idle(1500);
        System.out.println("points default " + points(charts));
        charts.findViewById(R.id.activity_statistic_charts_line_chart_type_left_rl).performClick();
        drawChart(charts);
        Screens.idle(1500);
        System.out.println("points left " + points(charts) + " " + ((android.widget.TextView) charts.findViewById(R.id.activity_statistic_charts_line_chart_type_center_tv)).getText());
        charts.findViewById(R.id.activity_statistic_charts_line_chart_type_right_rl).performClick();
        drawChart(charts);
        Screens.idle(1500);
        System.out.println("points right " + points(charts) + " " + ((android.widget.TextView) charts.findViewById(R.id.activity_statistic_charts_line_chart_type_center_tv)).getText());
        charts.findViewById(R.id.activity_statistic_charts_line_chart_type_right_rl).performClick();
        drawChart(charts);
        Screens.idle(1500);
        System.out.println("points right2 " + points(charts) + " " + ((android.widget.TextView) charts.findViewById(R.id.activity_statistic_charts_line_chart_type_center_tv)).getText());
        single.findViewById(R.id.health_tips_layout).performClick();
        Activity depth1 = Screens.next(single);
        Screens.idle(1500);
        dump("singleDepth", depth1);
        tab.findViewById(R.id.btn_gohealth).performClick();
        Activity depth = Screens.next(tab);
        Screens.idle(1500);
        dump("depth", depth);
        Activity depth2 = Robolectric.buildActivity(cn.velmeria.health.ui.DepthReportUI.class).setup().get();
        Screens.idle(2500);
        dump("depth2", depth2);
        dump("tab2", tab);
        Intent si = new Intent(RuntimeEnvironment.getApplication(), cn.velmeria.health.ui.old.SingleDepthReportUI.class).putExtra("cn.velmeria.health.ui.extra_key_enter_type", 1);
        Activity osd = Robolectric.buildActivity(cn.velmeria.health.ui.old.SingleDepthReportUI.class, si).setup().get();
        Screens.idle(2000);
        dump("oldSingleDepth", osd);
        Activity od = Robolectric.buildActivity(cn.velmeria.health.ui.old.DepthReportUI.class).setup().get();
        Screens.idle(2500);
        dump("oldDepth", od);
        Intent hi = new Intent(RuntimeEnvironment.getApplication(), cn.velmeria.health.ui.HistoryRecordsUI.class).putExtra("cn.velmeria.health.ui.extra_data_key_record_type", 4);
        Activity hr = Robolectric.buildActivity(cn.velmeria.health.ui.HistoryRecordsUI.class, hi).setup().get();
        Screens.idle(2000);
        dump("hrHistory", hr);
        Intent oh = new Intent(RuntimeEnvironment.getApplication(), cn.velmeria.health.ui.old.HistoryRecordsStatisticChartsUI.class).putExtra("cn.velmeria.health.ui.extra_data_key_record_type", 1);
        Activity ohr = Robolectric.buildActivity(cn.velmeria.health.ui.old.HistoryRecordsStatisticChartsUI.class, oh).setup().get();
        Screens.idle(2000);
        dump("oldCharts", ohr);
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new cn.velmeria.health.fragment.HealthInfoFragment()).commitNow();
        Screens.idle(2000);
        dump("healthInfo", host);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        save("2", now, 172, 0, 0, 0, 0);
        save("3", now, 0, 70.5f, 0, 0, 0);
        save("5", now, 0, 0, 6.2f, 0, 0);
        save("11", now, 0, 0, 0, 8000, 0);
        save("12", now, 0, 0, 0, 0, 7.5f);
        for (int t : new int[]{2, 3, 4, 5, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17}) {
            Intent ti = new Intent(RuntimeEnvironment.getApplication(), cn.velmeria.health.ui.SingleDepthReportUI.class).putExtra("cn.velmeria.health.ui.extra_key_enter_type", t);
            try {
                Activity ta = Robolectric.buildActivity(cn.velmeria.health.ui.SingleDepthReportUI.class, ti).setup().get();
                Screens.idle(1200);
                dump("type" + t, ta);
            } catch (Throwable e) {
                System.out.println("=== type" + t + " FAILED " + e);
                e.printStackTrace(System.out);
            }
        }
        for (int t : new int[]{5, 11, 2, 3, 12}) {
            Intent ti = new Intent(RuntimeEnvironment.getApplication(), t == 5 || t == 11 ? cn.velmeria.health.ui.HistoryRecordsStatisticChartsUI.class : cn.velmeria.health.ui.HistoryRecordsUI.class).putExtra("cn.velmeria.health.ui.extra_data_key_record_type", t);
            try {
                Activity ta = (t == 5 || t == 11) ? Robolectric.buildActivity(cn.velmeria.health.ui.HistoryRecordsStatisticChartsUI.class, ti).setup().get()
                        : Robolectric.buildActivity(cn.velmeria.health.ui.HistoryRecordsUI.class, ti).setup().get();
                Screens.idle(1200);
                dump("hist" + t, ta);
            } catch (Throwable e) {
                System.out.println("=== hist" + t + " FAILED " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
