/*
 * Extends HashMap with a list of keys in first-insertion order, so entries can also be read and
 * removed by position. put, remove and clear keep the list and the map in step. Lookups by key
 * stay hashed, but each put or remove scans the list linearly.
 */
package com.norbemex.wisdom.teaching.util;

import java.util.ArrayList;
import java.util.HashMap;

public class NorbemexHashMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = -4086899961415936789L;
	private ArrayList<K> keyList;

	public NorbemexHashMap() {
		keyList = new ArrayList<K>();
	}

	/**
	 * A key already in the list keeps its first position; a new key is appended once the scan
	 * reaches the last element without a match. Null keys enter the map but never the list, so
	 * they have no index.
	 */
	public V put(K key, V value) {
		if (key != null) {
			if (keyList.size() > 0) {
				for (int i = 0; i < keyList.size(); i++) {
					if (keyList.get(i).equals(key)) {
						break;
					} else if (i == keyList.size() - 1) {
						keyList.add(key);
					}
				}
			} else {
				keyList.add(key);
			}
		}
		return super.put(key, value);
	}

	public V getValue(int index) {
		V retValue = null;
		if (index >= 0 && index < keyList.size()) {
			K key = keyList.get(index);
			retValue = get(key);
		}
		return retValue;
	}

	public K getKey(int index) {
		K retKey = null;
		if (index >= 0 && index < keyList.size()) {
			retKey = keyList.get(index);
		}
		return retKey;
	}

	/**
	 * Unlike getKey, an out-of-range index throws from ArrayList.get. With Integer keys, remove(3)
	 * binds to this overload, not to remove(Object).
	 */
	public V remove(int index) {
		K key = keyList.get(index);
		return remove(key);
	}

	public V remove(Object key) {
		if (key != null) {
			for (int i = 0; i < keyList.size(); i++) {
				if (keyList.get(i).equals(key)) {
					keyList.remove(i);
					break;
				}
			}
		}
		return super.remove(key);
	}

	public void clear() {
		keyList.clear();
		super.clear();
	}
}
