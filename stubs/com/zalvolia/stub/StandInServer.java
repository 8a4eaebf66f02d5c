// The stand-in for the app's real server, which cannot be had here: an HTTP server on a free loopback port.
package com.zalvolia.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 替代服务器：应用经JVM代理设置把 http://volunteer.example/xcvcp/... 的请求发到这里，
 * 按路径分派到各接口，数据在内存中(启动时从种子读入)。
 */
public class StandInServer {

	private static final String PREFIX = "/xcvcp/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Model model;
	private final Endpoints endpoints;

	private StandInServer() throws IOException {
		model = Model.load();
		endpoints = new Endpoints(model);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** 启动一个新实例(数据重新从种子读入)，监听 127.0.0.1 的空闲端口 */
	public static StandInServer start() {
		try {
			StandInServer s = new StandInServer();
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("替代服务器启动失败", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			parse(readBody(exchange.getRequestBody()), params);
			Endpoints.Reply reply = null;
			if (path != null && path.startsWith(PREFIX)) {
				synchronized (model) {
					reply = endpoints.handle(path.substring(PREFIX.length()), params);
				}
			}
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = reply.body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			if (reply.session != null) {
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.session + "; Path=/xcvcp; HttpOnly");
			}
			exchange.sendResponseHeaders(reply.code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	/** 解析 a=1&b=2 形式(UTF-8)的参数 */
	private static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(key, value);
		}
	}

	public static void main(String[] args) {
		StandInServer s = start();
		System.out.println(s.port());
	}
}
