package cn.velmeria.health.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.manager.health.MeasureRecordManager;

/**
 * The confirm button of the delete dialog: asks the server to delete the row's record (a step
 * record is logged under its upload time); once deleted it leaves the list, else a failure toast.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener, MeasureRecordManager.IOnDelRecordCallback {
	private final HistoryRecordsAdapter adapter;
	private final int position;
	private BaseMeasureResult record;

	ConfirmDeleteListener(HistoryRecordsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		record = adapter.records.get(position);
		long logTime = record instanceof StepCountInfo ? ((StepCountInfo) record).getUploadDt() : record.getInsertDt();
		MeasureRecordManager.getInstance().delMeasureRecord(adapter.type, record.getInsertDt(), logTime, this);
	}

	@Override
	public void onDelRecordStateChanged(int state, int measureType, long measureTime) {
		if (state == 0) {
			adapter.records.remove(record);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(adapter.context, R.string.delete_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
