package com.fy.javanode.runtool;

import com.fy.javanode.system.UrlFilter;
import com.fy.tre.system.SystemConstants;
import com.fy.wetoband.tool.AbstractTool;
import com.fy.wetoband.bean.RunToolParam;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The node as web.xml builds it: UrlFilter, then a DispatcherServlet on applicationContext.xml.
 */
public abstract class RunToolStack {

	static final String TP = new RunToolParam.RunToolParamBuilder().toolID(7L).bandID(9L).accessToken("tk").userAccount("ann").param("p")
			.build().toString();
	static final String ACTION_URL = "http://localhost:80/javanode/actRunTool?bandID=9&tp=";
	static MockServletContext context;
	static DispatcherServlet servlet;
	static MockHttpServletRequest request;

	@BeforeClass
	public static void startNode() throws Exception {
		SystemConstants.PROJECT_PATH = null;
		context = new MockServletContext();
		MockServletConfig config = new MockServletConfig(context);
		config.addInitParameter("contextConfigLocation", "classpath:applicationContext.xml");
		servlet = new DispatcherServlet();
		servlet.init(config);
	}

	@AfterClass
	public static void stopNode() {
		servlet.destroy();
	}

	/** The node's tool for TP, built as the run-tool endpoints build it. */
	static AbstractTool tool() throws Exception {
		return servlet.getWebApplicationContext().getBean(ToolManager.class).getTool(RunToolParam.parse(TP));
	}

	/** Requests /javanode{path}?tp=TP&name=value... */
	static MockHttpServletResponse call(String path, String... params) throws Exception {
		request = new MockHttpServletRequest(context, "GET", "/javanode" + path);
		request.setContextPath("/javanode");
		request.setServletPath(path);
		request.setParameter("tp", TP);
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MockFilterChain(servlet, new UrlFilter()).doFilter(request, response);
		return response;
	}
}
