/*
 * Checks three widget rules under Robolectric. A DatePicker and a DateTimePicker pull a date that
 * lies outside its month or outside the start–end range back inside. An AsyncImageView shows its
 * load-failed drawable when a download fails or the address is empty. Each test builds its widgets
 * on a plain Activity made in setUp; the StubServer started there answers the image request, and
 * tearDown stops it.
 */
package cn.velmeria.health.customView;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;
import cn.velmeria.health.customView.picker.DatePickerTime;
import cn.velmeria.health.customView.picker.DateTimePicker;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the shared widgets rest on: the date and date-time pickers' clamping, the image fallback. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewRulesTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any image test runs, since loadUrlImage asks for an address
        // under its baseUrl.
        server = Screens.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDatePickerKeepsTheDateInsideTheMonthAndTheRange() {
        DatePicker picker = new DatePicker(activity);
        picker.setStartDate(new DatePickerDate(2000, 3, 15));
        picker.setEndDate(new DatePickerDate(2020, 6, 20));

        DatePickerDate february31 = new DatePickerDate(2019, 2, 31);
        // setCurrentDate adjusts the passed object itself, because the assertions read back that
        // same instance. Day 31 in 2019's 28-day February becomes 28.
        picker.setCurrentDate(february31);
        assertEquals(28, february31.getDay());

        DatePickerDate leapFebruary30 = new DatePickerDate(2016, 2, 30);
        // 2016 is a leap year, so February 30 drops to 29, not 28.
        picker.setCurrentDate(leapFebruary30);
        assertEquals(29, leapFebruary30.getDay());

        DatePickerDate beforeStart = new DatePickerDate(2000, 1, 31);
        // January 2000 lies before the start date 2000-03-15, so the month moves up to 3. The day
        // stays 31, because March has 31 days and 31 is after the start day 15.
        picker.setCurrentDate(beforeStart);
        assertEquals(3, beforeStart.getMonth());
        assertEquals(31, beforeStart.getDay());

        DatePickerDate afterEnd = new DatePickerDate(2020, 6, 30);
        // June 30 passes the end day 20 in the end month, so the day is cut to 20.
        picker.setCurrentDate(afterEnd);
        assertEquals(20, afterEnd.getDay());
    }

    @Test
    public void theDateTimePickerKeepsTheTimeBeforeTheEnd() {
        // a new picker ends now, so its hour column runs 1..the current hour (empty before 1:00); it still opens
        DateTimePicker picker = new DateTimePicker(activity);
        picker.setStartDate(new DatePickerTime(1900, 1, 1, 0, 0));
        picker.setEndDate(new DatePickerTime(2024, 3, 5, 10, 30));

        DatePickerTime later = new DatePickerTime(2024, 3, 5, 11, 45);
        picker.setCurrentDate(later);
        // 11:45 on the end day is past the end time 10:30, so both the hour and the minute come
        // back to the end.
        assertEquals(10, later.getHour());
        assertEquals(30, later.getMin());

        DatePickerTime afterEnd = new DatePickerTime(2024, 4, 20, 9, 0);
        picker.setCurrentDate(afterEnd);
        // April 20 lies past the end date, so the month and the day both fall back to March 5.
        assertEquals(3, afterEnd.getMonth());
        assertEquals(5, afterEnd.getDay());
    }

    @Test
    public void aFailedDownloadShowsTheFailImage() throws Exception {
        Drawable failed = new ColorDrawable(Color.GRAY);
        AsyncImageView view = new AsyncImageView(activity);
        view.setImageLoadFailedDrawable(failed);
        // Gives the view a fixed 80 by 80 size and position before the load starts.
        view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 80, 80);

        // the server has no such image: it answers 404
        view.loadUrlImage(server.baseUrl() + "/files/missing/none.png");
        // The failure arrives asynchronously, so waitFor polls until the shown drawable is the
        // very instance that was set as the fail image.
        waitFor(() -> view.getDisplayDrawable() == failed);

        // an empty address shows the fail image at once
        AsyncImageView empty = new AsyncImageView(activity);
        empty.setImageLoadFailedDrawable(failed);
        empty.loadUrlImage("");
        // The check comes straight after the call, with no waiting, so the fail image has to be
        // set synchronously.
        assertSame(failed, empty.getDisplayDrawable());
    }
}
