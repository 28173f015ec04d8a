/*
 * Drives the usage-logging path end to end against LogCollector: the log server address lookup,
 * then single records sent through LogSubmitUtil and a burst sent through one LogPackImpl.
 * HostWiring starts the servers before each test and stops them after it. Records arrive
 * asynchronously, so the tests poll the collector instead of reading it once.
 */
package com.obbetia.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetia.HostWiring;
import com.obbetia.skypai.SkyPaiApplication;
import com.obbetia.standin.server.LogCollector;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log server's address lookup, then usage records as TCP packets, decoded by the log stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogSubmitTest {

	/**
	 * Polls up to 100 times, 50 ms apart (about five seconds), for a record with the given name
	 * whose fields contain the marker. The sleep sits in the loop update, so it follows each
	 * unsuccessful scan.
	 */
	private static LogCollector.Record record(String name, String marker) throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (LogCollector.Record r : LogCollector.records())
				if (r.name.equals(name) && r.fields.contains(marker))
					return r;
		throw new AssertionError("no " + name + " record " + marker + " in " + LogCollector.records());
	}

	@Before
	public void servers() throws Exception {
		HostWiring.servers();
	}

	@After
	public void stopServers() throws Exception {
		HostWiring.stopServers();
	}

	@Test
	public void lookupThenRecordsReachTheLogServer() throws Exception {
		String uuid = SkyPaiApplication.phoneUuid;
		assertTrue(uuid.length() > 0);

		// The lookup returns host and port as one string. The collector keeps each form it
		// received, and the last one is checked next.
		assertEquals("logserver.example:50026", LogServer.getInstace().getServer(new LogServerParams(LogPackImpl.SVC_TYPE, uuid)));
		List<Map<String, String>> lookups = LogCollector.lookups();
		Map<String, String> form = lookups.get(lookups.size() - 1);
		assertEquals("1000", form.get("cmd"));
		// The token embeds the device id and the same seqno the form carried.
		assertEquals("GetSvcIP_" + uuid + "_" + form.get("seqno"), form.get("token"));
		assertEquals(Arrays.asList("100", uuid, "1.0"), Arrays.asList(form.get("svctype"), form.get("deviceid"), form.get("ver")));

		LogSubmitUtil.BJHit(uuid, 2, "play", "点击标记", 7);
		LogCollector.Record hit = record("BJHit", "点击标记");
		assertEquals(Arrays.asList(uuid, "2", "play", "点击标记", "7"), hit.fields.subList(0, 5));
		// Field 5 is a millisecond timestamp. It is only checked against a fixed threshold, so any
		// current clock passes.
		assertTrue(Long.parseLong(hit.fields.get(5)) > 1600000000000L);
		assertTrue(hit.seq > 0);
		LogSubmitUtil.BJIPTV(uuid, "新闻综合", -1);
		// A negative value is carried as its text, -1.
		assertEquals("-1", record("BJIPTV", "新闻综合").fields.get(2));
	}

	@Test
	public void recordsSubmittedTogetherAllReachTheLogServer() throws Exception {
		LogPackImpl pack = new LogPackImpl("BJHit");
		// Twenty records go through one pack in quick succession, and every one of them must reach
		// the collector.
		for (int i = 0; i < 20; i++)
			pack.log(new String[] { "同时" + i });
		for (int i = 0; i < 20; i++)
			record("BJHit", "同时" + i);
	}
}
