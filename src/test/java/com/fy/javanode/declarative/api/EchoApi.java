package com.fy.javanode.declarative.api;

import com.fy.javanode.declarative.annotation.AccessToken;
import com.fy.javanode.declarative.annotation.EnableHttpApi;
import com.fy.javanode.declarative.annotation.Mount;
import com.fy.javanode.declarative.annotation.Request;

import org.springframework.context.annotation.Configuration;

/** The only interface of this package, scanned by Conf's @EnableHttpApi. */
@AccessToken
public interface EchoApi {

	@Request(url = "http://127.0.0.1:|port|/echo")
	String echo(@Mount("port") int port);

	@Configuration
	@EnableHttpApi
	class Conf {
	}
}
