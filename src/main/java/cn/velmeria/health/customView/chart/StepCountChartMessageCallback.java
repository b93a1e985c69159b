package cn.velmeria.health.customView.chart;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

/**
 * The messages of {@link StepCountLineChartView}: VIEW_STATE_SCROLLING redraws a scroll frame, VIEW_STATE_IDLE
 * ends a scroll (or a data change) and redraws, PAGE_STATE_PREV/NEXT end a page turn and tell the
 * page listener (true for the next, later page).
 */
class StepCountChartMessageCallback implements Handler.Callback {
	private final StepCountLineChartView chart;

	StepCountChartMessageCallback(StepCountLineChartView chart) {
		this.chart = chart;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case StepCountLineChartView.VIEW_STATE_SCROLLING:
			chart.invalidate();
			return true;
		case StepCountLineChartView.VIEW_STATE_IDLE:
			chart.viewState = StepCountLineChartView.VIEW_STATE_IDLE;
			chart.invalidate();
			return true;
		case StepCountLineChartView.PAGE_STATE_PREV:
		case StepCountLineChartView.PAGE_STATE_NEXT:
			chart.viewState = StepCountLineChartView.VIEW_STATE_IDLE;
			chart.invalidate();
			if (chart.pageChangeListener != null) {
				chart.pageChangeListener.OnPageChange(msg.what == StepCountLineChartView.PAGE_STATE_NEXT);
			}
			return true;
		default:
			return false;
		}
	}

	/** Days one page of the chart type covers: a day, a week, or seven columns of five days. */
	static int pageDays(int chartType) {
		switch (chartType) {
		case StepCountLineChartView.TYPE_DAY:
			return 1;
		case StepCountLineChartView.TYPE_MONTH:
			return 35;
		default:
			return 7;
		}
	}

	/** Moves the chart's anchor day by one page, forward for the next page. */
	static void turnPage(StepCountLineChartView chart, boolean next) {
		synchronized (chart.calendar) {
			chart.calendar.add(Calendar.DAY_OF_YEAR, (next ? 1 : -1) * pageDays(chart.chartType));
		}
	}
}
