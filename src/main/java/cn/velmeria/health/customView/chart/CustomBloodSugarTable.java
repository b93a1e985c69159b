/*
 * Shows one month of blood sugar results in a list under previous, current and next month titles,
 * switching months when the user taps a side title or drags past the top or bottom of the list. A
 * switch changes the shared year and month, stores the prior pair in savedYear and savedMonth,
 * takes the canChangeMonth lock and calls the OnMonthChangeListener. setBGData then installs the
 * new results, redraws the titles, scrolls and releases the lock, while getDataFail restores the
 * saved month and releases it. getStartTime and getEndTime give the millisecond bounds of the
 * shown month.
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
import cn.velmeria.health.adapter.BloodSugarTableAdapter;
import cn.velmeria.health.customView.listView.PullRefreshFooter;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SpecialCalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles its own title clicks and list touches, so every month switch passes through onClick or
 * onTouch.
 */
public class CustomBloodSugarTable extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public static final int SWITCH_TYPE_BUTTON = 0;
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
    /**
     * Last values computed by getStartTime and getEndTime.
     */
    private long startTimeMillis, endTimeMillis;

    /**
     * Month runs 1 to 12, unlike java.util.Calendar; the two-argument constructor replaces these
     * zeros with today's date.
     */
    private int year = 0;
    private int month = 0;
    /**
     * Today's day of month, fixed at construction and passed to each adapter.
     */
    private int day = 0;
    private int daysOfMonth;
    /**
     * Day of month of the last element of measureResults, used as the scroll target after a button
     * switch.
     */
    private int firstIndex;
    /**
     * The month before the latest switch, put back by getDataFail.
     */
    private int savedYear, savedMonth;

    /**
     * Set by a top-edge drag so the earlier month, once loaded, opens at its end.
     */
    private boolean scrollToBottom = false;
    /**
     * Raw screen Y of an ACTION_DOWN at a list edge, or NaN when the gesture began elsewhere.
     */
    private float touchStartY = -1;

    private boolean scrollToFirst = false; // 表格上一月/下一月按钮点击，显示第一天
    private boolean scrollToLast = true; // 进入当月的表格界面，显示完成之后迅速定位到最后一条数据
    private boolean canChangeMonth = true; // 是否可以点击手势左右拉

    public CustomBloodSugarTable(Context context) {
        this(context, null);
    }

    public CustomBloodSugarTable(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_bloodsugar_table, this);
        preMonthText = (TextView) view.findViewById(R.id.custom_bloodsugar_table_preMonth_tv);
        currentMonthText = (TextView) view.findViewById(R.id.custom_bloodsugar_table_currentMonth_tv);
        nextMonthText = (TextView) view.findViewById(R.id.custom_bloodsugar_table_nextMonth_tv);
        listView = (ListView) view.findViewById(R.id.custom_bloodsugar_table_listView_lv);
        prevMonthLayout = (RelativeLayout) view.findViewById(R.id.custom_bloodsugar_table_prevMonth_rl);
        nextMonthLayout = (RelativeLayout) view.findViewById(R.id.custom_bloodsugar_table_nextMonth_rl);
        // Today's date must be known before the titles are drawn and the first adapter is built.
        getSystemCalendar();
        updateMonthTitles(year, month);
        // Adds header and footer and a first adapter while measureResults is still null, so
        // firstIndex starts at 0.
        initListView();
        listView.setVerticalScrollBarEnabled(false);
    }

    public CustomBloodSugarTable(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * 设置成相应的血糖数据
     */
    public void setBGData(List<BaseMeasureResult> measureResults){
        this.measureResults = measureResults;

        // Rebuilding the adapter first refreshes firstIndex before scrollToFirst reads it.
        setAdapter();
        // Titles update only on success, so they always name the month whose data is shown.
        updateMonthTitles(year,month);

        // The pending edge load is done, so both pull indicators, which onTouch reads as locks,
        // are cleared.
        footerView.setEnabledLoadMore(false);
        headerView.setEnabledLoadMore(false);

        // Only the first load after construction: positions at the day of month of element 0 plus
        // one for the header, offset by the list height so that row sits at the bottom; an entry
        // dated the 23rd gives position 24.
        if(scrollToLast){
            listView.setSelectionFromTop(getLastIndex() + 1, listView.getHeight());
            scrollToLast = false;
        }
        // Set by onClick.
        if (scrollToFirst) {
            listView.setSelection(firstIndex);
            scrollToFirst = false;
        }
        // Set by a top-edge drag.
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
        // Restores the month saved before the switch; the titles were never changed for the failed
        // month.
        year = savedYear;
        month = savedMonth;
        // Prevents the next successful load from jumping to the end.
        scrollToBottom = false;
        canChangeMonth = true;
    }

    public void setAdapter() {
        // Each call builds a fresh adapter for the shown year and month plus today's day.
        BloodSugarTableAdapter adapter = new BloodSugarTableAdapter(context, year, month, day, measureResults);
        listView.setAdapter(adapter);
        // With null or empty results firstIndex becomes 0.
        firstIndex = getFristIndex();
    }

    /**
     * 获得系统的日期，如果获得当前系统的日期为2015年3月23 list中的year为“2015”，month为3，day为23
     */
    @SuppressLint("SimpleDateFormat")
    private void getSystemCalendar() {
        final Date date = new Date();
        // The unpadded pattern splits on "-" into integers, e.g. "2016-11-5" gives 2016, 11 and 5.
        String dds = new SimpleDateFormat("yyyy-M-d").format(date);
        year = Integer.parseInt(dds.split("-")[0]);
        month = Integer.parseInt(dds.split("-")[1]);
        day = Integer.parseInt(dds.split("-")[2]);
        // A failure before any switch therefore restores today's month.
        savedYear = year;
        savedMonth = month;
    }

    private void updateMonthTitles(int year, int month) {
        currentMonthText.setText(year + "-" + month);
        // For 2015-1 the left title reads 2014-12.
        int[] preYearMonth = getPreYearAndMonth(year, month);
        preMonthText.setText(preYearMonth[0] + "-" + preYearMonth[1]);
        int[] nextYearMonth = getNextYearAndMonth(year, month);
        // The next title changes color in today's month, where onClick and onTouch will not
        // advance.
        if (isCurrentMonth(year, month)) {
            nextMonthText.setTextColor(0x88666666);
        } else {
            nextMonthText.setTextColor(0x88ffffff);
        }
        nextMonthText.setText(nextYearMonth[0] + "-" + nextYearMonth[1]);
        // Stored for the shown month; getEndTime here computes its own value instead of reading
        // this field.
        daysOfMonth = SpecialCalendarUtils.getDaysOfMonth(SpecialCalendarUtils.isLeapYear(year), month);

    }

    private void initListView() {
        prevMonthLayout.setOnClickListener(this);
        nextMonthLayout.setOnClickListener(this);

        footerView = new PullRefreshFooter(getContext());
        headerView = new PullRefreshFooter(getContext());
        // Header at position 0 and footer at the last position explain the +1 scroll offset and
        // the getCount() - 1 edge check.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        listView.setOnTouchListener(this);
        setAdapter();
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while a load is pending.
        if (canChangeMonth) {
            // Kept so getDataFail can undo the change.
            savedYear = year;
            savedMonth = month;
            switch (v.getId()) {
                case R.id.custom_bloodsugar_table_prevMonth_rl:
                    month -= 1;
                    // 2015-1 steps back to 2014-12.
                    if (month == 0) {
                        month = 12;
                        year -= 1;
                    }
                    break;
                case R.id.custom_bloodsugar_table_nextMonth_rl:
                    // In today's month the next title is ignored: nothing changes and no lock is
                    // taken.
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
            // The new month will open at its firstIndex.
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
        // Only month 1 wraps; year is a local copy, leaving the caller's variable alone.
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
        // Calendar months are zero-based; 2015-3 gives 1 March 2015 00:00:00 in the default time
        // zone.
        c.set(year, month - 1, 1, 0, 0, 0);
        // set() keeps the current time's milliseconds, so they are zeroed here.
        c.set(Calendar.MILLISECOND, 0);
        startTimeMillis = c.getTimeInMillis();
        return startTimeMillis;
    }

    public long getEndTime() {
        Calendar c = Calendar.getInstance();
        // Uses the length of the selected month; in a leap year February
        // gives day 29 at 23:59:59.
        c.set(year, month - 1, SpecialCalendarUtils.getDaysOfMonth(SpecialCalendarUtils.isLeapYear(year), month), 23, 59, 59);
        endTimeMillis = c.getTimeInMillis();
        return endTimeMillis;
    }

    /**
     * 判断所选月份是否是当月
     */
    @SuppressLint("SimpleDateFormat")
    private boolean isCurrentMonth(int year, int month) {
        // Reads the clock on every call, so the result follows the device date.
        final Date date = new Date();
        String dds = new SimpleDateFormat("yyyy-M-d").format(date);
        int nowYear = Integer.parseInt(dds.split("-")[0]);
        int nowMonth = Integer.parseInt(dds.split("-")[1]);
        return year == nowYear && month == nowMonth;
    }

    private int getFristIndex() {
        if(measureResults != null && measureResults.size() > 0){
            // Uses the last element; each element must be a BloodSugarInfo or the cast throws.
            BloodSugarInfo info = (BloodSugarInfo) measureResults.get(measureResults.size() - 1);
            String insertDt = DateUtils.millisecondToDate(info.getInsertDt());
            // Parses the third dash-separated field of the formatted insert date as the day.
            int index = Integer.valueOf(insertDt.split("-")[2]);
            return index;
        }
        return 0;
    }

    private int getLastIndex() {
        if(measureResults != null && measureResults.size() > 0){
            // Uses element 0, the opposite end from getFristIndex.
            BloodSugarInfo info = (BloodSugarInfo) measureResults.get(0);
            String insertDt = DateUtils.millisecondToDate(info.getInsertDt());
            int index = Integer.valueOf(insertDt.split("-")[2]);
            return index;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Saved while no load is pending so getDataFail undoes a drag-triggered change.
        if (canChangeMonth) {
            // Later touches during the pending load skip this, so the month before the drag is
            // what gets restored.
            savedYear = year;
            savedMonth = month;
        }
        // A gesture that starts away from both edges never switches months.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = Float.NaN;
        }
        // Top edge: the header row is visible.
        if (listView.getFirstVisiblePosition() == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // NaN from a gesture started away from the edges makes both comparisons false.
                    float dis = ev.getRawY() - touchStartY;
                    // Finger moved down at the top, e.g. 300 to 420 giving 120: previous month.
                    if (dis > 0 && canChangeMonth) {
                        month -= 1;
                        if (month == 0) {
                            month = 12;
                            year -= 1;
                        }
                        // The footer flag blocks this while a bottom-edge load runs; raising the
                        // header flag blocks the bottom edge in turn until setBGData or
                        // getDataFail clears both.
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
        // Bottom edge: the footer is visible; when both edges show, a top-edge switch on the same
        // event has already taken the lock, so this branch does nothing.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dis = ev.getRawY() - touchStartY;
                    // Finger moved up at the bottom, e.g. 420 to 300 giving -120: next month,
                    // unless today's month is shown.
                    if (dis < 0 && canChangeMonth) {
                        if (isCurrentMonth(year, month))
                            return false;
                        month += 1;
                        if (month == 13) {
                            month = 1;
                            year += 1;
                        }
                        if (monthChangeListener != null && !headerView.isEnabledLoadMore()) {
                            // Moves to the end of the list before the reload.
                            listView.setSelection(listView.getCount());
                            footerView.setEnabledLoadMore(true);
                            canChangeMonth = false;
                            monthChangeListener.onMonthChange(SWITCH_TYPE_SLIDE);
                        }
                    }
                    break;
            }
        }
        // Returning false lets the ListView keep scrolling normally.
        return false;
    }
}
