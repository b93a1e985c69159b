/*
 * Draws a radar chart from the list given to setData each time onDraw runs; the setters only store
 * their values and do not request a redraw. The first series supplies the axis count and the
 * titles. onDraw lays latitudeNum concentric web polygons and one spoke per axis in the chart
 * colour, then fills every series in the triangle colour. The polygon helper serves both: with a
 * null series it traces a web ring, and with a series it scales each corner by its value.
 */
package cn.velmeria.health.customView.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.health.util.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A spider-web (radar) chart: one axis per title of the data, latitudeNum concentric webs, and
 * each series of values (0 to 10 on every axis) drawn as a filled polygon in the triangle colour
 * with its titles at the axis ends.
 */
public class SpiderWebChart extends View {
	/**
	 * Values are clamped to 0..MAX_VALUE and divided by it, so a value of 5 reaches half the
	 * radius.
	 */
	private static final float MAX_VALUE = 10f;

	private List<List<TitleValueEntity>> data = new ArrayList<List<TitleValueEntity>>();
	private int latitudeNum = 4;
	private int chartColor = Color.WHITE;
	private int triangleColor = Color.parseColor("#72ca0a");
	private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpiderWebChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpiderWebChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		webPaint.setStyle(Paint.Style.STROKE);
		webPaint.setStrokeWidth(1);
		valuePaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(ScreenUtils.dpToPx(context, 12));
	}

	public void setData(List<List<TitleValueEntity>> data) {
		this.data = data;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setChartColor(int chartColor) {
		this.chartColor = chartColor;
	}

	public void setTriangleColor(int triangleColor) {
		this.triangleColor = triangleColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Three axes are the fewest that form a polygon. Every later series needs at least as many
		// entries as the first, since polygon reads one entry per axis.
		if (data == null || data.isEmpty() || data.get(0).size() < 3) {
			return;
		}
		int axes = data.get(0).size();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Leaves one and a half text sizes for the titles. For example, a 300 by 200 view with
		// 36px text gives cx 150, cy 100 and radius 100 - 54 = 46.
		float radius = Math.min(cx, cy) - textPaint.getTextSize() * 1.5f;
		webPaint.setColor(chartColor);
		textPaint.setColor(chartColor);
		// Levels count from 1, so with latitudeNum 4 the rings sit at 25%, 50%, 75% and 100% of
		// the radius; a latitudeNum of 0 draws no rings.
		for (int level = 1; level <= latitudeNum; level++) {
			canvas.drawPath(polygon(cx, cy, radius * level / latitudeNum, axes, null), webPaint);
		}
		for (int i = 0; i < axes; i++) {
			double angle = angle(i, axes);
			float x = (float) (cx + radius * Math.cos(angle));
			float y = (float) (cy + radius * Math.sin(angle));
			canvas.drawLine(cx, cy, x, y, webPaint);
			// Titles sit one text size past the spoke end; lowering the baseline by a third of the
			// text size centres centre-aligned text on that point.
			float tx = (float) (cx + (radius + textPaint.getTextSize()) * Math.cos(angle));
			float ty = (float) (cy + (radius + textPaint.getTextSize()) * Math.sin(angle));
			canvas.drawText(data.get(0).get(i).getTitle(), tx, ty + textPaint.getTextSize() / 3, textPaint);
		}
		valuePaint.setColor(triangleColor);
		// The alpha must be set after setColor, because setColor replaces the alpha with the
		// colour's own. At 200 of 255, the web shows through the fills.
		valuePaint.setAlpha(200);
		for (List<TitleValueEntity> series : data) {
			canvas.drawPath(polygon(cx, cy, radius, axes, series), valuePaint);
		}
	}

	/** The web polygon at the radius, or the series' polygon (each value scaled to the radius). */
	private Path polygon(float cx, float cy, float radius, int axes, List<TitleValueEntity> series) {
		Path path = new Path();
		for (int i = 0; i < axes; i++) {
			float r = radius;
			if (series != null) {
				// Each value is clamped before scaling: 12 draws at the full radius, -3 at the
				// centre and 7.5 at three quarters of the radius.
				r = radius * Math.max(0, Math.min(MAX_VALUE, series.get(i).getValue())) / MAX_VALUE;
			}
			double angle = angle(i, axes);
			float x = (float) (cx + r * Math.cos(angle));
			float y = (float) (cy + r * Math.sin(angle));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		return path;
	}

	/** Axis i of n, the first pointing up. */
	private static double angle(int i, int n) {
		// With n = 4 the angles are -90°, 0°, 90° and 180°, which is up, right, down, left. Screen
		// y grows downward, so the axes go clockwise.
		return -Math.PI / 2 + 2 * Math.PI * i / n;
	}
}
