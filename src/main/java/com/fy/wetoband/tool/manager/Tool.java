/*
 * Base class for old-style tools. The node sets the four public URL and token fields directly and
 * the remaining context through setters, and subclass code reads the protected fields. The class
 * holds no logic, and every field stays null until it is assigned.
 */
package com.fy.wetoband.tool.manager;

import com.fy.wetoband.tool.ITool;

/**
 * 旧版工具。节点通过公共字段和setter传入运行上下文，工具从受保护字段读取。
 */
public abstract class Tool implements ITool {

	/** 动作请求的前缀 */
	public String fyToolUrl;
	/** 静态资源前缀 */
	public String resourceUrl;
	/** 内部工具访问内部工具的前缀 */
	public String fyCallToolUrl;
	/** 访问令牌 */
	public String accessToken;

	/**
	 * These fields have setters but no getters, so only the setters and subclass code reach them.
	 */
	protected String dbName;
	protected Long bViewId;
	protected Long toolId;
	protected Long toolVersionId;
	protected String toolName;
	protected String wtbOpenInterfaceUrl;
	/**
	 * Kept as an unparsed string. Nothing in this class decodes it.
	 */
	protected String runToolParam;
	protected Integer clientType;
	protected Long gid;
	protected Long facilityBandID;
	protected Long userID;
	protected String userAccount;
	protected String userName;
	protected String objectID;

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * The setter name copies the field's spelling with a lower-case b.
	 */
	public void setbViewId(Long bViewId) {
		this.bViewId = bViewId;
	}

	public void setToolId(Long toolId) {
		this.toolId = toolId;
	}

	public void setToolVersionId(Long toolVersionId) {
		this.toolVersionId = toolVersionId;
	}

	public void setToolName(String toolName) {
		this.toolName = toolName;
	}

	public void setWtbOpenInterfaceUrl(String wtbOpenInterfaceUrl) {
		this.wtbOpenInterfaceUrl = wtbOpenInterfaceUrl;
	}

	public void setRunToolParam(String runToolParam) {
		this.runToolParam = runToolParam;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public void setGid(Long gid) {
		this.gid = gid;
	}

	public void setFacilityBandID(Long facilityBandID) {
		this.facilityBandID = facilityBandID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
}
