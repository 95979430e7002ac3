/*
 * Carries the context of one tool run between requests as a JSON string. The builder fills a fresh
 * instance, toString serializes it as the tp value, and parse rebuilds an instance from tp. Both
 * directions use field-based fastjson configs, so private fields without getters, such as hasDB or
 * runPlatform, still make the round trip. There are no setters, so outside parse only the builder
 * sets fields.
 */
package com.fy.wetoband.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * 执行一次工具的参数。toString()是它的JSON形式，作为tp查询参数传递，由parse(tp)还原。
 * Fields are read and written directly by fastjson, so every field travels, getter or not.
 */
public class RunToolParam {

	/**
	 * fieldBased=true makes fastjson write the fields themselves rather than getter results, so
	 * the JSON keys are the field names.
	 */
	private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig(true);
	/**
	 * Field-based parsing sets fields directly, so parse needs neither setters nor the private
	 * constructor to be public.
	 */
	private static final ParserConfig PARSER_CONFIG = new ParserConfig(true);

	private String accessToken;
	private Integer clientType;
	private String DBName;
	/**
	 * This field and the other fields without a getter are written by the builder and are readable
	 * only through the JSON.
	 */
	private Long developmentBandID;
	private Integer developmentLanguage;
	private Integer hasDB;
	private Integer hasUI;
	private Integer operationPlatform;
	private String param;
	private Integer returnValueType;
	private Long runningBandID;
	private Integer runPlatform;
	private Long toolID;
	private Long toolVersionID;
	private String userAccount;
	private Long userID;
	private String objectID;
	private Long facilityBandID;
	private Long facilityBandViewID;
	private Long organizationID;
	private Integer runType;
	/**
	 * userName, bandObjID and bandName have getters but no builder method, so they get values only
	 * through parse.
	 */
	private String userName;
	private Long bandObjID;
	private String bandName;

	/**
	 * Private, so instances come only from RunToolParamBuilder or parse.
	 */
	private RunToolParam() {
	}

	/**
	 * Keys in tp must match field names. For example, {"toolID":5,"DBName":"d"} sets toolID to 5
	 * and DBName to "d".
	 */
	public static RunToolParam parse(String tp) {
		return JSON.parseObject(tp, RunToolParam.class, PARSER_CONFIG);
	}

	@Override
	public String toString() {
		// fastjson leaves null fields out by default, so an instance built with only toolID(5)
		// serializes as {"toolID":5}.
		return JSON.toJSONString(this, SERIALIZE_CONFIG);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Integer getClientType() {
		return clientType;
	}

	public String getDBName() {
		return DBName;
	}

	public String getParam() {
		return param;
	}

	public Long getRunningBandID() {
		return runningBandID;
	}

	public Long getToolID() {
		return toolID;
	}

	public Long getToolVersionID() {
		return toolVersionID;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public Long getUserID() {
		return userID;
	}

	public String getObjectID() {
		return objectID;
	}

	public Long getFacilityBandViewID() {
		return facilityBandViewID;
	}

	public Long getOrganizationID() {
		return organizationID;
	}

	public Integer getRunType() {
		return runType;
	}

	public String getUserName() {
		return userName;
	}

	public Long getBandObjID() {
		return bandObjID;
	}

	public String getBandName() {
		return bandName;
	}

	/**
	 * Each call writes one field of the same instance and returns the builder for chaining. Calls
	 * may come in any order, and a repeated call overwrites the earlier value.
	 */
	public static class RunToolParamBuilder {

		private final RunToolParam rtp = new RunToolParam();

		public RunToolParamBuilder accessToken(String accessToken) {
			rtp.accessToken = accessToken;
			return this;
		}

		public RunToolParamBuilder clientType(Integer clientType) {
			rtp.clientType = clientType;
			return this;
		}

		public RunToolParamBuilder DBName(String DBName) {
			rtp.DBName = DBName;
			return this;
		}

		public RunToolParamBuilder developmentBandID(Long developmentBandID) {
			rtp.developmentBandID = developmentBandID;
			return this;
		}

		public RunToolParamBuilder developmentLanguage(Integer developmentLanguage) {
			rtp.developmentLanguage = developmentLanguage;
			return this;
		}

		public RunToolParamBuilder hasDB(Integer hasDB) {
			rtp.hasDB = hasDB;
			return this;
		}

		public RunToolParamBuilder hasUI(Integer hasUI) {
			rtp.hasUI = hasUI;
			return this;
		}

		public RunToolParamBuilder operationPlatform(Integer operationPlatform) {
			rtp.operationPlatform = operationPlatform;
			return this;
		}

		public RunToolParamBuilder param(String param) {
			rtp.param = param;
			return this;
		}

		public RunToolParamBuilder returnValueType(Integer returnValueType) {
			rtp.returnValueType = returnValueType;
			return this;
		}

		/**
		 * Sets runningBandID. The JSON carries the field name runningBandID, not bandID.
		 */
		public RunToolParamBuilder bandID(Long bandID) {
			rtp.runningBandID = bandID;
			return this;
		}

		public RunToolParamBuilder runPlatform(Integer runPlatform) {
			rtp.runPlatform = runPlatform;
			return this;
		}

		public RunToolParamBuilder toolID(Long toolID) {
			rtp.toolID = toolID;
			return this;
		}

		public RunToolParamBuilder toolVersionID(Long toolVersionID) {
			rtp.toolVersionID = toolVersionID;
			return this;
		}

		public RunToolParamBuilder userAccount(String userAccount) {
			rtp.userAccount = userAccount;
			return this;
		}

		public RunToolParamBuilder userID(Long userID) {
			rtp.userID = userID;
			return this;
		}

		public RunToolParamBuilder objectID(String objectID) {
			rtp.objectID = objectID;
			return this;
		}

		public RunToolParamBuilder facilityBandID(Long facilityBandID) {
			rtp.facilityBandID = facilityBandID;
			return this;
		}

		public RunToolParamBuilder facilityBandViewID(Long facilityBandViewID) {
			rtp.facilityBandViewID = facilityBandViewID;
			return this;
		}

		public RunToolParamBuilder organizationID(Long organizationID) {
			rtp.organizationID = organizationID;
			return this;
		}

		public RunToolParamBuilder runType(Integer runType) {
			rtp.runType = runType;
			return this;
		}

		/**
		 * Returns the same object every time, so builder calls made after build still change
		 * instances already handed out.
		 */
		public RunToolParam build() {
			return rtp;
		}
	}
}
