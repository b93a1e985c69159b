/*
 * Draws a draggable ruler, laid out horizontally or vertically, and turns drags into an integer
 * value between the minValue and maxValue given in the layout attributes. The constructor reads
 * the attributes, and the first onLayout sets up geometry, labels and paints through initRuler.
 * onDraw paints the frame and hands off to drawHorizontalRuler or drawVerticalRuler. onTouchEvent
 * shifts the scroll offset, snaps it to a tick on release and reports the value to the listener.
 * The draw code and the touch code read the same offset fields and convert offset to value with
 * matching formulas, so a change to one formula has to be made in both.
 */
package cn.velmeria.health.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.util.common.ScreenUtils;

/**
 * 标尺控件，竖向和横向
 */
public class RulerView extends View {

    /**
     * Tag for the offset traces logged on every draw.
     */
    public static final String TAG = RulerView.class.getSimpleName();

    /**
     * Values for orientation, which is read from the attribute at index 3; any other number leaves
     * both initRuler and onDraw with no matching case.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * 视图的size
     */
    private int viewWidth;
    /**
     * Captured once in initRuler from the first layout; a later resize does not update them.
     */
    private int viewHeight;
    /**
     * 三角图片的宽度和高度
     */
    private int triangleWidth;
    /**
     * Intrinsic size of the pointer drawable, which also sets the insets of the scale area:
     * triangleHeight on all sides when horizontal, and triangleWidth left and right with
     * triangleHeight top and bottom when vertical.
     */
    private int triangleHeight;
    /**
     * 0表示横向放置，1表示竖向放置
     */
    private int orientation = HORIZONTAL;
    /**
     * 每一个单位的大小
     */
    private float unitSize = 8;
    /**
     * 文字大小
     */
    private float textSize = 12;
    /**
     * 当前滑动的偏移量
     */
    private float horizontalOffset = 0;
    /**
     * Offsets are in pixels; the whole number of ticks in them (offset / unitSize) gives the
     * value. During a drag they hold fractions, and ACTION_UP snaps them to a multiple of
     * unitSize.
     */
    private float verticalOffset = 0;
    /**
     * 滑动的最大范围
     */
    private float horizontalMax = 0;
    /**
     * These are the lowest offsets onTouchEvent allows; the highest is this plus (maxValue -
     * minValue) * unitSize. An offset equal to horizontalMax reads as maxValue, while one equal to
     * verticalMax reads as minValue. They also place the pointer bitmap.
     */
    private float verticalMax = 0;
    /**
     * 标尺代表的值，布局文件中的值
     */
    private int maxValue;
    /**
     * An attribute missing from XML leaves its field at 0. baseValue only chooses the starting
     * offset in initRuler.
     */
    private int minValue;
    private int baseValue;
    /**
     * 记录上一次的Touch坐标
     */
    private Point lastTouch;
    /**
     * 大刻度值数组
     */
    private String[] labels;
    /**
     * 正被使用的画笔
     */
    private Paint borderPaint;
    /**
     * All paints are created in initRuler, so onDraw depends on the first layout having run.
     */
    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint bitmapPaint;
    /**
     * 是否被初始化了
     */
    private boolean initialized = false;

    private Context context;

    private OnRulerValueChangeListener listener;//监听器

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context) {
        this(context, null);
    }

    /**
     * Converts the 8 dp tick spacing and 12 dp text size to pixels before the attributes are read
     * and before any drawing uses them.
     */
    public RulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        //将参数的单位由dp转为px
        unitSize = ScreenUtils.dpToPx(this.context, unitSize);
        textSize = ScreenUtils.dpToPx(this.context, textSize);
        //从XML配置文件中加载参数
        TypedArray array = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.RulerView, defStyle, 0);
        // Only attributes actually set are visited; the case numbers are positions in the
        // RulerView styleable array: 0 max, 1 min, 2 base, 3 orientation.
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = array.getIndex(i);
            switch (index) {
                case 0:
                    maxValue = array.getInteger(index, -1);
                    break;
                case 1:
                    minValue = array.getInteger(index, -1);
                    break;
                case 2:
                    baseValue = array.getInteger(index, -1);
                    break;
                case 3:
                    orientation = array.getInteger(index, HORIZONTAL);
                    break;
            }

        }
        // The values were copied into fields above, so the array can go back to the pool.
        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        //构造时视图尚未布局，无法完成计算，所以在第一次布局时对数据进行初始化
        if (!initialized) {
            initRuler();
            initialized = true;
        }
    }

    /**
     * Chooses the starting offset so that the value read under the pointer is baseValue.
     * Horizontal example with width 400 px and unitSize 8: offset = 400 / 40 / 2 + 1 = 6 and
     * horizontalMax = 30 * 8 = 240. With maxValue 200 and baseValue 150, horizontalOffset = (30 +
     * 50) * 8 = 640, which onTouchEvent reads as 240 / 8 - 80 + 200 = 150.
     */
    private void initRuler() {
        viewWidth = getWidth();
        viewHeight = getHeight();

        switch (orientation) {
            case HORIZONTAL:
                loadTriangleSize(R.drawable.ic_ruler_view_triangle);
                // One slot per tick that fits across the width; the draw loop reads one slot per
                // fifth tick.
                labels = new String[(int) (viewWidth / unitSize)];
                // Half the number of five-tick groups across the width, plus one, truncated; the
                // pointer is drawn this many groups from the left edge.
                int offset = (int) (viewWidth / (unitSize * 5) / 2 + 1);
                horizontalOffset = (offset * 5 + maxValue - baseValue) * unitSize;
                horizontalMax = offset * 5 * unitSize;
                // Labels start at the value at the left edge and rise by 5; drawHorizontalRuler
                // writes them again while horizontalOffset is below its max.
                fillLabels(offset * 5 + maxValue, 0);
                break;
            case VERTICAL:
                loadTriangleSize(R.drawable.ic_ruler_view_veritcal_triangle);
                labels = new String[(int) (viewHeight / unitSize)];
                // Vertically it is one group fewer: with height 400, 400 / 40 / 2 - 1 = 4, so
                // verticalMax = 160. With minValue 100 and baseValue 150, verticalOffset = (20 +
                // 50) * 8 = 560, which reads as 70 + 100 - 20 = 150.
                offset = (int) (viewHeight / (unitSize * 5) / 2 - 1);
                verticalOffset = (offset * 5 + baseValue - minValue) * unitSize;
                verticalMax = offset * 5 * unitSize;
                // Labels fall by 5 from the top, since larger values sit higher in this
                // orientation.
                fillLabels(offset * 5 + baseValue, 1);
                break;
        }


        //初始化画笔
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        linePaint = new Paint();
        // Stroke width 1 is in pixels, not dp.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Centre alignment lets drawText use the tick's position directly as the label's x.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(1);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    /**
     * Fills labels with decimal strings starting at labelNum, stepping +5 for orientation 0 and -5
     * for 1, so each slot names one long tick. Any other orientation value repeats labelNum in
     * every slot. Example: fillLabels(120, 0) gives "120", "125", "130" and so on.
     */
    private void fillLabels(int labelNum, int oriention) {
        int start = labelNum;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "" + start;
            if (oriention == 0)
                start += 5;
            else if (oriention == 1)
                start -= 5;
        }
    }

    /**
     * Paints back to front: the rounded frame, then the scale with its pointer, then strips over
     * the scale's ends so that ticks sliding under the inset are hidden. Each call allocates
     * rects, a path and a pointer bitmap, which is the lint warning the annotation turns off.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        RectF outerRect = new RectF(0, 0, viewWidth, viewHeight);
        // Style and width must be set on every call, because the reset() below clears them, along
        // with the anti-aliasing set in initRuler. That leaves borderPaint in its default fill
        // state for the rectangles drawn after it.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(0xAA000000);
        canvas.drawRoundRect(outerRect, 8, 8, borderPaint);

        RectF whiteRect = new RectF(1, 1, viewWidth - 1, viewHeight - 1);
        borderPaint.reset();
        borderPaint.setColor(0xFFE7E7E6);
        canvas.drawRoundRect(whiteRect, 5, 5, borderPaint);


        switch (orientation) {
            case HORIZONTAL:
                drawHorizontalRuler(canvas);
                //1.线条的绘制行位置的控制一定要准，否则在刻度尺的那里会出现白线江山等诡异的线条
                //2.这里的两条高亮线条一定要on top于刻度尺否则刻度尺画上一段距离可能会由于其某个部分位于一侧的高亮线条后方而导致该部分被遮盖，
                //3.刻度尺部分在控件的一侧可能出现北黑线盖住的情况，那个问题是由于绘制的时候留的边界为1导致的，留白问题
                RectF lefttip = new RectF(2, triangleHeight, triangleHeight, viewHeight - triangleHeight);
                // Covers the left inset from x = 2 to triangleHeight, where ticks clamped to the
                // scale's left edge would otherwise show.
                borderPaint.setColor(0xFFE7E7E6);
                canvas.drawRoundRect(lefttip, 0, 0, borderPaint);

                // Matching strip along the right inset, stopping 3 px short of the border.
                RectF righttip = new RectF(viewWidth - triangleHeight, triangleHeight, viewWidth - 3, viewHeight - triangleHeight - 3);
                borderPaint.setColor(0xFFE7E7E6);
                canvas.drawRoundRect(righttip, 0, 0, borderPaint);
                break;

            case VERTICAL:
                drawVerticalRuler(canvas);
                //1.线条的绘制行位置的控制一定要准，否则在刻度尺的那里会出现白线江山等诡异的线条
                //2.这里的两条高亮线条一定要on top于刻度尺否则刻度尺画上一段距离可能会由于其某个部分位于一侧的高亮线条后方而导致该部分被遮盖，
                //3.刻度尺部分在控件的一侧可能出现北黑线盖住的情况，那个问题是由于绘制的时候留的边界为1导致的，留白问题

                RectF upTip = new RectF(triangleWidth, 3, viewWidth - triangleWidth, triangleHeight);
                // Strips across the top and bottom insets, between the side insets, cover the ends
                // of the vertical scale.
                borderPaint.setColor(0xFFE7E7E6);
                canvas.drawRoundRect(upTip, 0, 0, borderPaint);

                RectF downTip = new RectF(triangleWidth, viewHeight - triangleHeight, viewWidth - triangleWidth - 3, viewHeight - 3);
                borderPaint.setColor(0xFFE7E7E6);
                canvas.drawRoundRect(downTip, 0, 0, borderPaint);
                break;
        }
    }

    /**
     * 绘制横向标尺
     *
     * @param canvas 画布
     */
    private void drawHorizontalRuler(Canvas canvas) {

        // Tick number times is drawn at triangleHeight + times * unitSize, shifted by the
        // fractional part of horizontalOffset, and stands for maxValue - count + times, where
        // count is the whole ticks in horizontalOffset. Every fifth tick is long and can carry a
        // label.
        Log.d(TAG, TAG + "->drawHorizontalRuler()->" + horizontalOffset);

        //首先在视图上花一个色块来标示最小和最大显示的范围，否则可能导致对显示范围不同程度的包含
        backgroundPaint.setColor(0xFF000000);
        // A black rectangle inset by triangleHeight, with a white one inset 2 px further, leaves a
        // 2 px black frame around the scale area.
        RectF backgroup = new RectF(triangleHeight, triangleHeight, viewWidth - triangleHeight, viewHeight - triangleHeight);
        canvas.drawRoundRect(backgroup, 0, 0, backgroundPaint);

        backgroundPaint.setColor(0xFFFFFFFF);
        RectF wShow = new RectF(triangleHeight + 2, triangleHeight + 2, viewWidth - triangleHeight - 2, viewHeight - triangleHeight - 2);
        canvas.drawRoundRect(wShow, 0, 0, backgroundPaint);

        Path path = new Path();

        int count = (int) (horizontalOffset / unitSize);//这里的count只要选在位于中央的那个刻度即可

        int remain = 0;
        if (count / 5 > 0) {
            //取决于count/5的单数还是双数
            remain = ((count / 5 + 1) * 5 - count == 5) ? 0 : ((count / 5 + 1) * 5 - count);//余数，刻度上一次出现时绘制在第一个的位置，所以*5
        } else {
            remain = Math.abs(count - count / 5 * 5);
        }

        //注意画刻度的时候，起始位置的选取，出现黑线的这种情况的部分原因是起始位置选错啦
        //是否满足越界条件
        float size = viewWidth - triangleHeight * 2;//起始长度
        // size starts as the scale width in pixels; max is that width plus (maxValue - minValue -
        // 1) ticks.
        float max = size + (maxValue - minValue - 1) * unitSize;
        if (horizontalOffset <= 0.0f && horizontalOffset >= max) {
            fillLabels(maxValue - count / 5 * 5, 0);
        }
        // Below one scale width of offset, the loop stops after tick count, the tick that reads
        // maxValue, so no ticks past it are drawn.
        if (horizontalOffset < size) {
            size = (count + 1) * unitSize;
        }
        // The long tick that reads labels[0] is tick count % 5.
        remain = -(count % 5);
        // Writes labels[k] = maxValue - (count / 5) * 5 + 5k. Together with remain = -(count % 5),
        // this makes the label at long tick times = count % 5 + 5k equal maxValue - count + times.
        // Example: count 80 and maxValue 200 give "120", "125" and so on, and tick 10 reads 130.
        if (horizontalOffset < max) {
            fillLabels(maxValue - count / 5 * 5, 0);
        }
        // Starts at the tick that reads minValue, count - (maxValue - minValue), or at 0 when that
        // tick lies left of the scale, so no value below minValue is drawn.
        int times = Math.max(0, count - (maxValue - minValue));
        while (times * unitSize < size) {
            float lineX = 0;
            if (horizontalOffset >= 0) {
                lineX = triangleHeight + (times * unitSize + horizontalOffset - count * unitSize);
            } else {
                lineX = triangleHeight + (times * unitSize + horizontalOffset - count * unitSize);
            }

            //lineX < triangleHeight很有可能是由于horizontalOffset为负值，count*unitSize的结果为正引起
            if (lineX < triangleHeight)
                lineX = triangleHeight;

            // Ticks hang down from the top inset: long ones reach half the scale height, short
            // ones a quarter.
            path.moveTo(lineX, triangleHeight);
            // True when times is congruent to count mod 5. Because times >= 0 and remain >= -4,
            // the label index below is never negative.
            if ((times + remain) % 5 == 0) {
                path.lineTo(lineX, triangleHeight + (viewHeight - triangleHeight * 2) / 2);
                //标签值为10的倍数时绘制刻度文字
                if (Integer.valueOf(labels[(times + remain) / 5]) % 10 == 0) {
                    // Drawn at three quarters of the scale height, and only for multiples of 10,
                    // which is every other long tick.
                    canvas.drawText(labels[(times + remain) / 5], lineX, (float) (triangleHeight + (viewHeight - triangleHeight * 2) * 0.75), textPaint);
                }
            } else {
                path.lineTo(lineX, triangleHeight + (viewHeight - triangleHeight * 2) / 4);
            }
            canvas.drawPath(path, linePaint);
            times++;
        }
        // The pointer bitmap is rebuilt from the drawable on every draw. Its left edge is at
        // horizontalMax + triangleWidth / 2 - 3 and its top at 0, near tick horizontalMax /
        // unitSize, the tick whose value onTouchEvent reports.
        canvas.drawBitmap(createTriangleBitmap(context.getResources().getDrawable(R.drawable.ic_ruler_view_triangle)), horizontalMax + triangleWidth / 2 - 3, 0, bitmapPaint);
    }

    /**
     * 绘制竖向标尺
     *
     * @param canvas 画布
     */
    private void drawVerticalRuler(Canvas canvas) {

        // Same scheme as drawHorizontalRuler with y in place of x, except that tick times stands
        // for minValue + count - times, so values fall toward the bottom.
        Log.d(TAG, TAG + "->drawVerticalRuler()->" + verticalOffset);
        backgroundPaint.setColor(0xFF000000);
        // Insets are triangleWidth left and right and triangleHeight top and bottom.
        RectF backgroup = new RectF(triangleWidth, triangleHeight, viewWidth - triangleWidth, viewHeight - triangleHeight);
        canvas.drawRoundRect(backgroup, 0, 0, backgroundPaint);

        backgroundPaint.setColor(0xFFFFFFFF);
        RectF wShow = new RectF(triangleWidth + 2, triangleHeight + 2, viewWidth - triangleWidth - 2, viewHeight - triangleHeight - 2);
        canvas.drawRoundRect(wShow, 0, 0, backgroundPaint);

        Path path = new Path();

        int count = (int) (verticalOffset / unitSize);
        int remain = 0;
        if (count / 5 > 0) {
            //取决于count/5的单数还是双数
            remain = ((count / 5 + 1) * 5 - count == 5) ? 0 : ((count / 5 + 1) * 5 - count);//余数，刻度上一次出现时绘制在第一个的位置，所以*5
        } else {
            remain = Math.abs(count - count / 5 * 5);
        }

        //注意画刻度的时候，起始位置的选取，出现黑线的这种情况的部分原因是起始位置选错啦
        //是否满足越界条件
        float size = viewHeight - triangleHeight * 2;
        float max = size + (maxValue - minValue - 1) * unitSize;
        if (verticalOffset <= 0.0f && verticalOffset >= max) {
            fillLabels(minValue + count / 5 * 5, 1);
        }
        // The loop stops after tick count, which reads minValue at the bottom of the scale.
        if (verticalOffset < size) {
            size = (count + 1) * unitSize;
        }
        // The long tick that reads labels[0] is tick count % 5.
        remain = -(count % 5);
        // Writes labels[k] = minValue + (count / 5) * 5 - 5k, which equals minValue + count -
        // times at long tick times = count % 5 + 5k. Example: count 70 and minValue 100 give
        // "170", "165" and so on.
        if (verticalOffset < max) {
            fillLabels(count / 5 * 5 + minValue, 1);
        }
        // The first tick drawn reads maxValue, or the loop starts at the top inset when that tick
        // lies above it.
        int times = Math.max(0, count - (maxValue - minValue));
        while (times * unitSize < size) {
            float lineY = 0;
            if (verticalOffset >= 0) {
                lineY = triangleHeight + (times * unitSize + verticalOffset - count * unitSize);
            } else {
                lineY = triangleHeight + (times * unitSize + verticalOffset - count * unitSize);
            }

            //lineY < triangleHeight很有可能是由于verticalOffset为负值，count*unitSize的结果为正引起
            if (lineY < triangleHeight)
                lineY = triangleHeight;

            // Ticks run leftward from the right inset: long ones to the middle of the scale width,
            // short ones to three quarters of it.
            path.moveTo(viewWidth - triangleWidth, lineY);
            if ((times + remain) % 5 == 0) {
                path.lineTo(triangleWidth + (viewWidth - triangleWidth * 2) / 2, lineY);
                //标签值为10的倍数时绘制刻度文字
                if (Integer.valueOf(labels[(times + remain) / 5]) % 10 == 0) {
                    // The label sits at one quarter of the scale width, left of the ticks; adding
                    // textSize / 2 to lineY brings the baseline-anchored text roughly level with
                    // the tick.
                    canvas.drawText(labels[(times + remain) / 5], triangleWidth + (viewWidth - triangleWidth * 2) / 4, lineY + textSize / 2, textPaint);
                }
            } else {
                path.lineTo((float) (triangleWidth + (viewWidth - triangleWidth * 2) * 0.75), lineY);
            }
            canvas.drawPath(path, linePaint);

            times++;

        }

        //绘制竖向的三角标示
        canvas.drawBitmap(createTriangleBitmap(context.getResources().getDrawable(R.drawable.ic_ruler_view_veritcal_triangle)),
                viewWidth - triangleWidth, verticalMax + triangleHeight / 2, bitmapPaint);
    }

    /**
     * Returning true for every event keeps the MOVE and UP events coming after DOWN. lastTouch
     * holds the previous pointer position, so each MOVE adds only the distance moved since the
     * event before it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = new Point(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                if (lastTouch != null) {
                    switch (orientation) {
                        case HORIZONTAL:
                            // Dragging right raises horizontalOffset and lowers the value; the
                            // clamps hold the offset between horizontalMax, which reads maxValue,
                            // and lessMax, which reads minValue.
                            horizontalOffset += (event.getX() - lastTouch.getX());
                            //限制滑动范围
                            if (horizontalOffset < horizontalMax)
                                horizontalOffset = horizontalMax;
                            float lessMax = horizontalMax + (maxValue - minValue) * unitSize;
                            if (horizontalOffset > lessMax)
                                horizontalOffset = lessMax;

                            int count = (int) (horizontalOffset / unitSize);
                            // Same offset-to-value formula as in initRuler. Because it truncates
                            // to whole ticks, the value changes only when a tick boundary is
                            // crossed, but the listener is still called on every move.
                            int value = (int) (horizontalMax / unitSize - count + maxValue);

                            if (listener != null)
                                listener.onRulerValueChange(value);
                            break;
                        case VERTICAL:
                            // Dragging down raises verticalOffset and the value; verticalMax reads
                            // minValue and lessMax reads maxValue.
                            verticalOffset += (event.getY() - lastTouch.getY());
                            if (verticalOffset < verticalMax)
                                verticalOffset = verticalMax;
                            lessMax = verticalMax + (maxValue - minValue) * unitSize;
                            if (verticalOffset > lessMax)
                                verticalOffset = lessMax;

                            count = (int) (verticalOffset / unitSize);
                            // Example with verticalMax 160, unitSize 8 and minValue 100: an offset
                            // of 561 gives count 70 and value 70 + 100 - 20 = 150.
                            value = (int) (count + minValue - verticalMax / unitSize);

                            if (listener != null)
                                listener.onRulerValueChange(value);
                            break;
                    }
                    //刷新界面
                    invalidate();
                }
                // Updated after the offset change, so the next MOVE measures from this point.
                lastTouch.setX(event.getX());
                lastTouch.setY(event.getY());
                break;

            case MotionEvent.ACTION_UP:
                switch (orientation) {
                    case HORIZONTAL:
                        // Snaps to the nearest tick. If the fractional part is at least half a
                        // tick, the count moves one tick away from zero; otherwise the offset
                        // drops to the truncated tick. Example with unitSize 8: 645 gives count 80
                        // and a remainder of 5, which is at least 4, so the offset becomes 648 and
                        // count 81.
                        int count = (int) (horizontalOffset / unitSize);
                        //对齐到最近的刻度
                        if (Math.abs(horizontalOffset - count * unitSize) >= unitSize / 2f) {
                            if (horizontalOffset <= 0) {
                                horizontalOffset = (count - 1) * unitSize;
                                count--;
                            } else {
                                horizontalOffset = (count + 1) * unitSize;
                                count++;
                            }
                        } else {
                            if (horizontalOffset <= 0) {
                                horizontalOffset = count * unitSize;
                            } else {
                                horizontalOffset = count * unitSize;
                            }
                        }
                        // Recomputed from the snapped count, so this report can be one below the
                        // last MOVE report; 648 gives 30 - 81 + 200 = 149.
                        int value = (int) (horizontalMax / unitSize - count + maxValue);
                        if (listener != null)
                            listener.onRulerValueChange(value);
                        invalidate();
                        break;
                    case VERTICAL:
                        // Same snapping; here rounding up raises the vertical value by one.
                        count = (int) (verticalOffset / unitSize);
                        //对齐到最近的刻度
                        if (Math.abs(verticalOffset - count * unitSize) >= unitSize / 2f) {
                            if (verticalOffset <= 0) {
                                verticalOffset = (count - 1) * unitSize;
                                count--;
                            } else {
                                verticalOffset = (count + 1) * unitSize;
                                count++;
                            }
                        } else {
                            if (verticalOffset <= 0) {
                                verticalOffset = count * unitSize;
                            } else {
                                verticalOffset = count * unitSize;
                            }
                        }
                        value = (int) (count + minValue - verticalMax / unitSize);
                        if (listener != null)
                            listener.onRulerValueChange(value);
                        invalidate();
                        break;
                }
                break;
        }
        return true;
    }

    //设置滑动的监听器
    public void setOnRulerValueChangeListener(OnRulerValueChangeListener listener) {
        // Replaces any earlier listener; null stops notifications, since every call site checks
        // for it.
        this.listener = listener;
    }

    /**
     * Renders the drawable scaled into a triangleWidth by triangleHeight bitmap, using RGB_565
     * only when the drawable reports itself opaque and ARGB_8888 otherwise. loadTriangleSize must
     * have set the size first.
     */
    private Bitmap createTriangleBitmap(Drawable drawable) {
        Bitmap result = Bitmap.createBitmap(triangleWidth, triangleHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, triangleWidth, triangleHeight);
        drawable.draw(canvas);
        return result;
    }

    /**
     * Takes the drawable's intrinsic pixel size; both the pointer bitmap and the scale insets are
     * sized from it.
     */
    private void loadTriangleSize(int pic) {
        Drawable drawable = getResources().getDrawable(pic);
        triangleWidth = drawable.getIntrinsicWidth();
        triangleHeight = drawable.getIntrinsicHeight();
    }

    /**
     * 坐标对象，用于记录点击滑动时的坐标
     */
    public class Point {
        /**
         * Mutable: onTouchEvent creates one on DOWN and updates it in place on every MOVE.
         */
        private float x;
        private float y;

        public Point(float _x, float _y) {
            this.x = _x;
            this.y = _y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * 接口，外部接口实现该接口，然后定义下方法就可以轻松的监听ruler视图的变化
     */
    public interface OnRulerValueChangeListener {
        /**
         * Receives the value computed from the offset, on every drag event and once more after the
         * snap on release.
         */
        void onRulerValueChange(int value);
    }
}
