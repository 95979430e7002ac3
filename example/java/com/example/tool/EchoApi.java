package com.example.tool;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.declarative.annotation.AccessToken;
import com.fy.javanode.declarative.annotation.Header;
import com.fy.javanode.declarative.annotation.Mount;
import com.fy.javanode.declarative.annotation.Request;
import com.fy.javanode.declarative.annotation.ToolID;

/**
 * An HTTP API of the example tool: the node turns each call into a request.
 */
@ToolID
@AccessToken
public interface EchoApi {

	@Request(url = "|server|/runToolWithToolShopToolID", params = "words=|words|")
	@Header(name = "X-Words", value = "|words|")
	JSONObject echo(@Mount("server") String server, @Mount("words") String words);
}
