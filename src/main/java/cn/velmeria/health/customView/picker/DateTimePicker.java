/*
 * Builds a five-column selector for year, month, day, hour and minute, each a StringPicker with a
 * plain number adapter, bounded by a start and an end DatePickerTime. updatePickers derives each
 * column's range from those bounds and the current value, clamping the current value column by
 * column from year down to minute. A scroll in any column is mapped back to a value in
 * onItemChange and written into the shared currentDate; then every column is rebuilt and a copy
 * goes to the listener. The hour and minute ranges begin at the start value's hour and minute on
 * every day, not only on the start day.
 */
package cn.velmeria.health.customView.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.velmeria.health.R;

import java.util.Calendar;

/**
 * 年月日小时分钟选择器
 */
public class DateTimePicker extends FrameLayout implements OnStringPickerItemChangeListener {

    private StringPicker yearPicker;
    private StringPicker monthPicker;
    private StringPicker dayPicker;
    private StringPicker hourPicker;
    private StringPicker minutePicker;

    private DatePickerTime startDate;
    private DatePickerTime endDate;
    private DatePickerTime currentDate;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and added as a child of this frame, and the five
        // columns are then looked up inside it.
        View contentView = inflater.inflate(R.layout.datetime_picker_view, null);
        super.addView(contentView);

        yearPicker = (StringPicker) contentView.findViewById(R.id.string_picker_stringpicker_year);
        monthPicker = (StringPicker) findViewById(R.id.string_picker_stringpicker_month);
        dayPicker = (StringPicker) findViewById(R.id.string_picker_stringpicker_day);
        hourPicker = (StringPicker) findViewById(R.id.string_picker_stringpicker_hours);
        minutePicker = (StringPicker) findViewById(R.id.string_picker_stringpicker_min);

        // attribute indices within R.styleable.DatePicker
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DatePicker);
        // Reads the same styleable as DatePicker, with indices 1 to 3 holding the start, end and
        // current date strings; index 0 is not read here. All three values must exist before
        // updatePickers runs.
        initStartDate(ta);
        initEndDate(ta);
        initCurrentDate(ta);
        ta.recycle();

        yearPicker.setOnStringPickerItemChangeListener(this);
        monthPicker.setOnStringPickerItemChangeListener(this);
        dayPicker.setOnStringPickerItemChangeListener(this);
        hourPicker.setOnStringPickerItemChangeListener(this);
        minutePicker.setOnStringPickerItemChangeListener(this);

        updatePickers();
    }

    /**
     * The start falls back to year 1900, month 1, day 1 when the attribute is missing or bad. Its
     * hour and minute are then set to 1 in either case, so the hour and minute columns begin at 1
     * unless setStartDate supplies other values.
     */
    private void initStartDate(TypedArray ta) {
        String dateString = ta.getString(1);
        startDate = new DatePickerTime();
        if (!startDate.init(dateString)) {
            startDate.setYear(1900);
            startDate.setMonth(1);
            startDate.setDay(1);
        }
        startDate.setHour(1);
        startDate.setMin(1);
    }

    /**
     * Without a valid end attribute, this is today's date and the current hour and minute.
     */
    private void initEndDate(TypedArray ta) {
        String dateString = ta.getString(2);
        endDate = new DatePickerTime();
        // When the string parses, hour and minute stay at 0 from the new object, because
        // init(String) sets only the date.
        if (!endDate.init(dateString)) {
            endDate.init();
        }
    }

    /**
     * Without a valid current attribute, this is today's date and the current hour and minute.
     */
    private void initCurrentDate(TypedArray ta) {
        String dateString = ta.getString(3);
        currentDate = new DatePickerTime();
        // A parsed current string likewise leaves the current hour and minute at 0.
        if (!currentDate.init(dateString)) {
            currentDate.init();
        }
    }

    /**
     * Stores the given object without copying it and rebuilds all columns. A null value makes
     * updatePickers throw on its first read.
     */
    public void setStartDate(DatePickerTime startDate) {
        this.startDate = startDate;
        updatePickers();
    }

    public void setEndDate(DatePickerTime endDate) {
        this.endDate = endDate;
        updatePickers();
    }

    /**
     * The caller's object becomes the live selection and is changed in place by clamping and by
     * scrolling.
     */
    public void setCurrentDate(DatePickerTime currentDate) {
        this.currentDate = currentDate;
        updatePickers();
    }

    /**
     * The month is 1-based here and shifted to Calendar's 0-based MONTH. Seconds and milliseconds
     * keep the current instant's values.
     */
    private Calendar createCalendar(int year, int month, int day, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        return calendar;
    }

    /**
     * Each column is built from values already clamped in the columns above it, so the order of
     * these blocks matters. Example: the end is 14:30 on the current day, the start hour and
     * minute are 1, and the current value is 16:45 that day. The hour range is 1 to 14, so the
     * hour becomes 14. Because that hour matches the end hour, the minute range is 1 to 30, so 45
     * becomes 30.
     */
    private void updatePickers() {
        yearPicker.setStringPickerAdapter(new NumberStringPickerAdapter(startDate.getYear(), endDate.getYear()));
        // The year is not clamped; its item index is simply the offset from the start year.
        yearPicker.setCurrentItem(currentDate.getYear() - startDate.getYear());

        NumberStringPickerAdapter monthAdapter = createMonthAdapter(currentDate.getYear());
        if (currentDate.getMonth() > monthAdapter.getEndNumber()) {
            currentDate.setMonth(monthAdapter.getEndNumber());
        } else if (currentDate.getMonth() < monthAdapter.getStartNumber()) {
            currentDate.setMonth(monthAdapter.getStartNumber());
        }
        monthPicker.setStringPickerAdapter(monthAdapter);
        monthPicker.setCurrentItem(currentDate.getMonth() - monthAdapter.getStartNumber());

        NumberStringPickerAdapter dayAdapter = createDayAdapter(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay(), currentDate.getHour() ,currentDate.getMin());
        if (currentDate.getDay() > dayAdapter.getEndNumber()) {
            currentDate.setDay(dayAdapter.getEndNumber());
        } else if (currentDate.getDay() < dayAdapter.getStartNumber()) {
            currentDate.setDay(dayAdapter.getStartNumber());
        }
        dayPicker.setStringPickerAdapter(dayAdapter);
        dayPicker.setCurrentItem(currentDate.getDay() - dayAdapter.getStartNumber());

        NumberStringPickerAdapter hourAdapter = createHourAdapter(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay(), currentDate.getHour() ,currentDate.getMin());
        // An hour of 24 skips the upper clamp and is turned into 0 just below, before the hour
        // item and the minute range are computed.
        if (currentDate.getHour() > hourAdapter.getEndNumber() && currentDate.getHour() != 24) {
            currentDate.setHour(hourAdapter.getEndNumber());
        } else if (currentDate.getHour() < hourAdapter.getStartNumber()) {
            currentDate.setHour(hourAdapter.getStartNumber());
        }
        if (currentDate.getHour() == 24){
            currentDate.setHour(0);
        }
        hourPicker.setStringPickerAdapter(hourAdapter);
        // The item index is the offset from the first hour shown, so hour 14 in a range starting
        // at 1 is item 13.
        hourPicker.setCurrentItem(currentDate.getHour() - hourAdapter.getStartNumber());

        NumberStringPickerAdapter minuteAdapter = createMinuteAdapter(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay(), currentDate.getHour() ,currentDate.getMin());
        if (currentDate.getMin() > minuteAdapter.getEndNumber()) {
            currentDate.setMin(minuteAdapter.getEndNumber());
        } else if (currentDate.getMin() < minuteAdapter.getStartNumber()) {
            currentDate.setMin(minuteAdapter.getStartNumber());
        }
        minutePicker.setStringPickerAdapter(minuteAdapter);
        minutePicker.setCurrentItem(currentDate.getMin() - minuteAdapter.getStartNumber());
    }

    /**
     * Follows the same rule as DatePicker: the start year begins at the start month, the end year
     * stops at the end month, and any other year spans months 1 to 12.
     */
    private NumberStringPickerAdapter createMonthAdapter(int year) {
        int startNumber = 1;
        int endNumber = 12;

        if (year == startDate.getYear()) {
            startNumber = startDate.getMonth();
            if (year != endDate.getYear()) {
                endNumber = 12;
            } else {
                endNumber = endDate.getMonth();
            }
        } else {
            if (year == endDate.getYear()) {
                endNumber = endDate.getMonth();
            }
        }

        return new NumberStringPickerAdapter(startNumber, endNumber);
    }

    /**
     * Only year and month decide the range; day, hour and minute only reach createCalendar. The
     * calendar is fixed at day 1, so getActualMaximum gives the month's length, for example 30 for
     * April.
     */
    private NumberStringPickerAdapter createDayAdapter(int year, int month , int day , int hour , int min) {
        Calendar calendar = createCalendar(year, month, 1 ,hour ,min);
        if (year == this.startDate.getYear() //
                && month == this.startDate.getMonth()) {
            int startNumber = this.startDate.getDay();
            int endNumber = -1;
            if (year == this.endDate.getYear() //
                    && month == this.endDate.getMonth()) {
                endNumber = this.endDate.getDay();
            } else {
                endNumber = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            return new NumberStringPickerAdapter(startNumber, endNumber);
        } else {
            if (year == this.endDate.getYear() //
                    && month == this.endDate.getMonth()) {
                return new NumberStringPickerAdapter(1, this.endDate.getDay());
            } else {
                return new NumberStringPickerAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * The lower bound is the start hour on every day, not only on the start day. The upper bound
     * is the end hour on the end's exact day and otherwise the calendar's maximum HOUR_OF_DAY,
     * which is 23. The log line records the date being ranged under the tag number.
     */
    private NumberStringPickerAdapter createHourAdapter(int year, int month , int day , int hour ,int min) {
        Log.i("number","NumberStringPickerAdapteryear:"+year+"month"+month+"day"+day+"hour"+hour);
        Calendar calendar = createCalendar(year, month, day ,hour ,min);
        int startNumber = startDate.getHour();
        int endNumber = -1;
        if (year == endDate.getYear() && month == endDate.getMonth() && day == endDate.getDay()) {
            endNumber = endDate.getHour();
        } else {
            endNumber = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
        }
        return new NumberStringPickerAdapter(startNumber, endNumber);
    }

    /**
     * The lower bound is the start minute in every hour. The upper bound is the end minute only
     * when year, month, day and hour all match the end; otherwise it is the calendar's maximum
     * minute, 59.
     */
    private NumberStringPickerAdapter createMinuteAdapter(int year, int month , int day , int hour ,int min) {
        Calendar calendar = createCalendar(year, month, day ,hour ,min);
        int startNumber = startDate.getMin();
        int endNumber = -1;
        if (year == endDate.getYear() && month == endDate.getMonth() && day == endDate.getDay() && hour == endDate.getHour()) {
            endNumber = endDate.getMin();
        } else {
            endNumber = calendar.getActualMaximum(Calendar.MINUTE);
        }
        return new NumberStringPickerAdapter(startNumber, endNumber);
    }

    /**
     * Receives a copy of the selected date and time after each user change.
     */
    public interface OnDatePickerChangeListener {

        void onDatePickerChange(DatePickerTime date);
    }

    private OnDatePickerChangeListener changeListener;

    public void setOnDatePickerChangeListener(OnDatePickerChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Sends a clone, so the listener cannot alter the selection through the object it receives.
     */
    private void notifyDateChanged() {
        if (changeListener != null) {
            changeListener.onDatePickerChange(currentDate.clone());
        }
    }

    /**
     * Turns an index into a value by adding the first number of that column's range. The hour and
     * minute cases add the start value's hour and minute, which is where those ranges begin. Each
     * case rebuilds all columns, because a change to the day also changes which hour and minute
     * bounds apply. The equality check skips an index that maps to the value already held.
     */
    @Override
    public void onItemChange(StringPicker picker, int newIndex, StringPickerAdapter adapter) {
        switch (picker.getId()) {
            case R.id.string_picker_stringpicker_year:// year
                int year = startDate.getYear() + newIndex;
                if (currentDate.getYear() != year) {
                    currentDate.setYear(year);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
            case R.id.string_picker_stringpicker_month:// month
                // The month range is recomputed for the current year, so the offset matches the
                // months the column shows; for example, index 2 in a range that starts at month 3
                // gives month 5.
                int month = createMonthAdapter(currentDate.getYear()).getStartNumber() + newIndex;
                if (currentDate.getMonth() != month) {
                    currentDate.setMonth(month);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
            case R.id.string_picker_stringpicker_day:// day
                int day = createDayAdapter(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay(), currentDate.getHour(), currentDate.getMin()).getStartNumber() + newIndex;
                if (currentDate.getDay() != day ) {
                    currentDate.setDay(day);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
            case R.id.string_picker_stringpicker_hours:// hours
                int hour = startDate.getHour() + newIndex;
                if (currentDate.getHour() != hour ) {
                    currentDate.setHour(hour);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
            case R.id.string_picker_stringpicker_min:// min
                int min = startDate.getMin() + newIndex;
                if (currentDate.getMin() != min ) {
                    currentDate.setMin(min);
                    updatePickers();
                    notifyDateChanged();
                }
                break;
        }
    }
}
