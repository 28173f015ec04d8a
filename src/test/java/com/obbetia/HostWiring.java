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

import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.dlnacontrol.SkyUpnpService;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInTv;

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

	// ---- DLNA jobs (J04-J12): the stand-in TV reached through the app's own services ----

	private static final List<Service> dlnaServices = new ArrayList<Service>();
	private static IService dlnaMain;

	/**
	 * The phone on Wi-Fi at 127.0.0.1 with its media server, the UPnP stack and MainService built and bound, as the
	 * DLNA screens find them; returns the stand-in TV, stopped, once MainService knows it. Call dlnaDown() after.
	 */
	public static StandInTv dlna() throws Exception {
		wifiAddress("127.0.0.1");
		dlnaServices.add(service(DLNAService.class));
		service(SkyUpnpService.class);
		MainService main = service(MainService.class);
		dlnaServices.add(main);
		final IService renderers = dlnaMain = (IService) main.onBind(null);
		waitFor("renderer found", () -> !renderers.getRemoteRenderers().isEmpty());
		StandInTv tv = renderers.getRemoteRenderers().get(0).getTv();
		tv(tv, "AVTransport", "Stop", null);
		return tv;
	}

	/** MainService's binder as dlna() built it. */
	public static IService mainService() {
		return dlnaMain;
	}

	/**
	 * Builds the next service of that class the code started: onCreate, then onStartCommand before anything
	 * queued meanwhile (such as its service connections) runs, as on a device.
	 */
	public static <T extends Service> T startedService(Class<T> cls) {
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;)
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				T service = Robolectric.buildService(cls, intent).get();
				service.onCreate();
				service.onStartCommand(intent, 0, 1);
				return service;
			}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** Stops MainService (it shuts the UPnP registry down) and the media server, which frees its port. */
	public static void dlnaDown() {
		for (int i = dlnaServices.size() - 1; i >= 0; i--)
			dlnaServices.get(i).onDestroy();
		dlnaServices.clear();
	}

	/** Runs the action on the TV itself and returns that output argument (null for none). */
	public static String tv(StandInTv tv, String service, String action, String output) throws Exception {
		return tv.invoke(service, action, new HashMap<String, String>(Collections.singletonMap("InstanceID", "0")))
				.get(output);
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds; fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
