package com.fy.javanode.system;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import static org.junit.Assert.*;

public class UrlFilterTest {

	private final MockServletContext context = new MockServletContext();

	// Filters one request to a root web app (MockHttpServletRequest's context path is "") and returns the chain.
	private MockFilterChain filter(String uri, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", uri);
		MockFilterChain chain = new MockFilterChain();
		new UrlFilter().doFilter(request, response, chain);
		return chain;
	}

	@Test
	public void rootAppRejectsOtherPathsButPassesRootAndRunTool() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(filter("/some/other/path", response).getRequest());
		assertEquals(500, response.getStatus());
		assertNotNull(filter("/", new MockHttpServletResponse()).getRequest());
		assertNotNull(filter("/runTool", new MockHttpServletResponse()).getRequest());
	}
}
