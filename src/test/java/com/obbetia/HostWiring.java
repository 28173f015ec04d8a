package com.obbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android.os.Looper;

import com.obbetia.standin.server.ContentServer;

import java.net.BindException;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Test-side host wiring for Robolectric (see GUIDE.md): real services with their binders registered
 * for bindService, the phone's Wi-Fi address, and MediaStore rows served by a provider for "media".
 */
public final class HostWiring {

	private HostWiring() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Builds and creates the service; bindService(new Intent(ctx, cls)) then hands over its binder. */
	public static <T extends Service> T service(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		Intent intent = new Intent(app(), cls);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls),
				service.onBind(intent));
		return service;
	}

	/** The phone's address on its Wi-Fi connection. */
	public static void wifiAddress(String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Starts the content stand-in on port 80, where the code's fixed .example URLs lead (stubs/hosts.sh maps
	 * the hosts to 127.0.0.1), and points the webSDK hosts (collect.service.example:9393 too) at it. Waits
	 * while another run holds the port. As on Android, URL.getContent() then gives the body stream for every
	 * content type (the JDK would turn images into AWT image sources).
	 */
	public static void contentServer() throws Exception {
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		for (int i = 0;; i++) {
			try {
				ContentServer.start(80);
				break;
			} catch (BindException busy) {
				if (i == 600)
					throw busy;
				Thread.sleep(100);
			}
		}
		System.setProperty("skypai.content.port", "80");
	}

	public static void stopContentServer() {
		System.clearProperty("skypai.content.port");
		ContentServer.stop();
	}

	/**
	 * Runs the main looper until the condition holds: background AsyncTasks really run on threads and post
	 * their results there. Fails after 20 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Empties MediaStore and serves it from the rows added with addMedia. */
	public static void setupMediaStore() {
		MediaStoreProvider.ROWS.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Adds a row to the MediaStore table of that content URI; values in column, value pairs. */
	public static void addMedia(Uri table, Object... columnsAndValues) {
		ContentValues row = new ContentValues();
		row.put("table", table.toString());
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		MediaStoreProvider.ROWS.add(row);
	}

	/**
	 * MediaStore stand-in for tests: the requested columns in request order, a selection of the form
	 * "column=?" (brackets allowed) and a sort "column [desc]".
	 */
	public static class MediaStoreProvider extends ContentProvider {
		static final List<ContentValues> ROWS = Collections.synchronizedList(new ArrayList<ContentValues>());

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<ContentValues> rows = new ArrayList<ContentValues>();
			String column = selection == null ? null : selection.replaceAll("[()\\s]", "").replace("=?", "");
			synchronized (ROWS) {
				for (ContentValues row : ROWS)
					if (uri.toString().equals(row.getAsString("table"))
							&& (column == null || args[0].equals(row.getAsString(column))))
						rows.add(row);
			}
			if (sortOrder != null) {
				final String[] sort = sortOrder.trim().split("\\s+");
				final int sign = sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? -1 : 1;
				Collections.sort(rows, new Comparator<ContentValues>() {
					public int compare(ContentValues a, ContentValues b) {
						String x = String.valueOf(a.getAsString(sort[0])), y = String.valueOf(b.getAsString(sort[0]));
						int c = x.matches("-?\\d+") && y.matches("-?\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
						return sign * c;
					}
				});
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.getAsString(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
