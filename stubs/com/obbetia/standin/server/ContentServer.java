/*
 * Every request goes through handle, which merges query and form parameters and strips the port
 * from the Host header. It then picks a responder by path, falling back to site pages. start must
 * run before any request, because it loads the shared catalogue that the handlers read. The
 * collection and history stores stay in memory for the whole JVM and are shared by every started
 * port. Failures become a JSON error: 400 for IllegalArgumentException and 500 for anything else.
 */
package com.obbetia.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content servers (test fixture, not the real service). One HTTP process answers every
 * placeholder host by path: SOAP webservice_ep.php, REST api.php, index.php?_r= routes (search, GetParseUrl,
 * GetAppInfo), the update download, the collection and history services, the live portal page, video pages,
 * generated images and a generated playable WAV. All answers come from the request and catalogue.json.
 * Start: main([ports "80,9393"] [data file]) or start(ports...) in-process (0 = free port; getPort(), stop()).
 * Update offered: system properties standin.update.versionCode / standin.update.versionName (else the data).
 */
public class ContentServer {
	static Catalogue cat;
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	private static final UserStore collections = new UserStore("collectionId", "type"),
			histories = new UserStore("historyId", "productId");

	public static void main(String[] args) throws Exception {
		if (args.length > 1)
			System.setProperty("standin.data", args[1]);
		String[] p = (args.length > 0 ? args[0] : "80,9393").split(",");
		int[] ports = new int[p.length];
		for (int i = 0; i < p.length; i++)
			ports[i] = Integer.parseInt(p[i].trim());
		start(ports);
		System.out.println("content stand-in on ports " + String.join(",", p));
	}

	/** Starts one server per port (0 = a free one) and returns the first bound port. */
	public static synchronized int start(int... ports) throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (cat == null)
			cat = new Catalogue(dataFile());
		int first = servers.size();
		for (int port : ports) {
			HttpServer s = HttpServer.create(new InetSocketAddress(port), 50);
			s.createContext("/", ContentServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			servers.add(s);
		}
		return servers.get(first).getAddress().getPort();
	}

	public static synchronized int getPort() {
		return servers.get(0).getAddress().getPort();
	}

	public static synchronized void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		servers.clear();
	}

	static File dataFile() {
		String p = System.getProperty("standin.data");
		if (p != null)
			return new File(p);
		File f = new File("stubs/com/obbetia/standin/server/catalogue.json");
		if (!f.exists()) // run from target/classes of the project
			f = new File(ContentServer.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
					"../../" + f.getPath());
		return f;
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.contains("x-www-form-urlencoded"))
				q.putAll(params(new String(body, StandardCharsets.UTF_8)));
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceAll(":\\d+$", "");
			if (path.endsWith("/webservice_ep.php"))
				Soap.handle(ex, body, host);
			else if (path.endsWith("/api.php"))
				json(ex, rest(q));
			else if (path.endsWith("/index.php"))
				index(ex, q, host);
			else if (path.startsWith("/collection/"))
				json(ex, collections.call(path.substring(12), q.get("uid"), q.get("hid"), q.get("start"), q.get("size"), q));
			else if (path.startsWith("/history/"))
				json(ex, histories.call(path.substring(9), q.get("uid"), q.get("hid"), q.get("start"), q.get("count"), q));
			else if (path.equals("/website/live/DLNA.php"))
				send(ex, 200, "text/html; charset=utf-8", livePage().getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/img/") && path.endsWith(".png"))
				send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
			else if (path.startsWith("/media/") && path.endsWith(".wav"))
				ranged(ex, wav(path));
			else if (path.startsWith("/download/") && path.endsWith(".apk"))
				download(ex, path);
			else
				sitePage(ex, host, path);
		} catch (Exception e) {
			if (!(e instanceof IllegalArgumentException))
				e.printStackTrace();
			try {
				JSONObject err = new JSONObject();
				err.put("error", String.valueOf(e.getMessage()));
				send(ex, e instanceof IllegalArgumentException ? 400 : 500, "application/json", err.toJSONString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	/** REST api.php: method + cid/condition/page/pagesize/id/key/source/type. */
	static Object rest(Map<String, String> q) {
		String m = q.containsKey("method") ? q.get("method") : "", cid = q.containsKey("cid") ? q.get("cid") : Catalogue.MEDIA;
		int page = num(q.get("page"), 0), size = num(q.get("pagesize"), 0);
		if (m.equals("ListSources"))
			return cat.listSources(cid, q.get("condition"), page, size, false);
		if (m.equals("ListCategory") || m.equals("ListCategorys"))
			return cat.listCategory(cid, page, size);
		if (m.equals("ShowSource"))
			return cat.show(cid, q.containsKey("id") ? q.get("id") : "", false);
		if (m.equals("ListSegments"))
			return cat.segments(q.get("id"), q.get("source"), page, size);
		if (m.equals("ListTops"))
			return cat.listTops(cid, q.get("key"), page, size, false);
		if (m.equals("ListRelations")) {
			String id = JSON.parseObject(q.get("condition")).getString("id");
			JSONObject all = Catalogue.page(cat.related(id, false), page, size), r = new JSONObject(true);
			r.put("id", id);
			r.put("type", q.get("type"));
			r.put("total", all.get("total"));
			if (all.getIntValue("total") > 0) // a relation that holds no resources has no resources field
				r.put("resources", JSON.toJSONString(all.get("result")));
			JSONArray a = new JSONArray();
			a.add(r);
			return a;
		}
		throw new IllegalArgumentException("unknown method " + m);
	}

	static void index(HttpExchange ex, Map<String, String> q, String host) throws Exception {
		String r = q.containsKey("_r") ? q.get("_r") : "";
		if (r.equals("aggregation/search/search")) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : cat.search(q.get("key"))) {
				JSONObject o = new JSONObject(true);
				o.put("type", Catalogue.MEDIA);
				o.put("result", m.toJSONString());
				rows.add(o);
			}
			json(ex, Catalogue.page(rows, num(q.get("page"), 0), num(q.get("pagesize"), 10)));
		} else if (r.equals("aggregation/Api/GetParseUrl")) {
			JSONObject o = new JSONObject();
			o.put("videoToken", cat.videoToken(q.get("htmlUrl")));
			json(ex, o);
		} else if (r.equals("appstore/WebApp/GetAppInfo")) {
			JSONObject app = cat.data.getJSONObject("app");
			JSONArray a = new JSONArray();
			if (app.getString("bag_name").equals(q.get("bag_name")) && versionCode() > 0) {
				JSONObject o = new JSONObject(true);
				o.put("product_version", versionName());
				o.put("product_version_code", String.valueOf(versionCode()));
				o.put("download_url", "http://" + host + "/download/SkyTv-" + versionName() + ".apk");
				o.put("vs_note", app.getString("note"));
				a.add(o);
			}
			json(ex, a);
		} else
			send(ex, 404, "text/plain", ("no route " + r).getBytes(StandardCharsets.UTF_8));
	}

	static int versionCode() {
		return num(System.getProperty("standin.update.versionCode"), cat.data.getJSONObject("app").getIntValue("version_code"));
	}

	static String versionName() {
		return System.getProperty("standin.update.versionName", cat.data.getJSONObject("app").getString("version_name"));
	}

	/** The offered update as an APK: built by aapt (manifest with the offered version) when present, else a plain zip. */
	static void download(HttpExchange ex, String path) throws Exception {
		if (!path.equals("/download/SkyTv-" + versionName() + ".apk") || versionCode() <= 0) {
			send(ex, 404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String manifest = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ cat.data.getJSONObject("app").getString("bag_name") + "\" android:versionCode=\"" + versionCode()
				+ "\" android:versionName=\"" + versionName() + "\"><application/></manifest>\n";
		File dir = Files.createTempDirectory("standin-apk").toFile(), apk = new File(dir, "out.apk"), m = new File(dir, "AndroidManifest.xml");
		Files.write(m.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		File fw = new File("/usr/share/android-framework-res/framework-res.apk");
		try {
			new ProcessBuilder("aapt", "package", "-f", "-M", m.getPath(), "-I", fw.getPath(), "-F", apk.getPath())
					.inheritIO().start().waitFor();
		} catch (Exception noAapt) {
		}
		byte[] bytes;
		if (apk.length() > 0)
			bytes = Files.readAllBytes(apk.toPath());
		else {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bo)) {
				z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				z.write(manifest.getBytes(StandardCharsets.UTF_8));
			}
			bytes = bo.toByteArray();
		}
		apk.delete();
		m.delete();
		dir.delete();
		send(ex, 200, "application/vnd.android.package-archive", bytes);
	}

	/** The live portal: channels of the data as skyjia:// links, pinned ones first through setTopInfo. */
	static String livePage() throws Exception {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>直播</title><script>\n"
				+ "function setTopInfo(b){var ids=JSON.parse(decodeURIComponent(escape(atob(b))));var ul=document.getElementById('ch');"
				+ "for(var i=ids.length-1;i>=0;i--){var li=document.getElementById('c'+ids[i]);if(li){li.className='top';ul.insertBefore(li,ul.firstChild);}}}\n"
				+ "window.onload=function(){location.href='skyjia://jsGetSavedChannel';};\n</script></head><body><ul id=\"ch\">\n");
		for (Object o : cat.data.getJSONArray("channels")) {
			JSONObject c = (JSONObject) o, push = new JSONObject(true), pin = new JSONObject();
			String url = cat.data.getString("mediaHost") + "/media/live" + c.getString("id") + ".wav";
			push.put("title", c.getString("title"));
			push.put("id", c.getString("id"));
			push.put("url", url);
			push.put("urllist", new String[] { url });
			pin.put("id", c.getIntValue("id"));
			sb.append("<li id=\"c").append(c.getString("id")).append("\"><a href=\"skyjia://jsPushLive/").append(enc(push.toJSONString()))
					.append("\">").append(c.getString("title")).append("</a> <a href=\"skyjia://jsSaveChannel/")
					.append(enc(pin.toJSONString())).append("\">置顶</a></li>\n");
		}
		return sb.append("</ul></body></html>\n").toString();
	}

	/** A site's home page (its media) or an episode page /play/<id>/<n>.html holding the media file link. */
	static void sitePage(HttpExchange ex, String host, String path) throws Exception {
		JSONObject site = cat.site("http://" + host + "/");
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("^/play/(\\d+)/(\\d+)\\.html$").matcher(path);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (site != null && path.equals("/")) {
			sb.append(site.getString("name")).append("</title></head><body><ul>\n");
			for (Object o : cat.data.getJSONArray("media")) {
				JSONObject m = (JSONObject) o;
				if (m.getJSONArray("sites").contains(site.getString("key")))
					sb.append("<li><a href=\"").append(cat.page(site, m.getString("id"), 1)).append("\">")
							.append(m.getString("title")).append("</a></li>\n");
			}
		} else if (site != null && mt.find() && !cat.videoToken("http://" + host + path).isEmpty()) {
			JSONObject m = cat.mediaRow(mt.group(1));
			int n = Integer.parseInt(mt.group(2));
			sb.append(m.getString("title")).append(" ").append(n).append("</title></head><body><h1>").append(m.getString("title"))
					.append("</h1>\n<video controls src=\"").append(cat.data.getString("mediaHost")).append("/media/")
					.append(mt.group(1)).append("_").append(n).append(".wav\"></video>\n");
			if (n < m.getIntValue("total_segment"))
				sb.append("<a href=\"").append(cat.page(site, mt.group(1), n + 1)).append("\">下一集</a>\n");
		} else {
			send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "text/html; charset=utf-8", sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A solid PNG whose colour comes from the name; posters wide, site logos small, thumbs portrait. */
	static byte[] png(String name) throws Exception {
		int w = name.startsWith("poster") ? 320 : 120, h = name.startsWith("poster") ? 160 : name.startsWith("site") ? 60 : 160;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	/** One second of 8 kHz 16-bit mono tone, its pitch from the file name: a small playable media file. */
	static byte[] wav(String name) {
		int rate = 8000, n = rate, len = 44 + 2 * n;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(len).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(len - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
		double f = 300 + (name.hashCode() & 0x1ff);
		for (int i = 0; i < n; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / rate)));
		return b.array();
	}

	static void ranged(HttpExchange ex, byte[] data) throws Exception {
		String range = ex.getRequestHeaders().getFirst("Range");
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (!mt.find() || mt.group(1).isEmpty()) {
			send(ex, 200, "audio/x-wav", data);
			return;
		}
		int from = Integer.parseInt(mt.group(1)), to = mt.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(mt.group(2)));
		if (from >= data.length) {
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, "audio/x-wav", java.util.Arrays.copyOfRange(data, from, to + 1));
	}

	/** Collection / history entries kept per user in memory, newest first. */
	static class UserStore {
		private final String idKey, typeKey;
		private final Map<String, List<JSONObject>> rows = new HashMap<String, List<JSONObject>>();
		private int next = 1;

		UserStore(String idKey, String typeKey) {
			this.idKey = idKey;
			this.typeKey = typeKey;
		}

		synchronized JSONObject call(String op, String uid, String hid, String start, String size, Map<String, String> q) {
			JSONObject r = new JSONObject(true);
			if (uid == null || uid.isEmpty())
				throw new IllegalArgumentException("uid missing");
			List<JSONObject> list = rows.get(uid);
			if (list == null)
				rows.put(uid, list = new ArrayList<JSONObject>());
			if (op.equals("add")) {
				String url = q.get("url");
				for (JSONObject o : list)
					if (o.getString("url").equals(url)) {
						r.put("id", o.getIntValue(idKey));
						return r;
					}
				if (url == null || url.isEmpty()) {
					r.put("id", -1);
					return r;
				}
				JSONObject o = new JSONObject(true);
				o.put(idKey, idKey.equals("historyId") ? (Object) next : String.valueOf(next));
				o.put("userId", uid);
				o.put("url", url);
				o.put("title", q.get("title"));
				o.put(typeKey, q.get(typeKey));
				if (typeKey.equals("productId"))
					o.put("point", q.containsKey("point") ? q.get("point") : "0");
				o.put("createTime", System.currentTimeMillis());
				list.add(0, o);
				r.put("id", next++);
			} else if (op.equals("delete")) {
				int before = list.size();
				if (num(hid, -1) == 0)
					list.clear();
				else
					list.removeIf(o -> o.getString(idKey).equals(hid));
				r.put("count", before - list.size());
			} else if (op.equals("list")) {
				String type = q.get(typeKey);
				List<JSONObject> sel = new ArrayList<JSONObject>();
				for (JSONObject o : list)
					if (type == null || type.equalsIgnoreCase(o.getString(typeKey)))
						sel.add(o);
				int from = Math.min(num(start, 0), sel.size());
				r.put("total", sel.size());
				r.put("result", sel.subList(from, Math.min(sel.size(), from + num(size, sel.size()))));
			} else
				throw new IllegalArgumentException("unknown op " + op);
			return r;
		}
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	static Map<String, String> params(String raw) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&"))
				if (!kv.isEmpty()) {
					int i = kv.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
		return m;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static void json(HttpExchange ex, Object o) throws Exception {
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * On a port other than 80/9393 (a test's), the catalogue's absolute .example URLs in text answers name that
	 * port, so that they lead back here. The user services echo the clients' own URLs and are left as they are.
	 */
	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		int port = ex.getLocalAddress().getPort();
		String path = ex.getRequestURI().getPath();
		if (port != 80 && port != 9393 && (type.startsWith("text/") || type.startsWith("application/json"))
				&& !path.startsWith("/collection/") && !path.startsWith("/history/"))
			body = new String(body, StandardCharsets.UTF_8).replaceAll("(http://[a-z0-9.-]+\\.example)/", "$1:" + port + "/")
					.replaceAll("(http%3A%2F%2F[a-z0-9.-]+\\.example)%2F", "$1%3A" + port + "%2F").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
