package cn.velmeria.health.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One key, many values: each put adds the value to the key's list.
 */
public class OMMap<K, V> {
    private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

    public void put(K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        list.add(value);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Removes the key and returns all its values, or null when the key is absent.
     */
    public List<V> remove(K key) {
        return map.remove(key);
    }

    /**
     * Removes one value of the key; the key goes when its last value goes.
     */
    public void remove(K key, V value) {
        List<V> list = map.get(key);
        if (list != null) {
            list.remove(value);
            if (list.isEmpty()) {
                map.remove(key);
            }
        }
    }
}
