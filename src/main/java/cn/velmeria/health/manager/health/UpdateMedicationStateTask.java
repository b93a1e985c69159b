package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

/**
 * Stores the medication flag of the record measured at measureTime, off the UI thread. Blood
 * pressure and blood sugar keep the flag; other types have none.
 */
class UpdateMedicationStateTask extends AsyncTask<Void, Void, Void> {
	private final MeasureRecordManager manager;
	private final int uid;
	private final int measureType;
	private final long measureTime;
	private final int isMedication;

	UpdateMedicationStateTask(MeasureRecordManager manager, int uid, int measureType, long measureTime, int isMedication) {
		this.manager = manager;
		this.uid = uid;
		this.measureType = measureType;
		this.measureTime = measureTime;
		this.isMedication = isMedication;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (measureType == 1) {
			manager.healthDbHelper.getDbBloodPressure().updateMedicationState(uid, measureTime, isMedication);
		} else if (measureType == 5) {
			manager.healthDbHelper.getDbBloodSugar().updateMedicationState(uid, measureTime, isMedication);
		}
		return null;
	}
}
