/*
 * IntegralOperator calls onTaskStateChange when one cached task changes state and onNewTaskList
 * when the whole cache is replaced.
 */
package cn.velmeria.health.manager.account.integral;

public interface OnTaskStateChangeListener {
    void onTaskStateChange(@IntegralTask.TaskIdMode int taskId, @IntegralTask.TaskStateMode int newState);

    void onNewTaskList();
}
