// Stands in for the game's servers (update, pay, order query, plug-in info) so the client's requests reach results;
// it counts the URLs asked for, and a test may make a path fail (500) or answer what is not JSON.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameServers {
	public static volatile File library;
	public static volatile File zipped;
	public static final Set<String> failing = ConcurrentHashMap.newKeySet();
	public static final Set<String> garbled = ConcurrentHashMap.newKeySet();
	public static final Map<String, Integer> asked = new ConcurrentHashMap<>();
	public static volatile int pluginVersion = 21;
	public static volatile String pluginUrl = "http://init.plugins-host.example/download/plugins.apk";
	public static volatile int pluginWechat = 1, pluginAlipay = 1;

	private static final class Order { int serial; String product, price; volatile boolean paid; }
	private static final Map<String, Order> orders = new ConcurrentHashMap<>();
	private static final AtomicInteger serials = new AtomicInteger(1000);
	private static HttpServer server;

	private GameServers() {}

	public static synchronized void start(File library) {
		if (server == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "GameServers"); t.setDaemon(true); return t; }));
				s.createContext("/", GameServers::handle);
				Thread starter = new Thread(s::start); // the dispatcher thread inherits daemon status from its starter
				starter.setDaemon(true);
				starter.start();
				starter.join();
				final URL base = new URL("http://127.0.0.1:" + s.getAddress().getPort() + "/");
				URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol) ? null : new URLStreamHandler() {
					@Override protected URLConnection openConnection(URL u) throws IOException {
						asked.merge(u.toString(), 1, Integer::sum);
						return new URL(base, "/" + u.getHost() + u.getFile()).openConnection();
					}
				});
				server = s;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		GameServers.library = library;
		zipped = null;
		failing.clear();
		garbled.clear();
		asked.clear();
	}

	public static void pay(String orderid) {
		order(orderid).paid = true;
	}

	private static Order order(String orderid) {
		return orders.computeIfAbsent(orderid, k -> { Order o = new Order(); o.serial = serials.getAndIncrement(); return o; });
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json", body;
		byte[] bytes = null;
		int code = 200;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (failing.contains(path)) { code = 500; body = ""; }
			else if (garbled.contains(path)) body = "<html>";
			else if (path.equals("/init.gamehost.example/mobile/update.php"))
				body = "{\"resdata\":{\"url\":\"https://init.gamehost.example/download/libcocos2dcpp.zip\",\"md5\":\"" + md5(Files.readAllBytes(library.toPath())) + "\"}}";
			else if (path.equals("/init.gamehost.example/download/libcocos2dcpp.zip")) {
				File f = zipped != null ? zipped : library;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					zip.putNextEntry(new ZipEntry("libcocos2dcpp.so"));
					zip.write(Files.readAllBytes(f.toPath()));
					zip.closeEntry();
				}
				bytes = out.toByteArray();
				type = "application/zip";
				body = null;
			} else if (path.equals("/open.paysite.example/mobile/wechat.php") || path.equals("/open.paysite.example/mobile/alipay.php"))
				body = payAnswer(path.endsWith("wechat.php"), q);
			else if (path.equals("/orders.example/mobile/orderquery.php")) {
				Order o = q.get("orderid") == null ? null : orders.get(q.get("orderid"));
				body = "{\"resdata\":" + (o != null && o.paid ? 0 : 1) + "}";
			} else if (path.equals("/init.plugins-host.example/mobile/plugins.php"))
				body = "{\"version\":" + pluginVersion + ",\"url\":" + str(pluginUrl) + ",\"wechat\":" + pluginWechat + ",\"alipay\":" + pluginAlipay + "}";
			else { code = 404; body = ""; }
		} catch (Exception e) {
			code = 500; body = ""; bytes = null; type = "application/json";
		}
		if (bytes == null) bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
	}

	private static String payAnswer(boolean wechat, Map<String, String> q) throws Exception {
		String orderid = q.get("orderid");
		if (orderid == null || orderid.isEmpty()) return "{\"type\":0,\"data\":\"\"}";
		Order o = order(orderid);
		o.product = q.get("product");
		o.price = q.get("price");
		int method = 0;
		try { method = Integer.parseInt(q.getOrDefault("method", "0").trim()); } catch (NumberFormatException e) {}
		int t = (method & 1) != 0 ? 1 : (method & 2) != 0 ? 2 : 3;
		String data;
		if (t == 3) data = str(String.valueOf(o.serial));
		else if (t == 2) data = str("https://open.paysite.example/heepay?order_serialid=" + o.serial);
		else if (!wechat) data = str("order_serialid=" + o.serial + "&price=" + o.price);
		else {
			String appid = q.getOrDefault("appid", ""), prepay = "wx" + o.serial, nonce = Long.toHexString(ThreadLocalRandom.current().nextLong());
			String ts = String.valueOf(System.currentTimeMillis() / 1000);
			String sign = md5(("appid=" + appid + "&mchid=1900000000&noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepay + "&timestamp=" + ts).getBytes(StandardCharsets.UTF_8));
			data = "{\"appid\":" + str(appid) + ",\"mchid\":\"1900000000\",\"prepayid\":" + str(prepay) + ",\"package\":\"Sign=WXPay\",\"noncestr\":" + str(nonce) + ",\"timestamp\":" + str(ts) + ",\"sign\":" + str(sign) + "}";
		}
		return "{\"type\":" + t + ",\"data\":" + data + "}";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String str(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
