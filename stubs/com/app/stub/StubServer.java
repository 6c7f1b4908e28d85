/*
 * Stand-in for the app server (port 8080: /mobiletv/ws/..., the install report and the CPI address) and the
 * promotion server (port 80: /index.php?r=crossApp/...). Every answer is computed from the request and the data
 * file given on start; each request is recorded in requests as "name {params}".
 */
package com.app.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final JsonNode data;
	private final HttpServer app;
	private final HttpServer promo;

	public StubServer(String dataFile) throws IOException {
		data = MAPPER.readTree(new File(dataFile));
		app = listen(8080);
		promo = listen(80);
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	public void stop() {
		app.stop(0);
		promo.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new TreeMap<>();
		String form = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String name = path.endsWith("index.php") ? params.get("r") : path.substring(path.lastIndexOf('/') + 1);
		requests.add(name + " " + params);
		byte[] out = MAPPER.writeValueAsBytes(answer(name, params));
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private JsonNode answer(String name, Map<String, String> p) {
		ObjectNode ok = MAPPER.createObjectNode().put("status", 1);
		ObjectNode notFound = MAPPER.createObjectNode().put("status", 0);
		if ("crossApp/jsonviewbycrosspromotion".equals(name)) {
			ArrayNode apps = MAPPER.createArrayNode();
			for (JsonNode a : data.get("apps"))
				if (!a.get("android_id").asText().equals(p.get("app_id")))
					apps.add(a);
			return apps;
		}
		if (name.matches("crossApp/appclick|registerdevice|cpireport|thethao-cpi-installed"))
			return ok;
		if (!md5(text("appid") + p.get("s") + text("requestkey")).equals(p.get("md5"))
				|| !md5(text("profileid") + p.get("s") + text("requestkey")).equals(p.get("profilehash")))
			return notFound;
		String id = p.get("id");
		switch (name) {
		case "channelgroups":
			return ok.set("channelgroups", data.get("groups"));
		case "channels":
		case "vods":
			if (id != null && find(data.get("groups"), "channelgroupid", id) == null)
				return notFound;
			return ok.set(name, list(data.get(name), id, null));
		case "relatechannels":
		case "relatevods":
			JsonNode item = find(data.get(name.substring(6)), "id", id);
			return item == null ? notFound : ok.set(name, list(data.get(name.substring(6)), item.get("group").asText(), id));
		case "channeldetail":
		case "voddetail":
			boolean channel = name.equals("channeldetail");
			JsonNode it = find(data.get(channel ? "channels" : "vods"), "id", p.get(channel ? "channelid" : "mediaid"));
			if (it == null)
				return notFound;
			ok.put("lock", it.get("premium").asBoolean());
			ObjectNode detail = ok.putObject(channel ? "channel" : "vod").put(channel ? "channelid" : "mediaid", it.get("id").asText())
					.put("name", it.get("name").asText());
			if (channel)
				detail.put("url", it.get("url").asText());
			else
				detail.putArray("contents").addObject().put("fullurl", it.get("url").asText());
			return ok;
		}
		return notFound;
	}

	private String text(String field) {
		return data.get(field).asText();
	}

	private static JsonNode find(JsonNode items, String field, String value) {
		for (JsonNode item : items)
			if (item.get(field).asText().equals(value))
				return item;
		return null;
	}

	private static ArrayNode list(JsonNode items, String group, String except) {
		ArrayNode out = MAPPER.createArrayNode();
		for (JsonNode item : items)
			if ((group == null || item.get("group").asText().equals(group)) && !item.get("id").asText().equals(except))
				out.addObject().put("id", item.get("id").asText()).put("name", item.get("name").asText());
		return out;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
