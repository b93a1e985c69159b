package cn.velmeria.health.util;

/**
 * The same result listener as old.task.OnResultListener (code 0 with the data, else an error code),
 * under the name a few screens spell out in full.
 */
public interface OnResultListener<Data> extends cn.velmeria.health.old.task.OnResultListener<Data> {
}
