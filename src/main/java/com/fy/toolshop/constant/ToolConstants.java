/*
 * Integer codes the tool shop uses for a tool's development language and run platform, each enum
 * exposing its code through value().
 */
package com.fy.toolshop.constant;

/**
 * 工具商店的工具常量
 */
public class ToolConstants {

	/** 开发语言 */
	public enum DevelopmentLanguage {
		/**
		 * Java, code 1, is the only language defined.
		 */
		JAVA(1);

		private final Integer value;

		DevelopmentLanguage(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}

	/** 运行平台 */
	public enum RunPlatform {
		SERVER(1);

		private final Integer value;

		RunPlatform(Integer value) {
			this.value = value;
		}

		public Integer value() {
			return value;
		}
	}
}
