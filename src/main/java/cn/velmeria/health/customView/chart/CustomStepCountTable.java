/*
 * Shows one month of step-count rows in a ListView, with labels for the previous, shown and next
 * month above it. The month changes when the previous/next layouts are clicked or when the list is
 * swiped past its top or bottom edge. Each change moves currentYear/currentMonth, saves the old
 * month in baseYear/baseMonth and calls OnMonthChangeListener. With a listener set, it also sets
 * canSwitchMonth to false, blocking further changes until setBGData or getDataFail sets it back.
 * setBGData rebuilds the adapter and labels and applies any pending scroll flag. getDataFail
 * restores the saved month. Moving forward stops at today's calendar month.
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
import cn.velmeria.health.adapter.StepCountTableAdapter;
import cn.velmeria.health.customView.listView.PullRefreshFooter;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SpecialCalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历表
 */
public class CustomStepCountTable extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Passed to OnMonthChangeListener.onMonthChange to say whether a click or a swipe caused the
     * change.
     */
    public static final int SWITCH_TYPE_BUTTON = 0;
    public static final int SWITCH_TYPE_SLIDE  = 1;

    private Context        context;
    private ListView listView;
    private TextView preMonthView;
    private TextView currentMonthView;
    private TextView nextMonthView;
    private RelativeLayout prevMonthLayout;
    private RelativeLayout nextMonthLayout;

    /**
     * Month being shown, with the month 1-based (1–12); it is set from the system date at
     * construction.
     */
    private int          currentYear     = 0;
    private int          currentMonth    = 0;
    private int          currentDay      = 0;
    /**
     * Both are PullRefreshFooter instances. Their enabled-load-more state marks which edge started
     * the load in progress, and each swipe handler checks the opposite one.
     */
    private PullRefreshFooter headerView;
    private PullRefreshFooter footerView;

    /**
     * Set by a swipe down to the previous month; setBGData reads it once and then clears it.
     */
    private boolean      pendingScrollBottom = false;
    private boolean      pendingScrollTop;
    private float touchStartY = -1;
    /**
     * Overwritten by refreshMonth and getEndTime; nothing else in the class reads it.
     */
    private int daysInMonth;
    private OnMonthChangeListener monthChangeListener;
    private long startTime;
    private long endTime;
    /**
     * Month to fall back to if loading fails; it is saved before each change.
     */
    private int baseYear;
    private int baseMonth;
    /**
     * List position taken from the first result's date; setBGData scrolls here after a button
     * switch.
     */
    private int firstDay;
    private List<BaseMeasureResult> measureResults;
    /**
     * Lock held while a listener is loading a month; it blocks both clicks and swipes.
     */
    private boolean canSwitchMonth = true;

    public CustomStepCountTable(Context context) {
        this(context, null);
    }

    public CustomStepCountTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.custom_stepcount_table, this);
        preMonthView = (TextView) v.findViewById(R.id.custom_stepcount_table_preMonth_tv);
        currentMonthView = (TextView) v.findViewById(R.id.custom_stepcount_table_currentMonth_tv);
        nextMonthView = (TextView) v.findViewById(R.id.custom_stepcount_table_nextMonth_tv);
        listView = (ListView) v.findViewById(R.id.custom_stepcount_table_listView_lv);
        prevMonthLayout = (RelativeLayout) v.findViewById(R.id.custom_stepcount_table_prevMonth_rl);
        nextMonthLayout = (RelativeLayout) v.findViewById(R.id.custom_stepcount_table_nextMonth_rl);
        // Must run before refreshMonth so the labels show today's month and not 0-0.
        getSystemCalendar();
        refreshMonth(currentYear, currentMonth);
        // Adds the header and footer views and a first adapter with no results (measureResults is
        // still null).
        initViews();
        listView.setVerticalScrollBarEnabled(false);
    }

    public CustomStepCountTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True until the first setBGData, so the first data load jumps to the last recorded entry.
     */
    private boolean pendingScrollToLast = true;

    public void setBGData(List<BaseMeasureResult> measureResults) {
        this.measureResults = measureResults;
        setAdapter();
        // Labels only change here, once data for the new month has arrived.
        refreshMonth(currentYear, currentMonth);
        footerView.setEnabledLoadMore(false);
        headerView.setEnabledLoadMore(false);
        if (pendingScrollToLast) {
            // Puts the row at getLastIndex()+1 with its top edge one list-height down, so the rows
            // above it fill the view. If the last result's date string is in the form y-m-15, the
            // row is at 16.
            listView.setSelectionFromTop(getLastIndex() + 1, listView.getHeight());
            pendingScrollToLast = false;
        }
        if (pendingScrollTop) {
            listView.setSelection(firstDay);
            pendingScrollTop = false;
        }
        if (pendingScrollBottom) {
            // Scrolls so the last page of rows is in view. For example, with 40 items and 10
            // visible children, it selects position 29.
            listView.setSelection(listView.getCount() - listView.getChildCount() - 1);
            pendingScrollBottom = false;
        }
        canSwitchMonth = true;
    }

    /**
     * Builds a new adapter on each call, from the shown year, month and day and the current
     * results.
     */
    public void setAdapter() {
        StepCountTableAdapter adapter = new StepCountTableAdapter(context, currentYear, currentMonth, currentDay, measureResults);
        listView.setAdapter(adapter);
        firstDay = getFristIndex();
    }

    /**
     * Labels never moved to the failed month, because only setBGData calls refreshMonth. Restoring
     * the fields and clearing the load markers is enough.
     */
    public void getDataFail() {
        headerView.setEnabledLoadMore(false);
        footerView.setEnabledLoadMore(false);
        currentYear = baseYear;
        currentMonth = baseMonth;
        pendingScrollBottom = false;
        canSwitchMonth = true;
    }

    @SuppressLint("SimpleDateFormat")
    private void getSystemCalendar() {
        Date date = new Date();
        // The unpadded pattern gives a string like "yyyy-3-7", which splits into year, month and
        // day fields.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        String dateStr = format.format(date);
        currentYear = Integer.parseInt(dateStr.split("-")[0]);
        currentMonth = Integer.parseInt(dateStr.split("-")[1]);
        currentDay = Integer.parseInt(dateStr.split("-")[2]);
        baseYear = currentYear;
        baseMonth = currentMonth;
    }

    private void refreshMonth(int year, int month) {
        currentMonthView.setText(year + "-" + month);

        int[] preyearAndMonth = getPreYearAndMonth(year, month);
        preMonthView.setText(preyearAndMonth[0] + "-" + preyearAndMonth[1]);

        int[] nextyearAndMonth = getNextYearAndMonth(year, month);
        // The next label is greyed out when the shown month is the current one, because moving
        // forward is blocked there.
        if (isCurrentMonth(year, month)) {
            nextMonthView.setTextColor(0x88666666);
        } else {
            nextMonthView.setTextColor(0x88FFFFFF);
        }
        nextMonthView.setText(nextyearAndMonth[0] + "-" + nextyearAndMonth[1]);

        // getEndTime recomputes daysInMonth from the current year and month before using it.
        daysInMonth = SpecialCalendarUtils.getDaysOfMonth(SpecialCalendarUtils.isLeapYear(year), month);
    }

    private void initViews() {
        prevMonthLayout.setOnClickListener(this);
        nextMonthLayout.setOnClickListener(this);
        footerView = new PullRefreshFooter(getContext());
        headerView = new PullRefreshFooter(getContext());
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnTouchListener(this);
        setAdapter();
    }

    /**
     * Without a listener, the month fields still change, but nothing is loaded and switching stays
     * unlocked.
     */
    @Override
    public void onClick(View v) {
        if (canSwitchMonth) {
            baseYear = currentYear;
            baseMonth = currentMonth;
            switch (v.getId()) {
                case R.id.custom_stepcount_table_prevMonth_rl:
                    currentMonth--;
                    if (currentMonth == 0) {
                        currentMonth = 12;
                        currentYear--;
                    }
                    break;
                case R.id.custom_stepcount_table_nextMonth_rl:
                    // Going forward from today's month returns early, leaving both the month and
                    // the scroll flag unchanged.
                    if (!isCurrentMonth(currentYear, currentMonth)) {
                        currentMonth++;
                        if (currentMonth == 13) {
                            currentMonth = 1;
                            currentYear++;
                        }
                    } else {
                        return;
                    }
                    break;
            }
            pendingScrollTop = true;
            if (monthChangeListener != null) {
                canSwitchMonth = false;
                monthChangeListener.onMonthChange(SWITCH_TYPE_BUTTON);
            }
        }
    }

    /**
     * Rolls back across the year boundary: (y, 1) gives (y-1, 12).
     */
    public int[] getPreYearAndMonth(int year, int month) {
        int targetYear = year;
        int targetMonth = month;
        targetMonth--;
        if (targetMonth == 0) {
            targetMonth = 12;
            targetYear--;
        }
        return new int[]{targetYear, targetMonth};
    }

    /**
     * Rolls forward across the year boundary: (y, 12) gives (y+1, 1).
     */
    public int[] getNextYearAndMonth(int year, int month) {
        int targetYear = year;
        int targetMonth = month;
        targetMonth++;
        if (targetMonth == 13) {
            targetMonth = 1;
            targetYear++;
        }
        return new int[]{targetYear, targetMonth};
    }

    public void setOnMonthChangeListener(OnMonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    public long getStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1. The result is midnight on day 1 of the shown
        // month.
        calendar.set(currentYear, currentMonth - 1, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        return startTime;
    }

    public long getEndTime() {
        Calendar calendar = Calendar.getInstance();
        daysInMonth = SpecialCalendarUtils.getDaysOfMonth(SpecialCalendarUtils.isLeapYear(currentYear), currentMonth);
        // Sets 23:59:59 on the last day of the shown month. February gets 29 days in a leap year.
        calendar.set(currentYear, currentMonth - 1, daysInMonth, 23, 59, 59);
        endTime = calendar.getTimeInMillis();
        return endTime;
    }

    @SuppressLint("SimpleDateFormat")
    private boolean isCurrentMonth(int year, int month) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        String dateStr = format.format(date);

        int currentYear = Integer.parseInt(dateStr.split("-")[0]);
        int currentMonth = Integer.parseInt(dateStr.split("-")[1]);

        return year == currentYear && month == currentMonth;
    }

    /**
     * Returns the third '-' field of the first result's formatted insert date, or 0 when there are
     * no results. It assumes every result is a StepCountInfo.
     */
    private int getFristIndex() {
        return measureResults != null && measureResults.size() > 0 ? Integer.valueOf(
                DateUtils.millisecondToDate(((StepCountInfo) measureResults.get(0)).getInsertDt()).split("-")[2])
                : 0;
    }

    private int getLastIndex() {
        return measureResults != null && measureResults.size() > 0 ? Integer.valueOf(
                DateUtils.millisecondToDate(((StepCountInfo) measureResults.get(measureResults.size() - 1)).getInsertDt()).split("-")[2])
                : 0;
    }

    /**
     * type is SWITCH_TYPE_BUTTON or SWITCH_TYPE_SLIDE.
     */
    public static interface OnMonthChangeListener {
        void onMonthChange(int type);
    }

    /**
     * Always returns false, so the ListView still receives the event and scrolls as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Saved on touch events while no month change is pending, before any month change in this call.
        if (canSwitchMonth) {
            baseYear = currentYear;
            baseMonth = currentMonth;
        }
        // A gesture that starts away from both edges never switches months.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = Float.NaN;
        }
        // Position 0 is the header, so this block runs only when the list is at its top.
        if (listView.getFirstVisiblePosition() == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The finger ended lower than it started, which moves to the previous month. A
                    // NaN start makes the comparison false.
                    if (event.getRawY() - touchStartY > 0) {
                        if (canSwitchMonth) {
                            currentMonth--;
                            if (currentMonth == 0) {
                                currentMonth = 12;
                                currentYear--;
                            }
                            // This is skipped while a forward load is marked on the footer. The
                            // month was already decremented above, though.
                            if (monthChangeListener != null && !footerView.isEnabledLoadMore()) {
                                pendingScrollBottom = true;
                                headerView.setEnabledLoadMore(true);
                                canSwitchMonth = false;
                                monthChangeListener.onMonthChange(SWITCH_TYPE_SLIDE);
                            }
                        }
                    }
                    break;
            }
        }
        // On a short list both edge blocks can run for the same event. An upward swipe there goes
        // forward and a downward swipe goes back.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The finger ended higher than it started, which moves to the next month. This
                    // is allowed only before today's month.
                    if (event.getRawY() - touchStartY < 0) {
                        if (canSwitchMonth) {
                            if (!isCurrentMonth(currentYear, currentMonth)) {
                                currentMonth++;
                                if (currentMonth == 13) {
                                    currentMonth = 1;
                                    currentYear++;
                                }
                                if (monthChangeListener != null && !headerView.isEnabledLoadMore()) {
                                    // Keeps the footer in view while the next month loads.
                                    listView.setSelection(listView.getCount());
                                    footerView.setEnabledLoadMore(true);
                                    canSwitchMonth = false;
                                    monthChangeListener.onMonthChange(SWITCH_TYPE_SLIDE);
                                }
                            }
                        }
                    }
                    break;
            }
        }
        return false;
    }
}
