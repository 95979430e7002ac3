/*
 * Receives tool-run requests, parses the tp parameter into a RunToolParam, and hands the work to a
 * tool obtained from ToolManager. Legacy tools, whose entry class is a manager Tool, run directly
 * through getOldTool. Every AbstractTool obtained here is released in a finally block, so
 * closeConnection runs and the thread's tool binding is removed even when the tool throws. Without
 * that, a pooled request thread would keep the tool that declarative proxies read from
 * ThreadVariable.
 */
package com.fy.javanode.runtool;

import com.fy.javanode.utils.ThreadVariable;
import com.fy.javanode.utils.ToolConfigXmlUtils;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.tool.ProxyTool;
import com.fy.wetoband.tool.manager.Tool;
import com.fy.wetoband.utils.ResponseUtil;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 运行工具的入口。Each endpoint rebuilds the RunToolParam from the tp query parameter.
 */
@Controller
public class RunToolController {

	@Resource
	private ToolManager toolManager;

	@RequestMapping({ "/runTool", "/actRunTool" })
	public void runTool(@RequestParam("tp") String tp, HttpServletRequest request, HttpServletResponse response) throws Exception {
		RunToolParam rtp = RunToolParam.parse(tp);
		// The entry class is checked on every request; the legacy path returns before any
		// AbstractTool is obtained.
		if (isOldTool()) {
			toolManager.getOldTool(rtp).act(request, response);
			return;
		}
		AbstractTool tool = toolManager.getTool(rtp);
		try {
			// SDK 4 and later wrap the tool in a ProxyTool for act; a version of 3.5, for example,
			// calls innerAct directly.
			if (ToolConfigXmlUtils.getToolSDKVersion() >= 4f) {
				new ProxyTool(tool).act(request, response);
			} else {
				tool.innerAct(request, response);
			}
		} finally {
			// This runs after an exception too, so the thread is never left bound to this tool.
			release(tool);
		}
	}

	@RequestMapping("/runTool4ward")
	public void forward(@RequestParam("tp") String tp, @RequestParam("page") String page, HttpServletRequest request, HttpServletResponse response) throws Exception {
		AbstractTool tool = toolManager.getTool(RunToolParam.parse(tp));
		try {
			tool.forward(request, response, page);
		} finally {
			release(tool);
		}
	}

	/**
	 * toolVersionID defaults to 0, and a missing param reaches runTool as null.
	 */
	@RequestMapping("/httpCallTool")
	public void httpCallTool(@RequestParam("tp") String tp, @RequestParam("toolID") Long toolID, @RequestParam(name = "toolVersionID", defaultValue = "0") Long toolVersionID,
			@RequestParam(name = "param", required = false) String param, HttpServletResponse response) throws Exception {
		RunToolParam rtp = RunToolParam.parse(tp);
		// A legacy entry class is no AbstractTool: an SDK 3 base tool with the run's context makes its calls.
		AbstractTool tool = isOldTool() ? toolManager.setRunContext(new com.fy.wetoband.tool.Tool(), rtp) : toolManager.getTool(rtp);
		try {
			String result = tool.runTool(toolID, toolVersionID, param, null, null, String.class, null);
			// String.valueOf writes "null" when the called tool returns null.
			ResponseUtil.write(response, String.valueOf(result));
		} finally {
			release(tool);
		}
	}

	@RequestMapping("/deamon")
	public void deamon(@RequestParam("tp") String tp, @RequestParam(name = "param", required = false) String param, HttpServletResponse response) throws Exception {
		RunToolParam rtp = RunToolParam.parse(tp);
		if (isOldTool()) {
			toolManager.getOldTool(rtp).deamon(param);
		} else {
			AbstractTool tool = toolManager.getTool(rtp);
			try {
				tool.deamon(param);
			} finally {
				release(tool);
			}
		}
		// An empty body is written whichever branch ran.
		ResponseUtil.write(response, "");
	}

	private boolean isOldTool() throws ClassNotFoundException {
		// True for the manager Tool or any subclass of it; a configured entry class that cannot be
		// loaded raises ClassNotFoundException.
		return Tool.class.isAssignableFrom(ToolConfigXmlUtils.getEntryClass());
	}

	private void release(AbstractTool tool) {
		// Called from each finally block above: closeConnection runs first, then the thread's tool
		// binding is removed.
		tool.closeConnection();
		ThreadVariable.Tool.remove();
	}
}
