/*
 * Holds two static two-level caches keyed first by tool ID: one for source documents and one for
 * converted paged documents. The getters take an optional storage ID. A null or empty storage ID
 * returns the whole per-tool map; any other value returns that storage ID's entry. The put methods
 * replace a tool's entire inner map; they do not add a single storage entry. Both maps are plain
 * HashMaps with no locking.
 */
package com.fy.javanode.system;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMap {

	/**
	 * 源文档缓存。
	 */
	private static Map<String, Map<String, Object>> sourceDocumentMap = new HashMap<String, Map<String, Object>>();
	/**
	 * 转换文档缓存。
	 */
	private static Map<String, Map<String, Object>> convertedDocumentMap = new HashMap<String, Map<String, Object>>();

	/**
	 * 获取原始文档文件。
	 * 
	 * @param toolID
	 *            ：工具ID，用于区分不同工具。
	 * @param storageID
	 *            ：用于区分同一个工具在不同用户中，相同工具在用户中的唯一区分ID。
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSourceDocumentMap(String toolID, String storageID) throws Exception {
		Object sdmObj = SystemMap.sourceDocumentMap.get(toolID);
		if (sdmObj == null) {
			return null;
		} else if (storageID == null || "".equals(storageID)) {
			return (Map<String, Object>) sdmObj;
		} else {
			// If the tool is cached but the storage ID is not, this returns null, the same result
			// as a missing tool.
			return (Map<String, Object>) ((Map<String, Object>) sdmObj).get(storageID);
		}
	}

	/**
	 * 在原始文档文件的缓存中放入文件。
	 */
	public static void putIntoSourceDocumentMap(String toolID, Map<String, Object> documentInfo) {
		SystemMap.sourceDocumentMap.put(toolID, documentInfo);
	}

	/**
	 * 获取转换后的分页文件。
	 * 
	 * @param toolID
	 *            ：工具ID，用于区分不同工具。
	 * @param storageID
	 *            ：用于区分同一个工具在不同用户中，相同工具在用户中的唯一区分ID。
	 */
	@SuppressWarnings("unchecked")
	public static Object getConvertedDocumentMap(String toolID, String storageID) throws Exception {
		Object cdmObj = SystemMap.convertedDocumentMap.get(toolID);
		if (cdmObj == null) {
			return null;
		} else if (storageID == null || "".equals(storageID)) {
			return cdmObj;
		} else {
			// A stored entry that is not a List throws ClassCastException here.
			return (List<Object>) ((Map<String, Object>) cdmObj).get(storageID);
		}
	}

	/**
	 * 在转换后的分页文件中放入文件。
	 */
	public static void putIntoConvertedDocumentMap(String toolID, Map<String, Object> convertedDocument) {
		SystemMap.convertedDocumentMap.put(toolID, convertedDocument);
	}

	/**
	 * 是否存在特定toolID的文档缓存。
	 */
	public static boolean hasToolDocumentCache(String toolID) {
		// Checks only the converted-document cache, not the source one.
		if (SystemMap.convertedDocumentMap.containsKey(toolID)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否存在已经转换的文档缓存。
	 */
	public static boolean hasConvertedDocumentCache(String toolID, String storageID) {
		if (SystemMap.convertedDocumentMap.containsKey(toolID)) {
			Map<String, Object> documents = SystemMap.convertedDocumentMap.get(toolID);
			// Unlike the getters, this method does not treat a null or empty storage ID as "the
			// whole map"; it looks the value up as an ordinary key.
			if (documents.containsKey(storageID)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
