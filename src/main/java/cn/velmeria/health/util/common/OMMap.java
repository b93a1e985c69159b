package cn.velmeria.health.util.common;

import java.util.HashMap;

/**
 * One value per key, a later put replacing the earlier one (the callbacks a manager keeps per
 * request: only the latest caller of a key hears the answer).
 */
public class OMMap<K, V> extends HashMap<K, V> {
}
