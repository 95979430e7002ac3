/*
 * Runtime codes for the tool type and the kind of run. value() returns the Integer code, which is
 * 1 for both defined constants.
 */
package com.fy.tre.constants;

/**
 * 工具运行时常量
 */
public class ToolConstants {

	/** 工具类型 */
	public enum ToolType {
		SYSTEM(1);

		private final Integer value;

		ToolType(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}

	/** 执行工具类型 */
	public enum RunType {
		RUN(1);

		private final Integer value;

		RunType(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}
}
