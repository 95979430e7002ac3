/*
 * Builds and parses object IDs that tie a tool version to an HTTP session. getObjectID joins the
 * session ID, tool ID and version ID with underscores and caches the result in the session.
 * getSessionID takes the session ID back out of such an ID.
 */
package com.fy.javanode.utils;

import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.JavaNodeException;

import javax.servlet.http.HttpSession;

/** <h2>选区工具类。</h2>
 */
 
public class SelectorUtils {

	/**
	 * 获取对象ID。
	 */
	public static String getObjectID(HttpSession httpSession, Long toolID, Long toolVersionID) {
		String sessionKey = toolVersionID.toString();
		String objectID = (String) httpSession.getAttribute(sessionKey);
		if (objectID == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(httpSession.getId());
			sb.append("_");
			sb.append(toolID);
			sb.append("_");
			sb.append(toolVersionID);
			objectID = sb.toString();
			// The ID is stored under the version ID alone, so later calls in the same session
			// return this value even when given a different tool ID.
			httpSession.setAttribute(sessionKey, objectID);
		}

		return objectID;
	}
	
	/**
	 * 根据对像ID获取对应SESSIONID
	 * 
	 * @return	SESSIONID
	 * @throws JavaNodeException
	 */
	public static String getSessionID(String objectId) throws JavaNodeException {
		// Returns the first 32 characters: the session ID that getObjectID writes before its "_".
		if (objectId.length() < 33) {
			throw new JavaNodeException("获取对象ID失败", ErrorCode.OBJECTID_ERROR);
		}
		return objectId.substring(0,32);
	}

}
