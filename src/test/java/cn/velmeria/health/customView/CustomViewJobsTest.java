package cn.velmeria.health.customView;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.customView.picker.StringPicker;
import cn.velmeria.health.entity.ShareBrowserNeedInfo;
import cn.velmeria.health.manager.mine.market.model.SimpleGoodsInfo;
import cn.velmeria.health.ui.HandInputMeasureUI;
import cn.velmeria.health.ui.adapter.HealthMarketGoodsListAdapter;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsListUI;
import cn.velmeria.health.ui.tab.HomeFragment;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.stub.server.ContentModule;
import cn.velmeria.stub.server.MarketModule;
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
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared widgets' jobs, each through a screen that places them: the market's goods list
 * (pull-to-refresh, load-more, URL pictures with their cache, the action bar), the hand-input
 * screen's measure-time picker dialog and the home tab's news banner.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 25 goods of category 1: three pages of ten. */
    private void stockCategoryOne() {
        MarketModule market = server.module(MarketModule.class);
        for (int id = 1101; market.goods.size() < 27; id++) {
            market.goods.put(id, new MarketModule.Goods(id, 1, "goods " + id, "", 2, 1, 10, 9.0, 9.0, 0, 0, 100));
        }
    }

    private static HealthMarketGoodsListUI openGoodsList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthMarketGoodsListUI.class)
                .putExtra("goods_type", 1);
        return Robolectric.buildActivity(HealthMarketGoodsListUI.class, intent).setup().get();
    }

    @Test
    public void theGoodsListRefreshesWhenPulledAndPagesAtItsEnd() throws Exception {
        stockCategoryOne();
        HealthMarketGoodsListUI ui = openGoodsList();
        PullRefreshView list = ui.findViewById(R.id.activity_health_market_goods_list_view);
        // the screen starts with a refresh: page 1 (ten goods, two a row)
        waitFor(() -> !list.isRefreshing() && list.getAdapter().getCount() > 2);
        assertEquals(5, rows(list));
        assertTrue(Screens.texts(ui).toString(), Screens.texts(ui).contains("健康好礼"));

        // a pull down past the header asks the server for page 1 again
        assertTrue(names(list).contains("按摩颈枕"));
        server.module(MarketModule.class).goods.remove(1005);
        drag(list, 10, list.getHeight() - 10);
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        assertFalse(names(list).contains("按摩颈枕"));
        assertEquals(5, rows(list));

        // scrolling to the end brings page 2, then page 3, the last (24 goods: 12 rows)
        for (int i = 0; i < 30 && rows(list) < 12; i++) {
            drag(list, list.getHeight() - 10, 10);
            idle();
            waitFor(() -> !list.isLoadingMore());
        }
        assertEquals(12, rows(list));
        // after the last page the end of the list asks for none
        drag(list, list.getHeight() - 10, 10);
        idle();
        assertFalse(list.isLoadingMore());
        assertEquals(12, rows(list));
    }

    @Test
    public void theGoodsPicturesComeFromTheServerThenFromTheCache() throws Exception {
        HealthMarketGoodsListUI first = openGoodsList();
        // downloaded pictures fade in over the loading drawable; the rows are bound again on the
        // screen's second refresh and on later layouts, and a picture bound again shows from the
        // memory cache at once: so each task of the main looper is watched for the fade-in
        TransitionDrawable shown = null;
        long end = System.currentTimeMillis() + 15000;
        while (shown == null && System.currentTimeMillis() < end) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (main.isIdle()) {
                main.idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            List<AsyncImageView> pictures = pictures(first);
            if (!pictures.isEmpty() && pictures.get(0).getDisplayDrawable() instanceof TransitionDrawable) {
                shown = (TransitionDrawable) pictures.get(0).getDisplayDrawable();
            }
        }
        assertNotNull("the first picture did not fade in", shown);
        assertTrue(((BitmapDrawable) shown.getDrawable(1)).getBitmap().getWidth() > 0);

        // the list opened again shows the kept list, its pictures at once from the memory cache
        HealthMarketGoodsListUI second = openGoodsList();
        List<AsyncImageView> again = pictures(second);
        assertFalse(again.isEmpty());
        assertTrue(again.get(0).getDisplayDrawable() instanceof BitmapDrawable);

        // the action bar's back button closes the list
        ((HActionBar) second.findViewById(R.id.activity_health_market_goods_actionbar)).getLeftButton().performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void theMeasureTimePickerGivesThePickedTimeToTheInputScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandInputMeasureUI.class)
                .putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, 1);
        HandInputMeasureUI ui = Robolectric.buildActivity(HandInputMeasureUI.class, intent).setup().get();
        TextView time = ui.findViewById(R.id.measure_time);
        String before = time.getText().toString();
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        assertTrue(before, before.contains(String.valueOf(year)));

        time.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle();
        // the user drags the year column down by two rows
        StringPicker years = dialog.findViewById(R.id.string_picker_stringpicker_year);
        dragPicker(years, 2 * years.getItemHeight());
        dialog.findViewById(R.id.string_picker_save).performClick();

        assertFalse(dialog.isShowing());
        String after = time.getText().toString();
        // the screen shows the year the column settled on, a few years back, and the same month
        int picked = Integer.parseInt(years.getStringPickerAdapter().getItem(years.getCurrentItem()));
        assertTrue(picked < year);
        assertTrue(after, after.contains(String.format("%04d/%02d/", picked, now.get(Calendar.MONTH) + 1)));
    }

    @Test
    public void theMeasureTimePickerGivesALaterHourOnAnEarlierDay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandInputMeasureUI.class)
                .putExtra(HandInputMeasureUI.EXTRA_DATA_KEY_MEASURE_TYPE, 1);
        HandInputMeasureUI ui = Robolectric.buildActivity(HandInputMeasureUI.class, intent).setup().get();
        TextView time = ui.findViewById(R.id.measure_time);
        time.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        // the user goes to an earlier year, then one hour on (after 23 comes 0); the finger goes a
        // little past the row, and the picker settles on the nearest one
        StringPicker years = dialog.findViewById(R.id.string_picker_stringpicker_year);
        dragPicker(years, years.getItemHeight());
        StringPicker hours = dialog.findViewById(R.id.string_picker_stringpicker_hours);
        int hour = Integer.parseInt(hours.getStringPickerAdapter().getItem(hours.getCurrentItem()));
        dragPicker(hours, -hours.getItemHeight() * 5 / 4);
        dialog.findViewById(R.id.string_picker_save).performClick();

        String after = time.getText().toString();
        assertTrue(after, after.contains(String.format("  %02d:", (hour + 1) % 24)));
    }

    @Test
    public void aTapOnTheFourthBannerOpensTheFourthBannersArticle() throws Exception {
        // the news column shows four banners: its three articles and the diet column's first
        Map<Integer, JSONObject> pages = new HashMap<>();
        for (int column : new int[] {ContentModule.COLUMN_NEWS, ContentModule.COLUMN_DIET, ContentModule.COLUMN_VIDEO}) {
            pages.put(column, server.call("/info", new JSONObject().put("op_type", 9001).put("p_forum_id", column)
                    .put("timestamp", "").put("current_page", 1).put("page_size", 10)));
        }
        JSONObject news = pages.get(ContentModule.COLUMN_NEWS);
        news.put("banner", new JSONObject(news.toString()).getJSONArray("list")
                .put(pages.get(ContentModule.COLUMN_DIET).getJSONArray("list").get(0)));
        server.op(9001, r -> pages.get(Integer.parseInt(r.get("p_forum_id"))));
        Screens.signOut();
        TabHostAct tabs = Robolectric.buildActivity(TabHostAct.class).setup().get();
        Fragment home = tabs.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_news_pager + ":0") != null);
        ViewPager banner = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_news_pager + ":0")
                .getView().findViewById(R.id.adv_pager);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 4);

        // the user waits for the banner to come round to its fourth picture, then taps it
        waitFor(() -> banner.getCurrentItem() == 3);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            banner.computeScroll();
        }
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, banner.getWidth() / 2f, banner.getHeight() / 2f, 0));
        idle();

        Intent article = shadowOf(tabs).getNextStartedActivity();
        while (article != null && !ShareBrowserUI.class.getName().equals(article.getComponent().getClassName())) {
            article = shadowOf(tabs).getNextStartedActivity();
        }
        assertNotNull(article);
        assertEquals("让血糖平稳的早餐", ((ShareBrowserNeedInfo) article.getParcelableExtra(ShareBrowserUI.SHARE_NEED_INFO)).getTitle());
        tabs.finish();
    }

    private static int rows(PullRefreshView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static List<String> names(PullRefreshView list) {
        List<String> out = new ArrayList<>();
        for (List<SimpleGoodsInfo> row : ((HealthMarketGoodsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItems()) {
            for (SimpleGoodsInfo goods : row) {
                out.add(goods.getGoodsName());
            }
        }
        return out;
    }

    private static List<AsyncImageView> pictures(HealthMarketGoodsListUI ui) {
        List<AsyncImageView> out = new ArrayList<>();
        collect(ui.findViewById(R.id.activity_health_market_goods_list_view), out);
        return out;
    }

    private static void collect(View v, List<AsyncImageView> out) {
        if (v instanceof AsyncImageView && v.getVisibility() == View.VISIBLE) {
            out.add((AsyncImageView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A finger moving on the picker by distance px (down when positive), resting, then lifting. */
    private static void dragPicker(StringPicker picker, int distance) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = 20, y = 20;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 50;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + distance * i / (float) steps, 0));
        }
        // the finger rests before lifting, so the picker does not fling
        t += 400;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        t += 10;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + distance, 0));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            picker.computeScroll();
        }
    }

    private static void drag(View view, float fromY, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            t += 30;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / steps, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        t += 500;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void idle() throws InterruptedException {
        Screens.idle(300);
    }
}
