/*
 * Draws a bar chart of name/value pairs, followed by an empty gap slot and a final "self" bar,
 * with each value above its bar and each name below it. computeLayout splits the usable width into
 * dataList.size()+2 equal slots and scales every value against the largest one, self included. It
 * fills per-slot arrays of centers, target tops, current heights and growth steps. onDraw reads
 * those arrays: without animation the bars are drawn at their targets, otherwise each frame grows
 * them by their step and posts message 998 to the handler 10 ms later while any bar still moved.
 * initialize reads getWidth/getHeight, so it must run after the view has a size.
 */
package cn.velmeria.health.customView.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.LinkedList;
import java.util.Map;

/**
 * 一个包含自身和多个对比项的柱形图
 */
public class BarChartView extends View {

    public static final String TAG = BarChartView.class.getSimpleName();
    public static final int ID = BarChartView.class.getName().hashCode();

    private static final String KEY_VALUE = "value";
    private static final String KEY_NAME = "name";

    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SAME_TIME = 1;
    public static final int ANIM_TYPE_SAME_PACE = 2;

    /**
     * These dp values are converted to pixels with ScreenUtils.dpToPx in initialize and
     * initPaints.
     */
    private final float paddingDp = 13.33f;// 文字与底线的间距
    private final float marginDp = 13.33f;// 左右边距
    private final float cornerDp = 4;// 圆角半径
    private final int textSizeDp = 12;// 文字大小

    private int viewWidth, viewHeight;
    /**
     * Width of each of the size()+2 equal slots; e.g. a 300 px view with 20 px side padding and 3
     * entries gives (300-40)/5 = 52 px.
     */
    private float barSlot;// 图表全体每个柱的"位置"
    private float barSlotHalf;// 图表全体每个柱的位置的一半
    private float barHalfWidth;// 图表全体所有柱体的宽的一半
    private float sidePadding;
    private float baseline;
    private float textPadding;
    private float cornerRadius;
    private Paint strokePaint;
    private Paint textPaint;
    private Paint barPaint;
    private Paint selfPaint;

    private float[] barCenters;// 柱中心
    /**
     * All four arrays are indexed by slot: index size() is the gap and index size()+1 is the self
     * bar.
     */
    private float[] barTops;// 柱上顶的目标位置
    private float[] barHeights;// 柱高
    private float[] barSteps;// 每个柱变化步长(配置后会在一定的时间内达到给定的值)
    LinkedList<Map<String, String>> dataList;

    float selfValue;
    private String selfLabel;// 关于自身对比的文字
    private float textSize;

    private int barColor = Color.parseColor("#eedc16");
    private int selfColor = Color.parseColor("#81d728");

    private float valueScale;// 每单位数值对应的高度
    int animType = ANIM_TYPE_NONE;
    Handler handler;
    boolean laidOut = false;
    private boolean animating;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handler's callback holds this view and receives the message 998 posted by onDraw and
        // setBarColor.
        handler = new Handler(new ChartMessageCallback(this));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until dataList has an entry, and the per-slot arrays exist only after
        // computeLayout.
        if (dataList == null || dataList.size() <= 0) return;
        // Reset on every frame; drawAnimatedBars sets it again only if some bar rose this frame.
        animating = false;
        if (animType == ANIM_TYPE_NONE) drawBars(canvas);
        else drawAnimatedBars(canvas);
        drawLabels(canvas);
        if (animating) handler.sendEmptyMessageDelayed(998, 10);
        drawLabels(canvas);
    }

    final void initialize() {
        dataList = new LinkedList<>();
        selfLabel = getContext().getString(R.string.me);

        viewHeight = getHeight();
        viewWidth = getWidth();

        textPadding = ScreenUtils.dpToPx(getContext(), paddingDp);
        sidePadding = ScreenUtils.dpToPx(getContext(), marginDp);
        cornerRadius = ScreenUtils.dpToPx(getContext(), cornerDp);
        // Leaves 1.7 textPadding below the bars for the name labels, which are drawn at baseline +
        // 1.28 textPadding.
        baseline = viewHeight - 1.7f * textPadding;

        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(1);

        textSize = ScreenUtils.dpToPx(getContext(), textSizeDp);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(1);

        selfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selfPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selfPaint.setColor(selfColor);
        selfPaint.setStrokeWidth(1);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(1);
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < dataList.size() + 2; i++) {
            if (i < dataList.size()) {
                // Uses the current height rather than the target, so during animation the value
                // text rises with its bar, 0.55 textPadding above it.
                float textY = baseline - barHeights[i] - textPadding * 0.55f;
                canvas.drawText(dataList.get(i).get(KEY_VALUE), barCenters[i], textY, textPaint);
                canvas.drawText(dataList.get(i).get(KEY_NAME), barCenters[i], baseline + textPadding * 1.28f, textPaint);
            } else if (i > dataList.size()) {
                float textY = baseline - barHeights[i] - textPadding * 0.55f;
                canvas.drawText(selfValue + "", barCenters[i], textY, textPaint);
                canvas.drawText(selfLabel, barCenters[i], baseline + textPadding * 1.28f, textPaint);
            }
        }
    }

    private void drawBars(Canvas canvas) {
        Paint fillerPaint = barPaint;
        for (int i = 0; i < dataList.size() + 2; i++) {
            if (i != dataList.size()) {
                RectF barRect = new RectF(barCenters[i] - barHalfWidth, barTops[i], barCenters[i] + barHalfWidth, baseline);
                // Only the final slot switches to selfPaint; every earlier slot keeps barPaint.
                if (i == dataList.size() + 1) fillerPaint = selfPaint;
                canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillerPaint);
            }
        }
    }

    private void drawAnimatedBars(Canvas canvas) {
        Paint fillerPaint = barPaint;
        for (int i = 0; i < dataList.size() + 2; i++) {
            if (i != dataList.size()) {
                // The top is taken before stepping, so each frame draws the previous height and
                // the new height shows on the next frame.
                float lastTop = baseline - barHeights[i];
                barHeights[i] += barSteps[i];
                // Clamps to the target; e.g. a 100 px target with a 100/33 step stops exactly at
                // 100 after 33 frames.
                if (baseline - barHeights[i] < barTops[i]) barHeights[i] = baseline - barTops[i];
                // Once every bar is clamped its top stops moving, animating stays false and no
                // further frame is posted.
                if (lastTop > baseline - barHeights[i]) animating = true;
                RectF barRect = new RectF(barCenters[i] - barHalfWidth, lastTop, barCenters[i] + barHalfWidth, baseline);
                if (i == dataList.size() + 1) fillerPaint = selfPaint;
                canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, fillerPaint);
            }
        }
    }

    /**
     * 根据所有元素个数给出每个矩形的大小和位置
     */
    final void computeLayout() {
        // Starting from selfValue keeps the self bar inside the scale even when it is the largest
        // value.
        float maxValue = selfValue;// 控制图表的缩放倍数
        // The two extra slots hold the gap and the self bar.
        barSlot = (viewWidth - sidePadding * 2) / (dataList.size() + 2);// 多出的两个位置为间隔和自身
        barSlotHalf = barSlot / 2;
        // Each bar takes two thirds of its slot; with a 52 px slot the half width is 26 - 8.67 =
        // 17.33 px.
        barHalfWidth = barSlotHalf - barSlot / 6;

        barCenters = new float[dataList.size() + 2];
        barTops = new float[dataList.size() + 2];
        barHeights = new float[dataList.size() + 2];
        barSteps = new float[dataList.size() + 2];

        // 计算X和最大值
        for (int i = 0; i < dataList.size() + 2; i++) {
            barCenters[i] = sidePadding + (i + 0.5f) * barSlot;
            if (i >= dataList.size()) continue;
            // Values are stored as strings and parsed here; a non-numeric string makes
            // Float.parseFloat throw NumberFormatException.
            float value = Float.parseFloat(dataList.get(i).get(KEY_VALUE));
            if (value > maxValue) maxValue = value;
        }
        // The largest value reaches baseline - 1.7 textPadding in height, which leaves room above
        // the tallest bar for its value text.
        valueScale = (baseline - textPadding * 1.7f) / maxValue;
        for (int i = 0; i < dataList.size() + 2; i++) {
            if (i < dataList.size()) barTops[i] = baseline - Float.parseFloat(dataList.get(i).get(KEY_VALUE)) * valueScale;
            else if (i == dataList.size()) barTops[i] = baseline;
            else barTops[i] = baseline - selfValue * valueScale;
        }
        for (int i = 0; i < dataList.size() + 2; i++) {
            // Animated bars start from zero height and grow toward baseline - barTops[i].
            barHeights[i] = animType == ANIM_TYPE_NONE ? (baseline - barTops[i]) : 0f;
        }
        for (int i = 0; i < dataList.size() + 2; i++) {
            if (i == dataList.size()) {
                barSteps[i] = 0f;
                continue;
            }
            // SAME_PACE grows every bar by the same amount per frame, so the tallest bar needs 33
            // frames and shorter bars finish sooner; SAME_TIME divides each bar's own height by
            // 33, so all bars finish together. With ANIM_TYPE_NONE no case matches and the steps
            // stay 0.
            switch (animType) {
            case ANIM_TYPE_SAME_PACE:
                barSteps[i] = (baseline - textPadding * 1.7f) / 33f;
                break;
            case ANIM_TYPE_SAME_TIME:
                barSteps[i] = (baseline - barTops[i]) / 33f;
                break;
            }
        }
    }

    public void setData(float value, String valueLabel, int animType) {
        // Passes this view, the animation type, the label and the value to ChartDataTask, which is
        // run with an empty string argument.
        new ChartDataTask(this, animType, valueLabel, value).execute("");
    }

    public void setBarColor(int barColor, int selfColor) {
        this.barColor = barColor;
        this.selfColor = selfColor;
        // The new colours are only stored in the fields here; initPaints is what copies barColor
        // and selfColor into the paints.
        handler.sendEmptyMessage(998);
    }
}
