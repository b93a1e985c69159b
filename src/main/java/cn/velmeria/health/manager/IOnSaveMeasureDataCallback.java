package cn.velmeria.health.manager;

/**
 * A save of one reading that reports how it went: the local save reports
 * MesureDataSaveManager.RESULT_SUCCESS once the reading is kept.
 */
public interface IOnSaveMeasureDataCallback extends MesureDataSaveManager.IOnSaveMeasureResultCallback {

	void onSaveMeasureDataFinish(int result);

	@Override
	default void onSaveMeasureResultStateChanged() {
		onSaveMeasureDataFinish(MesureDataSaveManager.RESULT_SUCCESS);
	}
}
