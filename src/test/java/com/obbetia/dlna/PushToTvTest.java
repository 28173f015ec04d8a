/*
 * Pushes a media-store video to the TV found by UPnP search and drives AVTransport and
 * RenderingControl actions through the cling control point. It checks both the replies and what
 * the TV fetched from the phone's media server. setUp starts DLNAService, SkyUpnpService and
 * MainService, waits for a renderer and keeps its two services. Each action goes through run,
 * which blocks on the action's future and returns the answer its callback recorded.
 * Transport-state events arrive through a GENA subscription into a queue that awaitState drains.
 */
package com.obbetia.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.obbetia.HostWiring;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.dlnacontrol.SkyUpnpService;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

/** A local video pushed from the phone to the stand-in TV through the control point, as SkyPaiActivity does. */
@RunWith(RobolectricTestRunner.class)
public class PushToTvTest {

	private DLNAService dlna;
	private ControlPoint controlPoint;
	private RemoteDevice tv;
	private RemoteService av;
	private RemoteService rc;
	/**
	 * The subscription callback fills this queue on a UPnP thread, and awaitState drains it on the
	 * test thread.
	 */
	private final BlockingQueue<String> states = new LinkedBlockingQueue<String>();
	/** What the last action answered: "ok", "failed ..." or its received value. */
	private String answer;

	@Before
	public void setUp() throws Exception {
		// The Wi-Fi address is set to loopback, so the push URL built later uses that host, as the
		// test asserts.
		HostWiring.wifiAddress("127.0.0.1");
		HostWiring.setupMediaStore();
		File file = new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4");
		// 20000 bytes, which the test later expects the TV to have fetched in full.
		MediaServerTest.writeFile(file, 20000);
		HostWiring.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 7, "_data", file.getPath(),
				"mime_type", "video/mp4", "title", "trip", "date_added", 1);
		dlna = HostWiring.service(DLNAService.class);
		HostWiring.service(SkyUpnpService.class);
		IService service = (IService) HostWiring.service(MainService.class).onBind(null);
		// Waits up to 50 × 100 ms, five seconds, for discovery; get(0) below throws if no renderer
		// arrived.
		for (int i = 0; i < 50 && service.getRemoteRenderers().isEmpty(); i++)
			Thread.sleep(100);
		tv = service.getRemoteRenderers().get(0);
		av = tv.findService(new UDAServiceType("AVTransport"));
		rc = tv.findService(new UDAServiceType("RenderingControl"));
		controlPoint = service.getUpnpService().getControlPoint();
	}

	@After
	public void tearDown() {
		dlna.onDestroy();
	}

	/** Runs the action and waits for its answer. */
	private String run(ActionCallback action) throws Exception {
		answer = null;
		// Blocks until the action finishes, or throws TimeoutException after 15 s. The callback
		// runs inside the executed action, so after get the field holds what this action recorded,
		// or null if its callback recorded nothing.
		controlPoint.execute(action).get(15, TimeUnit.SECONDS);
		return answer;
	}

	private void answered(Object value) {
		// Fails if a callback runs on the main looper thread; replies are expected on a worker
		// thread.
		assertNotSame(Looper.getMainLooper().getThread(), Thread.currentThread());
		answer = String.valueOf(value);
	}

	private void subscribe() {
		// Integer.MAX_VALUE requests the longest possible subscription, so it does not lapse
		// during the test.
		controlPoint.execute(new SubscriptionCallback(av, Integer.MAX_VALUE) {
			protected void failed(GENASubscription s, UpnpResponse r, Exception e, String msg) {
				states.add("failed");
			}

			protected void established(GENASubscription s) {
				states.add("established");
			}

			protected void ended(GENASubscription s, CancelReason reason, UpnpResponse r) {
			}

			protected void eventReceived(GENASubscription s) {
				try {
					// Each event carries a LastChange XML document, and only the TransportState of
					// instance 0 is read. A parse failure is queued as its text, so it never
					// matches a state name.
					LastChange lastChange = new LastChange(new AVTransportLastChangeParser(),
							s.getCurrentValues().get("LastChange").toString());
					AVTransportVariable.TransportState state = lastChange.getEventedValue(0, AVTransportVariable.TransportState.class);
					states.add(state.getValue().name());
				} catch (Exception e) {
					states.add(e.toString());
				}
			}

			protected void eventsMissed(GENASubscription s, int n) {
			}
		});
	}

	private void awaitState(String state) throws InterruptedException {
		// Skips other states until the wanted one. It gives up after five seconds with no new
		// event, which is not a five-second limit in total.
		for (String s; (s = states.poll(5, TimeUnit.SECONDS)) != null;)
			if (s.equals(state))
				return;
		throw new AssertionError("no event " + state);
	}

	private String push(String uri, String metadata) throws Exception {
		// The URI must be set successfully before Play is sent.
		String set = run(new SetAVTransportURI(av, uri, metadata) {
			public void success(ActionInvocation invocation) {
				super.success(invocation);
				answered("ok");
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				answered("failed " + defaultMsg);
			}
		});
		assertEquals("ok", set);
		// Play's answer is returned for the caller to check.
		return run(new Play(av) {
			public void success(ActionInvocation invocation) {
				answered("ok");
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				answered("failed " + defaultMsg);
			}
		});
	}

	private String transportState() throws Exception {
		return run(new GetTransportInfo(av) {
			public void received(ActionInvocation invocation, TransportInfo info) {
				answered(info.getCurrentTransportState());
			}

			// A failure leaves answer null, so transportState then returns null.
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		});
	}

	@Test
	public void pushedVideoIsFetchedFromThePhoneAndPlays() throws Exception {
		subscribe();
		// The subscription is established before the push, so the PLAYING event that follows is
		// not missed.
		awaitState("established");
		VideoData video = new VideoData(true);
		video.id = 7;
		video.url = new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4").getPath();
		video.tittle = "旅行 & 海边";
		// 1000000 ms is 1000 s, which the position check later reads as a duration of 00:16:40.
		video.duration = 1000000;
		// getLocaleAddress yields the loopback address set in setUp, so the URL points at port
		// 9999 on loopback.
		String uri = video.getURI(CommonUtil.getLocaleAddress(HostWiring.app()).getHostAddress());
		assertEquals("http://127.0.0.1:9999/video/7", uri);

		assertEquals("ok", push(uri, video.getMediaData(uri)));
		// During the push the TV fetched the URL and got all 20000 bytes with the right MIME type.
		assertEquals(200, tv.getTv().getFetchStatus());
		assertEquals("video/mp4", tv.getTv().getFetchContentType());
		assertEquals(20000, tv.getTv().getFetchedBytes());
		// The state is checked twice: first by querying it, then by waiting for the evented value.
		assertEquals("PLAYING", transportState());
		awaitState("PLAYING");

		// The title as ShareActivity and WidgetService read it back from the TV's media info.
		String metadata = run(new GetMediaInfo(av) {
			public void received(ActionInvocation invocation, MediaInfo info) {
				answered(info.getCurrentURIMetaData());
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		});
		// The & is escaped once when the metadata is built and is read back still escaped.
		assertEquals("旅行 &amp; 海边", metadata.split("dc:title>")[1].split("</")[0]);

		assertEquals("ok", run(new Pause(av) {
			public void success(ActionInvocation invocation) {
				answered("ok");
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		}));
		awaitState("PAUSED_PLAYBACK");

		// Seek's result is not recorded; the position query after it shows its effect.
		run(new Seek(av, "00:10:00") {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		});
		String position = run(new GetPositionInfo(av) {
			public void received(ActionInvocation invocation, PositionInfo info) {
				answered(info.getRelTime() + "/" + info.getTrackDuration());
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		});
		// 00:10:00 is the seek target, and 00:16:40 is the 1000000 ms duration set above.
		assertEquals("00:10:00/00:16:40", position);
	}

	@Test
	public void volumeAndMuteChangeOnTheTv() throws Exception {
		// SetVolume has no success override, so a successful call leaves answer null.
		assertNull(run(new SetVolume(rc, 30) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				answered("failed");
			}
		}));
		assertEquals("30", run(new GetVolume(rc) {
			public void received(ActionInvocation invocation, int volume) {
				answered(volume);
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		}));
		// The TV is expected to reject a volume of 101.
		assertEquals("failed", run(new SetVolume(rc, 101) {
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				answered("failed");
			}
		}));
		// Mute is set and read back both ways, so a TV stuck on one value would fail.
		for (boolean mute : new boolean[] { true, false }) {
			run(new SetMute(rc, mute) {
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				}
			});
			assertEquals(String.valueOf(mute), run(new GetMute(rc) {
				public void received(ActionInvocation invocation, boolean currentMute) {
					answered(currentMute);
				}

				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				}
			}));
		}
	}

	@Test
	public void aUrlThePhoneCannotServeLeavesTheTvStopped() throws Exception {
		// Id 8 has no media-store row, so the phone's server answers the TV's fetch with 404.
		String uri = "http://127.0.0.1:9999/video/8";
		// SetAVTransportURI fails, so push stops at its first assertion and Play is never sent.
		assertTrue(push(uri, new VideoData(true).getMediaData(uri)).startsWith("failed"));
		assertEquals(404, tv.getTv().getFetchStatus());
		assertEquals("STOPPED", transportState());
	}
}
