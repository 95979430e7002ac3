// Stand-in for the platform's tool shop: answers tool look-ups from stubs/tools.csv,
// not the real service.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ToolShopStandIn {

	private static final String JSON = "application/json;charset=UTF-8";

	private record Tool(long id, String alias, int type) {
	}

	private final List<Tool> tools = new ArrayList<>();

	public ToolShopStandIn(Path csv) throws IOException {
		for (String line : Files.readAllLines(csv, StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (line.isBlank() || line.startsWith("#") || f.length < 3) {
				continue;
			}
			try {
				tools.add(new Tool(Long.parseLong(f[0].trim()), f[1].trim(), Integer.parseInt(f[2].trim())));
			} catch (NumberFormatException e) {
				// header line
			}
		}
	}

	void byId(HttpExchange ex) throws IOException {
		String id = StandIn.query(ex).get("toolID");
		answer(ex, tools.stream().filter(t -> String.valueOf(t.id()).equals(id == null ? null : id.trim())).findFirst().orElse(null));
	}

	void byAlias(HttpExchange ex) throws IOException {
		String alias = StandIn.query(ex).get("anotherName");
		answer(ex, tools.stream().filter(t -> t.alias().equals(alias)).findFirst().orElse(null));
	}

	private void answer(HttpExchange ex, Tool t) throws IOException {
		if (!"GET".equals(ex.getRequestMethod())) {
			StandIn.send(ex, 404, null, null);
		} else if (t == null) {
			StandIn.send(ex, 200, null, null);
		} else {
			StandIn.send(ex, 200, JSON, "{\"toolID\":" + t.id() + ",\"toolType\":" + t.type() + "}");
		}
	}
}
