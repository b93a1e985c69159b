/*
 * Draws a rounded button with a centred label and a small bitmap dot that travels around its
 * border, one step per frame. onDraw paints the border and text, then asks getPointLocation for
 * the dot's current spot, which also moves the stored position on for the next frame. It then
 * calls invalidate, so drawing repeats continuously. onLayout records the bounds that the drawing
 * and the path depend on, and initialise puts the dot back at the top-left corner.
 */
package cn.velmeria.health.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.util.common.ScreenUtils;

/**
 * 边框上有光点循环移动的按钮
 */
public class SPButton extends View {
    private Bitmap pointBitmap;

    private String btnText = "";

    private Paint paint;

    private Paint textPaint;
    /**
     * Step per frame and dot size are fixed pixel counts, not dp.
     */
    private int pointStep;
    private int pointX;
    private int pointY;
    private int pointSize;
    private int pointHalfSize;

    /**
     * Bounds from the last layout; only right - left and bottom - top are used, as the view's
     * width and height.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Half of the font's descent-to-ascent height.
     */
    private float textBaseline;

    private Context context;

    public SPButton(Context context) {
        this(context, null);
    }

    public SPButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SPButton, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // Index 0 of the SPButton styleable is the button text; without it the empty default
            // stays.
            switch (attr) {
                case 0:
                    btnText = a.getString(0);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
        initView();
    }

    private void initView() {
        pointBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_spbutton_point);

        pointStep = 3;
        pointSize = 22;
        pointHalfSize = pointSize / 2;

        paint = new Paint();
        paint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(ScreenUtils.sp2px(context, 16f));
        textPaint.setColor(0xFF1FDDC0);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // onDraw adds half of this, a quarter of the text height, to the vertical centre so the
        // baseline-anchored text sits roughly centred.
        textBaseline = (textPaint.descent() - textPaint.ascent()) / 2;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
        // Redraws at once with the new text.
        invalidate();
    }

    /**
     * Puts the dot back at the top-left corner; the next frame moves it right along the top edge
     * again.
     */
    public void initialise() {
        pointX = 0;
        pointY = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The teal rectangle is inset pointHalfSize - 2 and the white one pointHalfSize + 2,
        // leaving a 4 px border whose middle line is pointHalfSize from the edge. That line is the
        // path of the dot's centre.
        RectF outerRect = new RectF(pointHalfSize - 2, pointHalfSize - 2, right
                - left - pointHalfSize + 2, bottom - top - pointHalfSize + 2);
        paint.setColor(0xFF1FDDC0);
        canvas.drawRoundRect(outerRect, 8, 8, paint);

        RectF whiteRect = new RectF(pointHalfSize + 2, pointHalfSize + 2, right
                - left - pointHalfSize - 2, bottom - top - pointHalfSize - 2);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(whiteRect, 8, 8, paint);

        canvas.drawText(btnText, (right - left) / 2,
                (bottom - top) / 2 + textBaseline / 2, textPaint);

        // The dot is drawn at its position from before this frame's step, scaled into a pointSize
        // square.
        PointLocation location = getPointLocation();
        Rect rect = new Rect(location.getX(), location.getY(),
                location.getX() + pointSize, location.getY() + pointSize);
        if (pointBitmap != null) {
            canvas.drawBitmap(pointBitmap, null, rect, paint);
        }
        // Requesting another draw from inside onDraw keeps the dot moving for as long as the view
        // is shown.
        invalidate();
    }

    /**
     * Returns the current position, then moves it clockwise: right along the top while y is 0,
     * down the right side, left along the bottom, then up the left side. Each edge clamps at its
     * corner so the next branch takes over. With width 100 and pointSize 22, the right limit is
     * 78, reached after 26 steps of 3.
     */
    public PointLocation getPointLocation() {
        PointLocation location = new PointLocation();
        location.setX(pointX);
        location.setY(pointY);

        if (pointX < right - left - pointSize && pointY == 0) {
            pointX += pointStep;
            if (pointX > right - left - pointSize) {
                pointX = right - left - pointSize;
            }
        } else if (pointX > 0 && pointY < bottom - top - pointSize) {
            pointY += pointStep;
            if (pointY > bottom - top - pointSize) {
                pointY = bottom - top - pointSize;
            }
        } else if (pointX > 0 && pointY == bottom - top - pointSize) {
            pointX -= pointStep;
            if (pointX < 0) {
                pointX = 0;
            }
        } else {
            pointY -= pointStep;
            if (pointY < 0) {
                pointY = 0;
            }
        }

        return location;
    }

    /**
     * 点移动时所在的位置点，用于记录按钮边框移动时的点的位置
     */
    class PointLocation {
        /**
         * Plain holder, created fresh each frame.
         */
        int x;
        int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
