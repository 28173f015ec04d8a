/*
 * Drives the app under Robolectric as a device host would. service() builds one service per class
 * and registers its binder, and startApp and stopApp bracket a launched activity. run, runUntil
 * and waitFor advance the paused main looper in step with real time while delivering the
 * startService calls ShadowHostContextImpl records. The MediaStore and DLNA helpers supply media
 * rows and a TV. The built map and builtFor are shared state, dropped when the Application changes
 * between tests.
 */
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
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.dlnacontrol.SkyUpnpService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.update.UpdateService;
import com.obbetia.standin.server.ContentServer;
import com.obbetia.standin.server.LogCollector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.model.TransportInfo;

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

	/** The services built for the current application, one instance per class as on a device. */
	private static final Map<Class<?>, ServiceController<? extends Service>> built = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	/**
	 * The Application the built map belongs to; a different one means every entry is stale.
	 */
	private static Application builtFor;

	/** Builds and creates the service; bindService(new Intent(ctx, cls)) then hands over its binder. */
	public static <T extends Service> T service(Class<T> cls) {
		return service(cls, new Intent(app(), cls));
	}

	/** Builds and creates the service; bindService with an intent like this one then hands over its binder. */
	public static <T extends Service> T service(Class<T> cls, Intent intent) {
		// First use under a new Application forgets the earlier controllers without destroying
		// them.
		if (builtFor != app()) {
			built.clear();
			builtFor = app();
		}
		// create() runs only onCreate, so onBind is called directly below.
		ServiceController<T> controller = Robolectric.buildService(cls).create();
		T service = controller.get();
		// Building a class again replaces its controller, so stopApp destroys only the newest
		// instance. The class keeps its first position in the map's order.
		built.put(cls, controller);
		// onBind runs once here; every matching bindService gets this same binder.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls),
				service.onBind(intent));
		return service;
	}

	/**
	 * Starts the app as the host does: the phone on Wi-Fi at 127.0.0.1, the services SkyPaiActivity binds built
	 * with their binders registered (UpdateService under its BIND_SERVICE action), URL.getContent() as on Android,
	 * then the launcher activity created, started, resumed and visible. Call run() to let it work. The host shadows
	 * (ShadowSdkSandboxActivityAuthority, ShadowHostContextImpl, ShadowHostLinux) apply to every test through
	 * robolectric.properties.
	 */
	public static ActivityController<SkyPaiActivity> startApp() throws Exception {
		ShadowHostContextImpl.reset(); // a fresh app has started nothing yet
		urlContentAsStream();
		// The address and binders are in place before setup(), so a bind or lookup during the
		// activity's creation finds them.
		wifiAddress("127.0.0.1");
		service(SkyUpnpService.class);
		service(MainService.class);
		service(DLNAService.class);
		service(UpdateService.class, new Intent("com.obbetia.skypai.update.BIND_SERVICE"));
		return Robolectric.buildActivity(SkyPaiActivity.class).setup();
	}

	/** Ends what startApp began: the activity destroyed, then the services built here, newest first (ports freed). */
	public static void stopApp(ActivityController<?> app) {
		// The activity goes first, so its teardown runs while the services still exist.
		app.pause().stop().destroy();
		// The map keeps creation order, so reversing it gives newest first.
		List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>(built.values());
		Collections.reverse(services);
		// Controllers from an earlier Application are only forgotten.
		if (builtFor == app())
			for (ServiceController<? extends Service> service : services)
				service.destroy();
		built.clear();
		// Runs what teardown posted, so it does not spill into the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the app run for about ms of real time: the main looper idles with its clock advancing alongside, and
	 * each service the code starts gets its onStartCommand (built first unless it runs already).
	 */
	public static void run(long ms) throws Exception {
		// Rounds up to whole 100 ms steps: run(250) takes steps at t = 0, 100 and 200, about 300
		// ms.
		for (long t = 0; t < ms; t += 100) {
			// Delayed messages due within the step fire; the sleep then gives background threads
			// real time before the next step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			startedServices();
			Thread.sleep(100);
		}
		// A final idle runs what is due without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app as run() does until done holds, for at most ms; whether it came to hold. */
	public static boolean runUntil(BooleanSupplier done, long ms) throws Exception {
		// Checks before each slice, so a condition already true runs nothing; runUntil(d, 1000)
		// runs at most ten slices.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 100)
			run(100);
		// Checked once more, so a condition met in the last slice counts.
		return done.getAsBoolean();
	}

	/**
	 * Runs the services the code started (startService, as kept by ShadowHostContextImpl) since the last call: each
	 * is built unless it runs already, then given onStartCommand. Their intents in order.
	 */
	public static List<Intent> startedServices() throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		while (true) {
			Intent intent;
			// The lock is held only to take one intent. onStartCommand may call startService and
			// append, and the loop then runs those too.
			synchronized (ShadowHostContextImpl.started) {
				if (ShadowHostContextImpl.started.isEmpty())
					return started;
				intent = ShadowHostContextImpl.started.remove(0);
			}
			// Each recorded intent must name its component, which gives the class.
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// An instance is reused only if it was built for this Application; otherwise a new one
			// is built and registered.
			Service service = builtFor == app() && built.containsKey(cls) ? built.get(cls).get() : service(cls);
			started.add(intent);
			// The startId counts the intents delivered in this call: 1, 2, 3.
			service.onStartCommand(intent, 0, started.size());
		}
	}

	/** As on Android, URL.getContent() hands back the response stream (the JVM would turn images into AWT sources). */
	public static void urlContentAsStream() {
		// The factory can be set once per JVM. A later call throws Error, which is swallowed, so
		// the first factory stays and every test may call this.
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/**
	 * The stand-in servers in-process: content on ports 80 and 9393, logs on 50026. A port that another run on this
	 * machine holds is waited for a while, then left to that run's stand-in.
	 */
	public static void servers() throws Exception {
		for (final int port : new int[] { 80, 9393, 50026 }) {
			// Each port gets up to 101 attempts, 200 ms apart, about 20 s in all.
			for (int tries = 0;; tries++) {
				try {
					if (port == 50026)
						LogCollector.start(port);
					else
						ContentServer.start(port);
					break;
				} catch (BindException inUse) {
					if (tries == 100) {
						System.out.println("port " + port + " is held by another run; its stand-in answers");
						break;
					}
					Thread.sleep(200);
				}
			}
		}
	}

	public static void stopServers() throws Exception {
		ContentServer.stop();
		LogCollector.stop();
	}

	/** The phone's address on its Wi-Fi connection. */
	public static void wifiAddress(String ip) throws Exception {
		// The WifiManager shadow returns this info from getConnectionInfo.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Empties MediaStore and serves it from the rows added with addMedia. */
	public static void setupMediaStore() {
		// ROWS is static, so clearing it drops rows from earlier tests.
		MediaStoreProvider.ROWS.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** A real file of that length under external storage (folders made), for a MediaStore row to point at. */
	public static File mediaFile(String name, long length) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		// Extends or truncates the file to the given length, so its size matches what a row
		// claims.
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			f.setLength(length);
		}
		return file;
	}

	/** Adds a row to the MediaStore table of that content URI; values in column, value pairs. */
	public static void addMedia(Uri table, Object... columnsAndValues) {
		ContentValues row = new ContentValues();
		// The table URI goes in an extra "table" column that query matches. Values are stored as
		// strings: addMedia(uri, "_size", 1024) stores "1024".
		row.put("table", table.toString());
		// An odd count of arguments throws on the missing value.
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		MediaStoreProvider.ROWS.add(row);
	}

	/**
	 * MediaStore stand-in for tests: the requested columns in request order, a selection of the form
	 * "column=?" (brackets allowed) and a sort "column [desc]".
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Shared by every instance and the helpers; query locks it while iterating, as a
		 * synchronized list requires.
		 */
		static final List<ContentValues> ROWS = Collections.synchronizedList(new ArrayList<ContentValues>());

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<ContentValues> rows = new ArrayList<ContentValues>();
			// Brackets and spaces are stripped and "=?" dropped, so "(_data = ?)" becomes "_data";
			// only args[0] is compared.
			String column = selection == null ? null : selection.replaceAll("[()\\s]", "").replace("=?", "");
			synchronized (ROWS) {
				// A row matches when its table equals the query URI exactly and, with a selection,
				// that column equals args[0].
				for (ContentValues row : ROWS)
					if (uri.toString().equals(row.getAsString("table"))
							&& (column == null || args[0].equals(row.getAsString(column))))
						rows.add(row);
			}
			if (sortOrder != null) {
				// "date_added DESC" splits into ["date_added", "DESC"], giving sign -1.
				final String[] sort = sortOrder.trim().split("\\s+");
				final int sign = sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? -1 : 1;
				Collections.sort(rows, new Comparator<ContentValues>() {
					public int compare(ContentValues a, ContentValues b) {
						String x = String.valueOf(a.getAsString(sort[0])), y = String.valueOf(b.getAsString(sort[0]));
						// Two numeric values compare as numbers, so "9" sorts before "10";
						// otherwise they compare as strings, and a missing value reads as "null".
						int c = x.matches("-?\\d+") && y.matches("-?\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
						return sign * c;
					}
				});
			}
			// Columns follow the projection order; a projected column missing from a row yields
			// null.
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

		/**
		 * Read-only: insert, update and delete change nothing.
		 */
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

	// ---- DLNA: the stand-in TV reached through the app's own services ----

	private static IService dlnaMain;

	/**
	 * The phone on Wi-Fi at 127.0.0.1 with its media server, the UPnP stack and MainService built and bound, as the
	 * share screen and the widget find them; returns the first stand-in TV (stopped) once MainService knows it. Call
	 * dlnaDown() after.
	 */
	public static StandInTv dlna() throws Exception {
		StandInTv tv = stoppedTv();
		wifiAddress("127.0.0.1");
		service(DLNAService.class);
		service(SkyUpnpService.class);
		// The binder comes from onBind(null) and is also kept for settle and mainService.
		final IService renderers = dlnaMain = (IService) service(MainService.class).onBind(null);
		// Waits up to 15 s of looper and real time.
		waitFor("renderer found", () -> !renderers.getRemoteRenderers().isEmpty());
		return tv;
	}

	/** The app started as the host does (startApp), once it picked a renderer ("已连接：…"). Call dlnaDown() after. */
	public static SkyPaiActivity dlnaApp() throws Exception {
		stoppedTv();
		final SkyPaiActivity app = startApp().get();
		// startApp already built MainService, so the binder comes from that instance.
		dlnaMain = (IService) built.get(MainService.class).get().onBind(null);
		final TextView prompt = (TextView) app.findViewById(R.id.share_prompt);
		waitFor("renderer picked", () -> prompt.getText().toString().startsWith("已连接："));
		return app;
	}

	/** The first stand-in TV, stopped and not muted, once the media server's fixed port is free (another run may hold it). */
	private static StandInTv stoppedTv() throws Exception {
		// A probe bind to 9999 succeeds only once nothing else holds the port. The probe is closed
		// at once and retried every 200 ms; after 60 s the code goes on regardless.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			try (ServerSocket probe = new ServerSocket()) {
				probe.setReuseAddress(true);
				probe.bind(new InetSocketAddress(9999));
				break;
			} catch (IOException held) {
			}
		}
		// Stop plus SetMute with DesiredMute 0 put the first configured TV in a known state,
		// whatever earlier tests left.
		StandInTv tv = StandInTv.configured().get(0);
		tv(tv, "AVTransport", "Stop", null);
		tv(tv, "RenderingControl", "SetMute", null, "DesiredMute", "0");
		return tv;
	}

	/** Lets the UPnP worker answer everything asked so far, then the main thread handle what the answers posted. */
	public static void settle() throws Exception {
		RemoteService av = dlnaMain.getRemoteRenderers().get(0).findService(new UDAServiceType("AVTransport"));
		// The returned Future completes once the worker has handled this request; the reply is
		// ignored, and after 10 s get throws TimeoutException.
		dlnaMain.getUpnpService().getControlPoint().execute(new GetTransportInfo(av) {
			public void received(ActionInvocation invocation, TransportInfo info) {
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		}).get(10, TimeUnit.SECONDS);
		// Then the main thread runs what the callbacks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainService's binder. */
	public static IService mainService() {
		// Null until dlna or dlnaApp has run.
		return dlnaMain;
	}

	/**
	 * Builds the next service of that class the code started: onCreate, then onStartCommand before anything
	 * queued meanwhile (such as its service connections) runs, as on a device.
	 */
	public static <T extends Service> T startedService(Class<T> cls) {
		// Takes the earliest recorded intent for the class and removes only it; the rest stay for
		// startedServices.
		Intent intent = null;
		synchronized (ShadowHostContextImpl.started) {
			for (Intent started : ShadowHostContextImpl.started)
				if (intent == null && started.getComponent().getClassName().equals(cls.getName()))
					intent = started;
			ShadowHostContextImpl.started.remove(intent);
		}
		if (intent == null)
			throw new AssertionError(cls.getSimpleName() + " not started");
		// onCreate and onStartCommand are called back to back, with no looper idling between. The
		// service is not put in built, so stopApp and dlnaDown never destroy it.
		T service = Robolectric.buildService(cls, intent).get();
		service.onCreate();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/** Stops MainService (it shuts the UPnP registry down) and the media server, which frees its port. */
	public static void dlnaDown() {
		// Only these two are destroyed and removed, so stopApp cannot destroy them again;
		// SkyUpnpService stays.
		if (builtFor == app())
			for (Class<?> cls : new Class<?>[] { MainService.class, DLNAService.class })
				if (built.containsKey(cls))
					built.remove(cls).destroy();
	}

	/** Runs the action on the TV itself with input arguments in name, value pairs; returns that output (or null). */
	public static String tv(StandInTv tv, String service, String action, String output, String... in) throws Exception {
		Map<String, String> args = new HashMap<String, String>();
		// Set first, so an "InstanceID" pair in the input overrides it.
		args.put("InstanceID", "0");
		for (int i = 0; i < in.length; i += 2)
			args.put(in[i], in[i + 1]);
		return tv.invoke(service, action, args).get(output);
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds; fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Checks before each 20 ms step: a condition true after three steps costs about 60 ms. The
		// 15 s limit is real time.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
