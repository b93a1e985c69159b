/*
 * Lets the user type in one health reading by hand, validate it and pass it on to MeasureResultUI,
 * for blood pressure, height, weight, heart rate, blood glucose, step count or sleep. The int
 * intent extra picks the type: onCreate loads the user id and saved medication and eat states,
 * binds views, shows only the inputs that type needs, then attaches listeners. The confirm button
 * goes through submitInput to one submit method per type, which checks ranges and builds a result
 * object. For blood pressure, height and weight, a value more than 10% away from the user's last
 * stored one first needs confirming in a dialog. Every accepted result ends in openMeasureResult,
 * which stamps the chosen measure time on it, starts the result screen and closes this one.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.HeightMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.dialog.HealthTimePickerDialog;
import cn.velmeria.health.dialog.UserStateDialog;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.SetTextViewImg;
import cn.velmeria.health.customView.IconButton;
import cn.velmeria.health.customView.ResizeLayout;
import cn.velmeria.health.customView.picker.DatePickerTime;
import cn.velmeria.health.customView.picker.DateTimePicker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as both click listener for its buttons and touch listener for the scroll view, so onClick
 * and onTouch below handle every view that bindListeners registers.
 */
public class HandInputMeasureUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = HandInputMeasureUI.class.getSimpleName();
    /**
     * Key of the int extra that picks the reading type; a missing extra reads as 0, which matches
     * no case, so nothing is configured and confirming saves nothing.
     */
    public static final String EXTRA_DATA_KEY_MEASURE_TYPE = "cn.velmeria.health.ui" + ".extra_data_key_measure_type";
    private Button closeButton;
    private TextView titleIcon;
    private TextView measureTimeText;
    private EditText firstInput;
    private EditText secondInput;
    private EditText bloodSugarInput;
    private TextView sleepStartText;
    private TextView sleepEndText;
    private Button sureButton;
    private ScrollView scrollView;
    private ResizeLayout resizeLayout;
    private View inputContainer;
    /**
     * 1 blood pressure, 2 height, 3 weight, 4 heart rate, 5 blood glucose, 11 step count, 12
     * sleep; the same numbers become the record type of the result object.
     */
    private int measureType;
    /**
     * The unusual-value dialog and the views below it are rebuilt each time one of the three
     * out-of-range checks fires, so they only refer to the dialog shown most recently.
     */
    private Dialog unusualDialog;
    private Button gaveUpButton;
    private Button isMeButton;
    private TextView unusualTipsText;
    private TextView unusualTipsValueText;
    private RelativeLayout secondInputLayout;
    private TextView secondTipsText;
    private TextView secondTipsValueText;
    /**
     * Set once in bindViews to the time the screen opened; the measure time picker opens on it.
     */
    private DatePickerTime currentDatePicker;
    /**
     * Hours between the sleep start and end texts, recomputed whenever either sleep picker opens
     * or changes, and rounded and range-checked in submitSleep.
     */
    private float sleepDuration;
    private int uid;
    /**
     * Tallest height the resize listener has recorded for the root layout; a shorter height than
     * this triggers the scroll to the bottom.
     */
    private int initialLayoutHeight;

    private LinearLayout medicationEatStateLayout;
    private IconButton medicationButton;
    private View userStateDivider;
    private IconButton eatStateButton;
    private String[] medicationOptions;
    private String[] eatStateOptions;
    /**
     * Eat state code stored in glucose results; the default is replaced in initData by the value
     * HealthDataPauseUtil returns.
     */
    private int userEatState = 1;
    private boolean isMedication;
    /**
     * Measure time text without the label prefix that measureTimeText shows, later turned into the
     * result's timestamp by DateUtils.formatMeasureDtToLong.
     */
    private String measureTime = "";
    @HApplication.Manager
    private DBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handinput_measureui);
        // initData runs before bindViews because bindViews reads isMedication and userEatState to
        // label the two state buttons, and configureForMeasureType needs both the bound views and
        // userEatState.
        initData();
        bindViews();
        configureForMeasureType();
        bindListeners();
    }

    /**
     * Fills the fields that depend on the logged-in user and on the intent before any view is
     * touched.
     */
    private void initData() {
        uid = HApplication.getInstance().getManager(PesUserManager.class).getUid();
        measureType = getIntent().getIntExtra(EXTRA_DATA_KEY_MEASURE_TYPE, 0);
        // Medication state is kept per user and per type, only for blood pressure and glucose;
        // other types leave isMedication false.
        if (measureType == 1) {
            isMedication = HealthPreferences.getBooleanValue("blood_pressure_is_medication_" + uid, false);
        } else if (measureType == 5) {
            isMedication = HealthPreferences.getBooleanValue("blood_glucose_is_medication_" + uid, false);
        }
        // The order matters: index 0 means yes in showMedicationDialog's handler.
        medicationOptions = new String[]{getString(R.string.yes), getString(R.string.no)};
        eatStateOptions = getResources().getStringArray(R.array.user_eat_states);
        userEatState = HealthDataPauseUtil.getUserEatState();
    }

    /**
     * Looks up every view, then starts the measure time at the current moment and labels the two
     * state buttons from the loaded state.
     */
    private void bindViews() {
        closeButton = (Button) findViewById(R.id.measureclassify_close_button);
        titleIcon = (TextView) findViewById(R.id.measureclassify_titletext_icon);
        measureTimeText = (TextView) findViewById(R.id.measure_time);
        firstInput = (EditText) findViewById(R.id.measure_first_input);
        secondInput = (EditText) findViewById(R.id.measure_second_input);
        bloodSugarInput = (EditText) findViewById(R.id.measure_bloodsugar_input);
        sleepStartText = (TextView) findViewById(R.id.sleep_time_start);
        sleepEndText = (TextView) findViewById(R.id.sleep_time_end);
        sureButton = (Button) findViewById(R.id.measure_sure_inputdata);
        scrollView = (ScrollView) findViewById(R.id.handinput_ui_scrollview);
        resizeLayout = (ResizeLayout) findViewById(R.id.handinput_ui_all);
        inputContainer = findViewById(R.id.handinput_ui_container);
        medicationEatStateLayout = (LinearLayout) findViewById(R.id.measure_medication_eat_state_layout);
        medicationButton = (IconButton) findViewById(R.id.measure_ismedication_btn);
        userStateDivider = findViewById(R.id.measure_user_state_divider);
        eatStateButton = (IconButton) findViewById(R.id.measure_iseat_btn);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.measure_manualmeasure_time_format),
                Locale.getDefault());
        // The shown text carries a label prefix while measureTime keeps only the formatted time,
        // because only the latter is parsed when the result is built.
        measureTimeText.setText(getString(R.string.measure_manualmeasure_time) + format.format(calendar.getTime()));
        measureTime = format.format(calendar.getTime());
        // Calendar months start at 0, so 1 is added to give the picker a month from 1 to 12; the
        // measure time picker uses the same convention.
        currentDatePicker = new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar
                .get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        if (isMedication) {
            medicationButton.setText(getString(R.string.measure_medication));
        } else {
            medicationButton.setText(getString(R.string.measure_unmedication));
        }
        eatStateButton.setText(HealthDataPauseUtil.getUserEatStateDesc(userEatState));

    }

    /**
     * Shows only the inputs the chosen type needs; the weight and glucose types use
     * bloodSugarInput, the decimal field, while the whole-number types use firstInput, so each
     * submit method reads the matching field.
     */
    private void configureForMeasureType() {
        switch (measureType) {
            // Blood pressure keeps both number inputs and shows the medication button, but not the
            // eat state button or the divider.
            case 1: // 血压
                titleIcon.setText(R.string.measureclassify_bloodpressure_title);
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_bloodpressure), null, null);
                firstInput.setHint(R.string.measureclassify_bloodpressure_hint1);
                secondInput.setHint(R.string.measureclassify_bloodpressure_hint2);
                medicationEatStateLayout.setVisibility(View.VISIBLE);
                medicationButton.setVisibility(View.VISIBLE);
                break;
            case 2: //身高
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable
                        .ic_measure_eject_input_height), null, null);
                titleIcon.setText(R.string.measureclassify_height_title);
                bloodSugarInput.setVisibility(View.GONE);
                firstInput.setHint(R.string.measureclassify_input_height);
                secondInput.setVisibility(View.GONE);
                firstInput.setVisibility(View.VISIBLE);
                break;
            case 3: // 体重
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable
                        .ic_measure_eject_input_weight), null, null);
                titleIcon.setText(R.string.measureclassify_weight_title);
                // Weight reuses the blood sugar field for its decimal value, so submitWeight reads
                // bloodSugarInput rather than firstInput.
                bloodSugarInput.setHint(R.string.measureclassify_input_weight);
                bloodSugarInput.setVisibility(View.VISIBLE);
                secondInput.setVisibility(View.GONE);
                firstInput.setVisibility(View.GONE);
                break;
            case 4: // 心率
                titleIcon.setText(R.string.measureclassify_heartrate_title);
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable
                        .ic_measure_eject_input_heartrate), null, null);
                firstInput.setHint(R.string.measureclassify_input_heart);
                secondInput.setVisibility(View.GONE);
                break;
            case 5: // 血糖
                titleIcon.setText(R.string.measureclassify_bloodsugar_title);
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable
                        .ic_measure_eject_input_bloodsugar), null, null);
                // The hint combines the current eat state text with a fixed suffix;
                // showEatStateDialog rebuilds it the same way when the state changes.
                bloodSugarInput.setHint(HealthDataPauseUtil.getUserEatStateDesc(userEatState) + getString(R.string
                        .measure_lood_glucose_hint_suffix));
                bloodSugarInput.setVisibility(View.VISIBLE);
                firstInput.setVisibility(View.GONE);
                secondInput.setVisibility(View.GONE);
                medicationEatStateLayout.setVisibility(View.VISIBLE);
                medicationButton.setVisibility(View.VISIBLE);
                userStateDivider.setVisibility(View.VISIBLE);
                eatStateButton.setVisibility(View.VISIBLE);
                break;
            case 11: // 计步
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable
                        .ic_measure_eject_input_stepcount), null, null);
                titleIcon.setText(R.string.measureclassify_stepcount_title);
                firstInput.setHint(R.string.measureclassify_input_stepcount);
                secondInput.setVisibility(View.GONE);
                break;
            // Sleep hides both number inputs and shows the start and end texts, which open date
            // pickers instead of taking typed text.
            case 12: // 睡眠
                titleIcon.setCompoundDrawables(null, SetTextViewImg.setUploadImg(getActivity(), R.drawable
                        .ic_measure_eject_input_sleep), null, null);
                titleIcon.setText(R.string.measureclassify_sleep_title);
                firstInput.setVisibility(View.GONE);
                secondInput.setVisibility(View.GONE);
                sleepStartText.setVisibility(View.VISIBLE);
                sleepEndText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Every click goes to onClick, touches on the scroll view go to onTouch, and layout size
     * changes go to resizeListener.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(this);
        measureTimeText.setOnClickListener(this);
        scrollView.setOnTouchListener(this);
        sureButton.setOnClickListener(this);
        sleepStartText.setOnClickListener(this);
        sleepEndText.setOnClickListener(this);
        medicationButton.setOnClickListener(this);
        eatStateButton.setOnClickListener(this);

        resizeLayout.setOnResizeLayoutSizeChangedListener(resizeListener);
    }

    /**
     * Scrolls the form to its bottom when the root layout becomes shorter than the tallest height
     * seen, so the inputs and confirm button remain reachable in the smaller space.
     */
    ResizeLayout.OnResizeLayoutSizeChangedListener resizeListener = new ResizeLayout.OnResizeLayoutSizeChangedListener
            () {
        @Override
        public void onResizeLayoutSizeChanged() {
            final int currentHeight = resizeLayout.getHeight();
            // When the stored height is -1 the current height becomes the reference.
            if (initialLayoutHeight == -1) {
                initialLayoutHeight = currentHeight;
            }

            // A shrink posts the scroll instead of scrolling at once, so it runs on a later turn
            // of the handler's queue.
            if (initialLayoutHeight > currentHeight) {
                final ScrollView scroll = scrollView;
                final View container = inputContainer;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scroll == null || container == null) {
                            return;
                        }

                        // Scrolls by how much the content is taller than the scroll view, e.g. a
                        // 900 px container in a 600 px scroll view gives 300; shorter content
                        // gives a negative value, clamped to 0.
                        int offsetY = container.getMeasuredHeight() - scroll.getHeight();
                        if (offsetY < 0) {
                            offsetY = 0;
                        }

                        scroll.smoothScrollTo(0, offsetY);
                    }
                }, 0);
            }

            // A taller height raises the reference, so later shrinks are always measured against
            // the largest height reported so far.
            if (initialLayoutHeight < currentHeight) {
                initialLayoutHeight = currentHeight;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.measureclassify_close_button: // 关闭按钮
                finish();
                break;
            case R.id.measure_time: // 测量时间
                showMeasureTimePicker();
                break;
            case R.id.sleep_time_start: // 睡眠开始时间
                showSleepStartPicker();
                break;
            case R.id.sleep_time_end: // 睡眠结束时间
                showSleepEndPicker();
                break;
            case R.id.measure_sure_inputdata: // 确定按钮
                // The soft keyboard is hidden before validation, so that a toast or dialog from
                // the submit step is not covered by it.
                AppHelper.hideSoftPad(getActivity());
                submitInput();
                break;
            case R.id.measure_ismedication_btn:
                showMedicationDialog();
                break;
            case R.id.measure_iseat_btn:
                showEatStateDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a date-time picker for the measure time, limited from 1900-01-01 up to the current
     * minute; each change in the picker updates measureTime and the label at once.
     */
    private void showMeasureTimePicker() {
        // Captured so that cancelling can undo changes the picker has already written to
        // measureTime.
        final String previousMeasureTime = measureTime;
        HealthTimePickerDialog datePickerDialog = new HealthTimePickerDialog(this);
        DateTimePicker datePicker = datePickerDialog.getDatePicker();
        // The current label text is handed to the dialog and given back to the cancel handler as
        // perText, which puts it back on the label.
        datePickerDialog.setDatePickerCancleBtnClickListener(new HealthTimePickerDialog.DatePickerCancleBtnClickListener() {
            @Override
            public void cancleButtonClicked(String perText) {
                measureTimeText.setText(perText);
                measureTime = previousMeasureTime;
            }

        }, measureTimeText.getText().toString());
        // Saving needs no work because the change listener has already applied each pick.
        datePickerDialog.setDatePickerSaveBtnClickListener(new HealthTimePickerDialog.DatePickerSaveBtnClickListener() {
            @Override
            public void saveButtonClicked() {
            }
        });
        datePicker.setStartDate(new DatePickerTime(1900, 1, 1, 0, 0));
        Calendar calendar = Calendar.getInstance();
        datePicker.setEndDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        datePicker.setCurrentDate(currentDatePicker);
        datePicker.setOnDatePickerChangeListener(new DateTimePicker.OnDatePickerChangeListener() {
            @Override
            public void onDatePickerChange(DatePickerTime datePicker) {
                // Builds the same year/month/day hour:minute shape with two spaces, e.g. 2 Mar at
                // 9:05 gives "/03/02  09:05" after a four-digit year; formatMeasureDtToLong must
                // accept this text as well as the format used in bindViews.
                String time = String.format("%04d", datePicker.getYear()) + "/"
                        + String.format("%02d", datePicker.getMonth()) + "/"
                        + String.format("%02d", datePicker.getDay()) + "  "
                        + String.format("%02d", datePicker.getHour()) + ":"
                        + String.format("%02d", datePicker.getMin());
                measureTime = time;
                measureTimeText.setText(getString(R.string.measure_manualmeasure_time) + time);
            }
        });
        datePickerDialog.show();
    }

    /**
     * Opens the picker for the sleep start; the range runs from 2008-01-01 to now and
     * sleepDuration is recomputed whenever the start changes.
     */
    private void showSleepStartPicker() {
        final float previousSleepDuration = sleepDuration;
        HealthTimePickerDialog datePickerDialog = new HealthTimePickerDialog(this);
        DateTimePicker datePicker = datePickerDialog.getDatePicker();
        datePickerDialog.setDatePickerCancleBtnClickListener(new HealthTimePickerDialog.DatePickerCancleBtnClickListener() {
            @Override
            public void cancleButtonClicked(String perText) {
                sleepStartText.setText(perText);
                sleepDuration = previousSleepDuration;
            }
        }, sleepStartText.getText().toString());
        datePickerDialog.setDatePickerSaveBtnClickListener(new HealthTimePickerDialog.DatePickerSaveBtnClickListener() {
            @Override
            public void saveButtonClicked() {
            }
        });

        Calendar calendar = Calendar.getInstance();
        // The end date is set before calendar is moved back a day below, so the upper bound stays
        // at the current minute.
        datePicker.setStartDate(new DatePickerTime(2008, 1, 1, 0, 0));
        datePicker.setEndDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        // While the text is still the placeholder, the picker and the text are preset to 22:00 the
        // previous day, so a fresh start and end give 9 hours of sleep.
        if ((getResources().getString(R.string.measureclassify_input_begin_sleeptime)).equals(sleepStartText
                .getText())) {
            // Subtracts 24 h in milliseconds from now to get the previous day.
            Date date = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            calendar.setTime(date);
            datePicker.setCurrentDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                    + 1, calendar.get(Calendar.DAY_OF_MONTH), 22, 0));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            sleepStartText.setText(format.format(date) + " 22:00:00");
        } else {
            // A set start time has the form written by this class, date and time split by one
            // space, date parts by '-' and time parts by ':'; the seconds part is ignored.
            String date = sleepStartText.getText().toString();
            String[] dataTime = date.split(" ");
            String[] dateStr = dataTime[0].split("-");
            String[] timeStr = dataTime[1].split(":");
            datePicker.setCurrentDate(new DatePickerTime(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]),
                    Integer.valueOf(dateStr[2]), Integer.valueOf(timeStr[0]), Integer.valueOf(timeStr[1])));
        }
        // The difference of the two parsed times is treated as milliseconds and divided by
        // 3,600,000, e.g. 22:00 to 07:00 next day gives 32,400,000 ms, which is 9.0 hours.
        sleepDuration = (float) ((DateUtils.formatedateToLong(sleepEndText.getText().toString()) - DateUtils
                .formatedateToLong(sleepStartText.getText()
                        .toString())) / 60.0 / 60.0 / 1000.0);
        datePicker.setOnDatePickerChangeListener(new DateTimePicker.OnDatePickerChangeListener() {
            @Override
            public void onDatePickerChange(DatePickerTime datePicker) {
                // Seconds are always written as 00 so the text keeps the yyyy-MM-dd HH:mm:ss form
                // that the parsing in both sleep pickers splits apart.
                String time = String.format("%04d", datePicker.getYear()) + "-"
                        + String.format("%02d", datePicker.getMonth()) + "-"
                        + String.format("%02d", datePicker.getDay()) + " "
                        + String.format("%02d", datePicker.getHour()) + ":"
                        + String.format("%02d", datePicker.getMin()) + ":00";
                sleepStartText.setText(time);
                sleepDuration = (float) ((DateUtils.formatedateToLong(sleepEndText.getText().toString()) -
                        DateUtils.formatedateToLong(sleepStartText.getText().toString())) / 60.0 / 60.0 / 1000.0);
            }
        });
        datePickerDialog.show();

    }

    /**
     * Mirrors showSleepStartPicker for the sleep end, with a default of 07:00 today and the same
     * range and duration update.
     */
    private void showSleepEndPicker() {
        final float previousSleepDuration = sleepDuration;
        HealthTimePickerDialog datePickerDialog = new HealthTimePickerDialog(this);
        DateTimePicker datePicker = datePickerDialog.getDatePicker();
        datePickerDialog.setDatePickerCancleBtnClickListener(new HealthTimePickerDialog.DatePickerCancleBtnClickListener() {
            @Override
            public void cancleButtonClicked(String perText) {
                sleepEndText.setText(perText);
                sleepDuration = previousSleepDuration;
            }
        }, sleepEndText.getText().toString());
        datePickerDialog.setDatePickerSaveBtnClickListener(new HealthTimePickerDialog.DatePickerSaveBtnClickListener() {
            @Override
            public void saveButtonClicked() {
            }
        });
        Calendar calendar = Calendar.getInstance();
        datePicker.setStartDate(new DatePickerTime(2008, 1, 1, 0, 0));
        datePicker.setEndDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));
        // The placeholder check presets 07:00 today; together with the start default of 22:00 the
        // previous day this gives 9 hours.
        if ((getResources().getString(R.string.measureclassify_input_end_sleeptime)).equals(sleepEndText.getText())) {
            datePicker.setCurrentDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                    + 1, calendar.get(Calendar.DAY_OF_MONTH), 7, 0));
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            sleepEndText.setText(format.format(date) + " 07:00:00");
        } else {
            // Parses the end text the same way as the start text, taking year, month, day, hour
            // and minute.
            String date = sleepEndText.getText().toString();
            String[] dataTime = date.split(" ");
            String[] dateStr = dataTime[0].split("-");
            String[] timeStr = dataTime[1].split(":");
            datePicker.setCurrentDate(new DatePickerTime(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]),
                    Integer.valueOf(dateStr[2]), Integer.valueOf(timeStr[0]), Integer.valueOf(timeStr[1])));
        }
        // The end minus the start, so an end before the start gives a negative duration that
        // submitSleep rejects.
        sleepDuration = (float) ((DateUtils.formatedateToLong(sleepEndText.getText().toString()) - DateUtils
                .formatedateToLong(sleepStartText.getText()
                        .toString())) / 60.0 / 60.0 / 1000.0);
        datePicker.setOnDatePickerChangeListener(new DateTimePicker.OnDatePickerChangeListener() {
            @Override
            public void onDatePickerChange(DatePickerTime datePicker) {
                String time = String.format("%04d", datePicker.getYear()) + "-"
                        + String.format("%02d", datePicker.getMonth()) + "-"
                        + String.format("%02d", datePicker.getDay()) + " "
                        + String.format("%02d", datePicker.getHour()) + ":"
                        + String.format("%02d", datePicker.getMin()) + ":00";
                sleepEndText.setText(time);
                sleepDuration = (float) ((DateUtils.formatedateToLong(sleepEndText.getText().toString()) -
                        DateUtils.formatedateToLong(sleepStartText.getText().toString())) / 60.0 / 60.0 / 1000.0);
            }
        });
        datePickerDialog.show();

    }

    /**
     * 显示服药状态选择框
     */
    private void showMedicationDialog() {
        // Index 0 of medicationOptions is yes; the choice updates the button, the in-memory flag
        // and, for blood pressure or glucose only, the per-user preference read in initData.
        new UserStateDialog(
                this, getString(R.string.measure_is_medication),
                medicationOptions,
                new UserStateDialog.IOnDialogItemClickListener() {

                    @Override
                    public void onDialogItemClicked(int index) {
                        if (index == 0) {
                            medicationButton.setText(getString(R.string.measure_medication));
                            if (measureType == 1) {
                                HealthPreferences.setBooleanValue("blood_pressure_is_medication_" + uid, true);
                            } else if (measureType == 5) {
                                HealthPreferences.setBooleanValue("blood_glucose_is_medication_" + uid, true);
                            }

                            isMedication = true;
                        } else {
                            medicationButton.setText(getString(R.string.measure_unmedication));
                            if (measureType == 1) {
                                HealthPreferences.setBooleanValue("blood_pressure_is_medication_" + uid, false);
                            } else if (measureType == 5) {
                                HealthPreferences.setBooleanValue("blood_glucose_is_medication_" + uid, false);
                            }

                            isMedication = false;
                        }
                    }
                }).show();
    }

    private void showEatStateDialog() {
        new UserStateDialog(
                this, getString(R.string.measure_choice_user_state),
                eatStateOptions,
                new UserStateDialog.IOnDialogItemClickListener() {

                    @Override
                    public void onDialogItemClicked(int index) {
                        // The state code is found from the chosen text, so it depends on
                        // eatStateOptions and HealthDataPauseUtil using the same descriptions.
                        userEatState = HealthDataPauseUtil.getUserEatStateByDesc(eatStateOptions[index]);
                        eatStateButton.setText(eatStateOptions[index]);
                        // The glucose hint follows the chosen state, matching what
                        // configureForMeasureType built at start.
                        bloodSugarInput.setHint(eatStateOptions[index] + getString(R.string.measure_lood_glucose_hint_suffix));

                    }
                }).show();
    }

    /**
     * 手动输入页面的输入提交方法
     *
     */
    private void submitInput() {
        // Types without a case do nothing, so confirming leaves the screen open without a message.
        switch (measureType) {
            case 1: // 血压
                submitBloodPressure();
                break;
            case 2: // 身高
                submitHeight();
                break;
            case 3: // 体重
                submitWeight();
                break;
            case 4: // 心率
                submitHeartRate();
                break;
            case 5: // 血糖
                submitBloodGlucose();
                break;
            case 11: // 计步数
                submitStepCount();
                break;
            case 12: // 睡眠
                submitSleep();
                break;
        }

    }

    /**
     * 输入提交血压
     */
    private void submitBloodPressure() {
        // The first input is the systolic value and the second is the diastolic value.
        // saveBloodPressure stores them that way.
        final String strSystolic = firstInput.getText().toString().trim();
        // Empty input shows the please-enter toast; out-of-range values show the input error toast
        // and nothing is saved.
        String strDiastolic = secondInput.getText().toString().trim();
        if (!"".equals(strSystolic) && !"".equals(strDiastolic)) {
            final int systolic = Integer.valueOf(strSystolic);
            final int diastolic = Integer.valueOf(strDiastolic);
            // Accepts systolic 60 to 280 and diastolic 20 to 190, with the diastolic at least 10
            // below the systolic, e.g. 120/80 passes while 120/115 fails since 115 > 110.
            if (!(systolic < 60 || systolic > 280 || diastolic < 20 || diastolic > 190
                    || diastolic > systolic - 10)) {
                // With no earlier record for this user the reading is saved straight away with no
                // comparison.
                BloodPressureInfo latestInfo = dbManager.getHealthDBHelper().getDbBloodPressure().getLatestBloodPressureInfo(uid);
                if (latestInfo != null) {
                    final int dbSystolic = latestInfo.getSysValue();
                    final int dbDiastolic = latestInfo.getDiaValue();

                    // Flags a change above 10% in either value, e.g. a stored 120/80 accepts
                    // systolic 108 to 132 and diastolic 72 to 88, so 140/80 opens the dialog.
                    if ((systolic > dbSystolic + (dbSystolic * 0.1))
                            || (systolic < dbSystolic - (dbSystolic * 0.1))
                            || (diastolic > dbDiastolic + (dbDiastolic * 0.1))
                            || (diastolic < dbDiastolic - (dbDiastolic * 0.1))) {

                        unusualDialog = new Dialog(HandInputMeasureUI.this, R.style.dialog_fullscreen);
                        unusualDialog.setContentView(R.layout.measure_resultdata_unusual_dialog_ui);

                        gaveUpButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_gaveup_button);
                        isMeButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_isme_button);
                        unusualTipsText = (TextView) unusualDialog
                                .findViewById(R.id.meassure_result_unusual_inputdata_tips);
                        unusualTipsValueText = (TextView) unusualDialog
                                .findViewById(R.id.meassure_result_unusual_inputdata_tips_value);
                        secondInputLayout = (RelativeLayout) unusualDialog.findViewById(R.id.second_inputtext_layout);
                        secondInputLayout.setVisibility(View.VISIBLE);
                        secondTipsText = (TextView) unusualDialog
                                .findViewById(R.id.meassure_result_unusual_inputdata_secondValuetips);
                        secondTipsValueText = (TextView) unusualDialog
                                .findViewById(R.id.meassure_result_unusual_inputdata_tips_secondvalue);
                        unusualTipsText.setText(getResources().getString(R.string.measureclassify_bloodpressure_hint1));
                        secondTipsText.setText(getResources().getString(R.string.measureclassify_bloodpressure_hint2));
                        secondTipsValueText.setText("" + diastolic);
                        unusualTipsValueText.setText("" + systolic);

                        // Confirming the reading saves it after closing the dialog; giving up
                        // closes the dialog and the whole screen without saving.
                        isMeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unusualDialog.dismiss();
                                saveBloodPressure(systolic, diastolic);
                            }
                        });

                        gaveUpButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unusualDialog.dismiss();
                                finish();
                            }
                        });

                        unusualDialog.show();

                    } else {
                        saveBloodPressure(systolic, diastolic);
                    }
                } else {
                    saveBloodPressure(systolic, diastolic);
                }
            } else {
                showToast(R.string.measureclassify_inputtext_error);
            }
        } else {
            showToast(R.string.measureclassify_pleseinputdata);
        }
    }

    /**
     * Heart rate is set to 0 because this type records pressure only; the medication flag is
     * stored as 1 or 0.
     */
    private void saveBloodPressure(int systolic, int diastolic) {
        BPMeasureResult result = new BPMeasureResult();
        result.setRecoderType(1);
        result.setSystolicPressure(systolic);
        result.setDiastolicPressure(diastolic);
        result.setHeartRate(0);
        result.setMedicationState(isMedication ? 1 : 0);
        openMeasureResult(result);
    }

    /**
     * Accepts 19 to 290 beats and stores them in a blood pressure result with type 4 and both
     * pressures set to 0.
     */
    private void submitHeartRate() {
        String heartRate = firstInput.getText().toString().trim();
        if (!"".equals(heartRate)) {
            int heartRateNum = Integer.valueOf(heartRate);
            if (heartRateNum >= 19 && heartRateNum <= 290) {
                BPMeasureResult result = new BPMeasureResult();
                result.setRecoderType(4);
                result.setSystolicPressure(0);
                result.setDiastolicPressure(0);
                result.setHeartRate(heartRateNum);
                openMeasureResult(result);
            } else {
                showToast(R.string.measureclassify_inputtext_error);
            }

        } else {
            showToast(R.string.measureclassify_pleseinputdata);
        }
    }

    private void submitBloodGlucose() {
        String bloodSugar = bloodSugarInput.getText().toString().trim();
        if (!"".equals(bloodSugar)) {
            // A leading '.' is rejected before parsing, as with weight.
            if (bloodSugar.startsWith(".")) {
                showToast(R.string.measureclassify_inputtext_error);
                return;
            }
            // Locale.US fixes '.' as the decimal mark, so the formatted text can be read back by
            // Float.valueOf in any locale.
            DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
            float bloodSugarNum = Float.valueOf(bloodSugar);
            String bloodSugarNumFormat = df.format(bloodSugarNum);
            // The range check uses the unrounded value while the stored value is rounded to one
            // decimal, e.g. 5.67 is checked as 5.67 and stored as 5.7.
            if (isValidBloodGlucose(bloodSugarNum)) {
                BGMeasureResult result = new BGMeasureResult();
                result.setRecoderType(5);
                result.setBloodGlucose(Float.valueOf(bloodSugarNumFormat));
                result.setMedicationState(isMedication ? 1 : 0);
                result.setUserState(userEatState);
                openMeasureResult(result);
            } else {
                showToast(R.string.measureclassify_inputtext_error);
            }

        } else {
            showToast(R.string.measureclassify_pleseinputdata);
        }
    }

    /**
     * Eat states 1, 3, 4, 6, 8 and 10 accept 1 to 40; any other state accepts 3 to 50, e.g. 2.0
     * passes under state 1 but fails under state 2, and 45 does the reverse.
     */
    private boolean isValidBloodGlucose(float bloodSugarNum) {
        // these eat states allow a lower and narrower range
        if (userEatState == 1 ||
                userEatState == 3 ||
                userEatState == 4 ||
                userEatState == 6 ||
                userEatState == 8 ||
                userEatState == 10) {
            return bloodSugarNum >= 1 && bloodSugarNum <= 40;
        }
        return bloodSugarNum >= 3 && bloodSugarNum <= 50;
    }

    /**
     * Six or more characters are rejected before parsing, which keeps Integer.valueOf well inside
     * int range; the parsed value must then be 1 to 99999, so "00000" fails as 0.
     */
    private void submitStepCount() {
        String stepCount = firstInput.getText().toString().trim();
        if (!"".equals(stepCount)) {
            if (stepCount.length() >= 6) {
                showToast(R.string.measureclassify_inputtext_error);
                return;
            }
            int stepCountNum = Integer.valueOf(stepCount);
            if (stepCountNum <= 0 || stepCountNum > 99999) {
                showToast(R.string.measureclassify_inputtext_error);
            } else {
                BraceletMeasureResult result = new BraceletMeasureResult();
                result.setRecoderType(11);
                result.setStepCount(stepCountNum);
                openMeasureResult(result);
            }

        } else {
            showToast(R.string.measureclassify_pleseinputdata);
        }
    }

    /**
     * Rounds the hours to one decimal, e.g. 7.96 becomes 8.0, then requires more than 0 and less
     * than 24 hours.
     */
    private void submitSleep() {
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        // The Locale.US format gives a '.' decimal mark so Float.valueOf can read the rounded text
        // back.
        sleepDuration = Float.valueOf(df.format(sleepDuration));
        if (sleepDuration <= 0 || sleepDuration >= 24) {
            showToast(R.string.measureclassify_inputtext_error);
        } else {
            BraceletMeasureResult result = new BraceletMeasureResult();
            result.setRecoderType(12);
            result.setSleepStartDt(sleepStartText.getText().toString().trim());
            result.setSleepEndDt(sleepEndText.getText().toString().trim());
            result.setSleepTime(sleepDuration);
            // Deep sleep is set to a fixed quarter of the total, e.g. 8.0 hours gives 2.0.
            result.setDeepSleepTime(0.25f * sleepDuration);
            openMeasureResult(result);
        }
    }

    /**
     * Accepts whole centimetres from 30 to 300, then compares with the user's last stored height.
     */
    private void submitHeight() {
        final String strHeight = firstInput.getText().toString().trim();
        if (!"".equals(strHeight)) {
            final int newHeight = Integer.valueOf(firstInput.getText().toString());
            if (newHeight < 30 || newHeight > 300) {
                showToast(R.string.measureclassify_inputtext_error);
                return;
            }
            HeightInfo heightInfo = dbManager.getHealthDBHelper().getDbHeight().getLastHeightInfo(uid);
            if (heightInfo != null) {
                int dbHeight = heightInfo.getHeight();
                // Flags a change above 10%, e.g. a stored 170 accepts 153 to 187, so 190 opens the
                // confirm dialog.
                if ((newHeight > (dbHeight + (dbHeight * 0.1))) || (newHeight < (dbHeight - (dbHeight * 0.1)))) {
                    unusualDialog = new Dialog(HandInputMeasureUI.this, R.style.dialog_fullscreen);
                    unusualDialog.setContentView(R.layout.measure_resultdata_unusual_dialog_ui);
                    gaveUpButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_gaveup_button);
                    isMeButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_isme_button);
                    unusualTipsText = (TextView) unusualDialog
                            .findViewById(R.id.meassure_result_unusual_inputdata_tips);
                    unusualTipsValueText = (TextView) unusualDialog
                            .findViewById(R.id.meassure_result_unusual_inputdata_tips_value);
                    unusualTipsText.setText(getResources().getString(R.string.measureclassify_input_height));
                    unusualTipsValueText.setText("" + newHeight);
                    gaveUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unusualDialog.dismiss();
                            finish();
                        }
                    });
                    isMeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unusualDialog.dismiss();
                            saveHeight(newHeight);
                        }
                    });
                    unusualDialog.show();
                    // Returns so the reading is saved only if the user confirms it in the dialog.
                    return;
                }
            }
            saveHeight(newHeight);
        } else {
            showToast(R.string.measureclassify_pleseinputdata);
        }
    }

    private void saveHeight(int newHeight) {
        HeightMeasureResult result = new HeightMeasureResult();
        result.setRecoderType(2);
        result.setHeight(newHeight);
        openMeasureResult(result);
    }

    /**
     * Reads the decimal field that configureForMeasureType shows for weight, rounds it to one
     * decimal and accepts 1.0 to 500.
     */
    private void submitWeight() {
        String strWeight = bloodSugarInput.getText().toString().trim();
        if (!"".equals(strWeight)) {
            if (strWeight.startsWith(".")) {
                showToast(R.string.measureclassify_inputtext_error);
                return;
            }
            // Unlike "0.0", "#.0" writes no leading zero, e.g. 0.5 becomes ".5", which
            // Float.valueOf still reads and the lower bound then rejects.
            DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
            final float newWeight = Float.valueOf(df.format(Float.valueOf(strWeight)));
            if (newWeight > 500 || newWeight < 1.0) {
                showToast(R.string.measureclassify_inputtext_error);
                return;
            }
            WeightInfo weightInfo = dbManager.getHealthDBHelper().getDbWeight().getLastWeightInfo(uid);
            if (weightInfo != null) {
                float dbWeight = weightInfo.getWeight();
                // Same 10% rule as height, e.g. a stored 60.0 accepts 54.0 to 66.0, so 70.0 needs
                // confirming.
                if ((newWeight > (dbWeight + (dbWeight * 0.1))) || (newWeight < (dbWeight - (dbWeight * 0.1)))) {
                    unusualDialog = new Dialog(HandInputMeasureUI.this, R.style.dialog_fullscreen);
                    unusualDialog.setContentView(R.layout.measure_resultdata_unusual_dialog_ui);
                    gaveUpButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_gaveup_button);
                    isMeButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_isme_button);
                    unusualTipsText = (TextView) unusualDialog
                            .findViewById(R.id.meassure_result_unusual_inputdata_tips);
                    unusualTipsValueText = (TextView) unusualDialog
                            .findViewById(R.id.meassure_result_unusual_inputdata_tips_value);
                    unusualTipsText.setText(getResources().getString(R.string.measureclassify_input_weight));
                    unusualTipsValueText.setText("" + newWeight);
                    gaveUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unusualDialog.dismiss();
                            finish();
                        }
                    });
                    isMeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unusualDialog.dismiss();
                            saveWeight(newWeight);
                        }
                    });
                    unusualDialog.show();
                    return;
                }
            }
            saveWeight(newWeight);
        } else {
            showToast(R.string.measureclassify_pleseinputdata);
        }
    }

    /**
     * Wraps the rounded weight in a result with type 3 and hands it to openMeasureResult.
     */
    private void saveWeight(float newWeight) {
        WeightMeasureResult result = new WeightMeasureResult();
        result.setRecoderType(3);
        result.setWeight(newWeight);
        openMeasureResult(result);
    }

    /**
     * Final step for every type: device type 0 and the measure time are set here rather than in
     * each submit method, the result is passed under a fixed extra key, and this screen closes.
     */
    private void openMeasureResult(MeasureResultBase result) {
        result.setDeviceType(0);
        result.setMeasureDt(DateUtils.formatMeasureDtToLong(measureTime));
        Intent intent = new Intent(this, MeasureResultUI.class);
        // CLEAR_TOP reuses an existing result screen in the task and closes any activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_result", result);
        startActivity(intent);
        finish();
    }

    /**
     * Any touch on the scroll view hides the soft keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.hideSoftPad(this);
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    }
}
