/*
 * Generic cache contract with put, get, remove, clear, size, capacity and key listing, implemented
 * by ImgMemCache for bitmaps.
 */
package cn.velmeria.health.manager.img;

import java.util.ArrayList;

/**
 * 缓存实现接口
 */
public interface ICache<K, V> {
    // 放缓存
    void putCache(K key, V value);

    // 取缓存
    V getCache(K key);

    // 当前缓存的大小
    long size();

    // 清除所有缓存
    void clear();

    void remove(K key);

    // 返回最大值限度
    long maxSize();

    ArrayList<K> getAllKey();
}
