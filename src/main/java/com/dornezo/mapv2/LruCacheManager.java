/*
 * Process-wide LRU store of any kind of object, reached through a lazily created singleton.
 * Because sizeOf is not overridden, each entry counts as one, so at most 50 entries are kept and
 * the least recently used are dropped beyond that.
 */
package com.dornezo.mapv2;

import android.util.LruCache;

public class LruCacheManager {

	private final int CACHE_SIZE = 50;
	private static LruCacheManager instance;
	private LruCache<String, Object> lruCache;

	private LruCacheManager() {
		lruCache = new LruCache<String, Object>(CACHE_SIZE);
	}

	public static LruCacheManager getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each creating an instance.
			synchronized (LruCacheManager.class) {
				if (instance == null) {
					instance = new LruCacheManager();
				}
			}
		}
		return instance;
	}

	public void put(String key, Object obj) {
		lruCache.put(key, obj);
	}

	public Object get(String key) {
		return lruCache.get(key);
	}

	public Object remove(String key) {
		return lruCache.remove(key);
	}

	public void evictAll() {
		lruCache.evictAll();
	}

	public int maxSize() {
		return lruCache.maxSize();
	}

	public int size() {
		return lruCache.size();
	}

	public void trimToSize(int size) {
		lruCache.trimToSize(size);
	}

}
