// Stand-in TV: a plain in-process DLNA MediaRenderer that takes the place of a real TV on the LAN (the
// UPnP stand-in in org/teleal/cling talks to it directly instead of over SSDP/SOAP/GENA).
// Renderers present: the friendly names in the system property "standin.tv.names" (comma separated;
// one renderer named "模拟电视" by default). Each has the services AVTransport and RenderingControl and
// a state (URI, metadata, transport state, position, volume, mute) that the actions change; Play
// fetches the URI over HTTP like a TV would; transport changes are sent as LastChange events.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInTv {
	public static final String NAMES_PROPERTY = "standin.tv.names";
	private static final String DEFAULT_NAMES = "模拟电视";
	private static final String AV_TRANSPORT = "AVTransport";
	private static final String RENDERING_CONTROL = "RenderingControl";
	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})(\\.\\d+)?");
	private static final Pattern RES_DURATION = Pattern.compile("<res\\b[^>]*\\bduration=\"([^\"]*)\"");

	/** The TVs on the "network", by friendly name; they outlive any control point. */
	private static final Map<String, StandInTv> TVS = new HashMap<String, StandInTv>();
	private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "standin-tv-clock");
			t.setDaemon(true);
			return t;
		}
	});

	/** Hears the LastChange document of each AVTransport change. */
	public interface EventListener {
		void lastChange(String xml);
	}

	/** A UPnP error answer: code and description. */
	public static class Fault extends Exception {
		private final int code;

		Fault(int code, String description) {
			super(description);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** The renderers named by the setting, each the same TV on every call. */
	public static synchronized List<StandInTv> configured() {
		List<StandInTv> list = new ArrayList<StandInTv>();
		for (String name : System.getProperty(NAMES_PROPERTY, DEFAULT_NAMES).split(",")) {
			name = name.trim();
			if (name.length() == 0)
				continue;
			StandInTv tv = TVS.get(name);
			if (tv == null)
				TVS.put(name, tv = new StandInTv(name));
			list.add(tv);
		}
		return list;
	}

	private final String name;
	private final String udn;
	private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

	private String uri;
	private String metadata;
	private String state = "NO_MEDIA_PRESENT";
	private String status = "OK";
	private long durationMs;
	private long elapsedMs;
	private long playingSince;
	private ScheduledFuture<?> endOfTrack;
	private int volume = 50;
	private boolean mute;
	private int fetchStatus;
	private String fetchContentType;
	private long fetchedBytes = -1;

	private StandInTv(String name) {
		this.name = name;
		this.udn = "uuid:" + UUID.nameUUIDFromBytes(("standin-tv:" + name).getBytes());
	}

	public String getFriendlyName() {
		return name;
	}

	public String getUdn() {
		return udn;
	}

	public String getDeviceType() {
		return "MediaRenderer";
	}

	public String[] getServiceTypes() {
		return new String[] { AV_TRANSPORT, RENDERING_CONTROL };
	}

	/** HTTP status of the last fetch of the media (-1 when it could not connect, 0 before any). */
	public synchronized int getFetchStatus() {
		return fetchStatus;
	}

	public synchronized String getFetchContentType() {
		return fetchContentType;
	}

	/** Bytes received by the last fetch (-1 before any). */
	public synchronized long getFetchedBytes() {
		return fetchedBytes;
	}

	/**
	 * Only AVTransport keeps subscribers, and subscribing sends nothing at once, unlike UPnP
	 * eventing, where a new subscriber first receives the current value of every evented variable.
	 */
	public void subscribe(String serviceType, EventListener listener) {
		if (AV_TRANSPORT.equals(serviceType))
			listeners.add(listener);
	}

	public void unsubscribe(EventListener listener) {
		listeners.remove(listener);
	}

	/** Runs one action of one service, with its input arguments; returns its output arguments. */
	public synchronized Map<String, String> invoke(String service, String action, Map<String, String> in) throws Fault {
		Map<String, String> out = new LinkedHashMap<String, String>();
		// The InstanceID input is never read, so every call acts on one single instance, whereas a
		// UPnP renderer rejects an InstanceID it does not know.
		String key = service + "#" + action;
		if (key.equals("AVTransport#SetAVTransportURI")) {
			String newUri = in.get("CurrentURI");
			if (newUri == null || newUri.length() == 0)
				throw new Fault(402, "Invalid Args");
			stopClock();
			uri = newUri;
			metadata = in.get("CurrentURIMetaData");
			durationMs = didlDuration(metadata);
			elapsedMs = 0;
			fetchStatus = 0;
			fetchContentType = null;
			fetchedBytes = -1;
			setState(state.equals("PLAYING") || state.equals("PAUSED_PLAYBACK") ? "TRANSITIONING" : "STOPPED");
		} else if (key.equals("AVTransport#Play")) {
			if (state.equals("NO_MEDIA_PRESENT"))
				throw new Fault(701, "Transition not available");
			if (state.equals("PAUSED_PLAYBACK")) {
				startClock();
			} else if (!state.equals("PLAYING")) {
				if (!fetch(uri)) {
					status = "ERROR_OCCURRED";
					setState("STOPPED");
					throw new Fault(716, "Resource not found");
				}
				status = "OK";
				startClock();
			}
		} else if (key.equals("AVTransport#Pause")) {
			if (!state.equals("PLAYING"))
				throw new Fault(701, "Transition not available");
			elapsedMs = position();
			stopClock();
			setState("PAUSED_PLAYBACK");
		} else if (key.equals("AVTransport#Stop")) {
			if (!state.equals("NO_MEDIA_PRESENT")) {
				stopClock();
				elapsedMs = 0;
				setState("STOPPED");
			}
		} else if (key.equals("AVTransport#Seek")) {
			if (state.equals("NO_MEDIA_PRESENT"))
				throw new Fault(701, "Transition not available");
			if (!"REL_TIME".equals(in.get("Unit")) && !"ABS_TIME".equals(in.get("Unit")))
				throw new Fault(710, "Seek mode not supported");
			long target = parseTime(in.get("Target"));
			if (target < 0 || (durationMs > 0 && target > durationMs))
				throw new Fault(711, "Illegal seek target");
			boolean playing = state.equals("PLAYING");
			stopClock();
			elapsedMs = target;
			if (playing)
				startClock();
		} else if (key.equals("AVTransport#GetTransportInfo")) {
			out.put("CurrentTransportState", state);
			out.put("CurrentTransportStatus", status);
			out.put("CurrentSpeed", "1");
		} else if (key.equals("AVTransport#GetPositionInfo")) {
			out.put("Track", uri == null ? "0" : "1");
			out.put("TrackDuration", formatTime(durationMs));
			out.put("TrackMetaData", metadata == null ? "" : metadata);
			out.put("TrackURI", uri == null ? "" : uri);
			out.put("RelTime", formatTime(position()));
			out.put("AbsTime", formatTime(position()));
			out.put("RelCount", String.valueOf(Integer.MAX_VALUE));
			out.put("AbsCount", String.valueOf(Integer.MAX_VALUE));
		} else if (key.equals("AVTransport#GetMediaInfo")) {
			out.put("NrTracks", uri == null ? "0" : "1");
			out.put("MediaDuration", formatTime(durationMs));
			out.put("CurrentURI", uri == null ? "" : uri);
			out.put("CurrentURIMetaData", metadata == null ? "" : metadata);
		} else if (key.equals("RenderingControl#GetVolume")) {
			out.put("CurrentVolume", String.valueOf(volume));
		} else if (key.equals("RenderingControl#SetVolume")) {
			int v;
			try {
				v = Integer.parseInt(in.get("DesiredVolume"));
			} catch (NumberFormatException e) {
				throw new Fault(402, "Invalid Args");
			}
			if (v < 0 || v > 100)
				throw new Fault(402, "Invalid Args");
			volume = v;
		} else if (key.equals("RenderingControl#GetMute")) {
			out.put("CurrentMute", mute ? "1" : "0");
		} else if (key.equals("RenderingControl#SetMute")) {
			String m = in.get("DesiredMute");
			mute = "1".equals(m) || "true".equalsIgnoreCase(m);
		} else {
			throw new Fault(401, "Invalid Action");
		}
		return out;
	}

	/** Reads the whole resource like a player would; keeps status, content type and byte count. */
	private boolean fetch(String url) {
		fetchStatus = -1;
		fetchContentType = null;
		fetchedBytes = -1;
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			fetchStatus = c.getResponseCode();
			fetchContentType = c.getContentType();
			if (fetchStatus != 200 && fetchStatus != 206)
				return false;
			InputStream in = c.getInputStream();
			byte[] buf = new byte[8192];
			long n = 0;
			for (int r; (r = in.read(buf)) != -1;)
				n += r;
			in.close();
			fetchedBytes = n;
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	private long position() {
		long p = elapsedMs;
		if (state.equals("PLAYING"))
			p += System.currentTimeMillis() - playingSince;
		return durationMs > 0 ? Math.min(p, durationMs) : p;
	}

	/** Goes PLAYING from elapsedMs; with a known duration the track stops by itself at its end. */
	private void startClock() {
		playingSince = System.currentTimeMillis();
		setState("PLAYING");
		if (durationMs > 0) {
			endOfTrack = CLOCK.schedule(new Runnable() {
				public void run() {
					synchronized (StandInTv.this) {
						if (state.equals("PLAYING") && position() >= durationMs) {
							endOfTrack = null;
							elapsedMs = 0;
							setState("STOPPED");
						}
					}
				}
			}, Math.max(0, durationMs - elapsedMs), TimeUnit.MILLISECONDS);
		}
	}

	private void stopClock() {
		if (endOfTrack != null)
			endOfTrack.cancel(false);
		endOfTrack = null;
	}

	private void setState(String newState) {
		if (newState.equals(state))
			return;
		state = newState;
		String xml = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
				+ "<TransportState val=\"" + state + "\"/><TransportStatus val=\"" + status + "\"/>"
				+ "</InstanceID></Event>";
		for (EventListener l : listeners)
			l.lastChange(xml);
	}

	private static long didlDuration(String didl) {
		Matcher m = didl == null ? null : RES_DURATION.matcher(didl);
		return m != null && m.find() ? Math.max(0, parseTime(m.group(1))) : 0;
	}

	/** "H+:MM:SS[.F+]" to milliseconds, -1 when it is not such a time. */
	private static long parseTime(String s) {
		Matcher m = s == null ? null : TIME.matcher(s.trim());
		if (m == null || !m.matches())
			return -1;
		long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
		if (m.group(4) != null)
			ms += Math.round(Double.parseDouble("0" + m.group(4)) * 1000);
		return ms;
	}

	private static String formatTime(long ms) {
		long s = ms / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
	}
}
