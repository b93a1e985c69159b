/*
 * Draws a scrollable blood-glucose line chart: value labels from 1.0 to 21.0 on the left, a dashed
 * grid of seven time columns, a translucent band for the chosen meal mode, and the readings joined
 * in list order with node and pill icons, plus a popup for the selected reading. Callers supply
 * readings with setRecordPoints and switch views with changeChartType and changeMealState. Each of
 * these sets flags that the next onDraw consumes to recompute visibility and the time window.
 * onLayout fixes the grid geometry, while onDraw places each reading by its time within
 * [startTime, endTime) and by its value. Touches either select a tapped reading or build up a
 * horizontal drag in scrollDistance, and on release a background runnable takes over in the
 * scrolling state.
 */
package cn.velmeria.health.customView.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.Point;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Several fields (scrollDistance, viewState, columnWidth, handler, calendar, chartType,
 * pageChangeListener) are package-private, so other classes in this package, such as the scroll
 * runnables, can read and change them.
 */
public class BloodGlucoseLineChartView extends View {
    public static final String TAG = BloodGlucoseLineChartView.class.getSimpleName();

    /**
     * The six state codes are distinct ints; VIEW_STATE_IDLE is also the message code sent to the
     * handler.
     */
    public static final int PAGE_STATE_PREV = 4;
    public static final int PAGE_STATE_NEXT = 5;
    public static final int MEAL_STATE_BOFORE = 6;
    public static final int MEAL_STATE_AFTER = 7;
    public static final int VIEW_STATE_IDLE = 8;
    public static final int VIEW_STATE_SCROLLING = 9;

    private static final float HOURS_OF_DAY = 24.0f;
    /**
     * Texts for columns 1 to 6 of the day chart; column 0 holds the date, so each label sits one
     * four-hour step after the previous one.
     */
    private static final String[] timeLabels = {"04:00", "08:00", "12:00", "16:00", "20:00", "24:00"};
    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;
    /**
     * 24*60*60*1000 = 86,400,000 still fits in an int before it is widened to long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final long FOUR_HOURS_MILLIS = 4 * 60 * 60 * 1000;
    private static final long FIVE_DAYS_MILLIS = ONE_DAY_MILLIS * 5;

    private int viewWidth;
    private int viewHeight;

    /**
     * Eleven value rows and seven time columns; columnXs has one entry more than the labels, so a
     * closing vertical line lands at the right edge (8 * columnWidth = viewWidth).
     */
    private String[] rowLabels = new String[11];
    private String[] columnLabels = new String[7];
    float columnWidth;
    private float[] columnXs = new float[columnLabels.length + 1];
    private float[] rowYs = new float[rowLabels.length];
    private float rowHeight;
    private float topPadding;
    private float textSizePx;
    // 画笔
    private Paint gridPaint;            // 网格线画笔
    private Paint axisDividerPaint;     // 画分割线画笔
    private Paint axisPaint;            // 坐标轴画笔
    private Paint rowLabelPaint;        // 文字画笔
    private Paint columnLabelPaint;     // 文字画笔
    private Paint linePaint;
    private Paint backgroundPaint;
    private Paint mealStatePaint;
    private Paint popWindowPaint;
    private Paint popValuePaint;
    private Paint popDescPaint;

    private Bitmap pillBitmap;
    private Bitmap nodeBitmap;
    //    滑动数据list
    private LinkedList<BloodSugarInfo> pointList;
    OnPageChangeListener pageChangeListener;
    private OnPointClickListener pointClickListener;
    //    滑动相关数据
    private Point downTouchPoint;
    private Point lastTouchPoint;
    /**
     * Grows when the finger moves right and shrinks when it moves left; it shifts every point's x
     * and the vertical grid lines.
     */
    Float scrollDistance = 0.0f;
    //    表格相关数据
    private BloodSugarInfo selectedInfo;
    Handler handler;
    int chartType;
    private long startTime;
    private long endTime;
    private long timeInterval;
    int viewState;
    private int mealState;
    /**
     * needRefreshTime re-anchors the calendar to today, needRecalcRange makes onDraw recompute
     * visibility, and needShowRefresh marks the point list as changed.
     */
    private boolean needRefreshTime;
    private boolean needRecalcRange;
    private boolean needShowRefresh;
    private int scrollColumnOffset;
    //    文字默认大小(dp)
    private int textSizeDp = 12;
    Calendar calendar;
    /**
     * Read once, at construction; compared with endTime so that a drag to the left can turn to the
     * next page only when the shown window has already ended.
     */
    private long nowMillis;

    public BloodGlucoseLineChartView(Context context) {
        this(context, null);
    }

    public BloodGlucoseLineChartView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public BloodGlucoseLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The callback runs on the looper of the thread that builds the view, so messages sent
        // from any thread are handled there.
        handler = new Handler(new ViewHandlerCallback(this));
        pointList = new LinkedList<>();

        // A new view starts on the week chart, idle, in before-meal mode, with the time window due
        // for anchoring to today on the first draw.
        chartType = TYPE_WEEK;
        viewState = VIEW_STATE_IDLE;
        mealState = MEAL_STATE_BOFORE;
        needRefreshTime = true;
        needRecalcRange = true;
        needShowRefresh = false;
        calendar = Calendar.getInstance();
        nowMillis = calendar.getTimeInMillis();
        initPaints();
        initRowLabels();
    }

    private void initPaints() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   // 抗锯齿
        gridPaint.setStyle(Style.STROKE);   // 空心
        gridPaint.setColor(0xFFFFFFFF);
        gridPaint.setStrokeWidth(1);
        DashPathEffect pathEffect = new DashPathEffect(new float[]{10, 10}, 1);
        gridPaint.setPathEffect(pathEffect);    // 虚线

        axisDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisDividerPaint.setStyle(Style.STROKE);
        axisDividerPaint.setColor(0xFFFFFFFF);
        axisDividerPaint.setStrokeWidth(1);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Style.STROKE);
        axisPaint.setColor(0xFFFFFFFF);
        axisPaint.setStrokeWidth(2);

        // Column and row label text both use this pixel size; drawRowLabels and drawColumnLabels
        // also use it to centre text vertically.
        textSizePx = ScreenUtils.dpToPx(getContext(), textSizeDp);

        rowLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rowLabelPaint.setStyle(Style.FILL_AND_STROKE);
        rowLabelPaint.setColor(0xFFFFFFFF);
        rowLabelPaint.setTextSize(textSizePx);
        rowLabelPaint.setTextAlign(Paint.Align.RIGHT);
        rowLabelPaint.setStrokeWidth(1);

        columnLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnLabelPaint.setStyle(Style.FILL_AND_STROKE);
        columnLabelPaint.setColor(0xFFFFFFFF);
        columnLabelPaint.setTextSize(textSizePx);
        columnLabelPaint.setTextAlign(Paint.Align.CENTER);
        columnLabelPaint.setStrokeWidth(1);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Style.FILL_AND_STROKE);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(5);

        mealStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mealStatePaint.setStyle(Style.FILL_AND_STROKE);
        mealStatePaint.setColor(0xFFFFFFFF);
        mealStatePaint.setAlpha(63);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Style.FILL);
        // The background colour fills the label strips in drawBackground, covering any line or
        // icon scrolled outside the plot.
        backgroundPaint.setColor(getResources().getColor(R.color.bg_action_blue));

        popWindowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        popWindowPaint.setStyle(Style.FILL_AND_STROKE);
        popWindowPaint.setColor(0xFFFFFFFF);

        popValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        popValuePaint.setStyle(Style.FILL_AND_STROKE);
        popValuePaint.setColor(0xFFFFFFFF);
        popValuePaint.setTextSize(ScreenUtils.dpToPx(getContext(), 16));
        popValuePaint.setTextAlign(Paint.Align.CENTER);
        popValuePaint.setStrokeWidth(1);

        popDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        popDescPaint.setStyle(Style.FILL_AND_STROKE);
        popDescPaint.setColor(0xFFFFFFFF);
        popDescPaint.setTextSize(ScreenUtils.dpToPx(getContext(), 12));
        popDescPaint.setTextAlign(Paint.Align.CENTER);
        popDescPaint.setStrokeWidth(1);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a scroll runnable is active (viewState is SCROLLING), every event goes to the
        // superclass, so a new drag cannot start partway through an animation.
        if (viewState == VIEW_STATE_IDLE) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:// 按下
                    lastTouchPoint = new Point(event.getX(), event.getY());
                    downTouchPoint = new Point(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:// 移动
                    // The drag only counts inside the plot (right of the first column, above the
                    // bottom axis); each step adds just the delta since the last move, so
                    // scrollDistance sums the whole drag.
                    if (event.getX() > columnWidth && event.getY() < rowYs[rowYs.length - 1] && lastTouchPoint != null) {
                        scrollDistance += event.getX() - lastTouchPoint.getX();
                        invalidate();
                        lastTouchPoint = new Point(event.getX(), event.getY());
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    lastTouchPoint = null;
                    startAutoScroll();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release within 17 px of the press on both axes counts as a tap; with
                    // columnWidth 100 and rowHeight 50, a point is hit within 23 px horizontally
                    // and 11.5 px vertically, and the last matching point in the list wins.
                    if (Math.abs(event.getX() - downTouchPoint.getX()) < (17) && Math.abs(event.getY() - downTouchPoint.getY()) < (17)) {
                        for (BloodSugarInfo info : pointList
                                ) {
                            if (Math.abs(downTouchPoint.getX() - info.getX()) < columnWidth * 0.23 && Math.abs(downTouchPoint.getY() - info.getY()) < rowHeight * 0.23) {
                                selectedInfo = info;
                                if (pointClickListener != null) {
                                    pointClickListener.onClick();
                                }
                            }
                        }
                    }
                    if (lastTouchPoint != null) {
                        lastTouchPoint = null;
                    }
                    // The page turns only after a drag of at least 1.7 columns (170 px at
                    // columnWidth 100). A drag to the right goes to the previous page; a drag to
                    // the left goes to the next page only if nowMillis >= endTime, otherwise the
                    // view settles back.
                    if (Math.abs(scrollDistance) >= 1.7 * columnWidth) {
                        if (scrollDistance > 0 || (scrollDistance < 0 && nowMillis >= endTime)) {
                            startPageScroll(scrollDistance < 0);
                        } else {
                            startAutoScroll();
                        }
                    } else {
                        startAutoScroll();
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry depends on the final width and height, so every layout pass recomputes it
        // before the next draw.
        updateLayoutMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Visibility must be settled before refreshTimeRange and drawPoints, because drawPoints
        // positions and connects only the points marked to show.
        if (needRecalcRange || needShowRefresh) {
            refreshNeedShow();
        }
        refreshTimeRange(chartType);
        drawGrid(canvas);
        drawMealStateBar(canvas);
        drawPoints(canvas);
        drawPopWindow(canvas);
        // The background strips are painted after the points and popup so content scrolled past
        // the axis is hidden, and the axis and labels come last so they stay on top.
        drawBackground(canvas);
        drawAxis(canvas);
        drawRowLabels(canvas);
        drawColumnLabels(canvas);

    }

    /**
     * Covers the left label column (0 to columnXs[0]) and the strip below the bottom grid line.
     */
    private void drawBackground(Canvas canvas) {
        //drawBackground
        canvas.drawRect(0, 0, columnXs[0], viewHeight, backgroundPaint);
        canvas.drawRect(0, rowYs[rowYs.length - 1], viewWidth, viewHeight, backgroundPaint);
    }

    /**
     * Example: a 800x550 view gives columnWidth 800/8 = 100 and rowHeight 550/11 = 50, with
     * topPadding 10, so rowYs runs 10, 60, ..., 510 and columnXs runs 100, 200, ..., 800.
     */
    private void updateLayoutMetrics() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        columnWidth = viewWidth / (columnLabels.length + 1f);
        rowHeight = viewHeight / (rowLabels.length + 0f);
        topPadding = rowHeight * 0.2f;
        getYs();
        getXs();
    }

    /**
     * The last entry, rowYs[10], is the bottom axis, where a value of 1.0 is drawn.
     */
    private void getYs() {
        for (int i = 0; i < rowYs.length; i++) {
            rowYs[i] = topPadding + rowHeight * i;
        }
    }

    private void getXs() {

        for (int i = 0; i < columnXs.length; i++) {
            columnXs[i] = (i + 1) * columnWidth;
        }
    }

    /**
     * Produces "1.0", "3.0", ..., "21.0": each row is two value units apart, which matches the
     * scale in computePointPosition.
     */
    private void initRowLabels() {
        int startValue = 1;
        for (int i = 0; i < rowLabels.length; i++) {
            rowLabels[i] = startValue + ".0";
            startValue = startValue + 2;
        }
    }

    /**
     * The calendar is the anchor day; each case moves it to build labels and then moves it back by
     * the same amount before the lock is released, so repeated draws keep the same anchor.
     */
    private void refreshTimeRange(int timeRange) {
        synchronized (calendar) {
            if (needRefreshTime || needRecalcRange) {
                if (needRefreshTime) {
                    needRefreshTime = false;
                    // Hours, minutes and seconds are zeroed so the window starts at the beginning
                    // of today.
                    calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
                }
                needRecalcRange = false;
            }
            switch (timeRange) {
                case TYPE_DAY:
                    // Day: column 0 shows the date at the day start, the others show 04:00 to
                    // 24:00, and endTime is the next day plus four hours, so timeInterval = 28 h /
                    // 7 = 4 h per column.
                    columnLabels[0] = formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                    startTime = calendar.getTimeInMillis();
                    for (int i = 0; i < timeLabels.length; i++) {
                        columnLabels[i + 1] = timeLabels[i];
                    }
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    endTime = calendar.getTimeInMillis() + FOUR_HOURS_MILLIS;
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    timeInterval = (endTime - startTime) / columnLabels.length;
                    break;
                case TYPE_WEEK:
                    // Week: the window covers the anchor day and the six days before it, ending at
                    // the next midnight, so timeInterval = 7 days / 7 = one day and each label
                    // sits at the start of its day.
                    endTime = calendar.getTimeInMillis() + ONE_DAY_MILLIS;
                    for (int i = columnLabels.length - 1; i >= 0; i--) {
                        columnLabels[i] = formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                        if (i == 0) {
                            startTime = calendar.getTimeInMillis();
                            break;
                        }
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    }
                    // The loop stepped back six days; adding six restores the anchor.
                    calendar.add(Calendar.DAY_OF_YEAR, columnLabels.length - 1);
                    timeInterval = (endTime - startTime) / columnLabels.length;
                    break;
                case TYPE_MONTH:

                    // Month: six steps of five days put startTime 30 days before the anchor, and
                    // endTime is five days after it, so 35 days / 7 gives five days per column.
                    endTime = calendar.getTimeInMillis() + FIVE_DAYS_MILLIS;
                    for (int i = 6; i >= 0; i--) {
                        columnLabels[i] = formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                        if (i == 0) {
                            startTime = calendar.getTimeInMillis();
                            break;
                        }
                        calendar.add(Calendar.DAY_OF_YEAR, -5);
                    }
                    // Moves the anchor forward by the 30 days the loop subtracted.
                    calendar.add(Calendar.DAY_OF_YEAR, 30);
                    timeInterval = (endTime - startTime) / columnLabels.length;
                    break;
            }
        }
    }


    /**
     * Pads to two digits, e.g. (3, 7) gives "03-07".
     */
    private String formatDate(int month, int date) {
        String dateString = month < 10 ? ("0" + month + "-") : (month + "-");
        dateString += date < 10 ? ("0" + date) : date;
        return dateString;
    }

    /**
     * The horizontal lines skip the last row, which drawAxis draws as the bottom axis.
     */
    private void drawGrid(Canvas canvas) {
        Path rowPath = new Path();
        for (int i = 0; i < rowYs.length - 1; i++) {
            float y = rowYs[i];
            rowPath.moveTo(columnWidth, y);
            rowPath.lineTo(getWidth(), y);
        }
        canvas.drawPath(rowPath, gridPaint);
        Path columnPath = new Path();
        // Only the remainder of the drag within one column moves the lines, so they wrap. For
        // example, scrollDistance 250 and columnWidth 100 give offset 2, and each line shifts by
        // 50 px. The cast truncates toward zero, so negative drags wrap the same way.
        scrollColumnOffset = (int) (scrollDistance / columnWidth);
        for (int i = 0; i < columnXs.length; i++) {
            float x = columnXs[i] - (scrollColumnOffset * columnWidth) + scrollDistance;
            columnPath.moveTo(x, 0 * rowHeight);
            columnPath.lineTo(x, rowYs[rowYs.length - 1]);
        }
//        面板分隔线
        canvas.drawPath(columnPath, axisDividerPaint);
    }

    /**
     * The bottom axis reuses the dashed grid paint; the vertical axis at columnXs[0] is solid and
     * 2 px wide.
     */
    private void drawAxis(Canvas canvas) {
        Path path = new Path();
        path.moveTo(columnWidth, rowYs[rowYs.length - 1]);
        path.lineTo(getWidth(), rowYs[rowYs.length - 1]);
        canvas.drawPath(path, gridPaint);
        Path arrowPath = new Path();
        arrowPath.moveTo(columnXs[0], 0);
        arrowPath.lineTo(columnXs[0], rowYs[rowYs.length - 1]);
        canvas.drawPath(arrowPath, axisPaint);
    }

    private void drawRowLabels(Canvas canvas) {
        for (int i = 0; i < rowLabels.length; i++) {
            // Label i is drawn on row 10 - i, so "1.0" sits on the bottom axis and "21.0" on the
            // top line; the half-text-size offset centres it on the line.
            canvas.drawText(rowLabels[i], columnXs[0] - columnWidth * (float) 0.2, rowYs[rowLabels.length - i - 1] + textSizePx * 0.5f, rowLabelPaint);
        }
    }

    private void drawColumnLabels(Canvas canvas) {
        for (int i = 0; i < columnLabels.length; i++) {
            // Column labels sit at fixed positions, unlike the grid lines, so they do not follow
            // scrollDistance.
            canvas.drawText(columnLabels[i], columnXs[i], rowYs[rowYs.length - 1] + textSizePx + rowHeight * 0.4f - textSizePx * (float) 0.6, columnLabelPaint);
        }
    }

    /**
     * Given 1.0 at the bottom and two units per row, the before-meal band covers values 4.0 to 6.0
     * and the after-meal band 4.2 to 7.8. Both span the full plot width.
     */
    private void drawMealStateBar(Canvas canvas) {
        switch (mealState) {
            case MEAL_STATE_BOFORE:
                canvas.drawRect(columnXs[0], rowYs[rowYs.length - 1] - rowHeight * 2.5f, columnXs[columnXs.length - 1], rowYs[rowYs.length - 1] - rowHeight * 1.5f, mealStatePaint);
                break;
            case MEAL_STATE_AFTER:
                canvas.drawRect(columnXs[0], rowYs[rowYs.length - 1] - rowHeight * 3.4f, columnXs[columnXs.length - 1], rowYs[rowYs.length - 1] - rowHeight * 1.6f, mealStatePaint);
                break;
        }
    }

    // 用户状态 5/7/9 为餐后
    private void refreshNeedShow() {
        if (needShowRefresh) {
            needShowRefresh = false;
        }
        if (pointList.size() > 0) {
            for (BloodSugarInfo info : pointList
                    ) {
                if (mealState == MEAL_STATE_BOFORE) {
                    if (info.getUserState() != 5 && info.getUserState() != 9 && info.getUserState() != 7) {
                        info.setNeedShow(true);
                    } else {
                        info.setNeedShow(false);
                    }
                } else {
                    if (info.getUserState() != 5 && info.getUserState() != 9 && info.getUserState() != 7) {
                        info.setNeedShow(false);
                    } else {
                        info.setNeedShow(true);
                    }
                }
            }
        }
    }

    /**
     * The list is not sorted here. Each shown point is joined to the next shown point after it in
     * list order, and hidden points in between are skipped.
     */
    private void drawPoints(Canvas canvas) {
        if (pointList.size() > 0) {
            for (BloodSugarInfo info : pointList) {
                if (info.isNeedShow()) {
                    computePointPosition(info);
                }
            }
            for (int i = 0; i < pointList.size(); i++) {
                BloodSugarInfo startInfo = pointList.get(i);
                if (startInfo.isNeedShow()) {
                    for (int j = i + 1; j < pointList.size(); j++) {
                        BloodSugarInfo endInfo = pointList.get(j);
                        if (endInfo.isNeedShow()) {
                            canvas.drawLine(startInfo.getX(), startInfo.getY(), endInfo.getX(), endInfo.getY(), linePaint);
                            break;
                        }
                    }
                    // The node and pill bitmaps are decoded on first use and then reused on every
                    // later draw.
                    if (nodeBitmap == null) {
                        nodeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_line_chart_node_normal);
                    }
                    canvas.drawBitmap(nodeBitmap, startInfo.getX() - nodeBitmap.getWidth() * 0.5f, startInfo.getY() - nodeBitmap.getHeight() * 0.5f, linePaint);
                    // A reading with medication flag 1 gets the pill icon drawn on top of its
                    // node.
                    if (startInfo.getIsMedication() == 1) {
                        if (pillBitmap == null) {
                            pillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pill);
                        }
                        canvas.drawBitmap(pillBitmap, startInfo.getX() - pillBitmap.getWidth() * 0.5f, startInfo.getY() - pillBitmap.getHeight() * 0.5f, linePaint);
                    }
                }
            }
        }
    }

    private void computePointPosition(BloodSugarInfo info) {
        if (info != null) {
            float sugarValue = info.getSugarValue();
            float startY = rowYs[(rowYs.length - 1)];
            // Two value units per row: with the bottom at 510 and rowHeight 50, a value of 7.0
            // maps to 510 - 6 * 25 = 360 = rowYs[7], the "7.0" line. The result is clamped to
            // between 0 and the bottom axis.
            float pointY = startY - (sugarValue - 1) * rowHeight / 2;
            if (pointY < 0) pointY = 0;
            info.setY(pointY > rowYs[rowYs.length - 1] ? rowYs[rowYs.length - 1] : pointY);
            // For example, on the week chart with startTime at day 0, a reading taken at noon on
            // day 3 is 3.5 intervals in, so with columnWidth 100 it lands at 100 + 350 +
            // scrollDistance.
            info.setX(columnXs[0] + (float) (info.getInsertDt() - startTime) / timeInterval * columnWidth + scrollDistance);

        }
    }

    /**
     * Centres the popup bitmap above the point with a gap of 0.24 rows, then draws the value at
     * 39% and the description at 66% of the bitmap height.
     */
    private void drawPopWindow(Canvas canvas) {
        if (selectedInfo != null) {
            Bitmap popWindowSource = ColorUtil.getLineChartPopWindow(getContext(), selectedInfo.getColorValue());
            float popWindowX = selectedInfo.getX() - popWindowSource.getWidth() / 2;
            float popWindowY = selectedInfo.getY() - popWindowSource.getHeight() - rowHeight * 0.24f;
            canvas.drawBitmap(popWindowSource, popWindowX, popWindowY, popWindowPaint);
            canvas.drawText(selectedInfo.getSugarValue() + "", selectedInfo.getX(), popWindowY + popWindowSource.getHeight() * 0.39f, popValuePaint);
            canvas.drawText(getPopPointDesc() + "", selectedInfo.getX(), popWindowY + popWindowSource.getHeight() * 0.66f, popDescPaint);
        }
    }

    /**
     * Maps user states 1, 3, 4, 5, 6, 7, 8, 9 and 10 to text; any other state gives an empty
     * string.
     */
    private String getPopPointDesc() {
        String str = "";
        switch (selectedInfo.getUserState()) {
            case 5:
                str = getContext().getString(R.string.measure_state_after_breakfast);
                break;
            case 10:
                str = getContext().getString(R.string.measure_state_before_bed);
                break;
            case 9:
                str = getContext().getString(R.string.measure_state_after_dinner);
                break;
            case 7:
                str = getContext().getString(R.string.measure_state_after_lunch);
                break;
            case 4:
                str = getContext().getString(R.string.measure_state_before_breakfast);
                break;
            case 6:
                str = getContext().getString(R.string.measure_state_before_lunch);
                break;
            case 8:
                str = getContext().getString(R.string.measure_state_before_dinner);
                break;
            case 1:
                str = getContext().getString(R.string.measure_state_fasting);
                break;
            case 3:
                str = getContext().getString(R.string.measure_state_morning);
        }
        return str;
    }

    /**
     * Sets the scrolling state before the thread starts, so touches are ignored from this point
     * on.
     */
    private void startAutoScroll() {
        viewState = VIEW_STATE_SCROLLING;
        new Thread(new AutoScrollRunnable(this)).start();
    }

    private void startPageScroll(boolean isNextPage) {
        viewState = VIEW_STATE_SCROLLING;
        new Thread(new PageScrollRunnable(this, isNextPage)).start();
    }

    /**
     * Every element is cast to BloodSugarInfo before any is added, so a different subtype throws
     * ClassCastException and leaves the list empty. A null or empty collection just clears the
     * chart.
     */
    public void setRecordPoints(Collection<BaseMeasureResult> points) {
        selectedInfo = null;
        clearRecords();
        if (points != null && points.size() > 0) {
            Collection<BloodSugarInfo> result = new LinkedList<>();
            for (BaseMeasureResult baseMeasureResult : points) {
                result.add((BloodSugarInfo) baseMeasureResult);
            }
            pointList.addAll(result);
            needShowRefresh = true;
            // Preselects the first reading in list order that the current meal mode will show, so
            // the popup appears without a tap.
            for (BloodSugarInfo info : pointList
                    ) {
                if (mealState == MEAL_STATE_BOFORE) {
                    if (info.getUserState() != 5 && info.getUserState() != 9 && info.getUserState() != 7) {
                        selectedInfo = info;
                        break;
                    }
                } else {
                    if (info.getUserState() == 5 || info.getUserState() == 9 || info.getUserState() == 7) {
                        selectedInfo = info;
                        break;
                    }
                }
            }
        }
        // A message rather than invalidate, so this method can be called from any thread and the
        // handler deals with it on its own looper.
        handler.sendEmptyMessage(VIEW_STATE_IDLE);
    }

    /**
     * The refresh flag is set only when something was actually removed.
     */
    private void clearRecords() {
        if (pointList != null && pointList.size() > 0) {
            pointList.clear();
            needShowRefresh = true;
        }
    }

    /**
     * Unknown states and the current state are ignored. Changing mode drops all readings and the
     * selection, so callers must supply readings again.
     */
    public void changeMealState(int newState) {
        if (newState != mealState && (newState == MEAL_STATE_AFTER || newState == MEAL_STATE_BOFORE)) {
            clearRecords();
            needRecalcRange = true;
            mealState = newState;
            selectedInfo = null;
            handler.sendEmptyMessage(VIEW_STATE_IDLE);
        }
    }

    /**
     * Unlike a meal change, this sets needRefreshTime, which re-anchors the window to today on the
     * next draw.
     */
    public void changeChartType(int chartType) {
        if (chartType != this.chartType && (chartType == TYPE_WEEK || chartType == TYPE_DAY || chartType == TYPE_MONTH)) {
            clearRecords();
            needRefreshTime = true;
            this.chartType = chartType;
            selectedInfo = null;
            handler.sendEmptyMessage(VIEW_STATE_IDLE);
        }
    }

    public interface OnPageChangeListener {

        /**
         * isNext is true for the next page and false for the previous one.
         */
        void OnPageChange(boolean isNext);
    }

    public interface OnPointClickListener {
        void onClick();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {

        this.pageChangeListener = listener;

    }

    public void setOnPointClickListener(OnPointClickListener listener) {

        this.pointClickListener = listener;

    }

    /**
     * The start and end times are recomputed on each onDraw, so they match the window drawn most
     * recently.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getChartType() {
        return chartType;
    }
}
