/*
 * Static URL helpers. replace fills {name} placeholders from a map, and toURIAndEncode
 * percent-encodes a raw query pair by pair before building a URI. The part before '?' is left as
 * given, so it must already be valid for URI.create.
 */
package com.fy.wetoband.utils;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UrlUtils {

	/**
	 * 将url中的每个{name}替换为map中name对应的值，null值替换为空串
	 */
	public static String replace(String url, Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// Replaces every occurrence literally. A {key} with no map entry stays in the URL.
			url = url.replace("{" + entry.getKey() + "}", value == null ? "" : value.toString());
		}
		return url;
	}

	/**
	 * 对未编码URL的查询部分编码一次后转为URI。Each name=value pair is split at its first "=",
	 * and empty pairs (from "&&") are dropped.
	 */
	public static URI toURIAndEncode(String url) {
		int query = url.indexOf('?');
		if (query < 0) {
			return URI.create(url);
		}
		StringBuilder sb = new StringBuilder(url.substring(0, query + 1));
		for (String pair : url.substring(query + 1).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			// Splitting at the first '=' keeps later ones in the value, so a=b=c becomes a=b%3Dc.
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=');
			// A pair without '=', such as flag, is written as flag=. Input that is already encoded
			// is encoded again, so a%20b becomes a%2520b.
			if (eq >= 0) {
				sb.append(URLEncoder.encode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			sb.append('&');
		}
		return URI.create(sb.toString());
	}
}
