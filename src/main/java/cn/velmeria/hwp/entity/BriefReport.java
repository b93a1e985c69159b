/*
 * Serializable holder for one brief health report: blood pressure, heart and pulse rate, blood
 * sugar, sleep, steps, temperature, scoring values and descriptive strings. Nothing here validates
 * or converts a value; each getter returns exactly what its setter stored.
 */
package cn.velmeria.hwp.entity;

import java.io.Serializable;

/**
 * 简略报告
 */
public class BriefReport implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Held as an int while score_value is a double; the two are set independently and nothing
     * keeps them consistent.
     */
    private int score;// 综合健康得分

    /**
     * Like every numeric field here, this defaults to 0 until its setter runs, so an unset reading
     * cannot be told apart from a stored zero.
     */
    private double systolic_value;// 收缩压(高压)

    private double diastolic_value;// 舒张压(低压)

    private double heart_rate;// 心率

    private double blood_sugar;// 血糖

    /**
     * Total sleep and deep sleep are separate values, and nothing checks that deep_sleep_time
     * stays within sleep_time.
     */
    private double sleep_time;// 总睡眠时间

    private double deep_sleep_time;// 深睡时间

    /**
     * An int count, so only whole numbers are stored, unlike the double-valued measurements around
     * it.
     */
    private int step_num;// 步数

    private double temperature;// 体温

    /**
     * Kept as a plain string; no date format is parsed or checked here, and the same holds for
     * latest_measured.
     */
    private String stat_dt;// 日期

    private double score_value;// 得分值

    private double body_age;// 身体年龄

    /**
     * A text rating, kept apart from the numeric score and score_value fields.
     */
    private String health_score;// 健康评级

    private double beat_value;// 脉率 (脉搏)

    private String same_behavior_desc;// 相同行为描述

    private String latest_measured;// 上次测量时间

    private String health_desc;// 健康描述

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public double getSystolic_value() {
        return systolic_value;
    }

    public void setSystolic_value(double systolic_value) {
        this.systolic_value = systolic_value;
    }

    public double getDiastolic_value() {
        return diastolic_value;
    }

    public void setDiastolic_value(double diastolic_value) {
        this.diastolic_value = diastolic_value;
    }

    public double getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(double heart_rate) {
        this.heart_rate = heart_rate;
    }

    public double getBlood_sugar() {
        return blood_sugar;
    }

    public void setBlood_sugar(double blood_sugar) {
        this.blood_sugar = blood_sugar;
    }

    public double getSleep_time() {
        return sleep_time;
    }

    public void setSleep_time(double sleep_time) {
        this.sleep_time = sleep_time;
    }

    public double getDeep_sleep_time() {
        return deep_sleep_time;
    }

    public void setDeep_sleep_time(double deep_sleep_time) {
        this.deep_sleep_time = deep_sleep_time;
    }

    public int getStep_num() {
        return step_num;
    }

    public void setStep_num(int step_num) {
        this.step_num = step_num;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getStat_dt() {
        return stat_dt;
    }

    public void setStat_dt(String stat_dt) {
        this.stat_dt = stat_dt;
    }

    public double getScore_value() {
        return score_value;
    }

    public void setScore_value(double score_value) {
        this.score_value = score_value;
    }

    public double getBody_age() {
        return body_age;
    }

    public void setBody_age(double body_age) {
        this.body_age = body_age;
    }

    public String getHealth_score() {
        return health_score;
    }

    public void setHealth_score(String health_score) {
        this.health_score = health_score;
    }

    public double getBeat_value() {
        return beat_value;
    }

    public void setBeat_value(double beat_value) {
        this.beat_value = beat_value;
    }

    public String getSame_behavior_desc() {
        return same_behavior_desc;
    }

    public void setSame_behavior_desc(String same_behavior_desc) {
        this.same_behavior_desc = same_behavior_desc;
    }

    public String getLatest_measured() {
        return latest_measured;
    }

    public void setLatest_measured(String latest_measured) {
        this.latest_measured = latest_measured;
    }

    public String getHealth_desc() {
        return health_desc;
    }

    public void setHealth_desc(String health_desc) {
        this.health_desc = health_desc;
    }
}
