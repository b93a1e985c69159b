/*
 * Draws a scrollable blood pressure chart: a systolic panel of 14 rows above a diastolic panel of
 * 8 rows, sharing 7 time columns that span a day, a week or 35 days. onLayout fixes the pixel grid
 * in columnXs, sysRowYs and diaRowYs. Every onDraw recomputes the time window from the anchor date
 * in calendar, writes each record's pixel position back onto the record, then paints layers from
 * the grid up to the labels. Touches add horizontal drags to scrollOffset and treat short taps as
 * point selection. On release the view sets viewState to scrolling and starts a settle or fling
 * runnable on a new thread; until viewState is idle again, touches go to the base View.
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
import android.graphics.PathEffect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.Point;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

public class BloodPressureLineChartView extends View {
	public static final String TAG=BloodPressureLineChartView.class.getSimpleName();
	/**
	 * Chart modes accepted by changeChartType; updateTimeWindow switches on the raw values 0, 1
	 * and 2, so these numbers must match its cases.
	 */
	public static final int TYPE_DAY=0,TYPE_WEEK=1,TYPE_MONTH=2;
	private static final float DEFAULT_TEXT_SIZE_DP=24;
	/**
	 * Each row is 20 mmHg, starting at 40 on a panel's bottom row; the top row of each panel
	 * carries a text title instead of a number.
	 */
	private static final int SYS_ROW_COUNT=14,DIA_ROW_COUNT=8;
	/**
	 * Fill xLabels[1] to xLabels[6] in day mode, after the date in xLabels[0].
	 */
	private static final String[] TIME_LABELS=new String[]{"04:00","08:00","12:00","16:00","20:00","24:00"};
	private static final long MILLIS_PER_4_HOURS=4*60*60*1000,
			MILLIS_PER_DAY=86400000,
			MILLIS_PER_5_DAYS=MILLIS_PER_DAY*5;
	private int viewWidth,viewHeight;
	int chartType=TYPE_WEEK;
	private long startTime,endTime,timePerColumn;
	/**
	 * The 14 systolic labels followed by the 8 diastolic labels; index 0 of each group belongs to
	 * that panel's bottom row.
	 */
	private String[] yLabels=new String[SYS_ROW_COUNT+DIA_ROW_COUNT];
	private String[] xLabels=new String[7];
	private  Paint dashedPaint,gridPaint,axisPaint;
	float columnWidth;
	private  float rowHeight;
	private float topOffset;
	/**
	 * One entry more than xLabels, so the last entry is the right edge of the plot.
	 */
	private float[] columnXs=new float[xLabels.length+1],
			sysRowYs=new float[SYS_ROW_COUNT],
			diaRowYs=new float[DIA_ROW_COUNT];
	/**
	 * Whole columns contained in scrollOffset, truncated toward zero; written only by
	 * drawGridLines.
	 */
	private int columnOffset;
	/**
	 * lastTouchPoint is the previous in-area position used for drag deltas and is null between
	 * gestures; downPoint is where the gesture began, used for tap detection.
	 */
	private Point lastTouchPoint,downPoint;
	/**
	 * Horizontal shift of plotted content in pixels; positive means dragged right.
	 */
	Float scrollOffset =.0f;
	private Paint yLabelPaint,xLabelPaint,linePaint,
			outOfRangePaint,mealRangePaint,popupPaint,popupValuePaint;
	private float labelTextPx;
	Handler handler = new Handler(new HandlerCallback(this));
	public static final int PAGE_STATE_PREV=4,PAGE_STATE_NEXT=5,
			MEAL_STATE_BOFORE=6,MEAL_STATE_AFTER=7,
			VIEW_STATE_IDLE=8,VIEW_STATE_SCROLLING=9;
	/**
	 * Touches are interpreted only while this is VIEW_STATE_IDLE; settleScroll and startFling set
	 * it to scrolling before starting their thread.
	 */
	int viewState = VIEW_STATE_IDLE;
	
	private Bitmap pillBitmap,nodeBitmap;
	
	/**
	 * Anchor date of the window, midnight of the last labelled day; updateTimeWindow moves it
	 * while labelling and restores it under the calendar lock.
	 */
	Calendar calendar;
	/**
	 * Captured once at construction; a leftward fling is allowed only when the window ends at or
	 * before this time.
	 */
	private long nowMillis;
	private int labelTextDp=12;
	private LinkedList<BloodPressureInfo> records;
	/**
	 * When true, the next updateTimeWindow re-anchors calendar to today's midnight; true at start
	 * and set again by changeChartType.
	 */
	private boolean needsReset = true;
	private BloodPressureInfo selectedInfo;
	
	OnPageChangeListener pageChangeListener;
	private OnPointClickListener pointClickListener;
	
	public interface OnPointClickListener{
		void onClick();
	}
	
	public interface OnPageChangeListener{
		void OnPageChange(boolean toLeft);
	}
	
	public BloodPressureLineChartView(Context context) {
		this(context, null);
	}

	public BloodPressureLineChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Labels are built once here because they depend only on string resources and the fixed row
	 * counts.
	 */
	public BloodPressureLineChartView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		records=new LinkedList<BloodPressureInfo>();
		calendar=Calendar.getInstance();
		nowMillis=calendar.getTimeInMillis();
		initPaints();
		initLabels();
	}
	private void initPaints() {
		dashedPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(Color.WHITE);
		dashedPaint.setStrokeWidth(1);
		PathEffect dashedPathEffect=new DashPathEffect(new float[]{10,10},1);
		dashedPaint.setPathEffect(dashedPathEffect);
		
		gridPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(1);
		
		axisPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setStrokeWidth(2);

		

		// Shared by both label paints and by the baseline offsets in drawYLabels and drawXLabels.
		labelTextPx = ScreenUtils.dpToPx(getContext(), labelTextDp);
		
		
		yLabelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		yLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		yLabelPaint.setColor(Color.WHITE);
		yLabelPaint.setTextSize(labelTextPx );
		yLabelPaint.setTextAlign(Paint.Align.RIGHT);
		yLabelPaint.setStrokeWidth(1);
		
		xLabelPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		xLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		xLabelPaint.setColor(Color.WHITE);
		xLabelPaint.setTextSize(labelTextPx );
		xLabelPaint.setTextAlign(Paint.Align.CENTER);
		xLabelPaint.setStrokeWidth(1);
		
		linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(5);
		
		mealRangePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mealRangePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mealRangePaint.setColor(Color.WHITE);
		// About a quarter opacity, so the grid drawn earlier shows through the bands.
		mealRangePaint.setAlpha(255/4);

		outOfRangePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		outOfRangePaint.setStyle(Paint.Style.FILL);
		outOfRangePaint.setColor(getResources().getColor(R.color.bg_action_blue));
		
		popupPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		popupPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		popupPaint.setColor(Color.WHITE);
		
		popupValuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		popupValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		popupValuePaint.setColor(Color.WHITE);
		popupValuePaint.setTextSize(ScreenUtils.dpToPx(getContext(), 16));
		popupValuePaint.setTextAlign(Paint.Align.CENTER);
		popupValuePaint.setStrokeWidth(1);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isGesture=true;
		// While a settle or fling runs, gestures are not tracked and the base View gets the event.
		if (viewState!=VIEW_STATE_IDLE)  return  super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchPoint =new Point(event.getX(), event.getY());
			downPoint = new Point(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_UP:
			if(Math.abs(event.getX()-downPoint.getX())<17 && Math.abs(event.getY()-downPoint.getY())<17){//表示为点击操作
				// A record is hit when the down point is within 0.23 of a column horizontally and
				// 0.43 of a row vertically of either node; the loop does not stop, so with
				// overlaps the last hit stays selected and the listener fires once per hit.
				for (BloodPressureInfo data : records) {
					if ( (Math.abs(downPoint.getX()-data.getxD())< columnWidth*0.23 && Math.abs(downPoint.getY()-data.getyD())<rowHeight*0.43) || (Math.abs(downPoint.getX()-data.getxS())< columnWidth*0.23 && Math.abs(downPoint.getY()-data.getyS())<rowHeight*0.43)) {

						selectedInfo = data;
						if (pointClickListener!=null) pointClickListener.onClick();
					}
				}
			}
			if (lastTouchPoint != null) lastTouchPoint =null;
			// A fling needs at least 1.7 columns of drag: with 100 px columns, +170 px flings
			// right at once, while -170 px flings left only if endTime is at or before nowMillis,
			// otherwise it settles; taps have small offsets and settle.
			if (Math.abs(scrollOffset)>=1.7*columnWidth && (scrollOffset>0 || (scrollOffset<0 && nowMillis>=endTime))) {
				startFling(scrollOffset<0);
			}
			else{
				// 调整scrollOffset
				settleScroll();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			//进行y方向的，避免 与listview 滑动事件冲突
			if (event.getX()>columnWidth && event.getY()< diaRowYs[diaRowYs.length-1] && event.getY()> sysRowYs[0]) {
				// Only drags right of the y labels and between the top systolic row and bottom
				// diastolic row count; since lastTouchPoint updates only inside that area,
				// re-entering adds the whole distance since the last inside point in one step.
				if (lastTouchPoint != null) {
					scrollOffset+=(event.getX()-lastTouchPoint.getX());
					invalidate();
					lastTouchPoint =new Point(event.getX(), event.getY());
				}
			}
			break;
			
		// A cancelled gesture never flings; it always takes the settle path.
		case MotionEvent.ACTION_CANCEL:
			lastTouchPoint =null;
			settleScroll();
			break;

		default:
			isGesture=super.onTouchEvent(event);
			break;
		}
		// Returning true for ACTION_DOWN is what keeps the following MOVE and UP events coming to
		// this view.
		return isGesture;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The coordinate arrays read by every draw step stay all zero until this first runs.
		layoutChart();//每次layout都要重算一遍宽高
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputed each frame from calendar, so a changed anchor or chart type shows on the next
		// draw; record x positions depend on startTime and timePerColumn set here.
		updateTimeWindow(chartType);
		drawGridLines(canvas);
		drawMealRanges(canvas);//画点之前画好范围
		// Also stores each record's pixel position, which drawPopup and tap hit-testing read
		// afterwards.
		drawRecordPoints(canvas);
		drawPopup(canvas);//在画点之后画最上层
		drawOutOfRangeMask(canvas);//超出范围画面，应该在画点和范围之后画上去，不然会被遮住
		drawAxes(canvas);//坐标盖在底色mask之上
		drawYLabels(canvas);
		drawXLabels(canvas);
	}
	private void drawOutOfRangeMask(Canvas canvas) {
		// Covers the y-label column and the strip below the diastolic axis, hiding content
		// scrolled outside the plot; axes and labels are painted over it next.
		canvas.drawRect(.0f, .0f, columnXs[0], viewHeight, outOfRangePaint);
		canvas.drawRect(.0f, diaRowYs[diaRowYs.length-1], viewWidth, viewHeight, outOfRangePaint);
	}
	private void layoutChart(){
		viewWidth=getWidth();
		viewHeight=getHeight();
		// Eight equal columns, one for y labels plus seven for time; e.g. 800 px gives 100 px
		// columns and columnXs 100 to 800.
		columnWidth=viewWidth/(xLabels.length+1.0f);
		// 23 equal rows, 22 for the panels plus one for x labels; with the 0.56-row topOffset the
		// bottom diastolic row sits at 21.56 rows, leaving 1.44 rows below.
		rowHeight=viewHeight/(yLabels.length+1.0f);
		topOffset=rowHeight*0.56f;
		//measure坐标
		getYs();
		getXs();
	}
	/**配置所有y坐标*/
	private void getYs(){
		for (int i = 0; i < sysRowYs.length; i++) {
			sysRowYs[i]=topOffset+i*rowHeight;
		}
		for (int i = 0; i < diaRowYs.length; i++) {
			// Diastolic rows continue straight after the systolic ones, so the bottom diastolic
			// row is at topOffset+21*rowHeight.
			diaRowYs[i]=topOffset+(sysRowYs.length+i)*rowHeight;
		}
	}
	/**配置所有x坐标*/
	private void getXs(){
		for (int i = 0; i < columnXs.length; i++) {
			columnXs[i]=(i+1)*columnWidth;
		}
	}
	/**初始化Y轴标签备用*/
	private void initLabels(){
		int initY=40;
		// Systolic labels 40, 60, ... 280 for indexes 0 to 12 and the high-pressure title at 13,
		// which drawYLabels puts on the top row.
		for (int i = 0; i < sysRowYs.length; i++) {
			if (i==sysRowYs.length-1) {
				yLabels[i]=getContext().getString(R.string.table_bloodpressure_high_pressure);
				break;
			}
			yLabels[i]=""+initY;
			initY+=20;
		}
		initY=40;
		// Diastolic labels 40 to 160 for indexes 0 to 6 and the low-pressure title at index 7,
		// stored after the 14 systolic entries.
		for (int i = 0; i < diaRowYs.length; i++) {
			if (i==diaRowYs.length-1) {
				yLabels[i+sysRowYs.length]=getContext().getString(R.string.table_bloodpressure_low_pressure);
				break;
			}
			yLabels[i+sysRowYs.length]=""+initY;
			initY+=20;
		}
	}
	
	private void updateTimeWindow(int type){
		synchronized (calendar) {
			if (needsReset) {
				needsReset=false;
				calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			}
			switch (type) {
			// Day: from the anchor's midnight to 04:00 the next day, 28 hours, so each column is 4
			// hours and label i marks hour 4*i.
			case 0:
				xLabels[0]=formatDate(calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
				startTime=calendar.getTimeInMillis();
				for (int i = 0; i < TIME_LABELS.length; i++)  xLabels[i+1]=TIME_LABELS[i];
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				endTime=calendar.getTimeInMillis()+MILLIS_PER_4_HOURS;
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				timePerColumn=(endTime-startTime)/7;
				break;
			// Week: xLabels[6] is the anchor date and each earlier label a day before; startTime
			// is six days back, endTime the end of the anchor day, giving one day per column;
			// adding 6 restores the anchor.
			case 1:
				endTime=calendar.getTimeInMillis()+MILLIS_PER_DAY;
				for (int i = 6; i >= 0; i--) {
					xLabels[i]=formatDate(calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
					if (i==0) {
						startTime=calendar.getTimeInMillis();
						break;
					}
					calendar.add(Calendar.DAY_OF_YEAR, -1);
				}
				calendar.add(Calendar.DAY_OF_YEAR, 6);
				timePerColumn=(endTime-startTime)/7;
				break;
			// Month: labels step back 5 days, so startTime is 30 days before the anchor and
			// endTime 5 days after, 35 days over 7 columns; e.g. anchor 06-30 gives labels 05-31
			// to 06-30.
			case 2:
				endTime=calendar.getTimeInMillis()+MILLIS_PER_5_DAYS;
				for (int i = 6; i >= 0; i--) {
					xLabels[i]=formatDate(calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
					if (i==0) {
						startTime=calendar.getTimeInMillis();
						break;
					}
					calendar.add(Calendar.DAY_OF_YEAR, -5);
				}
				calendar.add(Calendar.DAY_OF_YEAR, 30);
				timePerColumn=(endTime-startTime)/7;
				break;

			// Unknown types keep the previous window and labels.
			default:
				break;
			}
		}
	}
	
	/**
	 * Zero-pads both parts to two digits, e.g. (3, 7) gives "03-07".
	 */
	private String formatDate(int month,int day){
		String res="";
		if (month<10) res=res+"0"+month;
		else res=res+month;
		res=res+"-";
		if (day<10) res=res+"0"+day;
		else res=res+day;
		return res;
	}
	
	private void drawGridLines(Canvas canvas){
		Path gridline=new Path();
		//draw lines
		float yPos;
		// Dashed lines for every row but the last of each panel; drawAxes draws those two.
		for (int i = 0; i < sysRowYs.length-1; i++) {
			yPos=sysRowYs[i];
			gridline.moveTo(columnWidth, yPos);
			gridline.lineTo(getWidth(), yPos);
		}
		for (int i = 0; i < diaRowYs.length-1; i++) {
			yPos=diaRowYs[i];
			gridline.moveTo(columnWidth, yPos);
			gridline.lineTo(getWidth(), yPos);
		}
		canvas.drawPath(gridline, dashedPaint);
		//draw columns
		gridline=new Path();
		float xPos;
		// Columns shift by the offset modulo one column and stay within a column of their rest
		// positions; truncation is toward zero, so with 100 px columns an offset of 250 shifts
		// lines by +50 and -250 by -50.
		columnOffset=(int) (scrollOffset/ columnWidth);
		for (int i = 0; i < columnXs.length; i++) {
			xPos=columnXs[i]-columnOffset* columnWidth+scrollOffset;
			// Each vertical line is drawn as two pieces, leaving the row between the panels empty.
			gridline.moveTo(xPos, sysRowYs[0]);
			gridline.lineTo(xPos, sysRowYs[sysRowYs.length-1]);
			gridline.moveTo(xPos, diaRowYs[0]);
			gridline.lineTo(xPos, diaRowYs[diaRowYs.length-1]);
		}
		canvas.drawPath(gridline, gridPaint);
		
	}
	
	private void drawAxes(Canvas canvas){
		Path axes=new Path();
		// Each panel's bottom line is dashed like the grid, while the y-axis uses the 2 px solid
		// axisPaint.
		axes.moveTo(columnWidth, sysRowYs[sysRowYs.length-1]);
		axes.lineTo(getWidth(), sysRowYs[sysRowYs.length-1]);
		axes.moveTo(columnWidth, diaRowYs[diaRowYs.length-1]);
		axes.lineTo(getWidth(), diaRowYs[diaRowYs.length-1]);
		canvas.drawPath(axes, dashedPaint);
		axes=new Path();
		axes.moveTo(columnXs[0], sysRowYs[0]);
		axes.lineTo(columnXs[0], sysRowYs[sysRowYs.length-1]);
		axes.moveTo(columnXs[0], diaRowYs[0]);
		axes.lineTo(columnXs[0], diaRowYs[diaRowYs.length-1]);
		canvas.drawPath(axes, axisPaint);
	}

	
	private void drawYLabels(Canvas canvas){
		//draw labels on left
		for (int i = 0; i < sysRowYs.length; i++) {
			// Label i goes i rows up from the panel's bottom row, right-aligned 0.2 column left of
			// the axis, with its baseline half a text size below the row line.
			canvas.drawText(yLabels[i], columnXs[0]-columnWidth*0.2f, sysRowYs[sysRowYs.length-i-1]+labelTextPx*0.5f, yLabelPaint);
		}
		for (int i = 0; i < diaRowYs.length; i++) {
			canvas.drawText(yLabels[i+sysRowYs.length], columnXs[0]-columnWidth*0.2f, diaRowYs[diaRowYs.length-i-1]+labelTextPx*0.5f, yLabelPaint);
		}
	}
	private void drawXLabels(Canvas canvas){
		for (int i = 0; i < xLabels.length; i++) {
			// Labels stay at columnXs[0] to columnXs[6] whatever scrollOffset is; the baseline is
			// 0.6 row plus 0.4 text size below the diastolic axis.
			canvas.drawText(xLabels[i], columnXs[i], diaRowYs[diaRowYs.length-1]+labelTextPx+rowHeight*0.6f-labelTextPx*0.6f, xLabelPaint);
		}
	}
	
	private void drawMealRanges(Canvas canvas){
		// Unscrolled bands across the plot: systolic 2.5 to 4 rows above its axis, i.e. 90 to 120,
		// and diastolic 1 to 2 rows up, i.e. 60 to 80.
		canvas.drawRect(columnXs[0], sysRowYs[sysRowYs.length-1]-rowHeight*4, columnXs[columnXs.length-1], sysRowYs[sysRowYs.length-1]-2.5f*rowHeight, mealRangePaint);
		canvas.drawRect(columnXs[0], diaRowYs[diaRowYs.length-1]-rowHeight*2, columnXs[columnXs.length-1], diaRowYs[diaRowYs.length-1]-1.0f*rowHeight, mealRangePaint);
	}
	
	private void drawRecordPoints(Canvas canvas){
		if (records.size()>0) {
			// All positions are computed first so each segment can read the next record's
			// coordinates.
			for (BloodPressureInfo data : records) {
				layoutPoint(data);
			}
			int count=0;
			// Segments join records in list order, not sorted time; each node bitmap is drawn
			// after both segments touching it, and records with isMedication 1 get the pill icon
			// over the node.
			for (BloodPressureInfo data : records) {
				int subIndex=count+1;
				if (subIndex< records.size()) {
					BloodPressureInfo nextData= records.get(subIndex);
					canvas.drawLine(data.getxS(), data.getyS(), nextData.getxS(), nextData.getyS(), linePaint);
				
				}
				// Bitmaps are decoded on first use and reused on later frames.
				if (nodeBitmap==null) nodeBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_line_chart_node_normal);
				canvas.drawBitmap(nodeBitmap, data.getxS()-nodeBitmap.getWidth()*0.5f, data.getyS()-nodeBitmap.getHeight()*0.5f, linePaint);
				if (data.getIsMedication() == 1) {
					if (pillBitmap==null) pillBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_pill);
					canvas.drawBitmap(pillBitmap, data.getxS()-pillBitmap.getWidth()*0.5f, data.getyS()-pillBitmap.getHeight()*0.5f, linePaint);
				}
				count++;
			}
			count=0;
			for (BloodPressureInfo data : records) {
				int subIndex=count+1;
				if (subIndex< records.size()) {
					BloodPressureInfo nextData= records.get(subIndex);
					canvas.drawLine(data.getxD(), data.getyD(), nextData.getxD(), nextData.getyD(), linePaint);
				
				}
				if (nodeBitmap==null) nodeBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_line_chart_node_normal);
				canvas.drawBitmap(nodeBitmap, data.getxD()-nodeBitmap.getWidth()*0.5f, data.getyD()-nodeBitmap.getHeight()*0.5f, linePaint);
				if (data.getIsMedication() == 1) {
					if (pillBitmap==null) pillBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_pill);
					canvas.drawBitmap(pillBitmap, data.getxD()-pillBitmap.getWidth()*0.5f, data.getyD()-pillBitmap.getHeight()*0.5f, linePaint);
				}
				count++;
			}
		}
	}
	
	private void layoutPoint(BloodPressureInfo point){
		float yPos,xPos;
		if (point != null) {
			// 40 maps to the bottom row, each 20 more one row up, clamped to the panel: 130 gives
			// 4.5 rows above sysRowYs[13], and 300 or more sticks to the top.
			float ratio=(point.getSysValue()-40);
			yPos=sysRowYs[sysRowYs.length-1]-ratio*rowHeight/20.0f;
			if (yPos<sysRowYs[0])  yPos= sysRowYs[0];
			if (yPos>sysRowYs[sysRowYs.length-1])  yPos=sysRowYs[sysRowYs.length-1];
			point.setyS(yPos);
			// Elapsed time since startTime in columns, measured from the axis and shifted by the
			// drag; in week mode a record at noon on the first day lands half a column right of
			// columnXs[0].
			xPos=columnXs[0]+(float)(point.getInsertDt()-startTime)/timePerColumn*columnWidth+scrollOffset;
			point.setxS(xPos);
		}
		if (point != null) {
			float ratio=point.getDiaValue()-40;
			// Same mapping on the diastolic panel: 80 gives 2 rows above its axis, and 180 or more
			// sticks to diaRowYs[0].
			yPos=diaRowYs[diaRowYs.length-1]-ratio*rowHeight/20.0f;
			if (yPos<diaRowYs[0])  yPos= diaRowYs[0];
			if (yPos>diaRowYs[diaRowYs.length-1])  yPos=diaRowYs[diaRowYs.length-1];
			point.setyD(yPos);
			xPos=columnXs[0]+(float)(point.getInsertDt()-startTime)/timePerColumn*columnWidth+scrollOffset;
			point.setxD(xPos);
		}
		
	}
	
	/**浮出泡泡窗口显示点击结果*/
	private void drawPopup(Canvas canvas){
		if (selectedInfo != null) {
			Bitmap pop= ColorUtil.getLineChartPopWindow(getContext(), selectedInfo.getColorValue());
			
			// Each bubble is centred over its node with its bottom 0.49 row above it; the value's
			// baseline sits at the bubble's vertical middle.
			float xPos=selectedInfo.getxS()-pop.getWidth()/2;
			float yPos= selectedInfo.getyS()-pop.getHeight()-rowHeight*0.49f;
			canvas.drawBitmap(pop,xPos, yPos, popupPaint);
			canvas.drawText(""+selectedInfo.getSysValue(), selectedInfo.getxS(),
					yPos+pop.getHeight()*0.5f, popupValuePaint);
			
			xPos=selectedInfo.getxD()-pop.getWidth()/2;
			yPos= selectedInfo.getyD()-pop.getHeight()-rowHeight*0.49f;
			canvas.drawBitmap(pop, xPos, yPos, popupPaint);
			canvas.drawText(""+selectedInfo.getDiaValue(), selectedInfo.getxD(),
					yPos+pop.getHeight()*0.5f, popupValuePaint);
		}
	}
	
	/**松开手之后的减速动画*/
	private void settleScroll() {
		viewState = VIEW_STATE_SCROLLING;
		Thread settleThread=new Thread(new SettleRunnable(this));
		settleThread.start();
	}
	
	/**松开手之后的飞甩动画*/
	private void startFling(boolean toLeft) {
		viewState = VIEW_STATE_SCROLLING;
		Thread flingThread = new Thread(new FlingRunnable(this, toLeft));
		flingThread.start();
	}
	
	/**设置记录，画点的数据来源*/
	public void setRecordPoints(Collection<BaseMeasureResult> values){
		// Clears selection and data first; null or empty input leaves an empty chart with nothing
		// selected.
		selectedInfo=null;
		clearRecords();
		if (values != null && values.size()  >0) {
			Collection<BloodPressureInfo> res=new LinkedList<BloodPressureInfo>();
			for (BaseMeasureResult data : values) {
				// Elements that are not BloodPressureInfo throw ClassCastException here, before
				// addAll, so records stays empty.
				res.add((BloodPressureInfo) data);
			}
			records.addAll(res);
			// The first record starts selected, so its popup shows on the next draw.
			selectedInfo= records.getFirst();
		}
		// HandlerCallback receives this on the looper of the thread that created the view.
		handler.sendEmptyMessage(VIEW_STATE_IDLE);
	}
	
	private void clearRecords(){
		if (records!=null && records.size()>0) {
			records.clear();
		}
	}
	
	public void changeChartType(int type){
		// The same type or an unknown value is ignored.
		if (type!=chartType && (type== TYPE_WEEK || type== TYPE_DAY || type== TYPE_MONTH)) {
			// Records are also cleared because their positions were computed against the old
			// window.
			clearRecords();//不能接着用原来的x坐标去画新x坐标的点
			needsReset=true;
			chartType=type;
			selectedInfo=null;
			handler.sendEmptyMessage(VIEW_STATE_IDLE);
		}
	}

	/** 设置过左右翻页接口监听器 */
	public void setOnPageChangeListener(OnPageChangeListener listener){
		this.pageChangeListener=listener;
	}
	public void setOnPointClickListener(OnPointClickListener listener){
		this.pointClickListener=listener;
	}
	
	/**
	 * Both reflect the window from the last onDraw and are 0 before the first draw.
	 */
	public long getStartTime(){
		return startTime;
	}
	public long getEndTime(){
		return endTime;
	}
	public int getChartType(){
		return chartType;
	}

	
}
