package com.obbetia.standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the usage-log server (test fixture, not the real service). One port (50026) takes both steps:
 * the HTTP address lookup (POST form cmd=1000 -> its own "host:port") and raw TCP log packets (big-endian:
 * len, ver, cmd 2, seq, backstage, name, count, records), told apart by the first byte. Each record is kept
 * in memory (records()), printed, and appended to the file of system property standin.log.file when set.
 * Start: main([port]) or start(port) in-process.
 */
public class LogCollector {
	/** One decoded log record: packet seq, business name, the 0x05-separated fields (time last). */
	public static class Record {
		public final int seq;
		public final String name;
		public final List<String> fields;

		Record(int seq, String name, List<String> fields) {
			this.seq = seq;
			this.name = name;
			this.fields = fields;
		}

		public String toString() {
			return name + "#" + seq + " " + fields;
		}
	}

	private static final List<Record> records = new ArrayList<Record>();
	private static final List<Map<String, String>> lookups = new ArrayList<Map<String, String>>();
	private static ServerSocket server;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 50026);
		System.out.println("log stand-in on port " + server.getLocalPort());
		Thread.currentThread().join(); // the receiver thread is a daemon
	}

	public static synchronized void start(int port) throws Exception {
		final ServerSocket s = server = new ServerSocket(port);
		Thread t = new Thread(() -> {
			while (!s.isClosed())
				try {
					final Socket c = s.accept();
					new Thread(() -> serve(c)).start();
				} catch (Exception e) {
				}
		}, "log-standin");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void stop() throws Exception {
		if (server != null)
			server.close();
		server = null;
	}

	public static synchronized List<Record> records() {
		return new ArrayList<Record>(records);
	}

	public static synchronized List<Map<String, String>> lookups() {
		return new ArrayList<Map<String, String>>(lookups);
	}

	public static synchronized void clear() {
		records.clear();
		lookups.clear();
	}

	static void serve(Socket c) {
		try (Socket sock = c) {
			BufferedInputStream in = new BufferedInputStream(sock.getInputStream());
			in.mark(1);
			int b = in.read();
			in.reset();
			if (b >= 'A' && b <= 'Z')
				lookup(in, sock.getOutputStream(), sock.getLocalPort());
			else
				for (DataInputStream d = new DataInputStream(in);;) {
					int len;
					try {
						len = d.readInt();
					} catch (EOFException end) {
						break;
					}
					byte[] p = new byte[len - 4];
					d.readFully(p);
					packet(p);
				}
		} catch (Exception e) {
			System.err.println("log stand-in: " + e);
		}
	}

	/** HTTP POST form cmd=1000…: answers "host:port" of this receiver, host from the Host header. */
	static void lookup(BufferedInputStream in, OutputStream out, int port) throws Exception {
		String request = line(in), host = "localhost";
		int length = 0;
		for (String h; !(h = line(in)).isEmpty();) {
			String k = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase(), v = h.substring(h.indexOf(':') + 1).trim();
			if (k.equals("host"))
				host = v.replaceAll(":\\d+$", "");
			if (k.equals("content-length"))
				length = Integer.parseInt(v);
		}
		byte[] body = new byte[length];
		new DataInputStream(in).readFully(body);
		Map<String, String> form = new HashMap<String, String>();
		for (String kv : new String(body, StandardCharsets.UTF_8).split("&"))
			if (kv.contains("="))
				form.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		boolean ok = request.startsWith("POST ") && "1000".equals(form.get("cmd")) && form.get("token") != null
				&& form.get("token").startsWith("GetSvcIP_");
		if (ok)
			synchronized (LogCollector.class) {
				lookups.add(form);
			}
		byte[] reply = (ok ? host + ":" + port : "bad lookup").getBytes(StandardCharsets.UTF_8);
		out.write(((ok ? "HTTP/1.1 200 OK" : "HTTP/1.1 400 Bad Request") + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(reply);
		out.flush();
	}

	static String line(BufferedInputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n';) {
			if (b < 0)
				throw new EOFException();
			if (b != '\r')
				bo.write(b);
		}
		return bo.toString("UTF-8");
	}

	/** A packet after its length: ver, cmd, seq, backstage, name, then the records of cmd 2 (MULTI_LOG). */
	static void packet(byte[] p) throws Exception {
		DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(p));
		d.readShort();
		short cmd = d.readShort();
		int seq = d.readInt();
		d.skipBytes(d.readShort());
		byte[] name = new byte[d.readShort()];
		d.readFully(name);
		if (cmd != 2)
			throw new IllegalArgumentException("unknown cmd " + cmd);
		for (int i = 0, n = d.readShort(); i < n; i++) {
			byte[] r = new byte[d.readShort() & 0xffff];
			d.readFully(r);
			String text = new String(r, StandardCharsets.UTF_8);
			Record rec = new Record(seq, new String(name, StandardCharsets.US_ASCII),
					Arrays.asList(text.replaceAll("\n$", "").split("\u0005", -1)));
			synchronized (LogCollector.class) {
				records.add(rec);
			}
			System.out.println("log: " + rec);
			String file = System.getProperty("standin.log.file");
			if (file != null)
				try (FileOutputStream f = new FileOutputStream(file, true)) {
					f.write((rec + "\n").getBytes(StandardCharsets.UTF_8));
				}
		}
	}
}
