package com.obbetia.datacollection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LogPackByteTest {

	@Test
	public void logPacketEncodesBigEndianAndDecodesBack() {
		LogPackByte pack = new LogPackByte();
		pack.client.name = "BJHit";
		pack.client.uiSeq = 0x01020304;
		String[] records = { "uuid\u00052\u0005play\u0005\u00057\u00051700000000000\n", "推送\u0005-1\n" };
		for (String record : records) {
			LogPackByte.LogContent content = pack.new LogContent();
			content.setContent(record);
			pack.client.multiLogPack.logList.add(content);
		}
		byte[] bytes = pack.client.encode();

		// uiLen, ver, cmd 2, seq, backstage "    ", name "BJHit", 2 records
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) bytes.length, 0, 0, 0, 2, 1, 2, 3, 4, 0, 4, ' ', ' ', ' ', ' ',
				0, 5, 'B', 'J', 'H', 'i', 't', 0, 2 }, Arrays.copyOf(bytes, 27));

		LogPackByte decoded = new LogPackByte();
		decoded.client.decode(bytes);
		assertEquals(bytes.length, decoded.client.len);
		assertEquals(2, decoded.client.cmd);
		assertEquals(0x01020304, decoded.client.uiSeq);
		assertEquals("BJHit", decoded.client.name);
		assertEquals(2, decoded.client.multiLogPack.logList.size());
		assertEquals(records[0], decoded.client.multiLogPack.logList.get(0).content);
		assertEquals(records[1], decoded.client.multiLogPack.logList.get(1).content);
	}
}
