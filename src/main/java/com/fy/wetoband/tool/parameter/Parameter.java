/*
 * Serializable name-to-value bag that wraps a single map, and each method reads or changes that
 * map directly.
 */
package com.fy.wetoband.tool.parameter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 参数类
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = -8592567902448405916L;

	private Map<String, Object> map;

	public Parameter() {
		map = new HashMap<String, Object>();
	}

	/**
	 * Keeps the given map itself rather than a copy, so later changes on either side are seen by
	 * both.
	 */
	public Parameter(Map<String, Object> map) {
		this.map = map;
	}

	public void putParameter(String paraName, Object paraValue) {
		map.put(paraName, paraValue);
	}

	public void putParameters(Map<String, Object> map) {
		// Entries of the given map overwrite existing values with the same names.
		this.map.putAll(map);
	}

	public void removeParameter(String paraName) {
		map.remove(paraName);
	}

	public Object getParameter(String paraName) {
		return map.get(paraName);
	}
	public boolean containsParameter(String paraName) {
		return map.containsKey(paraName);
	}
	public int getQuantity() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
	
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		int size = map.size();
		strBuilder.append("Quantity : " + size + "\n");
		if (size == 0) {
			return strBuilder.toString();
		}
		Set<Map.Entry<String, Object>> entrySet = map.entrySet();
		Iterator<Map.Entry<String, Object>> iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			strBuilder.append(entry.getKey() + " = " + String.valueOf(entry.getValue()) + "\n");
		}
		return strBuilder.toString();
	}

	/**
	 * Returns the map's live key view, so removing a key from it also removes that parameter.
	 */
	public Set<String> getParameterKeys() {
		return map.keySet();
	}
}
