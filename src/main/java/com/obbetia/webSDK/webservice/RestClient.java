package com.obbetia.webSDK.webservice;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Base of the REST service clients: HTTP GETs to one host, the catalogue ones in the form
 * "http://host/webservices/api.php?classpath=…&method=…&name=value…". The session, when set, goes
 * with every api.php call. The system property skypai.content.port, when set, replaces the port of
 * the host (runs and tests point every host at one local server that way).
 */
public abstract class RestClient {
	private static final int TIMEOUT = 20000;

	protected static String session = "";

	protected final String host;

	protected RestClient(String host) {
		this.host = host;
	}

	public static String getSession() {
		return session;
	}

	public static void setSession(String session) {
		RestClient.session = session;
	}

	/** Calls method of classpath on api.php with the given name, value pairs; the reply text. */
	protected String call(String classpath, String method, String... nameValues) throws IOException {
		String[] all = new String[nameValues.length + 2];
		System.arraycopy(nameValues, 0, all, 0, nameValues.length);
		all[all.length - 2] = "sys_session";
		all[all.length - 1] = session == null ? "" : session;
		return get("/webservices/api.php?classpath=" + classpath + "&method=" + method, all);
	}

	/** GET http://host + path (which may hold a query) and the given name, value pairs; the reply text. */
	protected String get(String path, String... nameValues) throws IOException {
		String port = System.getProperty("skypai.content.port");
		StringBuilder url = new StringBuilder("http://")
				.append(port == null ? host : host.replaceFirst(":\\d+$", "") + ":" + port).append(path);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			url.append(i == 0 && path.indexOf('?') < 0 ? '?' : '&').append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The int field of the JSON object a GET replies, -1 when the call fails. */
	protected int getInt(String field, String path, String... nameValues) {
		try {
			return JSON.parseObject(get(path, nameValues)).getIntValue(field);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
