/*
 * Draws a scrollable step-count line chart whose time axis covers one day, one week or about a
 * month, with a dashed grid, lines joining node bitmaps, and a popup for the selected record.
 * onLayout fixes the pixel grid (columnX, rowY). Each onDraw rebuilds the time window (startTime,
 * endTime, unitDuration) from the shared calendar and maps every record's step value and timestamp
 * to pixels. It then paints background strips over the left margin and below the axis, and draws
 * axes and labels on top. While idle, horizontal drags add up in scrollOffset; on release the view
 * selects a tapped record, switches page or starts a reset, the last two on worker threads.
 */
package cn.velmeria.health.customView.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.Point;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

public class StepCountLineChartView extends View {
    /**
     * Fills xLabels[1..6] in day mode, after the date that sits in slot 0.
     */
    private static final String[] TIME_LABELS = {"04:00", "08:00", "12:00", "16:00", "20:00", "24:00"};
    public static final String TAG = StepCountLineChartView.class.getSimpleName();

    public static final int TYPE_DAY = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_MONTH = 2;

    //页面切换状态
    public static final int PAGE_STATE_PREV = 4;
    public static final int PAGE_STATE_NEXT = 5;

    //视图状态
    public static final int VIEW_STATE_IDLE = 8; //空闲
    public static final int VIEW_STATE_SCROLLING = 9;//滚动中

    private Paint gridPaint; //网格线画笔
    private Paint columnPaint; //网格线画笔
    private Paint axisPaint; //坐标轴画笔
    private Paint yLabelPaint; //Y轴标签画笔
    private Paint xLabelPaint; //X轴标签画笔
    private Paint linePaint;//折线画笔
    private Paint backgroundPaint; //背景画笔
    private Paint highlightPaint; //高亮区域画笔
    private Paint popupPaint; //数据弹出框画笔
    private Paint popupTextPaint; //弹出框文字画笔

    private int viewHeight; //视图高度
    private int viewWidth;  //视图宽度

    /**
     * Eleven labels give eleven rows; rowY[10] is the X axis baseline, and label i reads i*3000 or
     * i*500.
     */
    private String[] yLabels = new String[11]; //存储Y轴标签值
    private String[] xLabels = new String[7]; //存储X轴标签值
    /**
     * Holds one more entry than xLabels, so columnX[7] is the right edge of the view, which the
     * highlight band uses as its end.
     */
    private float[] columnX = new float[xLabels.length + 1]; //所有纵坐标值(包含坐标轴的位置)
    /**
     * Set to viewWidth / 8; columnX[0] equals one columnWidth, so the first column is a left
     * margin for the Y labels.
     */
    float columnWidth;//纵线间隔(包含页面边距)
    private float[] rowY = new float[yLabels.length]; //所有横坐标值(包含坐标轴的位置)
    private float rowHeight; //横线间隔
    private float topMargin; //Y轴最大值距上边距长度
    private float yUnitValue; //Y轴每个标签刻度值

    /**
     * Horizontal drag in pixels, added to every record's x; positive means the finger moved right.
     */
    Float scrollOffset = 0f; //滚动偏移

    private float textSize; //文字大小
    private int textSizeDp = 12;

    /**
     * Whole columns contained in scrollOffset, truncated toward zero, so grid lines shift only by
     * the remainder.
     */
    private int pageOffset; //页数偏移量(翻页用)
    private long startTime;
    private long endTime;
    private long unitDuration; //刻度时间跨度(天 ，周 or 月)
    private static final float HOURS_PER_DAY = 24f;
    /**
     * 24 / 6 hours = 4 hours = 14,400,000 ms, which is one column in day mode.
     */
    private static final long FOUR_HOURS_MILLIS = (long) (HOURS_PER_DAY / 6 * 60 * 60 * 1000);
    private static final long ONE_DAY_MILLIS = (long) (24 * 60 * 60 * 1000);
    /**
     * 432,000,000 ms, which is one column in month mode.
     */
    private static final long FIVE_DAYS_MILLIS = (long) (5 * 24 * 60 * 60 * 1000);

    /**
     * The callback is built around this view; setRecordPoints and changeChartType post
     * VIEW_STATE_IDLE through it.
     */
    Handler handler = new Handler(new StepCountChartMessageCallback(this));
    OnPageChangeListener pageChangeListener; //页面切换事件监听器
    private OnPointClickListener pointClickListener;

    int chartType = TYPE_WEEK; //当前图表类型
    int viewState = VIEW_STATE_IDLE;//当前视图状态

    private Bitmap nodeBitmap; //节点bitmap

    private long currentTimeMillis;

    /**
     * When true, the next onDraw rebuilds the Y labels and re-anchors the calendar to today at
     * 00:00:00; changeChartType sets it again.
     */
    private boolean needsInit = true;//是否需要初始化当前周的时间(日期)

    private LinkedList<StepCountInfo> records;//记录数据集合

    private StepCountInfo selectedInfo; //被选中的数据

    private Point lastPoint;//存储ACTION_MOVE时的手指坐标
    private Point downPoint; //存储MotionEvent.ACTION_DOWN时手指坐标

    /**
     * Anchor of the current page; prepareTimeAxis steps it back and then forward by the same
     * number of days, and also locks on it.
     */
    Calendar calendar;

    public StepCountLineChartView(Context context) {
        this(context, null);
    }

    public StepCountLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepCountLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        calendar = Calendar.getInstance();
        // Fixed at construction; a leftward page switch is only allowed while this instant is not
        // earlier than endTime.
        currentTimeMillis = calendar.getTimeInMillis();
        records = new LinkedList<StepCountInfo>();
        initPaints();
        // Builds labels for the default week type; onDraw rebuilds them after a type change.
        initYLabels();
    }

    /**
     * 初始化画笔样式
     */
    private void initPaints() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);
        // Dashes of 10 px on and 10 px off, with a phase of 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10}, 1);
        gridPaint.setPathEffect(dashPathEffect);

        columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        columnPaint.setStyle(Paint.Style.STROKE);
        columnPaint.setColor(Color.WHITE);
        columnPaint.setStrokeWidth(1);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(Color.WHITE);
        axisPaint.setStrokeWidth(2);

        textSize = ScreenUtils.dpToPx(getContext(), textSizeDp);
        yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        yLabelPaint.setColor(Color.WHITE);
        yLabelPaint.setTextSize(textSize);
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);
        yLabelPaint.setStrokeWidth(1);

        xLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        xLabelPaint.setColor(Color.WHITE);
        xLabelPaint.setTextSize(textSize);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        xLabelPaint.setStrokeWidth(1);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(5);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        highlightPaint.setColor(Color.WHITE);
        // Alpha 63 of 255, about 25% opacity, so the grid shows through the band.
        highlightPaint.setAlpha(63);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.bg_action_blue));

        popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        popupPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        popupPaint.setColor(Color.WHITE);

        popupTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        popupTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        popupTextPaint.setColor(Color.WHITE);
        popupTextPaint.setTextSize(ScreenUtils.dpToPx(getContext(), 16));
        popupTextPaint.setTextAlign(Paint.Align.CENTER);
        popupTextPaint.setStrokeWidth(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only while idle; during a reset or page switch they go to the
        // superclass.
        if (viewState == VIEW_STATE_IDLE) {
            switch (event.getAction()) { //只处理主要事件
                case MotionEvent.ACTION_MOVE:
                    // Drags count only to the right of the label margin and above the baseline.
                    // lastPoint is updated only inside that area, so a drag that leaves and comes
                    // back adds the whole jump.
                    if (event.getX() > columnWidth && event.getY() < rowY[rowY.length - 1]) {
                        if (lastPoint != null) {
                            //累加水平滑动距离
                            scrollOffset += event.getX() - lastPoint.getX();
                            invalidate();
                            lastPoint = new Point(event.getX(), event.getY());
                        }
                    }
                    return true;
                case MotionEvent.ACTION_DOWN:
                    lastPoint = new Point(event.getX(), event.getY());
                    downPoint = new Point(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    lastPoint = null;
                    startScrollReset();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release within 17 px of the down point on both axes is a tap. It hits any
                    // record whose last drawn position is within 0.23 of a column and 0.23 of a
                    // row; the last match stays selected and the listener fires once per match.
                    if (Math.abs(event.getX() - downPoint.getX()) < 17 && Math.abs(event.getY() - downPoint.getY()) < 17) {
                        for (StepCountInfo record : records) {
                            if (Math.abs(downPoint.getX() - record.getX()) < columnWidth * 0.23
                                    && Math.abs(downPoint.getY() - record.getY()) < rowHeight * 0.23) {
                                selectedInfo = record;
                                if (pointClickListener != null) {
                                    pointClickListener.onClick();
                                }
                            }
                        }
                    }
                    if (lastPoint != null) {
                        lastPoint = null;
                    }
                    // The threshold is 1.7 columns; with a 1080 px wide view, columnWidth is 135
                    // and the threshold is 229.5 px.
                    if (Math.abs(scrollOffset) >= columnWidth * 1.7) {
                        //向右滑动，或向左滑动且当前时间不早于结束时间时翻页，否则回弹
                        if (scrollOffset > 0 || (scrollOffset < 0 && currentTimeMillis >= endTime)) {
                            startPageSwitch(scrollOffset < 0);
                        } else {
                            startScrollReset();
                        }
                    } else {
                        startScrollReset();
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout pass, so the grid follows size changes.
        computeLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before prepareTimeAxis, which clears needsInit, so the Y scale matches the new
        // chart type.
        if (needsInit) {
            initYLabels();
        }

        // Runs every frame; it is correct only because the calendar returns to its anchor after
        // each pass.
        prepareTimeAxis(chartType);
        drawGridLines(canvas);//绘制网格线 注：需要绘制在底部
        if (chartType != TYPE_DAY) {//如果是显示天就不画高亮区域
            drawHighlight(canvas); //绘制高亮区域
        }
        drawRecords(canvas); //绘制记录线条及节点
        drawPopup(canvas);//绘制弹出框
        drawBackground(canvas); //绘制背景(因为存在滚动 所以在绘制数据线后再绘制一层背景)
        drawAxes(canvas); //绘制坐标轴
        drawYLabels(canvas); //绘制左侧标签数据(在坐标轴绘制完成后再次绘制)
        drawXLabels(canvas); //绘制X轴标签
    }

    /**
     * Covers the strip left of columnX[0] and everything below the baseline, hiding record lines
     * and popups that have scrolled there.
     */
    private void drawBackground(Canvas canvas) {
        //绘制左侧背景
        canvas.drawRect(0f, 0f, columnX[0], viewHeight, backgroundPaint);
        //绘制底部背景
        canvas.drawRect(0f, rowY[rowY.length - 1], viewWidth, viewHeight, backgroundPaint);
    }

    /**
     * 计算坐标
     */
    private void computeLayout() {
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        columnWidth = viewWidth / (float) (xLabels.length + 1); //由于页面间距，所以需要+1，为了让图表看起来居中，所以在绘制时默认从第二个位置开始绘制
        // With a 660 px height, rowHeight is 60 and topMargin is 12, so rowY[10] = 612 and 0.8 of
        // a row stays free below for the X labels.
        rowHeight = viewHeight / (float) yLabels.length;
        topMargin = rowHeight * 0.2f;
        getYs();
        getXs();
    }

    /**
     * 获得坐标
     */
    private void getYs() {
        for (int i = 0; i < rowY.length; i++) {
            rowY[i] = topMargin + (float) i * rowHeight;
        }
    }

    /**
     * 获得坐标
     */
    private void getXs() {
        for (int i = 0; i < columnX.length; i++) {
            // columnX[0] is the Y axis; with columnWidth 135, columnX[7] = 1080, the right edge.
            columnX[i] = (float) (i + 1) * columnWidth;
        }
    }

    /**
     * 初始化Y轴值数组
     */
    private void initYLabels() {
        // Each row stands for 3000 steps in week and month mode, so the top label is 30000; in day
        // mode each row is 500 steps and the top is 5000.
        if (chartType != TYPE_DAY) {
            yUnitValue = 3000;
            for (int i = 0; i < yLabels.length; i++) {
                yLabels[i] = (i * 3000) + "";
            }
        } else {
            yUnitValue = 500;
            for (int i = 0; i < yLabels.length; i++) {
                yLabels[i] = (i * 500) + "";
            }
        }

    }

    /**
     * 设置X轴时间信息
     *
     * @param type 图标类型
     */
    private void prepareTimeAxis(int type) {
        synchronized (calendar) {
            if (needsInit) {
                needsInit = false;
                calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            }
            switch (type) {
                case TYPE_MONTH:
                    // Month mode: xLabels[6] is the anchor and each earlier label is 5 days before
                    // it, so startTime is anchor - 30 days and endTime is anchor + 5 days. That
                    // 35-day span / 7 gives 5 days per column.
                    endTime = calendar.getTimeInMillis() + FIVE_DAYS_MILLIS;
                    for (int i = 6; i >= 0; i--) {
                        xLabels[i] = formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        if (i == 0) {
                            startTime = calendar.getTimeInMillis();
                        } else {
                            calendar.add(Calendar.DATE, -5);
                        }
                    }
                    // Undoes the six 5-day steps so the calendar is back at its anchor.
                    calendar.add(Calendar.DATE, 30);
                    unitDuration = (endTime - startTime) / 7;
                    break;
                case TYPE_WEEK:
                    // Week mode: startTime is anchor - 6 days and endTime is anchor + 1 day, so
                    // each column is one day.
                    endTime = calendar.getTimeInMillis() + ONE_DAY_MILLIS;
                    for (int i = 6; i >= 0; i--) {
                        xLabels[i] = formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        if (i == 0) {
                            startTime = calendar.getTimeInMillis();
                        } else {
                            calendar.add(Calendar.DATE, -1);
                        }
                    }
                    calendar.add(Calendar.DATE, 6);
                    unitDuration = (endTime - startTime) / 7;
                    break;
                case TYPE_DAY:
                    // Day mode: the span runs from the anchor to the next midnight plus 4 hours,
                    // 28 hours / 7 = 4 hours per column, which matches TIME_LABELS.
                    xLabels[0] = formatDate(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    startTime = calendar.getTimeInMillis();
                    for (int i = 0; i < TIME_LABELS.length; i++) {
                        xLabels[i + 1] = TIME_LABELS[i];
                    }
                    calendar.add(Calendar.DATE, 1);
                    endTime = calendar.getTimeInMillis() + FOUR_HOURS_MILLIS;//天显示跨度为4小时。
                    calendar.add(Calendar.DATE, -1);
                    unitDuration = (endTime - startTime) / 7;
                    break;
            }
        }
    }

    /**
     * Pads month and day to two digits joined by "-"; for example (3, 7) gives "03-07".
     */
    private String formatDate(int month, int day) {
        StringBuilder builder = new StringBuilder();
        if (month < 10) {
            builder.append("0" + month);
        } else {
            builder.append("" + month);
        }
        builder.append("-");
        if (day < 10) {
            builder.append("0" + day);
        } else {
            builder.append("" + day);
        }
        return builder.toString();
    }

    /**
     * 绘制网格线
     */
    private void drawGridLines(Canvas canvas) {
        //绘制横线
        Path rowsPath = new Path();
        // Draws dashed rows rowY[0..9] only; the baseline at rowY[10] is drawn by drawAxes.
        for (int i = 0; i < rowY.length - 1; i++) {
            float y = rowY[i];
            rowsPath.moveTo(columnWidth, y);
            rowsPath.lineTo(this.getWidth(), y);
        }
        canvas.drawPath(rowsPath, gridPaint);

        //绘制竖线
        Path columnPath = new Path();
        // With columnWidth 135 and scrollOffset 300, pageOffset is 2 and the lines shift by 30 px;
        // with -300 they shift by -30 px, so the grid looks like it repeats as it scrolls.
        pageOffset = (int) (scrollOffset / columnWidth);
        for (int i = 0; i < columnX.length; i++) {
            float x = columnX[i] - pageOffset * columnWidth + scrollOffset;
            columnPath.moveTo(x, 0 * rowHeight);
            columnPath.lineTo(x, rowY[rowY.length - 1]);
        }
        canvas.drawPath(columnPath, columnPaint);
    }

    /**
     * 绘制坐标轴
     */
    private void drawAxes(Canvas canvas) {
        //绘制X轴
        Path xPath = new Path();
        xPath.moveTo(columnWidth, rowY[rowY.length - 1]);
        xPath.lineTo(this.getWidth(), rowY[rowY.length - 1]);
        // The X axis uses the dashed grid paint, while the Y axis below uses the solid, thicker
        // axisPaint.
        canvas.drawPath(xPath, gridPaint);
        //绘制Y轴
        Path yPath = new Path();
        yPath.moveTo(columnX[0], 0);
        yPath.lineTo(columnX[0], rowY[rowY.length - 1]);
        canvas.drawPath(yPath, axisPaint);
    }

    /**
     * 绘制Y轴标签
     */
    private void drawYLabels(Canvas canvas) {
        for (int i = 0; i < yLabels.length; i++) {
            // Label i goes on rowY[10 - i], so "0" sits on the baseline and the top value on
            // rowY[0], right-aligned 0.2 column left of the axis.
            canvas.drawText(yLabels[i], columnX[0] - columnWidth * 0.2f, (rowY[yLabels.length - i - 1]) + textSize * 0.5f, yLabelPaint);
        }
    }

    /**
     * 绘制X轴标签
     */
    private void drawXLabels(Canvas canvas) {
        for (int i = 0; i < xLabels.length; i++) {
            float x = columnX[i];
            // Works out to baseline + 0.4 textSize + 0.4 rowHeight; X labels do not move with
            // scrollOffset.
            float y = (rowY[rowY.length - 1] + textSize) + rowHeight * 0.4f - textSize * 0.6f;
            canvas.drawText(xLabels[i], x, y, xLabelPaint);
        }
    }

    /**
     * 绘制高亮区域
     */
    private void drawHighlight(Canvas canvas) {
        // Spans from 10/3 rows to 2.5 rows above the baseline, which is 7500 to 10000 steps at
        // 3000 steps per row.
        canvas.drawRect(
                columnX[0],
                rowY[rowY.length - 1] - 5 * rowHeight / 1.5f,
                columnX[columnX.length - 1],
                rowY[rowY.length - 1] - 2.5f * rowHeight,
                highlightPaint
        );
    }

    /**
     * 绘制记录线
     */
    private void drawRecords(Canvas canvas) {
        if (records.size() > 0) {
            for (StepCountInfo record : records) {
                // Positions are computed for every record first, so each line can reach the next
                // record's fresh coordinates; onTouchEvent hit tests also read these stored
                // values.
                computePosition(record);
            }
            for (int i = 0; i < records.size(); i++) {
                StepCountInfo info = records.get(i);
                //绘制线，最后一个坐标点无需绘制线
                if (i + 1 < records.size()) {
                    StepCountInfo nextInfo = records.get(i + 1);
                    canvas.drawLine(info.getX(), info.getY(), nextInfo.getX(), nextInfo.getY(), linePaint);
                }
                //绘制节点
                if (nodeBitmap == null) {
                    // Decoded once on first use and reused; each node is drawn centered on its
                    // point.
                    nodeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_line_chart_node_normal);
                }
                canvas.drawBitmap(nodeBitmap, info.getX() - nodeBitmap.getWidth() * 0.5f, info.getY() - nodeBitmap.getHeight() * 0.5f, linePaint);
            }
        }

    }

    /**
     * 计算坐标点类的x，y坐标
     *
     * @param info
     */
    private void computePosition(StepCountInfo info) {
        if (info != null) {
            float value = info.getStepValue();
            // With a baseline of 612, rowHeight 60 and 3000 steps per row, 6000 steps gives y =
            // 492; the result is clamped between 0 and the baseline.
            float y = rowY[rowY.length - 1] - value * rowHeight / yUnitValue;
            if (y < 0) {
                y = 0;
            }
            if (y > rowY[rowY.length - 1]) {
                y = rowY[rowY.length - 1];
            }
            info.setY(y);
            // x is the Y axis plus the elapsed time counted in columns; in week mode, a record 2.5
            // days after startTime lands 2.5 * columnWidth right of the axis before scrolling. Day
            // mode uses getEndDt instead of getUploadDt.
            float x = columnX[0] + (float) (info.getUploadDt() - startTime) / (float) unitDuration * columnWidth;//x在竖坐标第一位
            x = x + scrollOffset;
            if (chartType == TYPE_DAY) {
                x = columnX[0] + (float) (info.getEndDt() - startTime) / (float) unitDuration * columnWidth;//x在竖坐标第一位
                x = x + scrollOffset;
            }
            info.setX(x);
        }
    }

    /**
     * 绘制弹出数据框
     *
     * @param canvas
     */
    private void drawPopup(Canvas canvas) {
        if (selectedInfo != null) {
            Bitmap popup = ColorUtil.getLineChartPopWindow(getContext(), selectedInfo.getColorValue());
            // Centers the popup bitmap horizontally over the point with a gap of 0.24 row, and
            // writes the step value at its vertical middle.
            float offset = selectedInfo.getX() - popup.getWidth() / 2;
            float offsety = selectedInfo.getY() - popup.getHeight() - rowHeight * 0.24f;
            canvas.drawBitmap(popup, offset, offsety, popupPaint);
            canvas.drawText(selectedInfo.getStepValue() + "", selectedInfo.getX(), offsety + 0.5f * popup.getHeight(), popupTextPaint);
        }
    }

    /**
     * 开启滚动重置线程
     */
    private void startScrollReset() {
        // Set before the thread starts, so onTouchEvent ignores input until viewState returns to
        // VIEW_STATE_IDLE.
        viewState = VIEW_STATE_SCROLLING;
        new Thread(new ScrollResetTask(this)).start();
    }

    /**
     * 切换页码线程
     *
     * @param sPageState 翻页状态
     */
    private void startPageSwitch(boolean sPageState) {
        viewState = VIEW_STATE_SCROLLING;
        // sPageState is true when the drag went left.
        new Thread(new PageSwitchTask(this, sPageState)).start();
    }

    /**
     * 设置一组记录点
     *
     * @param stepCountInfos
     */
    public void setRecordPoints(Collection<BaseMeasureResult> stepCountInfos) {
        // Every element is cast to StepCountInfo. Null or empty input leaves the chart empty with
        // nothing selected; otherwise the first record is preselected so its popup shows.
        selectedInfo = null;
        //清除数据
        clearRecords();
        if (stepCountInfos != null && stepCountInfos.size() > 0) {
            Collection<StepCountInfo> infos = new LinkedList<StepCountInfo>();
            for (BaseMeasureResult stepCountInfo : stepCountInfos) {
                infos.add((StepCountInfo) stepCountInfo);
            }
            records.addAll(infos);
            selectedInfo = records.getFirst();
        }
        handler.sendEmptyMessage(VIEW_STATE_IDLE);
    }

    /**
     * 清空数据
     */
    private void clearRecords() {
        if (records != null && records.size() > 0) {
            records.clear();
        }
    }

    /**
     * 更改图表类型
     *
     * @param chartType
     */
    public void changeChartType(int chartType) {
        // Same or unknown types are ignored. A real change drops the records and selection, and
        // needsInit re-anchors the axis to today on the next draw.
        if (chartType != this.chartType) {
            if (chartType == TYPE_WEEK || chartType == TYPE_DAY || chartType == TYPE_MONTH) {
                clearRecords();
                needsInit = true;
                this.chartType = chartType;
                this.selectedInfo = null;
                handler.sendEmptyMessage(VIEW_STATE_IDLE);
            }
        }
    }

    /**
     * 设置翻页监听器
     *
     * @param pageChangeListener
     */
    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public interface OnPageChangeListener {
        /**
         * 页面改变
         *
         * @param sPageState 翻页状态
         */
        void OnPageChange(boolean sPageState);
    }

    public void setOnPointClickListener(OnPointClickListener pointClickListener) {
        this.pointClickListener = pointClickListener;
    }

    public interface OnPointClickListener {
        void onClick();
    }

    /**
     * Both bounds reflect the window built by the most recent onDraw.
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
