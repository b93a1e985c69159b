package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * One place the video server gave a patient who joined a doctor's queue: the task (the patient
 * info it was joined with), the place in the queue (zero-based) and the call time granted, in
 * seconds; filled by JsonHelper.
 */
public class VideoDoctorTimeGroupInfo implements Serializable {
    @JsonField("task_id")
    private int taskId;
    @JsonField("order")
    private int order;
    @JsonField("time")
    private int time;

    public int getTaskId() {
        return taskId;
    }

    public int getOrder() {
        return order;
    }

    public int getTime() {
        return time;
    }
}
