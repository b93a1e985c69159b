/*
 * Draws a line chart of up to seven health measurements of one kind over a fixed grid of seven
 * columns and four dashed rows. setRecords stores the records and hands layoutFlag and a
 * LayoutFinishCallback to OnViewLayoutFinishUtil, while onLayout computes the grid positions and
 * raises that flag. computeValueRange derives a vertical scale from the largest value, then
 * layoutRecords writes each record's pixel position back into the record itself, so those two run
 * after layout and in that order. onDraw paints the grid and, once dataReady is true, joins each
 * record to its neighbour and labels it with its value. The integer dataType picks which entity
 * class every record is cast to and which value is read.
 */
package cn.velmeria.health.customView.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.Flag;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.util.common.OnViewLayoutFinishUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class LineChartView extends View {

	public static final String TAG = LineChartView.class.getSimpleName();
	/**
	 * Derived from the class name's hash, so it is the same for every instance of this view.
	 */
	public static final int ID = LineChartView.class.getName().hashCode();

	/**
	 * Keeps only the first seven items, one per column, because layoutRecords indexes xPositions
	 * by size - 1 - i and an eighth record would give a negative index. The sublist is backed by
	 * dataList, and setRecords adds its elements to records at once. Every element must be the
	 * entity class that dataType names, since later code casts them unchecked.
	 */
	public static void setupLineChartView(LineChartView lineChartView, int dataType, ArrayList dataList) {
		lineChartView.setRecords(dataType, dataList.size() > 7 ? dataList.subList(0, 7) : dataList);

	}

	private int viewWidth;
	private int viewHeight;

	/**
	 * Pixel distance between neighbouring columns and between neighbouring rows, recomputed on
	 * every layout.
	 */
	private float xStep;
	private float yStep;
	private float verticalPadding;
	private float horizontalPadding;
	/**
	 * Label gap in dp; labelOffset holds it in pixels after layout.
	 */
	private float labelDp = 11;
	private float labelOffset;
	/**
	 * Value units per grid row, set by computeValueRange; valueBase is the value that sits on the
	 * bottom line, which computeValueRange sets to 0.
	 */
	private float valueScale;
	private float valueBase;
	/**
	 * Selects the entity class and value read in every switch: codes 1 to 17 except 6 and 13 each
	 * map to one class, such as 1 BloodPressureInfo, 2 HeightInfo and 17 ProteinInfo. Any other
	 * code matches no case, so no record is positioned or drawn.
	 */
	private int   dataType;
	private int   unusedMode;

	private Paint gridPaint;
	private Paint verticalGridPaint;
	/**
	 * Seven column x coordinates; the array length fixes both the column count and the most
	 * records that can be plotted.
	 */
	private float xPositions[] = new float[7];
	/**
	 * Four row y coordinates; index 0 is the top line and the last index is the bottom line that
	 * layoutRecords treats as the base value.
	 */
	private float yPositions[] = new float[4];
	private Paint linePaint;
	/**
	 * 3dp stroke against linePaint's 1dp; drawRecords uses it only for the circle of the first
	 * record in the list.
	 */
	private Paint highlightPaint;

	private float pointRadiusDp = 4;
	/**
	 * Circle radius in pixels, set from pointRadiusDp at layout; drawConnector also uses it to
	 * trim each line back to the circle edge.
	 */
	private float pointRadius;

	private Paint textPaint;
	private int   textSizeDp    = 12;
	private float textSize;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the view; its messages
	 * go to a ChartHandlerCallback holding this view.
	 */
	Handler              handler      = new Handler(new ChartHandlerCallback(this));
	/**
	 * Raised at the end of every updateLayoutMetrics and passed to OnViewLayoutFinishUtil by
	 * setRecords.
	 */
	private Flag         layoutFlag   = new Flag(false);
	/**
	 * onDraw draws records only while this is true; clearRecords resets it, so a new data set
	 * shows just the grid until this is set again.
	 */
	boolean              dataReady    = false;
	/**
	 * Kept in list order: index 0 goes to the rightmost occupied column and is the highlighted
	 * point.
	 */
	LinkedList<BaseMeasureResult> records;
	private boolean compact;

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Resolves attributes with this view's defStyleAttr; only index 0 is handled, any other
		// attribute in the set is passed over.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineChartView, defStyleAttr, 0);
		for (int i = 0; i < a.getIndexCount(); i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			// first attribute of the LineChartView styleable
			case 0:
				compact = a.getBoolean(attr, false);
				break;
			}

		}
		// Returns the TypedArray for reuse, so it must not be read after this point.
		a.recycle();
		// Created once and reused; setRecords clears and refills this list rather than replacing
		// it.
		records = new LinkedList<>();
		// Runs after super so getContext is available for the dp conversions.
		initPaints();
	}

	private void initPaints() {
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(1);
		// 10px dash, 10px gap, phase 1; only the horizontal grid lines use this paint, the
		// vertical ones stay solid.
		DashPathEffect pathEffect = new DashPathEffect(new float[] { 10, 10 }, 1);
		gridPaint.setPathEffect(pathEffect);

		verticalGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		verticalGridPaint.setStyle(Paint.Style.STROKE);
		verticalGridPaint.setColor(Color.WHITE);
		verticalGridPaint.setStrokeWidth(1);

		textSize = ScreenUtils.dpToPx(getContext(), textSizeDp);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// FILL_AND_STROKE with a 1px stroke makes glyphs slightly bolder than plain fill, and
		// CENTER alignment centres each label on its point's x.
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStrokeWidth(1);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 1f));

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 3f));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Grid positions depend on the current size, so they are rebuilt on every layout pass, not
		// only when changed is true.
		updateLayoutMetrics();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The grid is painted on every frame; the compact attribute chooses drawCompactRecords
		// instead of drawRecords.
		drawGrid(canvas);
		if (dataReady) {
			if (!compact){
				drawRecords(canvas);
			} else
				drawCompactRecords(canvas);
		}
	}

	private void updateLayoutMetrics() {
		viewWidth = getWidth();
		viewHeight = getHeight();

		verticalPadding = ScreenUtils.dpToPx(getContext(), 13.33f);
		horizontalPadding = ScreenUtils.dpToPx(getContext(), 20f);

		labelOffset = ScreenUtils.dpToPx(getContext(), labelDp);
		pointRadius = ScreenUtils.dpToPx(getContext(), pointRadiusDp);

		// Six gaps between seven columns and three between four rows. For a 1080px-wide view whose
		// 20dp padding comes to 60px, xStep is (1080 - 120) / 6 = 160, putting columns at 60, 220,
		// and so on up to 1020.
		xStep = (viewWidth - horizontalPadding * 2) / (xPositions.length - 1);
		yStep = (viewHeight - verticalPadding * 2) / (yPositions.length - 1);

		// Must follow the step computation, as both loops read xStep and yStep.
		getYs();
		getXs();

		// Raised last, after every position is in place, so anything checking the flag sees
		// finished grid coordinates.
		layoutFlag.setFlag(true);
	}

	/**
	 * Spaces the row lines evenly from the top padding down; with 40px padding and a 400px height
	 * yStep is 320 / 3 ≈ 106.7, giving 40, 146.7, 253.3 and 360.
	 */
	private void getYs() {
		for (int i = 0; i < yPositions.length; i++) {
			yPositions[i] = verticalPadding + i * yStep;
		}
	}

	/**
	 * Same even spacing for the seven columns, left to right from horizontalPadding.
	 */
	private void getXs() {
		for (int i = 0; i < xPositions.length; i++) {
			xPositions[i] = horizontalPadding + i * xStep;
		}
	}

	/**
	 * Builds one Path per direction so each family of lines takes a single draw call; horizontals
	 * span from the first to the last column and verticals from the top to the bottom row, so both
	 * meet at the grid corners.
	 */
	private void drawGrid(Canvas canvas) {

		Path hLine = new Path();
		for (int i = 0; i < yPositions.length; i++) {
			float yPos = yPositions[i];
			hLine.moveTo(xPositions[0], yPos);
			hLine.lineTo(xPositions[xPositions.length - 1], yPos);
		}
		canvas.drawPath(hLine, gridPaint);

		Path vLine = new Path();
		for (int j = 0; j < xPositions.length; j++) {
			float xPos = xPositions[j];
			vLine.moveTo(xPos, yPositions[0]);
			vLine.lineTo(xPos, yPositions[yPositions.length - 1]);
		}
		canvas.drawPath(vLine, verticalGridPaint);
	}

	/**
	 * Walks from the end of the list back to index 0 so the first record is drawn last, on top,
	 * with highlightPaint. Each record i is joined to record i + 1, which sits one column to its
	 * left, and the final record gets no connector. With three records the connectors run from
	 * column 2 to 1 and from 1 to 0.
	 */
	private void drawRecords(Canvas canvas) {
		if (records.size() > 0) {
			for (int i = records.size() - 1; i >= 0; i--) {
				boolean last = i == 0;
				BaseMeasureResult nextRecord = null;
				if (i != records.size() - 1) {
					nextRecord = records.get(i + 1);
				}
				drawRecordPoint(canvas, records.get(i), last, nextRecord);

			}
		}
	}

	private void drawCompactRecords(Canvas canvas) {
		if (records.size() > 0) {
			for (int i = records.size() - 1; i >= 0; i--) {

			}
		}
	}

	/**
	 * Casts record and nextRecord to the class for dataType, so a mismatched element throws
	 * ClassCastException. Each connector is drawn before the circle, and circles are stroked
	 * rings. Every case reads coordinates that layoutRecords stored on the record, so
	 * layoutRecords must have run for this data set first.
	 */
	private void drawRecordPoint(Canvas canvas, BaseMeasureResult record, boolean last, BaseMeasureResult nextRecord) {
		Paint paint = last ? highlightPaint : linePaint;
		boolean hasNext = nextRecord != null;
		switch (dataType) {
		case 1:
			// Blood pressure plots two points per record in one column, systolic labelled above
			// and diastolic below, each series with its own connector.
			BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) record;
			if (hasNext) {
				BloodPressureInfo nextBloodPressure = (BloodPressureInfo) nextRecord;
				drawConnector(canvas, bloodPressureInfo.getxS(), bloodPressureInfo.getyS(), nextBloodPressure.getxS(), nextBloodPressure.getyS(), null);
				drawConnector(canvas, bloodPressureInfo.getxD(), bloodPressureInfo.getyD(), nextBloodPressure.getxD(), nextBloodPressure.getyD(), null);
			}
			canvas.drawCircle(bloodPressureInfo.getxS(), bloodPressureInfo.getyS(), pointRadius, paint);
			canvas.drawCircle(bloodPressureInfo.getxD(), bloodPressureInfo.getyD(), pointRadius, paint);
			drawValueLabel(canvas, bloodPressureInfo.getSysValue() + "", bloodPressureInfo.getxS(), bloodPressureInfo.getyS(), true);
			drawValueLabel(canvas, bloodPressureInfo.getDiaValue() + "", bloodPressureInfo.getxD(), bloodPressureInfo.getyD(), false);
			break;
		case 2:
			HeightInfo heightInfo = (HeightInfo) record;
			if (hasNext) {
				HeightInfo nextHeight = (HeightInfo) nextRecord;
				drawConnector(canvas, heightInfo.getX(), heightInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(heightInfo.getX(), heightInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, heightInfo.getHeight() + "", heightInfo.getX(), heightInfo.getY(), true);
			break;
		case 3:
			WeightInfo weightInfo = (WeightInfo) record;
			if (hasNext) {
				WeightInfo nextHeight = (WeightInfo) nextRecord;
				drawConnector(canvas, weightInfo.getX(), weightInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(weightInfo.getX(), weightInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, weightInfo.getWeight() + "", weightInfo.getX(), weightInfo.getY(), true);
			break;
		case 4:
			HeartRateInfo heartRateInfo = (HeartRateInfo) record;
			if (hasNext) {
				HeartRateInfo nextHeight = (HeartRateInfo) nextRecord;
				drawConnector(canvas, heartRateInfo.getX(), heartRateInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(heartRateInfo.getX(), heartRateInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, heartRateInfo.getHeartRateValue() + "", heartRateInfo.getX(), heartRateInfo.getY(), true);
			break;
		case 5:
			BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) record;
			if (hasNext) {
				BloodSugarInfo nextHeight = (BloodSugarInfo) nextRecord;
				drawConnector(canvas, bloodSugarInfo.getX(), bloodSugarInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(bloodSugarInfo.getX(), bloodSugarInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, bloodSugarInfo.getSugarValue() + "", bloodSugarInfo.getX(), bloodSugarInfo.getY(), true);
			break;
		case 7:
			BMRInfo bmrInfo = (BMRInfo) record;
			if (hasNext) {
				BMRInfo nextHeight = (BMRInfo) nextRecord;
				drawConnector(canvas, bmrInfo.getX(), bmrInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(bmrInfo.getX(), bmrInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, bmrInfo.getBmr() + "", bmrInfo.getX(), bmrInfo.getY(), true);
			break;
		case 8:
			WaterInfo waterInfo = (WaterInfo) record;
			if (hasNext) {
				WaterInfo nextHeight = (WaterInfo) nextRecord;
				drawConnector(canvas, waterInfo.getX(), waterInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(waterInfo.getX(), waterInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, waterInfo.getWaterRate() + "", waterInfo.getX(), waterInfo.getY(), true);
			break;
		case 9:
			VisceralFatInfo visceralFatInfo = (VisceralFatInfo) record;
			if (hasNext) {
				VisceralFatInfo nextHeight = (VisceralFatInfo) nextRecord;
				drawConnector(canvas, visceralFatInfo.getX(), visceralFatInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(visceralFatInfo.getX(), visceralFatInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, visceralFatInfo.getVisceralFatRate() + "", visceralFatInfo.getX(), visceralFatInfo.getY(), true);
			break;
		case 10:
			BMIInfo bmiInfo = (BMIInfo) record;
			if (hasNext) {
				BMIInfo nextHeight = (BMIInfo) nextRecord;
				drawConnector(canvas, bmiInfo.getX(), bmiInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(bmiInfo.getX(), bmiInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, bmiInfo.getBmiValue() + "", bmiInfo.getX(), bmiInfo.getY(), true);
			break;
		case 11:
			StepCountInfo stepCountInfo = (StepCountInfo) record;
			if (hasNext) {
				StepCountInfo nextHeight = (StepCountInfo) nextRecord;
				drawConnector(canvas, stepCountInfo.getX(), stepCountInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(stepCountInfo.getX(), stepCountInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, stepCountInfo.getStepValue() + "", stepCountInfo.getX(), stepCountInfo.getY(), true);
			break;
		case 12:
			SleepInfo sleepInfo = (SleepInfo) record;
			if (hasNext) {
				SleepInfo nextHeight = (SleepInfo) nextRecord;
				drawConnector(canvas, sleepInfo.getX(), sleepInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(sleepInfo.getX(), sleepInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, sleepInfo.getSleepTime() + "", sleepInfo.getX(), sleepInfo.getY(), true);
			break;
		case 14:
			MuscleRateInfo muscleRateInfo = (MuscleRateInfo) record;
			if (hasNext) {
				MuscleRateInfo nextHeight = (MuscleRateInfo) nextRecord;
				drawConnector(canvas, muscleRateInfo.getX(), muscleRateInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(muscleRateInfo.getX(), muscleRateInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, muscleRateInfo.getMuscleRate() + "", muscleRateInfo.getX(), muscleRateInfo.getY(), true);
			break;
		case 15:
			FatRateInfo fatRateInfo = (FatRateInfo) record;
			if (hasNext) {
				FatRateInfo nextHeight = (FatRateInfo) nextRecord;
				drawConnector(canvas, fatRateInfo.getX(), fatRateInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(fatRateInfo.getX(), fatRateInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, fatRateInfo.getFatRate() + "", fatRateInfo.getX(), fatRateInfo.getY(), true);
			break;
		case 16:
			BoneInfo boneInfo = (BoneInfo) record;
			if (hasNext) {
				BoneInfo nextHeight = (BoneInfo) nextRecord;
				drawConnector(canvas, boneInfo.getX(), boneInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(boneInfo.getX(), boneInfo.getY(), pointRadius, paint);
			drawValueLabel(canvas, boneInfo.getBoneValue() + "", boneInfo.getX(), boneInfo.getY(), true);
			break;
		case 17:
			ProteinInfo proteinInfo = (ProteinInfo) record;
			if (hasNext) {
				ProteinInfo nextHeight = (ProteinInfo) nextRecord;
				drawConnector(canvas, proteinInfo.getX(), proteinInfo.getY(), nextHeight.getX(), nextHeight.getY(), null);
			}
			canvas.drawCircle(proteinInfo.getX(), proteinInfo.getY(), pointRadius, paint);
			// Shows the value times 100 as a whole number: String.valueOf gives its short decimal
			// text, so 0.185 becomes 18.5 and then 18, as intValue truncates. The point's height
			// still uses the raw value.
			drawValueLabel(canvas, new BigDecimal(String.valueOf(proteinInfo.getProteinValue())).movePointRight(2).intValue() + "", proteinInfo.getX(), proteinInfo.getY(), true);
			break;
		}
	}

	// Draws a line between two points, trimmed so it starts and ends at the edge of the point circles.
	private void drawConnector(Canvas canvas, float xS, float yS, float xE, float yE, Integer alpha) {
		// Every caller here passes null; a non-null alpha would stay on linePaint for all later
		// draws.
		if (alpha != null) {
			linePaint.setAlpha(alpha);
		}
		// Relies on xS lying right of xE, which drawRecords always gives, so the start moves left
		// by deltaX and the end moves right. With pointRadius 10, start (300, 100) and end (200,
		// 200): slope -1, atan gives -45 degrees, deltaX and |deltaY| are about 7.07, and the line
		// runs from (292.93, 107.07) to (207.07, 192.93).
		double radian = Math.atan((yE - yS) / (xE - xS));
		float deltaY = (float) (pointRadius * Math.sin(radian));
		float deltaX = Math.abs((float) (pointRadius * Math.cos(radian)));
		float xStart = xS - deltaX;
		// The vertical trim comes from comparing yE and yS rather than from the sign of sin, so
		// each end moves toward the other whichever way the slope runs.
		float yStart = yE > yS ? yS + Math.abs(deltaY) : yS - Math.abs(deltaY);
		float xEnd = xE + deltaX;
		float yEnd = yE > yS ? yE - Math.abs(deltaY) : yE + Math.abs(deltaY);
		canvas.drawLine(xStart, yStart, xEnd, yEnd, linePaint);
	}

	private void drawValueLabel(Canvas canvas, String value, float x, float y, boolean up) {
		// drawText's y is the baseline and glyphs rise above it, so a label below the point needs
		// the larger 1.92 factor to clear the circle, against 1.28 above. With labelOffset from
		// 11dp that is about 14dp up or 21dp down.
		float origin = up ? y - labelOffset * 1.28f : y + labelOffset * 1.92f;
		canvas.drawText(value, x, origin, textPaint);
	}

	/**
	 * Must run before layoutRecords, which divides by valueScale and subtracts valueBase.
	 * valueScale comes from the maximum alone: max / 2.3, so the largest value sits 2.3 rows above
	 * the bottom line, under the top line at 3 rows. For a maximum of 115 valueScale is 50, and a
	 * value of 60 sits 1.2 rows up. Null or empty input leaves the previous scale as it was.
	 */
	void computeValueRange(LinkedList<BaseMeasureResult> records) {
		// Starts at the smallest positive float, so any value above zero replaces it.
		float maxValue = Float.MIN_VALUE;
		float minValue = Float.MAX_VALUE;
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				BaseMeasureResult record = records.get(i);
				switch (dataType) {
				case 2:
					HeightInfo heightInfo = (HeightInfo) record;
					if (heightInfo.getHeight() > maxValue) {
						maxValue = heightInfo.getHeight();
					}
					if (heightInfo.getHeight() < minValue) {
						minValue = heightInfo.getHeight();
					}
					break;
				case 3:
					WeightInfo weightInfo = (WeightInfo) record;
					if (weightInfo.getWeight() > maxValue) {
						maxValue = weightInfo.getWeight();
					}
					if (weightInfo.getWeight() < minValue) {
						minValue = weightInfo.getWeight();
					}
					break;
				// Blood pressure takes its maximum from systolic values, since both of its series
				// share one scale.
				case 1:
					BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) record;
					if (bloodPressureInfo.getSysValue() > maxValue) {
						maxValue = bloodPressureInfo.getSysValue();
					}
					if (bloodPressureInfo.getDiaValue() < minValue) {
						minValue = bloodPressureInfo.getDiaValue();
					}
					break;
				case 4:
					HeartRateInfo heartRateInfo = (HeartRateInfo) record;
					if (heartRateInfo.getHeartRateValue() > maxValue) {
						maxValue = heartRateInfo.getHeartRateValue();
					}
					if (heartRateInfo.getHeartRateValue() < minValue) {
						minValue = heartRateInfo.getHeartRateValue();
					}
					break;
				case 5:
					BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) record;
					if (bloodSugarInfo.getSugarValue() > maxValue) {
						maxValue = bloodSugarInfo.getSugarValue();
					}
					if (bloodSugarInfo.getSugarValue() < minValue) {
						minValue = bloodSugarInfo.getSugarValue();
					}
					break;
				case 7:
					BMRInfo bmrInfo = (BMRInfo) record;
					if (bmrInfo.getBmr() > maxValue) {
						maxValue = bmrInfo.getBmr();
					}
					if (bmrInfo.getBmr() < minValue) {
						minValue = bmrInfo.getBmr();
					}
					break;
				case 8:
					WaterInfo waterInfo = (WaterInfo) record;
					if (waterInfo.getWaterRate() > maxValue) {
						maxValue = waterInfo.getWaterRate();
					}
					if (waterInfo.getWaterRate() < minValue) {
						minValue = waterInfo.getWaterRate();
					}
					break;
				case 9:
					VisceralFatInfo visceralFatInfo = (VisceralFatInfo) record;
					if (visceralFatInfo.getVisceralFatRate() > maxValue) {
						maxValue = visceralFatInfo.getVisceralFatRate();
					}
					if (visceralFatInfo.getVisceralFatRate() < minValue) {
						minValue = visceralFatInfo.getVisceralFatRate();
					}
					break;
				case 10:
					BMIInfo bmiInfo = (BMIInfo) record;
					if (bmiInfo.getBmiValue() > maxValue) {
						maxValue = bmiInfo.getBmiValue();
					}
					if (bmiInfo.getBmiValue() < minValue) {
						minValue = bmiInfo.getBmiValue();
					}
					break;
				case 11:
					StepCountInfo stepCountInfo = (StepCountInfo) record;
					if (stepCountInfo.getStepValue() > maxValue) {
						maxValue = stepCountInfo.getStepValue();
					}
					if (stepCountInfo.getStepValue() < minValue) {
						minValue = stepCountInfo.getStepValue();
					}
					break;
				case 12:
					SleepInfo sleepInfo = (SleepInfo) record;
					if (sleepInfo.getSleepTime() > maxValue) {
						maxValue = sleepInfo.getSleepTime();
					}
					if (sleepInfo.getSleepTime() < minValue) {
						minValue = sleepInfo.getSleepTime();
					}
					break;
				case 14:
					MuscleRateInfo muscleRateInfo = (MuscleRateInfo) record;
					if (muscleRateInfo.getMuscleRate() > maxValue) {
						maxValue = muscleRateInfo.getMuscleRate();
					}
					if (muscleRateInfo.getMuscleRate() < minValue) {
						minValue = muscleRateInfo.getMuscleRate();
					}
					break;
				case 15:
					FatRateInfo fatRateInfo = (FatRateInfo) record;
					if (fatRateInfo.getFatRate() > maxValue) {
						maxValue = fatRateInfo.getFatRate();
					}
					if (fatRateInfo.getFatRate() < minValue) {
						minValue = fatRateInfo.getFatRate();
					}
					break;
				case 16:
					BoneInfo boneInfo = (BoneInfo) record;
					if (boneInfo.getBoneValue() > maxValue) {
						maxValue = boneInfo.getBoneValue();
					}
					if (boneInfo.getBoneValue() < minValue) {
						minValue = boneInfo.getBoneValue();
					}
					break;
				case 17:
					ProteinInfo proteinInfo = (ProteinInfo) record;
					if (proteinInfo.getProteinValue() > maxValue) {
						maxValue = proteinInfo.getProteinValue();
					}
					if (proteinInfo.getProteinValue() < minValue) {
						minValue = proteinInfo.getProteinValue();
					}
					break;
				}
			}
			valueScale = maxValue / 2.3f;
			// If no value is above zero, maxValue keeps its start value, which divided by 2.3
			// rounds to 0; falling back to 1 keeps the division in layoutRecords finite.
			if (valueScale == 0) {
				valueScale = 1;
			}
			valueBase = 0;
		}
	}

	/**
	 * Writes pixel coordinates into each record and reverses the order onto columns: record i goes
	 * to column size - 1 - i, so seven records fill columns 6 down to 0 and three fill columns 2
	 * down to 0. y is the bottom line minus (value - valueBase) / valueScale rows; with the bottom
	 * at 360, yStep 106.7 and valueScale 50, a value of 115 lands at about 114.7. Needs
	 * updateLayoutMetrics and computeValueRange to have run.
	 */
	void layoutRecords(LinkedList<BaseMeasureResult> records) {
		if (records != null && records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				BaseMeasureResult record = records.get(i);
				switch (dataType) {
				case 2:
					HeightInfo heightInfo = (HeightInfo) record;
					heightInfo.setX(xPositions[records.size() - 1 - i]);
					heightInfo.setY(yPositions[yPositions.length - 1] - (heightInfo.getHeight() - valueBase) / valueScale * yStep);
					break;
				case 3:
					WeightInfo weightInfo = (WeightInfo) record;
					weightInfo.setX(xPositions[records.size() - 1 - i]);
					weightInfo.setY(yPositions[yPositions.length - 1] - (weightInfo.getWeight() - valueBase) / valueScale * yStep);
					break;
				case 1:
					// Systolic and diastolic share one column and one scale; only their heights
					// differ.
					BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) record;
					bloodPressureInfo.setxS(xPositions[records.size() - 1 - i]);
					bloodPressureInfo.setyS(yPositions[yPositions.length - 1] - (bloodPressureInfo.getSysValue() - valueBase) / valueScale * yStep);
					bloodPressureInfo.setxD(xPositions[records.size() - 1 - i]);
					bloodPressureInfo.setyD(yPositions[yPositions.length - 1] - (bloodPressureInfo.getDiaValue() - valueBase) / valueScale * yStep);
					break;
				case 4:
					HeartRateInfo heartRateInfo = (HeartRateInfo) record;
					heartRateInfo.setX(xPositions[records.size() - 1 - i]);
					heartRateInfo.setY(yPositions[yPositions.length - 1] - (heartRateInfo.getHeartRateValue() - valueBase) / valueScale * yStep);
					break;
				case 5:
					BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) record;
					bloodSugarInfo.setX(xPositions[records.size() - 1 - i]);
					bloodSugarInfo.setY(yPositions[yPositions.length - 1] - (bloodSugarInfo.getSugarValue() - valueBase) / valueScale * yStep);
					break;
				case 7:
					BMRInfo bmrInfo = (BMRInfo) record;
					bmrInfo.setX(xPositions[records.size() - 1 - i]);
					bmrInfo.setY(yPositions[yPositions.length - 1] - (bmrInfo.getBmr() - valueBase) / valueScale * yStep);
					break;
				case 8:
					WaterInfo waterInfo = (WaterInfo) record;
					waterInfo.setX(xPositions[records.size() - 1 - i]);
					waterInfo.setY(yPositions[yPositions.length - 1] - (waterInfo.getWaterRate() - valueBase) / valueScale * yStep);
					break;
				case 9:
					VisceralFatInfo visceralFatInfo = (VisceralFatInfo) record;
					visceralFatInfo.setX(xPositions[records.size() - 1 - i]);
					visceralFatInfo.setY(yPositions[yPositions.length - 1] - (visceralFatInfo.getVisceralFatRate() - valueBase) / valueScale * yStep);
					break;
				case 10:
					BMIInfo bmiInfo = (BMIInfo) record;
					bmiInfo.setX(xPositions[records.size() - 1 - i]);
					bmiInfo.setY(yPositions[yPositions.length - 1] - (bmiInfo.getBmiValue() - valueBase) / valueScale * yStep);
					break;
				case 11:
					StepCountInfo stepCountInfo = (StepCountInfo) record;
					stepCountInfo.setX(xPositions[records.size() - 1 - i]);
					stepCountInfo.setY(yPositions[yPositions.length - 1] - (stepCountInfo.getStepValue() - valueBase) / valueScale * yStep);
					break;
				case 12:
					SleepInfo sleepInfo = (SleepInfo) record;
					sleepInfo.setX(xPositions[records.size() - 1 - i]);
					sleepInfo.setY(yPositions[yPositions.length - 1] - (sleepInfo.getSleepTime() - valueBase) / valueScale * yStep);
					break;
				case 14:
					MuscleRateInfo muscleRateInfo = (MuscleRateInfo) record;
					muscleRateInfo.setX(xPositions[records.size() - 1 - i]);
					muscleRateInfo.setY(yPositions[yPositions.length - 1] - (muscleRateInfo.getMuscleRate() - valueBase) / valueScale * yStep);
					break;
				case 15:
					FatRateInfo fatRateInfo = (FatRateInfo) record;
					fatRateInfo.setX(xPositions[records.size() - 1 - i]);
					fatRateInfo.setY(yPositions[yPositions.length - 1] - (fatRateInfo.getFatRate() - valueBase) / valueScale * yStep);
					break;
				case 16:
					BoneInfo boneInfo = (BoneInfo) record;
					boneInfo.setX(xPositions[records.size() - 1 - i]);
					boneInfo.setY(yPositions[yPositions.length - 1] - (boneInfo.getBoneValue() - valueBase) / valueScale * yStep);
					break;
				case 17:
					ProteinInfo proteinInfo = (ProteinInfo) record;
					proteinInfo.setX(xPositions[records.size() - 1 - i]);
					proteinInfo.setY(yPositions[yPositions.length - 1] - (proteinInfo.getProteinValue() - valueBase) / valueScale * yStep);
					break;
				}
			}
		}
	}

	/**
	 * Null or empty input is ignored, leaving the previous records and dataReady as they were.
	 * dataType is stored first because every later switch reads it. Nothing is positioned here;
	 * the call ends by handing layoutFlag and a LayoutFinishCallback for this view to
	 * OnViewLayoutFinishUtil.
	 */
	public void setRecords(int dataType, Collection<BaseMeasureResult> records) {
		if (records != null && records.size() > 0) {
			this.dataType = dataType;
			// Also drops dataReady, so onDraw stops drawing points from the old data at once.
			clearRecords();
			this.records.addAll(records);
			OnViewLayoutFinishUtil.onLayouted(layoutFlag, new LayoutFinishCallback(this));
		}
	}

	/**
	 * The size check only skips clearing a list that is already empty; dataReady is reset either
	 * way.
	 */
	private void clearRecords() {
		if (records != null && records.size() > 0) {
			records.clear();
		}
		dataReady = false;
	}

}
