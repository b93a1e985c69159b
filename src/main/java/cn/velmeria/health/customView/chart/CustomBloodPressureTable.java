/*
 * Shows one month of blood pressure results in a list under previous, current and next month
 * titles. The user changes month by tapping a side title or by dragging past the list's top or
 * bottom edge. Each path changes the shared year and month fields, keeps the prior pair in
 * savedYear and savedMonth, sets canChangeMonth to false and calls the OnMonthChangeListener.
 * Further changes are ignored until setBGData installs the new results, refreshes the titles and
 * scrolls, or until getDataFail restores the saved month. getStartTime and getEndTime turn year
 * and month into a millisecond range covering that month.
 */
package cn.velmeria.health.customView.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.BloodPressureTableAdapter;
import cn.velmeria.health.customView.listView.PullRefreshFooter;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SpecialCalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the two side titles and its own touch listener for the list,
 * so every month switch goes through onClick or onTouch.
 */
public class CustomBloodPressureTable extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * 通过点击按钮切换的
     */
    public static final int SWITCH_TYPE_BUTTON = 0;
    /**
     * 通过滑动列表切换的
     */
    public static final int SWITCH_TYPE_SLIDE = 1;

    private Context context;

    private RelativeLayout prevMonthLayout;
    private RelativeLayout nextMonthLayout;
    private TextView preMonthText;
    private TextView currentMonthText;
    private TextView nextMonthText;
    private ListView listView;


    private PullRefreshFooter footerView;
    private PullRefreshFooter headerView;

    private OnMonthChangeListener monthChangeListener;

    private List<BaseMeasureResult> measureResults;
    BloodPressureTableAdapter adapter;
    /**
     * Hold the last range computed by getStartTime and getEndTime.
     */
    private long startTimeMillis, endTimeMillis;

    /**
     * Month is 1 to 12, unlike java.util.Calendar; the two-argument constructor replaces these
     * zeros through getSystemCalendar.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Today's day of month, set once at construction and passed to every adapter unchanged when
     * the month changes.
     */
    private int day = 0;
    private int daysOfMonth;
    /**
     * Day of month of the last element of measureResults, recomputed by setAdapter and used as the
     * scroll target after a button switch.
     */
    private int firstIndex;
    /**
     * The month shown before the latest switch; getDataFail restores it.
     */
    private int savedYear, savedMonth;

    /**
     * Set by a drag at the top edge so the earlier month, once loaded, opens at its end.
     */
    private boolean scrollToBottom = false;
    /**
     * Raw screen Y of the ACTION_DOWN that began the current gesture at a list edge, or NaN for a
     * gesture that began elsewhere.
     */
    private float touchStartY = -1;

    private boolean scrollToFirst = false; // 表格上一月/下一月按钮点击，显示第一天
    private boolean scrollToLast = true; // 进入当月的表格界面，显示完成之后迅速定位到最后一条数据
    private boolean canChangeMonth = true; // 是否可以点击手势左右拉


    public CustomBloodPressureTable(Context context) {
        this(context, null);
    }

    public CustomBloodPressureTable(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_bloodpressure_table, this);
        preMonthText = (TextView) view.findViewById(R.id.custom_bloodpressure_table_preMonth_tv);
        currentMonthText = (TextView) view.findViewById(R.id.custom_bloodpressure_table_currentMonth_tv);
        nextMonthText = (TextView) view.findViewById(R.id.custom_bloodpressure_table_nextMonth_tv);
        listView = (ListView) view.findViewById(R.id.custom_bloodpressure_table_listView_lv);
        prevMonthLayout = (RelativeLayout) view.findViewById(R.id.custom_bloodpressure_table_prevMonth_rl);
        nextMonthLayout = (RelativeLayout) view.findViewById(R.id.custom_bloodpressure_table_nextMonth_rl);
        // Today's date has to be read before the titles are drawn and before setAdapter passes
        // year, month and day to the adapter.
        getSystemCalendar();
        updateMonthTitles(year, month);
        // Adds the header and footer views and a first adapter; measureResults is still null here,
        // so firstIndex starts at 0.
        initListView();
        listView.setVerticalScrollBarEnabled(false);
    }

    public CustomBloodPressureTable(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * 确定listView中显示的数据
     */
    public void setBGData(List<BaseMeasureResult> measureResults){
        this.measureResults = measureResults;

        // setAdapter runs first so firstIndex reflects the new list before scrollToFirst uses it.
        setAdapter();
        // Titles change only here, on success, so they always name the month whose data is shown.
        updateMonthTitles(year,month);

        // Both pull indicators are cleared because the pending load, from either edge, has
        // finished; onTouch uses them as locks.
        headerView.setEnabledLoadMore(false);
        footerView.setEnabledLoadMore(false);

        // Taken only for the first data set after construction: the target is the day of month of
        // element 0 plus one to step over the header, and the offset equal to the list height puts
        // that row at the bottom with the rows before it above; an entry dated the 19th gives
        // position 20.
        if(scrollToLast){
            listView.setSelectionFromTop(getLastIndex() + 1, listView.getHeight());
            scrollToLast = false;
        }
        // Set by onClick; jumps to firstIndex.
        if (scrollToFirst) {
            listView.setSelection(firstIndex);
            scrollToFirst = false;
        }
        // Set by a top-edge drag; jumps to the end of the list.
        if (scrollToBottom) {
            listView.setSelection(listView.getCount());
            scrollToBottom = false;
        }

        // Releases the lock taken by onClick or onTouch.
        canChangeMonth = true;
    }

    /**
     * 数据加载失败
     */
    public void getDataFail(){
        headerView.setEnabledLoadMore(false);
        footerView.setEnabledLoadMore(false);
        // Rolls back to the month saved before the switch; the titles need no change because
        // updateMonthTitles runs only on success.
        year = savedYear;
        month = savedMonth;
        // Clears the pending end-of-list jump so the next successful load does not inherit it.
        scrollToBottom = false;
        canChangeMonth = true;
    }

    /**
     * 设置listView的适配器
     */
    public void setAdapter() {
        // A new adapter is built each time, carrying the shown year and month with today's day.
        adapter = new BloodPressureTableAdapter(context, year, month, day, measureResults);
        listView.setAdapter(adapter);
        // Must follow the measureResults update; with null or empty results firstIndex becomes 0.
        firstIndex = getFristIndex();
    }

    /**
     * 获得系统的日期，如果获得当前系统的日期为2015年3月19 list中的year为“2015”，month为3，day为19
     */
    @SuppressLint("SimpleDateFormat")
    private void getSystemCalendar() {
        final Date date = new Date();
        // The pattern has no zero padding, so splitting on "-" gives plain integers, e.g.
        // "2016-11-5" yields 2016, 11 and 5.
        String dds = new SimpleDateFormat("yyyy-M-d").format(date);
        year = Integer.parseInt(dds.split("-")[0]);
        month = Integer.parseInt(dds.split("-")[1]);
        day = Integer.parseInt(dds.split("-")[2]);
        // Seeding the saved pair means a failure before any switch keeps today's month.
        savedYear = year;
        savedMonth = month;
    }

    /**
     * The parameters shadow the fields; every caller passes the fields themselves.
     */
    private void updateMonthTitles(int year, int month) {
        currentMonthText.setText(year + "-" + month);
        // For 2015-1 the left title reads 2014-12.
        int[] preYearMonth = getPreYearAndMonth(year, month);
        preMonthText.setText(preYearMonth[0] + "-" + preYearMonth[1]);
        int[] nextYearMonth = getNextYearAndMonth(year, month);
        // The next title gets a different color when the shown month is today's, the same case in
        // which onClick and onTouch refuse to advance.
        if (isCurrentMonth(year, month)) {
            nextMonthText.setTextColor(0x88666666);
        } else {
            nextMonthText.setTextColor(0x88ffffff);
        }
        nextMonthText.setText(nextYearMonth[0] + "-" + nextYearMonth[1]);
        // Also refreshed by getEndTime, which reads it.
        daysOfMonth = SpecialCalendarUtils.getDaysOfMonth(SpecialCalendarUtils.isLeapYear(year), month);
    }

    private void initListView() {
        prevMonthLayout.setOnClickListener(this);
        nextMonthLayout.setOnClickListener(this);

        footerView = new PullRefreshFooter(context);
        headerView = new PullRefreshFooter(context);
        // The header takes position 0 and the footer the last position, which is why scroll
        // targets add one and the bottom-edge check uses getCount() - 1.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        listView.setOnTouchListener(this);
        setAdapter();
    }

    @Override
    public void onClick(View v) {
        // While a load is pending, taps are dropped.
        if (canChangeMonth) {
            // Saved before the change so getDataFail can restore it.
            savedYear = year;
            savedMonth = month;
            switch (v.getId()) {
                case R.id.custom_bloodpressure_table_prevMonth_rl:
                    month -= 1;
                    // January steps back to December of the previous year, e.g. 2015-1 becomes
                    // 2014-12.
                    if (month == 0) {
                        month = 12;
                        year -= 1;
                    }
                    break;
                case R.id.custom_bloodpressure_table_nextMonth_rl:
                    // The next title does nothing while today's month is shown, so no future month
                    // is requested and no lock is taken.
                    if (isCurrentMonth(year,month))
                        return;
                    month += 1;
                    if (month == 13) {
                        month = 1;
                        year += 1;
                    }
                    break;

                default:
                    break;
            }
            // The loaded month will open at its firstIndex.
            scrollToFirst = true;
            if (monthChangeListener != null) {
                canChangeMonth = false;
                monthChangeListener.onMonthChange(SWITCH_TYPE_BUTTON);
            }
        }
    }

    /**
     * 获得上一月的年份和月份
     */
    public int[] getPreYearAndMonth(int year, int month) {
        int[] ym = new int[2];
        // Only month 1 wraps; year is a local copy, so the caller's variables stay untouched.
        int preMonth = month - 1;
        if (preMonth == 0) {
            preMonth = 12;
            year = year - 1;
        }
        ym[0] = year;
        ym[1] = preMonth;
        return ym;
    }

    /**
     * 获得下一月的年份和月份
     */
    public int[] getNextYearAndMonth(int year, int month) {
        int[] ym = new int[2];
        int nextMonth = month + 1;
        // Only month 12 wraps, e.g. (2015, 12) gives {2016, 1}.
        if (nextMonth == 13) {
            nextMonth = 1;
            year = year + 1;
        }
        ym[0] = year;
        ym[1] = nextMonth;
        return ym;
    }

    public void setOnMonthChangeListener(
            OnMonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int switchType);
    }

    public long getStartTime() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1; 2015-3 gives 1 March 2015 00:00:00 in
        // the default time zone.
        c.set(year, month - 1, 1, 0, 0, 0);
        // set() leaves the milliseconds taken from the current time, so they are zeroed to start
        // exactly at the month's first instant.
        c.set(Calendar.MILLISECOND, 0);
        startTimeMillis = c.getTimeInMillis();
        return startTimeMillis;
    }

    public long getEndTime() {
        Calendar c = Calendar.getInstance();
        // daysOfMonth is recomputed from year and month; for 2015-2 that is 28, giving 28
        // February 23:59:59.
        daysOfMonth = SpecialCalendarUtils.getDaysOfMonth(SpecialCalendarUtils.isLeapYear(year), month);
        // Same zero-based month shift as getStartTime.
        c.set(year, month - 1, daysOfMonth, 23, 59, 59);
        endTimeMillis = c.getTimeInMillis();
        return endTimeMillis;
    }

    /**
     * 判断所选月份是否是当月
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isCurrentMonth(int year, int month) {
        // The clock is read on every call, so the answer changes when the device date enters a new
        // month while the view is shown.
        final Date date = new Date();
        String dds = new SimpleDateFormat("yyyy-M-d").format(date);
        int nowYear = Integer.parseInt(dds.split("-")[0]);
        int nowMonth = Integer.parseInt(dds.split("-")[1]);
        return year == nowYear && month == nowMonth;
    }

    private int getFristIndex() {
        if(measureResults != null && measureResults.size() > 0){
            // Reads the last element and returns the day of month of its insert date; each element
            // must be a BloodPressureInfo or the cast throws.
            BloodPressureInfo info = (BloodPressureInfo) measureResults.get(measureResults.size() - 1);
            String insertDt = DateUtils.millisecondToDate(info.getInsertDt());
            // The third dash-separated field of DateUtils.millisecondToDate's result is parsed as
            // the day.
            int index = Integer.valueOf(insertDt.split("-")[2]);
            return index;
        }
        return 0;
    }

    /**
     * 获得最后一条数据的插入日期，定位到该条数据
     */
    private int getLastIndex() {
        if(measureResults != null && measureResults.size() > 0){
            // Unlike getFristIndex, this reads element 0.
            BloodPressureInfo info = (BloodPressureInfo) measureResults.get(0);
            String insertDt = DateUtils.millisecondToDate(info.getInsertDt());
            int index = Integer.valueOf(insertDt.split("-")[2]);
            return index;
        }
        return 0;
    }


    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Snapshot while no load is pending so getDataFail can roll back a drag-triggered change.
        if (canChangeMonth) {
            // Only the month shown before a drag-triggered change is kept, since later touches
            // during the pending load skip this.
            savedYear = year;
            savedMonth = month;
        }
        // A gesture that starts away from both edges never switches months.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = Float.NaN;
        }
        // Top edge: the header at position 0 is at least partly visible.
        if (listView.getFirstVisiblePosition() == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // When touchStartY is NaN, dis is NaN and both dis > 0 and dis < 0 are false.
                    float dis = ev.getRawY() - touchStartY;
                    // A downward drag at the top, e.g. down at 300 and up at 420 giving 120, steps
                    // to the previous month.
                    if (dis > 0 && canChangeMonth) {
                        month -= 1;
                        if (month == 0) {
                            month = 12;
                            year -= 1;
                        }
                        // A raised footer flag means a bottom-edge load is pending; raising the
                        // header flag here blocks the opposite edge until setBGData or getDataFail
                        // clears both.
                        if (monthChangeListener != null && !footerView.isEnabledLoadMore()) {
                            scrollToBottom = true;
                            headerView.setEnabledLoadMore(true);
                            canChangeMonth = false;
                            monthChangeListener.onMonthChange(SWITCH_TYPE_SLIDE);
                        }
                    }
                    break;
            }
        }
        // Bottom edge: the footer at the last position is visible; a short list passes both edge
        // checks, but once the top branch calls the listener canChangeMonth is false and this
        // branch does nothing.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dis = ev.getRawY() - touchStartY;
                    // An upward drag, e.g. 420 to 300 giving -120, moves to the next month unless
                    // today's month is shown.
                    if (dis < 0 && canChangeMonth) {
                        if (isCurrentMonth(year, month))
                            return false;
                        month += 1;
                        if (month == 13) {
                            month = 1;
                            year += 1;
                        }
                        if (monthChangeListener != null && !headerView.isEnabledLoadMore()) {
                            // Jumps to the end of the list before the reload.
                            listView.setSelection(listView.getCount());
                            footerView.setEnabledLoadMore(true);
                            canChangeMonth = false;
                            monthChangeListener.onMonthChange(SWITCH_TYPE_SLIDE);
                        }
                    }
                    break;
            }
        }
        // Returning false leaves normal scrolling to the ListView.
        return false;
    }
}
