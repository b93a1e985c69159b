/*
 * Draws a horizontal bar split into equal colored segments with rounded ends, a marker bitmap with
 * text pointing at a spot inside one segment, and an optional goal bitmap. Callers supply colors
 * through setColor and the position through setIndex. onLayout caches the width and text size that
 * onDraw uses. Each draw compares the shared field currentX with the computed target indicatorX
 * and posts a delayed message to a handler while currentX has not passed it; setIndex resets
 * currentX to zero so the marker starts again from the left edge.
 */
package cn.velmeria.health.customView.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.ArrayList;

public class RangeView extends View {
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private Bitmap indicatorBitmap;
	private float radius;
	private int viewWidth;
	private int paddingLeft, paddingRight;
	/**
	 * Y of the bar's top edge: the marker bitmap height plus 4dp, which keeps the marker above the
	 * bar.
	 */
	private float top;
	private float minHeight;
	private float indicatorX;
	/**
	 * One-based segment number; onDraw places the marker (index - 1) segment widths right of the
	 * left padding.
	 */
	private int index;
	private float fraction;
	private String text;
	private float textSize;
	private float textSizeDp = 12.0f;
	private int colorNum;
	private boolean needDrawGoal;
	private float goalX;
	private Bitmap goalBitmap;
	private float dotRadiusDp = 4.0f;

	public RangeView(Context context) {
		this(context, null, 0);
	}

	public RangeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only the left and right padding attributes are read; an absent attribute leaves that
		// padding at zero.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RangeView, defStyle, 0);
		int n = ta.getIndexCount();
		for(int i = 0; i < n; i++) {
			int attr = ta.getIndex(i);
			switch (attr) {
			// left padding attribute
			case 0:
				paddingLeft = ta.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, getResources().getDisplayMetrics()));
				break;
			// right padding attribute
			case 1:
				paddingRight = ta.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, getResources().getDisplayMetrics()));
				break;
			default:
				break;
			}
		}
		ta.recycle();
		radius = ScreenUtils.dpToPx(getContext(), dotRadiusDp);
		if (indicatorBitmap == null) {
			indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_range_index2);
		}
		top = indicatorBitmap.getHeight() + ScreenUtils.dpToPx(getContext(), 4.0f);
		minHeight = top + 2 * radius;
		// Adding one covers the fraction lost when the float height is truncated to int.
		setMinimumHeight((int) minHeight + 1);
	}

	public void setColor(ArrayList<Integer> colors) {
		// Stores the list without invalidating, so new colors show only on the next redraw.
		this.colors = colors;
	}

	public void setIndex(int index, float fraction, String text, int colorNum) {
		// A call that changes only the text is ignored entirely, text included.
		if (this.index != index || this.fraction != fraction || this.colorNum != colorNum) {
			this.index = index;
			this.fraction = fraction;
			this.text = text == null ? "" : text;
			this.colorNum = colorNum;
			currentX = 0;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// onDraw splits this width into segments; before the first layout it is zero.
		viewWidth = getWidth();
		textSize = ScreenUtils.dpToPx(getContext(), textSizeDp);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (colors.size() > 0) {
			Paint paint = new Paint();
			paint.setColor(colors.get(0));
			canvas.drawCircle(paddingLeft + radius, top + radius, radius, paint);
			// Segment i spans paddingLeft + i*middleWidth to paddingLeft + (i+1)*middleWidth, but
			// the outer ends are pulled in by radius and capped with circles. With width 400, no
			// padding, four colors and radius 8: middleWidth 100, rectWidthHalf 92, rects 8-100,
			// 100-200, 200-300, 300-392, and the right circle centered at 392 reaches 400.
			float middleWidth = (float) (viewWidth - paddingLeft - paddingRight) / colors.size();
			float rectWidthHalf = middleWidth - radius;
			for (int i = 0; i < colors.size(); i++) {
				if (i == colors.size() - 1) {
					paint.setColor(colors.get(i));
					canvas.drawCircle(paddingLeft + radius + rectWidthHalf + (i - 1) * middleWidth + rectWidthHalf, top + radius, radius, paint);
				}
				Paint paintRect = new Paint();
				paintRect.setColor(colors.get(i));
				if (i == 0) {
					canvas.drawRect(paddingLeft + radius, top, paddingLeft + radius + rectWidthHalf, top + radius * 2, paintRect);
				} else if (i == colors.size() -1) {
					canvas.drawRect(paddingLeft + radius + rectWidthHalf + (i - 1) * middleWidth, top, paddingLeft + radius + rectWidthHalf + (i - 1) * middleWidth + rectWidthHalf, top + radius * 2, paintRect);
				} else {
					canvas.drawRect(paddingLeft + radius + rectWidthHalf + (i - 1) * middleWidth, top, paddingLeft + radius + rectWidthHalf + i * middleWidth, top + radius * 2, paintRect);
				}
			}
			float x = 0;
			if (indicatorBitmap == null) {
				indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_range_index2);
			}
			x = paddingLeft + (index - 1) * middleWidth;
			// An exact 0 or 1 is nudged 2% of a segment inward, off the boundary; with middleWidth
			// 100, index 2 and fraction 1 the target is 98 + 100 = 198.
			if (fraction == 1.0f) {
				x = x + (fraction - 0.02f) * middleWidth;
			} else if (fraction == 0) {
				x = x + (fraction + 0.02f) * middleWidth;
			} else {
				x = x + fraction * middleWidth;
			}
			indicatorX = x;

			paint.setColor(ColorUtil.getColorByNum(colorNum));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);

			if (isNeedDrawGoal()) {
				float indentation = 0.0f;
				// With indentation zero this is paddingLeft + 2*middleWidth, the boundary after
				// the second segment.
				goalX = paddingLeft + radius + rectWidthHalf + middleWidth - indentation;
				if (goalBitmap == null) {
					goalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stepcount_goal);
				}
				canvas.drawBitmap(goalBitmap,  goalX - goalBitmap.getWidth() * (11.0f/30.0f), top - goalBitmap.getHeight() * (59.0f/60.0f) + indentation * radius, paint);
			}

			if (text != null && text.length() > 0) {
				// Clamps so the marker is never drawn past its target.
				if (currentX > indicatorX) {
					currentX = indicatorX;
				}
				// The marker hangs from the view's top edge; the text baseline sits at five
				// eighths of the marker height.
				canvas.drawBitmap(indicatorBitmap, currentX - indicatorBitmap.getWidth() * (43.0f / 94.0f), 0, paint);
				canvas.drawText(text, currentX + indicatorBitmap.getWidth() * (2.0f/47.0f), indicatorBitmap.getHeight()/8.0f*5, paint);
			}
			// keep animating the indicator towards its target position
			if (currentX <= indicatorX) {
				// Message 998 goes to HandlerCallback 7 ms later, for as long as currentX has not
				// passed the target.
				handler.sendEmptyMessageDelayed(998, 7);
			}
		}
	}

	/**
	 * X where the marker is drawn; setIndex resets it to zero and onDraw caps it at indicatorX.
	 */
	float currentX;

	/**
	 * Bound to the looper of the thread that constructs the view, with a callback that holds this
	 * view.
	 */
	private Handler handler = new Handler(new HandlerCallback(this));

	public boolean isNeedDrawGoal() {
		return needDrawGoal;
	}

	public void setNeedDrawGoal(boolean needDrawGoal) {
		this.needDrawGoal = needDrawGoal;
	}

}
