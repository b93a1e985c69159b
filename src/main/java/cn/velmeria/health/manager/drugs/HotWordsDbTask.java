/*
 * Loads the saved hot words of one type without asking the network. The background step stores the
 * list in the task result, and the UI step reads that same result back.
 */
package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.HotWordInfo;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

import java.util.ArrayList;

/**
 * Reads the kept hot words of one type from the local table and hands them to the callback as
 * data from the database (state 0).
 */
class HotWordsDbTask extends HAsyncTask<ArrayList<HotWordInfo>> {
    private final DrugsManager manager;
    private final int type;
    private final DrugsManager.OnGetHotWordsCallback callback;

    HotWordsDbTask(DrugsManager manager, int type, DrugsManager.OnGetHotWordsCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public HAsyncTaskExecuteResult<ArrayList<HotWordInfo>> runOnBackground(HAsyncTaskExecuteResult<ArrayList<HotWordInfo>> taskResult) {
        // The constructor's type selects the rows. Whatever the table helper returns, null
        // included, is put into the result unchanged.
        taskResult.setData(manager.dbHelper.getDbHotKeyConfig().getHotWordsByType(type));
        return taskResult;
    }

    @Override
    public void runOnUIThread(HAsyncTaskExecuteResult<ArrayList<HotWordInfo>> taskExecuteResult) {
        ArrayList<HotWordInfo> data = taskExecuteResult.getData();
        // A null read becomes an empty list, so callbacks from this path never get null.
        callback.onGetHotWordsStateChanged(0, DrugsManager.DATA_TYPE_FROM_DB,
                data != null ? data : new ArrayList<HotWordInfo>());
    }
}
