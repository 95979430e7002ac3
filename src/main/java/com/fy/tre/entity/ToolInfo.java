/*
 * Plain bean holding a tool's ID and integer type code, filled from the tool shop's JSON answer.
 */
package com.fy.tre.entity;

/**
 * 工具商店中的工具信息
 */
public class ToolInfo {

	private Long toolID;
	private Integer toolType;

	public Long getToolID() {
		return toolID;
	}

	public void setToolID(Long toolID) {
		this.toolID = toolID;
	}

	public Integer getToolType() {
		return toolType;
	}

	public void setToolType(Integer toolType) {
		this.toolType = toolType;
	}
}
