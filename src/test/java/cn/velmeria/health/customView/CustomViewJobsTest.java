package cn.velmeria.health.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;
import cn.velmeria.health.customView.picker.StringPicker;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** The shared widgets' jobs: a picker dialog, URL images with their cache, the pull/load-more list. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewJobsTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDatePickerDialogGivesThePickedDayToItsCaller() throws Exception {
        final DatePickerDate[] picked = new DatePickerDate[1];
        final DatePickerDate[] saved = new DatePickerDate[1];
        HealthDatePickerDialog dialog = new HealthDatePickerDialog(activity);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setStartDate(new DatePickerDate(1950, 1, 1));
        datePicker.setEndDate(new DatePickerDate(2020, 12, 31));
        datePicker.setCurrentDate(new DatePickerDate(1990, 5, 10));
        datePicker.setOnDatePickerChangeListener(date -> picked[0] = date);
        dialog.setDatePickerSaveBtnClickListener(() -> saved[0] = picked[0]);
        dialog.setDatePickerCancleBtnClickListener(tag -> { }, "birthday");
        dialog.show();
        idle();

        // the user drags the day column up by two rows
        StringPicker days = dialog.findViewById(R.id.string_picker_stringpicker_right);
        dragUp(days, 2 * days.getItemHeight());
        dialog.findViewById(R.id.string_picker_right).performClick();

        assertNotNull(saved[0]);
        assertEquals(1990, saved[0].getYear());
        assertEquals(5, saved[0].getMonth());
        assertEquals(12, saved[0].getDay());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aUrlImageIsShownAndThenServedFromTheCache() throws Exception {
        String url = server.baseUrl() + "/files/test-img/avatar.png";
        AtomicInteger requests = countRequests("/files/test-img/");

        Drawable loading = new ColorDrawable(Color.LTGRAY);
        Drawable failed = new ColorDrawable(Color.GRAY);

        AsyncImageView first = placedImageView(loading, failed);
        first.loadUrlImage(url);
        assertSame(loading, first.getDisplayDrawable());
        // the downloaded image fades in over the loading drawable
        waitFor(() -> first.getDisplayDrawable() instanceof TransitionDrawable);
        TransitionDrawable shown = (TransitionDrawable) first.getDisplayDrawable();
        assertEquals(64, ((BitmapDrawable) shown.getDrawable(1)).getBitmap().getWidth());
        assertEquals(1, requests.get());

        AsyncImageView second = placedImageView(loading, failed);
        second.loadUrlImage(url);
        // a hit in the memory cache shows at once, without asking the server again
        assertTrue(second.getDisplayDrawable() instanceof BitmapDrawable);
        assertEquals(1, requests.get());
    }

    @Test
    public void theListRefreshesWhenPulledAndAsksForMoreAtItsEnd() throws Exception {
        PullRefreshView list = new PullRefreshView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        idle();
        AtomicInteger refreshes = new AtomicInteger();
        AtomicInteger loads = new AtomicInteger();
        list.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onPullDownRefresh(PullRefreshView view) {
                refreshes.incrementAndGet();
            }
        });
        list.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(PullRefreshView view) {
                loads.incrementAndGet();
            }
        });
        list.setLoadMoreEnable(true);

        drag(list, 100, 600);
        assertEquals(1, refreshes.get());
        assertTrue(list.isRefreshing());
        list.stopPullRefresh();
        idle();

        for (int i = 0; i < 20 && loads.get() == 0; i++) {
            drag(list, 700, 100);
        }
        assertEquals(1, loads.get());
        assertTrue(list.isLoadingMore());
    }

    private AsyncImageView placedImageView(Drawable loading, Drawable failed) {
        AsyncImageView view = new AsyncImageView(activity);
        view.setImageLoadingDrawable(loading);
        view.setImageLoadFailedDrawable(failed);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }

    /** Serves a 64x64 PNG under the prefix and counts the requests. */
    private AtomicInteger countRequests(String prefix) throws Exception {
        AtomicInteger count = new AtomicInteger();
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.raw(prefix, r -> {
            count.incrementAndGet();
            return new StubServer.Response(200, "image/png", png.toByteArray());
        });
        return count;
    }

    /** A finger moving up on the picker by distance px, then lifting; the picker settles on a row. */
    private static void dragUp(StringPicker picker, int distance) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = 20, y = 120;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            t += 50;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - distance * i / (float) steps, 0));
        }
        // the finger rests before lifting, so the picker does not fling
        t += 400;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        t += 10;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - distance, 0));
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
        idle();
    }

    private static void idle() throws InterruptedException {
        Screens.idle(300);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
