package com.obbetia.dlnacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The formats MovieHistoryActivity parses: "h:m:s" of the watched time, "Y-M-D" dates. */
public class CommonUtilTest {

	@Test
	public void timesAndDatesInTheFormatsTheHistoryParses() {
		assertEquals("01:02:05", CommonUtil.getSeekString(3725));
		assertEquals("00:00:00", CommonUtil.getSeekString(0));
		assertTrue(CommonUtil.currentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		Calendar c = Calendar.getInstance();
		c.set(2013, Calendar.MAY, 12, 10, 20, 30);
		assertEquals("2013-05-12", CommonUtil.transalateDate(c.getTimeInMillis()));
	}
}
