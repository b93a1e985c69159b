/*
 * Manages the points task system on the client. It sends each kind of call through its own
 * HcpMultipleRequester, keeps a cache of the last task list and tells registered
 * OnTaskStateChangeListener objects when that list is replaced or a task's state changes.
 * getTaskList fills the cache and then runs autoFinishTasks, which asks the server to finish tasks
 * whose conditions already hold locally. finishTask moves a cached task to can-collect and
 * collectIntegral moves it to collected. The cache is cleared on login and logout and fetched
 * again when the user manager reports going online with no login needed, so signIntegral depends
 * on a list having been loaded first.
 */
package cn.velmeria.health.manager.account.integral;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HcpMultipleRequester;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralOperator {
    private HcpMultipleRequester taskListRequester;
    private HcpMultipleRequester collectRequester;
    private HcpMultipleRequester finishRequester;
    private HcpMultipleRequester detailRequester;
    private HcpMultipleRequester stateRequester;
    private HcpMultipleRequester todayRequester;

    private PesUserManager userManager;

    /**
     * Shared no-op callback for calls whose outcome nobody waits on, such as the automatic
     * finishes sent by autoFinishTasks.
     */
    public static final OnResultListener<Void> ON_RESULT_LISTENER_EMPTY = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void result) {
        }
    };

    /**
     * Cache of the last successful task list. It is replaced by getTaskList, its objects are
     * edited by updateTaskState, it is read by getLocalTaskById and it is handed out by
     * getLocalTaskList only as a copy.
     */
    private List<IntegralTask> localTasks;
    /**
     * Notifications iterate over a copy of this list, so a listener may add or remove itself while
     * it is being called without a ConcurrentModificationException.
     */
    private ArrayList<OnTaskStateChangeListener> listeners = new ArrayList<>();

    public IntegralOperator(PesUserManager userManager) {
        this.userManager = userManager;
        localTasks = new ArrayList<>();
        // A refetch is started only when the state is ONLINE and isNeedLogin is false, so a
        // session without a logged-in user does not request the task list.
        userManager.addOnLineStateChangeListener(new PesUserManager.OnLineStateChangeListener() {
            @Override
            public void onLineStateChange(OnlineState onlineState) {
                if (onlineState == OnlineState.ONLINE) {
                    if (!IntegralOperator.this.userManager.isNeedLogin()) {
                        refreshTaskList();
                    }
                }
            }
        });
        // Both login and logout empty the cache so that one user's task states are not reused for
        // the next user; listeners are not notified of this clear.
        userManager.addOnUserLoginStateListener(new OnUserLoginStateListener() {
            @Override
            public void onUserLogin() {
                localTasks.clear();
            }

            @Override
            public void onUserLogout() {
                localTasks.clear();
            }
        });
        // Each getTaskIdFromResult override reads the same field that the matching call sends as
        // its request id (_taskID or _requestID). The task-list and today requesters return an
        // empty string, which matches the empty id they pass to doRequest.
        taskListRequester = new HcpMultipleRequester("getTaskList", "onGetTaskList") {
            @Override
            protected String getTaskIdFromResult(JSONObject jsonObject) throws JSONException {
                return "";
            }
        };
        collectRequester = new HcpMultipleRequester("collectIntegral","onCollectIntegral") {
            @Override
            protected String getTaskIdFromResult(JSONObject jsonObject) throws JSONException {
                return jsonObject.getString("_taskID");
            }

            @Override
            protected void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
                // The base handling runs first. _total is read with getInt before the result
                // check, so a reply that lacks it throws JSONException even when the call failed;
                // the total is stored on the user manager only for result 0.
                super.onHcpRequestSuccess(requestId, result, jsonObject);
                int total = jsonObject.getInt("_total");
                if (result == 0) {
                    IntegralOperator.this.userManager.setUserIntegral(total);
                }
            }
        };
        finishRequester = new HcpMultipleRequester("finishTask","onFinishTask") {
            @Override
            protected String getTaskIdFromResult(JSONObject jsonObject) throws JSONException {
                return jsonObject.getString("_taskID");
            }
        };
        detailRequester = new HcpMultipleRequester("getIntegralDetail", "onGetIntegralDetail") {
            @Override
            protected String getTaskIdFromResult(JSONObject jsonObject) throws JSONException {
                return jsonObject.getString("_requestID");
            }
        };
        stateRequester = new HcpMultipleRequester("queryTaskState", "onQueryTaskState") {
            @Override
            protected String getTaskIdFromResult(JSONObject jsonObject) throws JSONException {
                return jsonObject.getString("_taskID");
            }
        };
        todayRequester = new HcpMultipleRequester("getTodayIntegral", "onGetTodayIntegral") {
            @Override
            protected String getTaskIdFromResult(JSONObject jsonObject) throws JSONException {
                return "";
            }
        };
    }

    public List<IntegralTask> getLocalTaskList() {
        // Only the list is copied; the IntegralTask objects are the ones the cache holds, so
        // calling a setter on one changes the cache.
        return new ArrayList<>(localTasks);
    }

    /**
     * Walks the cache and sends finishTask for each uncompleted task whose condition holds
     * locally. Sign-in and register are always sent, avatar upload only when the cached business
     * card has a positive avatar token, and profile completion only when the user info no longer
     * needs perfecting; other ids are skipped. Each finish that succeeds updates the cached task
     * through updateTaskState.
     */
    private void autoFinishTasks() {
        for (IntegralTask task : localTasks) {
            if (task.getTaskState() == IntegralTask.TASK_STATE_UNCOMPLETED) {
                switch (task.getTaskId()) {
                    case IntegralTask.TASK_ID_SIGN:
                        finishTask(IntegralTask.TASK_ID_SIGN, ON_RESULT_LISTENER_EMPTY);
                        break;
                    case IntegralTask.TASK_ID_REGISTER:
                        // 注册送积分的
                        finishTask(IntegralTask.TASK_ID_REGISTER, ON_RESULT_LISTENER_EMPTY);
                        break;
                    case IntegralTask.TASK_ID_UPLOAD_AVATAR:
                        // 上传头像
                        if (HApplication.getInstance().getManager(UserPropertyManger.class)
                                .getBusinessCardFromLocal(userManager.getUid()).getAvatarToken() > 0) {
                            finishTask(IntegralTask.TASK_ID_UPLOAD_AVATAR, ON_RESULT_LISTENER_EMPTY);
                        }
                        break;
                    case IntegralTask.TASK_ID_COMPLETE_USER_INFO:
                        // 完善资料
                        if (!userManager.getPesUserInfo().isNeedPerfectInformation()) {
                            finishTask(IntegralTask.TASK_ID_COMPLETE_USER_INFO, ON_RESULT_LISTENER_EMPTY);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 刷新任务列表
     */
    public void refreshTaskList() {
        // The callback ignores its arguments; the useful effects are the cache update, the
        // listener notifications and autoFinishTasks, all done inside getTaskList.
        getTaskList(new OnResultListener<List<IntegralTask>>() {
            @Override
            public void onResult(int resultCode, List<IntegralTask> result) {
            }
        });
    }

    public void getTodayIntegral(final OnResultListener<Integer> listener) {
        Map<String, Object> params = new HashMap<>();
        // On failure the listener gets the server result code with 0 points. On timeout it gets -1
        // and null, so a listener that unboxes the Integer must check for null first.
        todayRequester.doRequest("", params, new HcpMultipleRequester.HcpMultipleRequestResult() {
            @Override
            public void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
                int integral = 0;
                if (result == 0) {
                    integral = jsonObject.optInt("_integral");
                }
                listener.onResult(result, integral);
            }

            @Override
            public void onHcpRequestTimeout(String requestId) {
                listener.onResult(-1, null);
            }
        });

    }

    /**
     * 获取任务列表
     */
    @UiThread
    public void getTaskList(final OnResultListener<List<IntegralTask>> listener) {
        Map<String, Object> params = new HashMap<>();
        taskListRequester.doRequest("", params, new HcpMultipleRequester.HcpMultipleRequestResult() {
            @Override
            public void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
                // Built even when the result is a failure; it then stays empty and the cache is
                // left as it was.
                final List<IntegralTask> taskList = new ArrayList<>();
                if (result == 0) {
                    // _list arrives as a string that holds a JSON array, and each element is
                    // itself a string that holds a JSON object, which is why both levels are
                    // parsed from strings.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("_list"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonTask = new JSONObject(jsonArray.getString(i));
                        int id = jsonTask.getInt("id");
                        int state = jsonTask.getInt("state");
                        int type = jsonTask.getInt("type");
                        int integral = jsonTask.getInt("integral");

                        // createEmpty returns null for ids that are not in
                        // IntegralTask.supportTask, so tasks with unknown ids are dropped instead
                        // of cached.
                        IntegralTask task = IntegralTask.createEmpty(id);
                        if (task != null) {
                            task.setIntegral(integral);
                            task.setTaskType(type);
                            task.setTaskState(state);
                            taskList.add(task);
                        }
                    }
                }

                // 刷新本地数据
                if (result == 0 && !localTasks.equals(taskList)) {
                    localTasks.clear();
                    localTasks.addAll(taskList);

                    for (OnTaskStateChangeListener stateListener : new ArrayList<>(listeners)) {
                        stateListener.onNewTaskList();
                    }
                }

                // Runs on success and failure alike; only a success puts the new list in the cache.
                autoFinishTasks();
                // The caller receives the freshly parsed list, which is empty on failure, not the
                // cache.
                listener.onResult(result, taskList);
            }

            @Override
            public void onHcpRequestTimeout(String requestId) {
                listener.onResult(-1, null);
            }
        });
    }

    @UiThread
    @Nullable
    public IntegralTask getLocalTaskById(@IntegralTask.TaskIdMode int id) {
        // Linear search that returns the cached object itself. It gives null when the cache is
        // empty or when the id was not in the last successful list.
        for (IntegralTask task : localTasks) {
            if (task.getTaskId() == id) {
                return task;
            }
        }
        return null;
    }

    @UiThread
    public void collectIntegral(@IntegralTask.TaskIdMode final int id, final OnResultListener<Void> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("_taskID", id);
        // The task id doubles as the request id, and the reply handler parses it back from
        // requestId instead of using the captured id.
        collectRequester.doRequest("" + id, params, new HcpMultipleRequester.HcpMultipleRequestResult() {
            @Override
            public void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
                // The caller is told before the cache changes, so a caller that reads
                // getLocalTaskById inside its callback still sees the old state.
                listener.onResult(result, null);
                if (result == 0) {
                    int id = Integer.parseInt(requestId);
                    updateTaskState(id, IntegralTask.TASK_STATE_HAS_COLLECT);
                }
            }

            @Override
            public void onHcpRequestTimeout(String requestId) {
                listener.onResult(-1, null);
            }
        });
    }

    /**
     * Drives the sign-in task to collected. For example, with cached state 0, finishTask succeeds
     * and the cache becomes 1, then collectIntegral succeeds and the cache becomes 2. With state 1
     * only the collect runs, and with no cached sign-in task the listener gets -1. With state 2
     * neither branch runs and the listener is not called.
     */
    public void signIntegral(final OnResultListener<Void> listener) {
        final IntegralTask localTaskById = getLocalTaskById(IntegralTask.TASK_ID_SIGN);
        if (localTaskById != null) {
            int state = localTaskById.getTaskState();
            if (state == IntegralTask.TASK_STATE_CAN_COLLECT) {
                collectIntegral(IntegralTask.TASK_ID_SIGN, listener);
            } else if (state == IntegralTask.TASK_STATE_UNCOMPLETED) {
                finishTask(IntegralTask.TASK_ID_SIGN, new OnResultListener<Void>() {
                    @Override
                    public void onResult(int resultCode, Void result) {
                        if (resultCode == 0) {
                            // 重新领取
                            collectIntegral(IntegralTask.TASK_ID_SIGN, listener);

                        } else {
                            listener.onResult(resultCode, null);
                        }
                    }
                });
            }
        } else {
            listener.onResult(-1, null);
        }
    }

    /**
     * Only ids present in the cache are updated and announced; other ids are ignored without any
     * notification. Listeners receive the id and the new state.
     */
    private void updateTaskState(int id, @IntegralTask.TaskStateMode int newValue) {
        IntegralTask localTaskById = getLocalTaskById(id);
        if (localTaskById != null) {
            localTaskById.setTaskState(newValue);
            for (OnTaskStateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onTaskStateChange(id, newValue);
            }
        }
    }

    @UiThread
    public void finishTask(@IntegralTask.TaskIdMode final int id, final OnResultListener<Void> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("_taskID", id);
        // Same order as collectIntegral: the caller's listener runs first, then a success moves
        // the cached task to TASK_STATE_CAN_COLLECT.
        finishRequester.doRequest("" + id, params, new HcpMultipleRequester.HcpMultipleRequestResult() {
            @Override
            public void onHcpRequestSuccess(String requestId, int result, JSONObject pbRsp) throws JSONException {
                listener.onResult(result, null);
                if (result == 0) {
                    int id = Integer.parseInt(requestId);
                    updateTaskState(id, IntegralTask.TASK_STATE_CAN_COLLECT);
                }
            }

            @Override
            public void onHcpRequestTimeout(String requestId) {
                listener.onResult(-1, null);
            }
        });
    }


    @UiThread
    public void getIntegralDetail(final long lastSeq, final long lastDT, final GetIntegralDetailResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastSeq", lastSeq);
        params.put("_lastDT", lastDT);
        params.put("_requestID", "" + lastSeq);
        detailRequester.doRequest("" + lastSeq, params, new HcpMultipleRequester.HcpMultipleRequestResult() {
            @Override
            public void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
                final List<IntegralDetailInfo> details = new ArrayList<>();
                long newLastSeq = lastSeq;
                long newLastDt = lastDT;
                if (result == 0) {
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("_list"));
                    newLastSeq = jsonObject.getLong("_lastSeq");
                    newLastDt = jsonObject.getLong("_lastDT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonDetail = new JSONObject(jsonArray.getString(i));
                        int integral = jsonDetail.getInt("integral");
                        int reason = jsonDetail.getInt("reason");
                        // dt is read with getInt and then widened to long, so it only carries
                        // values within the int range.
                        long dt = jsonDetail.getInt("dt");
                        String describe = jsonDetail.getString("reasonDesc");
                        // Create detail...
                        IntegralDetailInfo detail = new IntegralDetailInfo();
                        detail.setIntegral(integral);
                        detail.setDt(dt);
                        detail.setReason(reason);
                        detail.setDescribe(describe);
                        details.add(detail);
                    }
                }
                listener.onGetIntegralDetail(result, newLastSeq, newLastDt, details);
            }

            @Override
            public void onHcpRequestTimeout(String requestId) {
                listener.onGetIntegralDetail(-1, 0, 0, null);
            }
        });
    }

    /**
     * 查询任务状态
     * @param id     任务id
     * @param listener 结果监听
     */
    @Deprecated
    public void queryTaskState(@IntegralTask.TaskIdMode final int id, final OnResultListener<Integer> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("_taskID", id);
        // On success the listener gets _state, or 0 if that field is absent. On timeout it gets -1
        // and null.
        stateRequester.doRequest("" + id, params, new HcpMultipleRequester.HcpMultipleRequestResult() {
            @Override
            public void onHcpRequestSuccess(String requestId, int result, JSONObject jsonObject) throws JSONException {
                int state = 0;
                if (result == 0) {
                    state = jsonObject.optInt("_state");
                }
                listener.onResult(result, state);
            }

            @Override
            public void onHcpRequestTimeout(String requestId) {
                listener.onResult(-1, null);
            }
        });
    }

    /**
     * Duplicates are not filtered, so adding one listener twice makes it fire twice; remove drops
     * only the first occurrence.
     */
    public void addOnTaskChangeListener(OnTaskStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnTaskChangeListener(OnTaskStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * details is an empty list on failure and null only on timeout, when the cursor values are
     * both 0.
     */
    public interface GetIntegralDetailResultListener {
        void onGetIntegralDetail(int result, long lastSeq, long lastDT, List<IntegralDetailInfo> details);
    }
}
