package cn.velmeria.health.customView.chart;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

/**
 * The handler messages of two views of this package.
 * <p>
 * {@link RangeView}: each message 998 moves the indicator a fiftieth of the view's width to the
 * right and redraws; the draw clamps it at its target and asks for the next frame.
 * <p>
 * {@link BloodPressureLineChartView}: VIEW_STATE_SCROLLING redraws a scroll frame,
 * VIEW_STATE_IDLE ends a scroll (or a data change) and redraws, PAGE_STATE_PREV/NEXT end a page
 * turn and tell the page listener (true for the next, later page).
 */
class HandlerCallback implements Handler.Callback {
	private final RangeView rangeView;
	private final BloodPressureLineChartView chart;

	HandlerCallback(RangeView rangeView) {
		this.rangeView = rangeView;
		this.chart = null;
	}

	HandlerCallback(BloodPressureLineChartView chart) {
		this.rangeView = null;
		this.chart = chart;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (rangeView != null) {
			if (msg.what == 998) {
				rangeView.currentX += rangeView.getWidth() / 50f;
				rangeView.invalidate();
				return true;
			}
			return false;
		}
		switch (msg.what) {
		case BloodPressureLineChartView.VIEW_STATE_SCROLLING:
			chart.invalidate();
			return true;
		case BloodPressureLineChartView.VIEW_STATE_IDLE:
			chart.viewState = BloodPressureLineChartView.VIEW_STATE_IDLE;
			chart.invalidate();
			return true;
		case BloodPressureLineChartView.PAGE_STATE_PREV:
		case BloodPressureLineChartView.PAGE_STATE_NEXT:
			chart.viewState = BloodPressureLineChartView.VIEW_STATE_IDLE;
			chart.invalidate();
			if (chart.pageChangeListener != null) {
				chart.pageChangeListener.OnPageChange(msg.what == BloodPressureLineChartView.PAGE_STATE_NEXT);
			}
			return true;
		default:
			return false;
		}
	}

	/** Days one page of the chart type covers: a day, a week, or seven columns of five days. */
	static int pageDays(int chartType) {
		switch (chartType) {
		case BloodPressureLineChartView.TYPE_DAY:
			return 1;
		case BloodPressureLineChartView.TYPE_MONTH:
			return 35;
		default:
			return 7;
		}
	}

	/** Moves the chart's anchor day by one page, forward for the next page. */
	static void turnPage(BloodPressureLineChartView chart, boolean next) {
		synchronized (chart.calendar) {
			chart.calendar.add(Calendar.DAY_OF_YEAR, (next ? 1 : -1) * pageDays(chart.chartType));
		}
	}
}
