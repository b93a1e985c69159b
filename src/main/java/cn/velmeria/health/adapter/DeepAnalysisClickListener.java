/*
 * Starts SingleDepthReportUI for the record at a fixed row position, passing only that record's
 * type.
 */
package cn.velmeria.health.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.ui.old.SingleDepthReportUI;

/**
 * "Deep analysis" on a row: opens the single depth report of the row's record type.
 */
class DeepAnalysisClickListener implements View.OnClickListener {
	private final NewDataMeasureResultAdapter adapter;
	private final int position;

	DeepAnalysisClickListener(NewDataMeasureResultAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The record is read when tapped, so the position must index adapter.results as it stands
		// then.
		BaseMeasureResult result = adapter.results.get(position);
		Intent intent = new Intent(adapter.context, SingleDepthReportUI.class);
		Bundle bundle = new Bundle();
		// The key is a literal string, so the report screen must read this exact key to learn
		// which measurement type to show.
		bundle.putInt("cn.velmeria.health.ui.extra_key_enter_type", result.getType());
		intent.putExtras(bundle);
		adapter.context.startActivity(intent);
	}
}
