/*
 * Stores values under a pair of keys by giving each primary key its own inner concurrent map
 * inside an outer concurrent map. put creates a primary key's inner map the first time that key is
 * used. Lookups go through the outer map first and then the inner one. Whole-structure queries
 * such as size and getAllValues walk every inner map.
 */
package com.velmerex.support.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DoubleKeyValueMap<K1, K2, V> {
	private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> nestedMaps;

	public DoubleKeyValueMap() {
		super();
		nestedMaps = new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();
	}

	/**
	 * Stores a value under the given pair of keys. Nothing is stored if any
	 * argument is null.
	 * 
	 * @param item1
	 *            primary key.
	 * @param item2
	 *            secondary key.
	 * @param data
	 *            value to store.
	 */
	public void put(K1 item1, K2 item2, V data) {

		if (item1 == null || item2 == null || data == null)
			return;

		if (nestedMaps.containsKey(item1)) {
			ConcurrentHashMap<K2, V> data_map = nestedMaps.get(item1);
			if (data_map != null)
				data_map.put(item2, data);
			else {
				// Reached only if the primary key's entry was removed after containsKey returned
				// true, since ConcurrentHashMap holds no null values.
				data_map = new ConcurrentHashMap<K2, V>();
				data_map.put(item2, data);
				nestedMaps.put(item1, data_map);
			}
		} else {
			ConcurrentHashMap<K2, V> data_map = new ConcurrentHashMap<K2, V>();
			data_map.put(item2, data);
			nestedMaps.put(item1, data_map);
		}
	}

	public Set<K1> getFirstKeys() {
		// The returned set is a live view backed by the outer map.
		return nestedMaps.keySet();
	}

	/**
	 * Returns the map of all values stored under the given primary key.
	 * 
	 * @param k1
	 *            primary key.
	 * @return the inner map, or null if there is none.
	 */
	public ConcurrentHashMap<K2, V> get(K1 k1) {
		return nestedMaps.get(k1);
	}

	public V get(K1 k1, K2 k2) {
		ConcurrentHashMap<K2, V> data_map = nestedMaps.get(k1);
		if (data_map == null) {
			return null;
		} else {
			return data_map.get(k2);
		}
	}

	public Collection<V> getAllValues(K1 k1) {
		ConcurrentHashMap<K2, V> data_map = nestedMaps.get(k1);
		if (data_map == null) {
			return null;
		} else {
			// Returns the inner map's live values view, not a copy.
			return data_map.values();
		}
	}

	public Collection<V> getAllValues() {

		Set<K1> keysSet = nestedMaps.keySet();
		if (keysSet != null) {
			// Gathers the values of every inner map into a new list, so later changes to the map
			// do not alter the result.
			Collection<V> all = new ArrayList<V>();
			for (K1 each : keysSet) {
				Collection<V> item_collection = nestedMaps.get(each).values();
				if (item_collection != null)
					all.addAll(item_collection);
			}
			return all;
		}
		return null;
	}

	public boolean containsKey(K1 k1, K2 k2) {

		// ConcurrentHashMap throws NullPointerException for a null k1 here.
		if (nestedMaps.containsKey(k1)) {
			return nestedMaps.get(k1).containsKey(k2);
		}

		return false;
	}

	public boolean containsKey(K1 k1) {
		return nestedMaps.containsKey(k1);
	}

	public int size() {

		int size = nestedMaps.size();
		if(size == 0){
			return 0;
		}
		
		// Counts values, not primary keys: two primary keys holding 3 and 2 values give 5.
		int count = 0;
		Collection<ConcurrentHashMap<K2, V>> all_values = nestedMaps.values();
		for (ConcurrentHashMap<K2, V> each : all_values) {
			count += each.size();
		}
		return count;
	}

	public void remove(K1 k1) {
		nestedMaps.remove(k1);
	}

	public void remove(K1 k1, K2 k2) {
		// The inner map is left in place even when it becomes empty, so containsKey(k1) stays
		// true.
		ConcurrentHashMap<K2, V> map = nestedMaps.get(k1);
		if (map != null) {
			map.remove(k2);
		}
	}

	public void clear() {

		if (nestedMaps.size() > 0) {
			Collection<ConcurrentHashMap<K2, V>> values = nestedMaps.values();
			for (ConcurrentHashMap<K2, V> each : values) {
				each.clear();
			}
			nestedMaps.clear();
		}
	}
}
