package cn.velmeria.health.util;

/**
 * 请求结果回调：code 为 0 表示成功
 */
public interface IRequestCallback<T> {
    void onRequestFinish(int code, T result);
}
