/*
 * Gives each thread its own lazily created map for passing values such as the current tool or a
 * RestTemplate without adding method parameters. put creates the map on first use; get returns
 * null and remove does nothing when the map does not exist yet. Entries stay until removed,
 * including across later uses of a pooled thread. The nested Tool and RestTemplate classes wrap
 * fixed keys.
 */
package com.fy.javanode.utils;

import com.fy.tre.http.RestTemplateUtil;
import com.fy.wetoband.tool.AbstractTool;

import java.util.HashMap;
import java.util.Map;

/**
 *  <h2>用于当前线程传递多个参数的工具类</h2>
 */
public class ThreadVariable {

    /** 工具ID */
    public static final String TOOL_ID_KEY = "toolID";

    /** 工具版本ID */
    public static final String TOOL_VERSION_ID_KEY = "toolVersionID";

    private static ThreadLocal<Map<String, Object>> local = new ThreadLocal<Map<String, Object>>();

    /**
     * 设置线程对象。
     */
    public static void put(String key, Object value) {
        Map<String, Object> map = local.get();
        if (map == null) {
            map = new HashMap<String, Object>();
            local.set(map);
        }
        map.put(key, value);
    }

    /**
     * 删除指定的线程变量。
     */
    public static void remove(String key) {
        Map<String, Object> map = local.get();
        if (null != map) {
            map.remove(key);
        }
    }

    /**
     * 获取线程变量。
     */
    public static <T> T get(String key) {
        Map<String,Object> map = local.get();
        if (null != map) {
            // The cast is unchecked here. A value of another type only fails with
            // ClassCastException where the caller assigns it.
            return (T) map.get(key);
        }
        return null;
    }

    /**
     * 工具变量
     */
    public static class Tool {
        /**
         * Stores the tool under the fixed key "tool"; Tool.get returns null on a thread where
         * nothing was put.
         */
        public static void put(AbstractTool tool) {
            ThreadVariable.put("tool", tool);
        }
        public static void remove() {
            ThreadVariable.remove("tool");
        }
        public static AbstractTool get() {
            return ThreadVariable.get("tool");
        }
    }

    public static class RestTemplate {
        public static void put(org.springframework.web.client.RestTemplate restTemplate) {
            ThreadVariable.put("restTemplate", restTemplate);
        }
        public static void remove() {
            ThreadVariable.remove("restTemplate");
        }
        public static org.springframework.web.client.RestTemplate get() {
            Object o = ThreadVariable.get("restTemplate");
            // If no template was put on this thread, the shared one from RestTemplateUtil is
            // returned instead.
            return o == null ? RestTemplateUtil.getRestTemplate() : (org.springframework.web.client.RestTemplate)o;
        }
    }
}
