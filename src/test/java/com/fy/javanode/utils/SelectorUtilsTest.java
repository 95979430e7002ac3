package com.fy.javanode.utils;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.Assert.assertEquals;

public class SelectorUtilsTest {

	@Test
	public void sessionIdComesBackWholeFromObjectId() {
		MockHttpSession session = new MockHttpSession(null, "0123456789abcdef0123456789ABCDEF");
		String objectID = SelectorUtils.getObjectID(session, 12L, 34L);
		assertEquals(session.getId(), SelectorUtils.getSessionID(objectID));
	}
}
