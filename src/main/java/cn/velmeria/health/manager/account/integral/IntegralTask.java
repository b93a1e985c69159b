/*
 * Models one points task as the server reports it: its id, type, state and point amount. Each
 * group of constants has an IntDef annotation that lint checks. Instances are made only through
 * createEmpty, which accepts only ids in supportTask and returns null otherwise, so
 * IntegralOperator drops unknown ids while parsing. equals and hashCode compare all four fields,
 * which lets the operator tell whether a fresh task list differs from its cache.
 */
package cn.velmeria.health.manager.account.integral;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

public class IntegralTask {
    /**
     * 任务类型定义
     */
    public static final int TASK_TYPE_ONCE = 1;
    public static final int TASK_TYPE_EVERYDAY = 2;
    public static final int TASK_TYPE_SIGN = 3;
    public static final int TASK_TYPE_SPECIAL = 4;

    /**
     * 任务状态值定义
     */
    public static final int TASK_STATE_UNCOMPLETED = 0;//任务未完成
    public static final int TASK_STATE_CAN_COLLECT = 1; // 任务完成可领取积分
    public static final int TASK_STATE_HAS_COLLECT = 2; // 积分已领取

    /**
     * 任务id定义
     */
    public static final int TASK_ID_SIGN = 1; // 签到
    public static final int TASK_ID_REGISTER = 2; // 注册
    public static final int TASK_ID_UPLOAD_AVATAR = 3;  // 上传头像
    public static final int TASK_ID_COMPLETE_USER_INFO = 4;  // 补充完善信息
    public static final int TASK_ID_FIRST_REAL_NAME_AUTH = 5; // 首次实名认证
    public static final int TASK_ID_FIRST_ADD_PATIENT = 6;  // 首次添加就诊人
    public static final int TASK_ID_FIRST_BIND_DEVICE = 7;   // 首次绑定设备
    public static final int TASK_ID_SMS_ASK_DOCTOR = 8;  // 短信问诊
    public static final int TASK_ID_VIDEO_ASK_DOCTOR = 9; // 视频问诊
    public static final int TASK_ID_FEEDBACK = 10;         // 反馈建议
    public static final int TASK_ID_READ_KNOWLEDGE = 11;     // 阅读知识库
    public static final int TASK_ID_COMMEND_KNOWLEDGE = 12;   // 推荐知识库
    public static final int TASK_ID_COMMENT_DOCTOR = 13;     // 点评医生
    public static final int TASK_ID_SHARE_TO_FRIEND = 14; // 分享给好友
    public static final int TASK_ID_SHARE_KNOWLEDGE = 15; // 分享知识库
    public static final int TASK_ID_UPLOAD_HEALTH_DATA = 16; // 上传健康数据

    /**
     * This public, mutable set decides what createEmpty accepts; the static block fills it with
     * the sixteen TASK_ID values.
     */
    public static Set<Integer> supportTask = new HashSet<>();

    /**
     * 消费
     */
    public static final int COST_ONLINE_MALL = 101; // 在线商城消费

    static {
        supportTask.add(TASK_ID_COMMEND_KNOWLEDGE);
        supportTask.add(TASK_ID_COMMENT_DOCTOR);
        supportTask.add(TASK_ID_COMPLETE_USER_INFO);
        supportTask.add(TASK_ID_FEEDBACK);
        supportTask.add(TASK_ID_FIRST_ADD_PATIENT);
        supportTask.add(TASK_ID_FIRST_BIND_DEVICE);
        supportTask.add(TASK_ID_FIRST_REAL_NAME_AUTH);
        supportTask.add(TASK_ID_READ_KNOWLEDGE);
        supportTask.add(TASK_ID_REGISTER);
        supportTask.add(TASK_ID_SHARE_KNOWLEDGE);
        supportTask.add(TASK_ID_SHARE_TO_FRIEND);
        supportTask.add(TASK_ID_SIGN);
        supportTask.add(TASK_ID_SMS_ASK_DOCTOR);
        supportTask.add(TASK_ID_UPLOAD_HEALTH_DATA);
        supportTask.add(TASK_ID_UPLOAD_AVATAR);
        supportTask.add(TASK_ID_VIDEO_ASK_DOCTOR);
    }

    @Nullable
    public static IntegralTask createEmpty(@TaskIdMode int id) {
        // The id is boxed for the lookup. For example, id 101 is not in the set and gives null,
        // while id 1 gives a task with only taskId set and integral, type and state all 0.
        if (!supportTask.contains(id)) {
            return null;
        } else {
            IntegralTask task = new IntegralTask();
            task.setTaskId(id);
            return task;
        }
    }

    /**
     * Private, so tasks can only be created through createEmpty.
     */
    private IntegralTask() {

    }

    /**
     * 对应task param中的integral字段
     */
    private int integral;

    @TaskTypeMode
    private int taskType;

    @TaskStateMode
    private int taskState;

    @TaskIdMode
    private int taskId;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof IntegralTask) {
            IntegralTask task = (IntegralTask) obj;
            // All four fields take part, so the same task with a changed state or amount compares
            // unequal; getTaskList relies on this to notice changes.
            return integral == task.integral &&
                    taskType == task.taskType &&
                    taskState == task.taskState &&
                    taskId == task.taskId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiplier of 31, so equal tasks
        // always get equal hash codes.
        int result = integral;
        result = 31 * result + taskType;
        result = 31 * result + taskState;
        result = 31 * result + taskId;
        return result;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    @Override
    public String toString() {
        return "IntegralTask{" +
                "integral=" + integral +
                ", taskType=" + taskType +
                ", taskState=" + taskState +
                ", taskId=" + taskId +
                '}';
    }

    @TaskTypeMode
    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    @TaskStateMode
    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    @TaskIdMode
    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(@TaskIdMode int taskId) {
        this.taskId = taskId;
    }

    /**
     * Lists the same sixteen ids as supportTask. A new task id must be added to both: here for
     * lint, and to the set for createEmpty.
     */
    @IntDef(value = {TASK_ID_COMMEND_KNOWLEDGE,
            TASK_ID_COMMENT_DOCTOR,
            TASK_ID_COMPLETE_USER_INFO,
            TASK_ID_FEEDBACK,
            TASK_ID_FIRST_ADD_PATIENT,
            TASK_ID_FIRST_BIND_DEVICE,
            TASK_ID_FIRST_REAL_NAME_AUTH,
            TASK_ID_READ_KNOWLEDGE,
            TASK_ID_REGISTER,
            TASK_ID_SHARE_KNOWLEDGE,
            TASK_ID_SHARE_TO_FRIEND,
            TASK_ID_SIGN,
            TASK_ID_SMS_ASK_DOCTOR,
            TASK_ID_UPLOAD_HEALTH_DATA,
            TASK_ID_UPLOAD_AVATAR,
            TASK_ID_VIDEO_ASK_DOCTOR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskIdMode {
    }

    @IntDef(value = {TASK_TYPE_EVERYDAY,
            TASK_TYPE_ONCE,
            TASK_TYPE_SIGN,
            TASK_TYPE_SPECIAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskTypeMode {
    }

    @IntDef(value = {TASK_STATE_CAN_COLLECT,
            TASK_STATE_HAS_COLLECT,
            TASK_STATE_UNCOMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskStateMode {
    }
}
