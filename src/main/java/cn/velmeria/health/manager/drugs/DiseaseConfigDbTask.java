package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

import java.util.ArrayList;

/**
 * Reads the kept disease filters and hands them, grouped by their father name, to the callback as
 * data from the database (state 0, reason 0). Empty groups mean nothing is kept yet.
 */
class DiseaseConfigDbTask extends HAsyncTask<ArrayList<DiseaseConfig>> {
    private final DrugsManager manager;
    private final DrugsManager.OnGetDiseaseConfigCallback callback;

    DiseaseConfigDbTask(DrugsManager manager, DrugsManager.OnGetDiseaseConfigCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public HAsyncTaskExecuteResult<ArrayList<DiseaseConfig>> runOnBackground(HAsyncTaskExecuteResult<ArrayList<DiseaseConfig>> taskResult) {
        taskResult.setData(manager.dbHelper.getDbDiseaseConfig().getDiseaseConfigs());
        return taskResult;
    }

    @Override
    public void runOnUIThread(HAsyncTaskExecuteResult<ArrayList<DiseaseConfig>> taskExecuteResult) {
        DiseaseConfigGroups groups = new DiseaseConfigGroups(taskExecuteResult.getData());
        callback.onGetDiseaseConfigStateChanged(0, DrugsManager.DATA_TYPE_FROM_DB, groups.names, groups.configs);
    }
}
