package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.ScheduleInfo;

/**
 * Hears the detail of one schedule: resultId 0 with the schedule, else the server's code and null.
 */
public interface OnScheduleListener {
    void onComplete(int resultId, ScheduleInfo scheduleInfo);
}
