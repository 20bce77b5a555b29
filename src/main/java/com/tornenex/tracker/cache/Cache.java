/*
 * A bounded key-to-object store that remembers insertion order so it can evict the oldest entries.
 * MapCache holds the values and ListCache holds the keys in the order they were added, and both
 * change together under one lock. When a new key arrives while the map already holds more than
 * MaxCount entries, the oldest entries are dropped until MinCount remain, then the new one is
 * added. Subclasses store and read through SetObject and GetObject.
 */
package com.tornenex.tracker.cache;

import com.tornenex.tracker.utils.TrackerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Cache {

    private Map<String, Object> MapCache;
    /**
     * Keys in insertion order with index 0 the oldest. It must list exactly the keys in MapCache
     * for eviction to stay in step.
     */
    private ArrayList<CacheListItem> ListCache;
    private int MaxCount = 0;
    private int MinCount = 0;

    final Lock lock = new ReentrantLock();    //锁对象

    public class CacheListItem {
        private String Key;

        public CacheListItem(String key) {
            Key = key;
        }

        public String getKey() {
            return Key;
        }

        public void setKey(String key) {
            Key = key;
        }
    }

    public Cache(int maxCount, int minCount) {
        MaxCount = maxCount;
        MinCount = minCount;
        MapCache = new HashMap<String, Object>();
        ListCache = new ArrayList<CacheListItem>();
    }

    private void Lock() {
        if (lock != null)
            lock.lock();
    }

    private void Unlock() {
        if (lock != null)
            lock.unlock();
    }

    /**
     * Null keys or objects are rejected with a log. An existing key is kept unchanged, so the
     * first value stored for a key wins.
     */
    protected void SetObject(String key, Object object) {
        if (object == null) {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "Object is null!!!!");
            return;
        }
        if (key == null) {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "Key is null!!!!");
            return;
        }
        if (MapCache == null) {
            MapCache = new HashMap<String, Object>();
        }
        if (ListCache == null) {
            ListCache = new ArrayList<CacheListItem>();
        }
        if (MapCache.containsKey(key) == false) {
            //超出最大数量时删除最早加入的对象，新对象放在ListCache的最后
            Lock();
            int count = MapCache.size();
            // Eviction starts only once size exceeds MaxCount: with 20000 and 10000, at 20001
            // entries the 10001 oldest are removed, leaving 10000 before the new entry is added.
            if (count > MaxCount) {
                RemoveObjectsBeforeIndex(count - MinCount);
            }
            MapCache.put(key, object);
            ListCache.add(new CacheListItem(key));
            TrackerLog.println(TrackerLog.getFileLineMethod(), "Add new object ---- key:" + key + ", object:" + object);
            Unlock();
        } else {
            TrackerLog.println(TrackerLog.getFileLineMethod(), "Exist object ---- key:" + key + ", object:" + object);
        }
    }

    protected Object GetObject(String key) {
        Object object = null;
        if (key == null) {
            TrackerLog.println(TrackerLog.getFileLineMethod(), "Key is null!!!!");
        } else {
            Lock();
            // Returns null when the key is absent.
            object = MapCache.get(key);
            TrackerLog.println(TrackerLog.getFileLineMethod(), "Hit Cache");
            Unlock();
        }
        return object;
    }

    /**
     * Removes entries 0 through index-1 by removing the head repeatedly. An index outside the list
     * logs an error and removes nothing.
     */
    private void RemoveObjectsBeforeIndex(int index) {
        if (index < 0 || index >= ListCache.size()) {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "Index:" + index + " is illegality!!!!");
            return;
        }
        for (int n = 0; n < index; n++) {
            RemoveObjectAtIndex(0);
        }
    }

    /**
     * Drops the key from both structures. A null list item still has its slot removed from
     * ListCache.
     */
    private void RemoveObjectAtIndex(int index) {
        if (index < 0 || index >= ListCache.size()) {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "Index:" + index + " is illegality!!!!");
            return;
        }
        CacheListItem item = ListCache.get(index);
        if (item == null) {
            TrackerLog.println(TrackerLog.getFileLineMethod(), "Key is null!!!!");
        } else {
            String key = item.getKey();
            Object object = MapCache.get(key);
            TrackerLog.println(TrackerLog.getFileLineMethod(), "Key:" + key + ", Object:" + object);
            MapCache.remove(key);
        }
        ListCache.remove(index);
    }

    public int getMaxCount() {
        return MaxCount;
    }

    /**
     * A limit changed here takes effect at the next insertion of a new key.
     */
    public void setMaxCount(int maxCount) {
        MaxCount = maxCount;
    }

    public int getMinCount() {
        return MinCount;
    }

    public void setMinCount(int minCount) {
        MinCount = minCount;
    }

}
