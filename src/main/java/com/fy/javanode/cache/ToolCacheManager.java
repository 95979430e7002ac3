/*
 * Keeps one process-wide, thread-safe map from string keys to raw bytes. Strings and JSON objects
 * are stored as their encoded bytes and decoded again on read, so a value put in any form can be
 * read back through any getter. All state is static, even though the class is also registered as a
 * Spring bean.
 */
package com.fy.javanode.cache;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component("toolCacheManager")
public class ToolCacheManager {

    public static ConcurrentHashMap<String, byte[]> caches = new ConcurrentHashMap<>();

    public static void put(String key, byte[] data) {
        caches.put(key, data);
    }

    public static void put(String key, String data) {
        // String and JSON values are encoded with the platform default charset, and getString
        // decodes with that same charset, so a value put and read on one JVM comes back unchanged.
        caches.put(key, data.getBytes());
    }

    public static void put(String key, JSONObject data) {
        caches.put(key, data.toJSONString().getBytes());
    }

    public static boolean containKey(String key) {
        return caches.containsKey(key);
    }

    public static byte[] get(String key) {
        return caches.get(key);
    }

    public static String getString(String key) {
        byte[] array = get(key);
        // For a missing key, get returns null and this constructor throws NullPointerException.
        return new String(array);
    }

    public static JSONObject getJSONObject(String key) {
        String str = getString(key);
        return JSONObject.parseObject(str);
    }

    public static byte[] getByKeyAndDataOffset(String key, Integer offset, Integer length) {
        byte[] array = get(key);
        byte[] destArray = new byte[length];
        // Copies length bytes starting at offset; for example, offset 4 and length 3 returns bytes
        // 4 to 6. A range past the end of the array throws IndexOutOfBoundsException.
        System.arraycopy(array, offset, destArray, 0, length);
        return destArray;
    }
}
