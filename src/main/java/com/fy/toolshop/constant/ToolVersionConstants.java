/*
 * Integer codes for a tool version's UI flag, operation platform and return value type, one enum
 * per attribute, each read through value().
 */
package com.fy.toolshop.constant;

/**
 * 工具商店的工具版本常量
 */
public class ToolVersionConstants {

	/** 是否有界面 */
	public enum HasUI {
		/**
		 * Code 0 marks a version without a user interface.
		 */
		NO(0);

		private final Integer value;

		HasUI(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}

	/** 操作平台 */
	public enum OperationPlatform {
		MEANLESS(0);

		private final Integer value;

		OperationPlatform(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}

	/** 返回值类型 */
	public enum ReturnValueType {
		/**
		 * Codes here start at 1, while HasUI and OperationPlatform use 0.
		 */
		JSON(1);

		private final Integer value;

		ReturnValueType(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}
}
