/*
 * Builds a three-column year, month and day selector whose StringPicker columns are bounded by a
 * start and an end date. The bounds and the current date come from XML attributes or the public
 * setters. updatePickers rebuilds every column's adapter from them and clamps the current month
 * and day into range. When the user scrolls a column, onItemChange maps the new index back to a
 * value, writes it into currentDate, rebuilds the columns that depend on it and hands a copy of
 * the date to the registered listener. The three DatePickerDate fields are mutable state shared by
 * all these steps.
 */
package cn.velmeria.health.customView.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.Calendar;

/**
 * 年月日选择框
 */
public class DatePicker extends FrameLayout implements OnStringPickerItemChangeListener {

    private TextView titleLeft;
    private StringPicker pickerLeft;

    private TextView titleMid;
    private StringPicker pickerMid;

    private TextView titleRight;
    private StringPicker pickerRight;

    private DatePickerDate startDate;
    private DatePickerDate endDate;
    private DatePickerDate currentDate;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added as a child of this frame, so the
        // title and column views are looked up inside it.
        View contentView = inflater.inflate(R.layout.date_picker_view, null);
        super.addView(contentView);

        titleLeft = (TextView) contentView.findViewById(R.id.string_picker_title_left);
        pickerLeft = (StringPicker) contentView.findViewById(R.id.string_picker_stringpicker_left);

        titleMid = (TextView) contentView.findViewById(R.id.string_picker_title_mid);
        pickerMid = (StringPicker) findViewById(R.id.string_picker_stringpicker_mid);

        titleRight = (TextView) contentView.findViewById(R.id.string_picker_title_right);
        pickerRight = (StringPicker) findViewById(R.id.string_picker_stringpicker_right);

        // attribute indices within R.styleable.DatePicker
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DatePicker);
        // Attribute index 0 is read as the title switch and indices 1 to 3 as date strings for
        // start, end and current. All three dates must exist before updatePickers runs below,
        // because it dereferences each of them.
        initStartDate(ta);
        initEndDate(ta);
        initCurrentDate(ta);
        setTitleEnable(ta.getBoolean(0, true));
        // The TypedArray is recycled here and must not be read afterwards.
        ta.recycle();

        // Listeners are attached before the first updatePickers call. onItemChange ignores an
        // index that maps to the value already held, so reselecting items there leaves the date
        // unchanged.
        pickerLeft.setOnStringPickerItemChangeListener(this);
        pickerMid.setOnStringPickerItemChangeListener(this);
        pickerRight.setOnStringPickerItemChangeListener(this);

        updatePickers();
    }

    /**
     * Hiding uses GONE, so the titles take no space. Enabling resets all three titles to the year,
     * month and day strings, which replaces any custom title set earlier.
     */
    public void setTitleEnable(boolean enable) {
        if (!enable) {
            titleLeft.setVisibility(GONE);
            titleMid.setVisibility(GONE);
            titleRight.setVisibility(GONE);
        } else {
            setPickerTitleLeft(R.string.year);
            setPickerTitleMid(R.string.month);
            setPickerTitleRight(R.string.day);
        }
    }

    /**
     * A missing or unparsable start attribute falls back to year 1900, month 1, day 1, and that
     * year becomes the first entry of the year column.
     */
    private void initStartDate(TypedArray ta) {
        String dateString = ta.getString(1);
        startDate = new DatePickerDate();
        if (!startDate.init(dateString)) {
            startDate.setYear(1900);
            startDate.setMonth(1);
            startDate.setDay(1);
        }
    }

    /**
     * With no usable end attribute the end date is today, so by default no later day can be
     * picked.
     */
    private void initEndDate(TypedArray ta) {
        String dateString = ta.getString(2);
        endDate = new DatePickerDate();
        if (!endDate.init(dateString)) {
            endDate.init();
        }
    }

    /**
     * With no usable current attribute the selection starts at today.
     */
    private void initCurrentDate(TypedArray ta) {
        String dateString = ta.getString(3);
        currentDate = new DatePickerDate();
        if (!currentDate.init(dateString)) {
            currentDate.init();
        }
    }

    /**
     * Stores the object as given and rebuilds every column at once. A null start date makes
     * updatePickers throw, because it reads the start year first.
     */
    public void setStartDate(DatePickerDate startDate) {
        this.startDate = startDate;
        updatePickers();
    }

    public void setEndDate(DatePickerDate endDate) {
        this.endDate = endDate;
        updatePickers();
    }

    /**
     * The caller's object becomes the live selection, so later scrolling and the clamping in
     * updatePickers change it in place.
     */
    public void setCurrentDate(DatePickerDate currentDate) {
        this.currentDate = currentDate;
        updatePickers();
    }

    /**
     * The month is taken 1-based and shifted to Calendar's 0-based MONTH. Fields not set here,
     * such as the time of day, keep the current instant's values.
     */
    private Calendar createCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    private boolean hasAllDates() {
        return startDate != null && endDate != null && currentDate != null;
    }

    /**
     * Columns are rebuilt from year down to day because each range depends on the one above it:
     * months depend on the current year, and days on the month after it has been clamped. Example:
     * the end is month 8, day 5, and the current value lies in the end year at month 11, day 20.
     * The month range is 1 to 8, so month becomes 8; the day range is then 1 to 5, so day becomes
     * 5.
     */
    private void updatePickers() {
        pickerLeft.setStringPickerAdapter(new SuffixStringPickerAdapter( //
                getResources().getString(R.string.year), //
                new NumberStringPickerAdapter(startDate.getYear(), endDate.getYear())));
        // The year itself is not clamped. Its item index is the offset from the start year, so the
        // year after the start year is item 1.
        pickerLeft.setCurrentItem(currentDate.getYear() - startDate.getYear());

        NumberStringPickerAdapter monthAdapter = createMonthAdapter(currentDate.getYear());
        if (currentDate.getMonth() > monthAdapter.getEndNumber()) {
            currentDate.setMonth(monthAdapter.getEndNumber());
        } else if (currentDate.getMonth() < monthAdapter.getStartNumber()) {
            currentDate.setMonth(monthAdapter.getStartNumber());
        }
        pickerMid.setStringPickerAdapter(new SuffixStringPickerAdapter( //
                getResources().getString(R.string.month), monthAdapter));
        // The item index is the offset from the first month shown, so month 5 in a range of 3 to
        // 12 is item 2.
        pickerMid.setCurrentItem(currentDate.getMonth() - monthAdapter.getStartNumber());

        NumberStringPickerAdapter dayAdapter = createDayAdapter(currentDate.getYear(), currentDate.getMonth());
        if (currentDate.getDay() > dayAdapter.getEndNumber()) {
            currentDate.setDay(dayAdapter.getEndNumber());
        } else if (currentDate.getDay() < dayAdapter.getStartNumber()) {
            currentDate.setDay(dayAdapter.getStartNumber());
        }
        pickerRight.setStringPickerAdapter(new SuffixStringPickerAdapter( //
                getResources().getString(R.string.day), dayAdapter));
        pickerRight.setCurrentItem(currentDate.getDay() - dayAdapter.getStartNumber());
    }

    /**
     * 有开始,结束时间,则只显示这之间的时间
     *
     * @param year 选中的年份
     * @return 开始,结束时间之间的月份
     */
    private NumberStringPickerAdapter createMonthAdapter(int year) {
        // Example: start is at month 3 and end at month 8 of a later year. The start year offers
        // months 3 to 12, years in between offer 1 to 12, and the end year offers 1 to 8. When
        // start and end share a year, both bounds apply and the range is 3 to 8.
        int startNumber = 1;
        int endNumber = 12;
        if (year == startDate.getYear()) {//选中的年份与开始年份相同
            startNumber = startDate.getMonth();
            if (year != endDate.getYear()) {//选中的年份与结束年份不相同,终止的月份为12
                endNumber = 12;
            } else {//选中的年份与结束年份相同,终止月份为endDate.getMonth
                endNumber = endDate.getMonth();
            }
        } else {//选中的年份与开始年份不相同
            if (year == endDate.getYear()) {//选中的年份与结束年份相同,起始月份为1,终止月份为endDate.getMonth
                endNumber = endDate.getMonth();
            }//选中的年份与结束年份不相同,起始月份为1,终止月份为12
        }
        return new NumberStringPickerAdapter(startNumber, endNumber);
    }

    /**
     * Only the start date's month trims the first day, and only the end date's month trims the
     * last. Any other month runs from 1 to its real length, read from a Calendar set to day 1 of
     * that month, so a leap-year February gives 1 to 29. If the start is month 3, day 10, that
     * month gives 10 to 31.
     */
    private NumberStringPickerAdapter createDayAdapter(int year, int month) {
        Calendar calendar = createCalendar(year, month, 1);
        NumberStringPickerAdapter createDayAdapter = null;
        if (year == this.startDate.getYear() //
                && month == this.startDate.getMonth()) {
            int startDay = this.startDate.getDay();
            int endDay = -1;
            if (year == this.endDate.getYear() //
                    && month == this.endDate.getMonth()) {
                endDay = this.endDate.getDay();
            } else {
                endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            createDayAdapter = new NumberStringPickerAdapter(startDay, endDay);
        } else {
            if (year == this.endDate.getYear() //
                    && month == this.endDate.getMonth()) {
                createDayAdapter = new NumberStringPickerAdapter(1, this.endDate.getDay());
            } else {
                createDayAdapter = new NumberStringPickerAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        }
        return createDayAdapter;
    }

    public void setPickerTitleLeft(int stringId) {
        this.setPickerTitleLeft(getContext().getResources().getString(stringId));
    }

    /**
     * Setting any title also makes it visible, even after setTitleEnable(false). The resource-id
     * overloads resolve the string and then delegate here.
     */
    public void setPickerTitleLeft(CharSequence title) {
        titleLeft.setText(title);
        titleLeft.setVisibility(VISIBLE);
    }

    public void setPickerTitleMid(int stringId) {
        this.setPickerTitleMid(getContext().getResources().getString(stringId));
    }

    public void setPickerTitleMid(CharSequence title) {
        titleMid.setText(title);
        titleMid.setVisibility(VISIBLE);
    }

    public void setPickerTitleRight(int stringId) {
        this.setPickerTitleRight(getContext().getResources().getString(stringId));
    }

    public void setPickerTitleRight(CharSequence title) {
        titleRight.setText(title);
        titleRight.setVisibility(VISIBLE);
    }

    /**
     * Receives a copy of the selected date after each user change, with the month running from 1
     * to 12.
     */
    public interface OnDatePickerChangeListener {

        void onDatePickerChange(DatePickerDate date);
    }

    private OnDatePickerChangeListener changeListener;

    public void setOnDatePickerChangeListener(OnDatePickerChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Sends a clone, so a listener that edits the date it receives does not change the picker's
     * selection. Because the method is public, callers can also push the current date to the
     * listener themselves.
     */
    public void notifyDateChanged() {
        if (changeListener != null) {
            changeListener.onDatePickerChange(currentDate.clone());
        }
    }

    /**
     * Turns a column index into a value by adding it to that column's first number; for example,
     * year index 5 with start year 1900 gives 1905. The equality check skips an index that maps to
     * the value already held, so nothing is rebuilt or reported in that case.
     */
    @Override
    public void onItemChange(StringPicker picker, int newIndex, StringPickerAdapter adapter) {
        switch (picker.getId()) {
            case R.id.string_picker_stringpicker_left:// year
                int year = startDate.getYear() + newIndex;
                if (currentDate.getYear() != year) {
                    currentDate.setYear(year);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
            case R.id.string_picker_stringpicker_mid:// month
                // The month range is recomputed for the current year, so the offset matches the
                // months the column shows.
                int month = createMonthAdapter(currentDate.getYear()).getStartNumber() + newIndex;
                if (currentDate.getMonth() != month) {
                    currentDate.setMonth(month);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
            // No other column depends on the day, so a day change only notifies the listener and
            // does not rebuild the columns.
            case R.id.string_picker_stringpicker_right:// day
                int day = createDayAdapter(currentDate.getYear(), currentDate.getMonth()).getStartNumber() + newIndex;
                if (currentDate.getDay() != day) {
                    currentDate.setDay(day);
                    notifyDateChanged();
                }
                break;
        }
    }
}
