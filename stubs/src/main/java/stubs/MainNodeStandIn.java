// Stand-in for the platform's main node: echoes tool-run requests and hands out values from
// stubs/global-config.properties; not the real service (which passes the run on to another node).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

public class MainNodeStandIn {

	private final Properties config = new Properties();

	public MainNodeStandIn(Path properties) throws IOException {
		try (Reader in = Files.newBufferedReader(properties, StandardCharsets.UTF_8)) {
			config.load(in);
		}
	}

	/** Any method: answers with the received query parameters as a JSON object of strings. */
	void runTool(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : StandIn.query(ex).entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append(StandIn.jsonString(e.getKey())).append(':').append(StandIn.jsonString(e.getValue()));
		}
		StandIn.send(ex, 200, "application/json;charset=UTF-8", sb.append('}').toString());
	}

	void globalConfig(HttpExchange ex) throws IOException {
		String key = StandIn.query(ex).get("key");
		String value = key == null ? null : config.getProperty(key);
		if (!"GET".equals(ex.getRequestMethod()) || value == null) {
			StandIn.send(ex, 404, null, null);
		} else {
			StandIn.send(ex, 200, "text/plain;charset=UTF-8", value);
		}
	}
}
