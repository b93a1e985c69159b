/*
 * Draws an 8x8 grid of nested colored steps anchored at the bottom-left corner, with white grid
 * lines, axis labels and one ringed circle per data item. Padding comes from styled attributes in
 * the constructor, and onLayout derives cell sizes and value-to-pixel steps. setData replaces
 * dataList and posts message 998 to the handler after 50 ms; onDraw paints bands, then points,
 * then labels.
 */
package cn.velmeria.health.customView.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.WHOChartData;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.ArrayList;

public class WHOChart extends View {
	private int rowCount = 8;
	private int columnCount = 8;

	private float columnWidth;
	private float rowHeight;

	private Paint labelPaint;
	private Paint bandPaint;
	private Paint gridPaint;
	private Paint pointBorderPaint;
	private Paint pointFillPaint;

	private float valueStepX;
	private float valueStepY;
	private float outerRadius;
	private float innerRadius;
	private float textSize;
	private float textSizeDp = 13;

	private int viewWidth;
	private int viewHeight;

	private Handler handler = new Handler(new WHOChartMessageCallback(this));

	private ArrayList<WHOChartData> dataList;

	/**
	 * Index 0 is painted first as the full grid, and each later color covers a smaller corner
	 * block.
	 */
	private int[] bandColors = new int[]{Color.parseColor("#d31313"), Color.parseColor("#ff7725"),
			Color.parseColor("#ffbc2c"), Color.parseColor
			("#ffec15"), Color.parseColor("#b0cf1e"), Color.parseColor("#72ca0a")};

	private int leftPadding;
	private int rightPadding;
	private int topPadding;
	private int bottomPadding;

	public WHOChart(Context context) {
		this(context, null);
	}

	public WHOChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WHOChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.WHOChart,
				defStyleAttr, 0);

		// Only attributes actually set are visited, so a padding left unset stays 0 instead of
		// taking the 13.33dp fallback.
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int itemId = typedArray.getIndex(i);
			switch (itemId) {
				case R.styleable.WHOChart_leftpadding:
					leftPadding = typedArray.getDimensionPixelSize(itemId, (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 13.33f, getResources().getDisplayMetrics()));
					break;
				case R.styleable.WHOChart_rightpadding:
					rightPadding = typedArray.getDimensionPixelSize(itemId, (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 13.33f, getResources().getDisplayMetrics()));
					break;
				case R.styleable.WHOChart_toppadding:
					topPadding = typedArray.getDimensionPixelSize(itemId, (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 13.33f, getResources().getDisplayMetrics()));
					break;
				case R.styleable.WHOChart_bottompadding:
					bottomPadding = typedArray.getDimensionPixelSize(itemId,
							(int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 13.33f, getResources().getDisplayMetrics()));
					break;

			}
		}
		typedArray.recycle();

		initPaints();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// Integer division: 405 px of usable height gives a rowHeight of 50.
		rowHeight = (getHeight() - topPadding - bottomPadding) / rowCount;
		columnWidth = (viewWidth - leftPadding - rightPadding) / columnCount;
		// One column equals 10 units of getSbp above 110, and one row equals 5 units of getDbp
		// above 75, matching the axis labels.
		valueStepX = columnWidth / 10;
		valueStepY = rowHeight / 5;

	}

	private void initPaints() {
		dataList = new ArrayList<>();
		textSize = ScreenUtils.dpToPx(getContext(), textSizeDp);
		outerRadius = ScreenUtils.dpToPx(getContext(), 6);
		innerRadius = ScreenUtils.dpToPx(getContext(), 4);
		labelPaint = new Paint();
		labelPaint.setTextSize(textSize);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		bandPaint = new Paint();
		bandPaint.setColor(Color.RED);
		bandPaint.setStyle(Paint.Style.FILL);

		pointBorderPaint = new Paint();
		pointBorderPaint.setColor(Color.WHITE);

		gridPaint = new Paint();
		gridPaint.setColor(Color.WHITE);

		pointFillPaint = new Paint();

	}

	public void setData(ArrayList<WHOChartData> list) {
		dataList.clear();
		dataList.addAll(list);
		handler.sendEmptyMessageDelayed(998, 50);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBands(canvas);
		if (dataList.size() > 0) {
			drawPoints(canvas);
		}
		drawLabels(canvas);
	}

	private void drawLabels(Canvas canvas) {
		// Row i has the value 115 - 5i, and only odd rows are labelled, giving 110, 100, 90 and
		// 80.
		int yLabel = 115;
		for (int i = 0; i < rowCount; i++) {
			//只在奇数行显示Y轴数值
			if (i % 2 == 1) {
				canvas.drawText(yLabel + "", leftPadding - textSize * 1.84f, topPadding + i * rowHeight + textSize / 2,
						labelPaint);
			}
			yLabel = yLabel - 5;
		}
		canvas.drawText(getContext().getString(R.string.depth_report_whochart_bellow), leftPadding - textSize * 1.84f,
				topPadding + rowCount * rowHeight + textSize * 1.56f, labelPaint);
		// Columns 1..7 are labelled 120 to 180 in steps of 10; column 0 stands for 110.
		int xLabel = 120;
		for (int i = 1; i < columnCount; i++) {
			canvas.drawText(xLabel + "", leftPadding + i * columnWidth, topPadding + rowCount * rowHeight +
					textSize * 1.56f, labelPaint);
			xLabel = xLabel + 10;
		}


	}

	private void drawBands(Canvas canvas) {

		//绘制背景色网格效果
		canvas.drawRect(leftPadding + 0 * columnWidth, topPadding + 0 * rowHeight, leftPadding + 8 * columnWidth,
				topPadding + 8 * rowHeight, tintBand(bandPaint, 0));
		// Each block keeps its bottom-left corner and shrinks: 7x7, 5x5, 3x3, 2x2, and then 1x1
		// cells.
		canvas.drawRect(leftPadding + 0 * columnWidth, topPadding + 1 * rowHeight, leftPadding + 7 * columnWidth,
				topPadding + 8 * rowHeight, tintBand(bandPaint, 1));
		canvas.drawRect(leftPadding + 0 * columnWidth, topPadding + 3 * rowHeight, leftPadding + 5 * columnWidth,
				topPadding + 8 * rowHeight, tintBand(bandPaint, 2));
		canvas.drawRect(leftPadding + 0 * columnWidth, topPadding + 5 * rowHeight, leftPadding + 3 * columnWidth,
				topPadding + 8 * rowHeight, tintBand(bandPaint, 3));
		canvas.drawRect(leftPadding + 0 * columnWidth, topPadding + 6 * rowHeight, leftPadding + 2 * columnWidth,
				topPadding + 8 * rowHeight, tintBand(bandPaint, 4));
		canvas.drawRect(leftPadding + 0 * columnWidth, topPadding + 7 * rowHeight, leftPadding + 1 * columnWidth,
				topPadding + 8 * rowHeight, tintBand(bandPaint, 5));

		//绘制网格线
		for (float i = 1; i < rowCount; i++) {
			canvas.drawLine(leftPadding + 0 * columnWidth, topPadding + i * rowHeight, leftPadding + 8 * columnWidth,
					topPadding + i * rowHeight, gridPaint);
			canvas.drawLine(leftPadding + i * columnWidth, topPadding + 0 * rowHeight, leftPadding + i * columnWidth,
					topPadding + 8 * rowHeight, gridPaint);
		}

	}

	private void drawPoints(Canvas canvas) {
		for (int i = 0; i < dataList.size(); i++) {
			WHOChartData point = dataList.get(i);
			float x = leftPadding + 0 * columnWidth;
			float y = topPadding + 8 * rowHeight;
			// Values at or below 75 and 110 stay on the bottom and left edges; getDbp 85 moves the
			// point up 2 rows, and getSbp 130 moves it right 2 columns.
			if (point.getDbp() > 75) {
				y = y - valueStepY * (point.getDbp() - 75);
			}
			if (point.getSbp() > 110) {
				x = x + valueStepX * (point.getSbp() - 110);
			}
			// A 6dp white circle under a 4dp circle of the item's color leaves a 2dp ring.
			canvas.drawCircle(x, y, outerRadius, pointBorderPaint);
			pointFillPaint.setColor(point.getColor());
			canvas.drawCircle(x, y, innerRadius, pointFillPaint);
		}
	}

	/**
	 * Changes the shared bandPaint in place and returns it, so each drawRect takes the color set
	 * just before it.
	 */
	private Paint tintBand(Paint paint, int tintIndex) {
		paint.setColor(bandColors[tintIndex]);
		return paint;
	}


}
