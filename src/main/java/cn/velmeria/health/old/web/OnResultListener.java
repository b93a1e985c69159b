package cn.velmeria.health.old.web;

/**
 * The same result listener as old.task.OnResultListener (code 0 with the data, else an error
 * code), under the name the web-api callers import.
 */
public interface OnResultListener<Data> extends cn.velmeria.health.old.task.OnResultListener<Data> {
}
