/*
 * Checks that ResultList converts its parsed elements to a class only when className is set, that
 * Media.toCondition renames and filters fields for queries, and that EntryPoint exposes the
 * expected endpoint and config defaults. Parsing goes through SkyJSONUtil, and none of these tests
 * needs a server.
 */
package com.obbetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.api.resource.Media;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webservice.EntryPoint;

import java.util.List;

import org.junit.Test;

/** The rules the SOAP jobs rest on: result typing, query conditions, the entry point settings. */
public class ResultListTest {
	/**
	 * A two-row page; the second row has only ID, which is all the typed check reads from it.
	 */
	private static final String PAGE = "{\"total\":2,\"result\":[{\"ID\":\"7\",\"Title\":\"甲\"},{\"ID\":\"8\"}]}";

	@Test
	public void getObjectsTypesTheElementsOnlyWhenClassNameIsSet() throws Exception {
		@SuppressWarnings("unchecked")
		ResultList<Media> list = SkyJSONUtil.getInstance().parseObject(PAGE, ResultList.class);
		List<Media> same = list.getObjects();
		// Without className, getObjects returns the very list it already holds.
		assertSame(list.result, same);
		assertTrue(!(same.get(0) instanceof Media));

		list.className = Media.class.getName();
		List<Media> typed = list.getObjects();
		assertEquals("甲", typed.get(0).Title);
		assertEquals("8", typed.get(1).ID);
		// The converted list replaces result, so later reads of result see Media elements.
		assertSame(typed, list.result);

		// An unknown class name surfaces from getObjects as ClassNotFoundException, not as an
		// empty list.
		list.className = "com.obbetia.NoSuchClass";
		try {
			list.getObjects();
			throw new AssertionError("expected ClassNotFoundException");
		} catch (ClassNotFoundException expected) {
		}
		// Malformed JSON makes parseObject return null rather than throw.
		assertNull(SkyJSONUtil.getInstance().parseObject("not json", new TypeReference<ResultList<Media>>() {
		}));
	}

	@Test
	public void toConditionKeepsTheMarkedFieldsUnderTheirConditionNames() {
		Media m = new Media();
		m.Category_ID = "101";
		m.Title = "夏日长风";
		m.ID = "1001";
		// Only marked fields appear, under their lower-case condition names; ID is left out.
		assertEquals("{\"categoryid\":\"101\",\"title\":\"夏日长风\"}", m.toCondition());
		// With true, every set field is kept under its own field name.
		String all = m.toCondition(true);
		assertTrue(all.contains("\"ID\":\"1001\"") && all.contains("\"Category_ID\":\"101\""));
	}

	@Test
	public void entryPointUsesTheTestServerAndTheDefaultConfig() {
		assertEquals("http://test-ws.example/webservices/webservice_ep.php", EntryPoint.CURRENT_SERVICE_EP);
		assertEquals("/skydir/database/", EntryPoint.getConfig("DB_DIR"));
		// A key with no default config entry reads as null.
		assertNull(EntryPoint.getConfig("CURRENT_SERVER"));
	}
}
