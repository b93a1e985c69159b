package cn.velmeria.hwp.listener;

/**
 * The documented state codes skip 2, so a listener should not treat the codes as a contiguous
 * range.
 */
public interface BloodPressureListener {

    /**
     * 提交血压状态变化监听
     *
     * @param state 提交到服务器状态 取值为0：正常---1：失败（唯一校验码  在服务器中已经存在）----3：失败（出现未知错误） ----4：网络异常
     */
    void onPostBloodPressureStateChanged(int state);
}
