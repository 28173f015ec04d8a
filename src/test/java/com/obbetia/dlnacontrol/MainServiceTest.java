/*
 * Exercises MainService through its IService binder, with StandInTv renderers whose friendly names
 * come from a system property. The tests cover discovery, loss and selection of renderers,
 * destroying the service before UPnP connects, and the rows of DeviceListAdapter. startDlna starts
 * SkyUpnpService and then MainService, registers a callback that queues events and records the
 * calling threads, waits for two renderers and drains the queue. Tests therefore see only events
 * from later searches. The property is cleared after each test.
 */
package com.obbetia.dlnacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbetia.HostWiring;
import com.obbetia.skypai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDAServiceType;

import standin.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	/**
	 * Texts queued by the IService callback on the UPnP thread and read by next.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * The threads that delivered added and removed events, later checked to be off the main
	 * looper.
	 */
	private final List<Thread> threads = new ArrayList<Thread>();

	@After
	public void tearDown() {
		System.clearProperty(StandInTv.NAMES_PROPERTY);
	}

	private IService startDlna() throws InterruptedException {
		HostWiring.service(SkyUpnpService.class);
		IService service = (IService) HostWiring.service(MainService.class).onBind(null);
		service.addCallback(new IService.ICallback() {
			public void onUpnpServiceConnected(IService s) {
			}

			public void onRemoteRendererAdded(RemoteDevice renderer) {
				threads.add(Thread.currentThread());
				events.add("added " + renderer.getDetails().getFriendlyName());
			}

			public void onRemoteRendererRemoved(RemoteDevice renderer) {
				threads.add(Thread.currentThread());
				events.add("removed " + renderer.getDetails().getFriendlyName());
			}

			public void onSelectedDeviceChanged(String title) {
				events.add("selected " + title);
			}
		});
		// Creating MainService already connected it to SkyUpnpService (the controller idles the main
		// looper), so the search runs and renderers arrive on the UPnP worker thread, maybe before the
		// callback was added: wait for the list, then hear the events of the searches that follow.
		for (long end = System.currentTimeMillis() + 5000; service.getRemoteRenderers().size() < 2
				&& System.currentTimeMillis() < end;)
			Thread.yield();
		// Drains events queued in the meantime, stopping after 300 ms without a new one.
		while (events.poll(300, TimeUnit.MILLISECONDS) != null)
			;
		return service;
	}

	private String next() throws InterruptedException {
		// Returns null after five seconds without an event, and the following assertEquals then
		// fails on null.
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void renderersFoundLostAndSelectedThroughIService() throws Exception {
		// Names are comma-separated, one TV per name.
		System.setProperty(StandInTv.NAMES_PROPERTY, "客厅电视,卧室电视");
		IService service = startDlna();
		ArrayList<RemoteDevice> renderers = service.getRemoteRenderers();
		assertEquals(2, renderers.size());
		assertEquals("MediaRenderer", renderers.get(0).getType().getType());
		assertNotNull(renderers.get(0).findService(new UDAServiceType("AVTransport")));
		assertNotNull(renderers.get(0).findService(new UDAServiceType("RenderingControl")));

		// The bedroom TV is switched off: a new search reports both gone, then the one still there.
		System.setProperty(StandInTv.NAMES_PROPERTY, "客厅电视");
		// The new search sees a single name. Both renderers are reported removed, and then the
		// remaining one is added again, in that order.
		service.searchDevices();
		assertEquals("removed 客厅电视", next());
		assertEquals("removed 卧室电视", next());
		assertEquals("added 客厅电视", next());
		// renderers is the list the service holds, so it shrinks to one without being fetched
		// again.
		assertEquals(1, renderers.size());
		// Both add and remove callbacks must arrive off the main looper thread.
		for (Thread t : threads)
			assertNotSame(Looper.getMainLooper().getThread(), t);

		// Selecting by friendly name fires onSelectedDeviceChanged and sets
		// MainService.mSeletedDevice to the matching renderer.
		service.setSelectedDevice("客厅电视");
		assertEquals("selected 客厅电视", next());
		assertEquals("客厅电视", service.getSelectedDevice());
		assertSame(renderers.get(0), MainService.mSeletedDevice);
	}

	@Test
	public void destroyedBeforeTheUpnpServiceConnectedEndsWithoutACrash() throws Exception {
		// No UPnP service answers the binding here, so MainService never gets one.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected here instead of reaching the host
		// handler, which finally restores.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			// The service is created and destroyed at once, before any UPnP service could bind.
			Robolectric.buildService(MainService.class).create().destroy();
			// Each new thread gets up to five seconds to finish, so exceptions it throws late are
			// still caught.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t))
					t.join(5000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(host);
		}
		// Comparing with an empty list makes a failure print every collected throwable.
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}

	@Test
	public void deviceListShowsNamesAndMarksTheSelectedRow() throws Exception {
		System.setProperty(StandInTv.NAMES_PROPERTY, "客厅电视,卧室电视");
		IService service = startDlna();
		DeviceListAdapter adapter = new DeviceListAdapter(HostWiring.app());
		adapter.addAll(service.getRemoteRenderers());
		// Adding a renderer that is already listed leaves the count at 2.
		adapter.addDevice(service.getRemoteRenderers().get(1));
		assertEquals(2, adapter.getCount());
		// No row is selected until setSelectItem is called; -1 means none.
		assertEquals(-1, adapter.getSelectItem());
		adapter.setSelectItem(1);
		FrameLayout parent = new FrameLayout(HostWiring.app());
		TextView first = (TextView) adapter.getView(0, null, parent).findViewById(R.id.dlna_list_item_name);
		TextView second = (TextView) adapter.getView(1, null, parent).findViewById(R.id.dlna_list_item_name);
		assertEquals("客厅电视", first.getText().toString());
		assertEquals("卧室电视", second.getText().toString());
		// The selected row's text colour differs from that of the other row.
		assertTrue(first.getCurrentTextColor() != second.getCurrentTextColor());

		// Removing the row before the selected one shifts the selection from 1 to 0, so it stays
		// on the same device.
		adapter.removeDevice(service.getRemoteRenderers().get(0));
		assertEquals(0, adapter.getSelectItem());
	}
}
