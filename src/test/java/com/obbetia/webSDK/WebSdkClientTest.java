/*
 * Starts one ContentServer for the whole class on a free port and tests the clients that
 * WebComplexFactory and XWebComplexFactory hand out against it: the catalogue, search, and the
 * per-user collection and history stores. All tests share that server and its in-memory user
 * stores. That is why each user test works under its own uid and ends by emptying what it added.
 */
package com.obbetia.webSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.standin.server.ContentServer;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.factory.XWebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.base.ResultList;
import com.obbetia.webSDK.webservice.resource.Category;
import com.obbetia.webSDK.webservice.resource.Media;
import com.obbetia.webSDK.webservice.resource.Relation;
import com.obbetia.webSDK.webservice.resource.Resource;
import com.obbetia.webSDK.webservice.resource.WebSite;
import com.obbetia.webSDK.webservice.search.Search;
import com.obbetia.webSDK.webservice.search.SearchObject;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.Collection.CollectionService;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Catalogue, search, collection and history clients as the screens call them, against the content stand-in. */
public class WebSdkClientTest {
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 asks for any free port, and start returns the port the first server actually
		// bound; the history test reuses it to call the server directly.
		port = ContentServer.start(0);
		System.setProperty("skypai.content.port", String.valueOf(port));
	}

	@AfterClass
	public static void stopServer() {
		// The property is cleared before the server stops, so nothing later in the same JVM is
		// pointed at a port that no longer answers.
		System.clearProperty("skypai.content.port");
		ContentServer.stop();
	}

	/**
	 * The cast is unchecked because getClassInstance takes the raw Resource class; the entity
	 * argument fixes the element type of the returned client.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Resource<T> tvos(Class<T> entity) throws Exception {
		return WebComplexFactory.getInstance(EntryPointEnum.tvos).getClassInstance(Resource.class, entity);
	}

	@Test
	public void homePageListsWebsitesAndPosterCategories() throws Exception {
		@SuppressWarnings("unchecked")
		Resource<WebSite> sites = WebComplexFactory.getInstance("service.example").getClassInstance(Resource.class,
				WebSite.class);
		List<WebSite> ws = sites.listSources("{\"category\":\"10005\"}", 0, 30, "", "").result;
		assertFalse(ws.isEmpty());
		assertNotNull(ws.get(0).name);
		assertNotNull(ws.get(0).url);

		List<Category> posters = tvos(Category.class).listCategorys("10011", 0, 10).result;
		// Exactly ten: the page size caps the list, so this also needs at least ten children of
		// category 10011 in the data.
		assertEquals(10, posters.size());
		// The id is parsed only as a check: a non-numeric id throws NumberFormatException and
		// fails the test.
		Integer.parseInt(posters.get(0).id);
		assertNotNull(posters.get(0).big_logo);
	}

	@Test
	public void detailSegmentsAndRelationsOfATopMedia() throws Exception {
		Resource<Media> media = tvos(Media.class);
		List<Media> hot = media.listTops("hotSearch", 0, 10).result;
		assertEquals(10, hot.size());
		Media top = hot.get(0);

		Media detail = media.showSource(top.id, "");
		assertEquals(top.title, detail.title);
		assertNotNull(detail.actor);
		assertNotNull(detail.sources.get(0).url);
		// An unknown id must give null rather than an exception or an empty object.
		assertNull(media.showSource("no-such-id", ""));

		// A page size of 1000 fetches every episode in one page, so the count can be compared with
		// total_segment.
		ResultList<Media> segments = media.listSegments(detail.id, 0, 1000, detail.source);
		assertEquals(detail.total_segment, segments.result.size());
		assertNotNull(segments.result.get(0).url);

		List<Relation> relations = tvos(Relation.class).listRelations("0001", "{\"id\":\"1001\"}",
				Relation.ResourceType.media, 0, 30);
		// The resources field arrives as JSON text, so it needs a second parse into Media objects.
		List<Media> related = SkyJSONUtil.getInstance().parseArray(relations.get(0).resources, Media.class);
		assertFalse(related.isEmpty());
		assertNotNull(related.get(0).title);
	}

	@Test
	public void searchFindsTheMediaByTitle() throws Exception {
		@SuppressWarnings("unchecked")
		Search<SearchObject> search = WebComplexFactory.getInstance(EntryPointEnum.tvos).getClassInstance(Search.class,
				SearchObject.class);
		List<SearchObject> found = search.search("长风", 0, 10, Media.getTypeID()).result;
		// Each search hit carries its media as JSON text in result, hence the second parse.
		Media m = SkyJSONUtil.getInstance().parseObject(found.get(0).result, Media.class);
		assertTrue(m.title.contains("长风"));
		assertTrue(search.search("不存在的片名", 0, 10, "0001").result.isEmpty());
	}

	@Test
	public void collectionAddListDelete() {
		CollectionService col = XWebComplexFactory.getInstance("collect.service.example:9393")
				.getClassInstance(CollectionService.class);
		String uid = "collector";
		int id = col.addCollection(uid, "夏日长风", "video", "", "http://lekan.video.example/play/1001/1.html");
		assertTrue(id > 0);
		// Adding the same url again returns the existing id instead of creating a second entry.
		assertEquals(id, col.addCollection(uid, "夏日长风", "video", "", "http://lekan.video.example/play/1001/1.html"));
		col.addCollection(uid, "归途", "video", "", "http://lekan.video.example/play/1003/1.html");

		List<CollectionDomain> list = col.getCollection(uid, "video", 0, 10);
		assertEquals(2, list.size());
		// Newest first: the later addition leads the list.
		assertEquals("归途", list.get(0).getTitle());
		assertEquals(1, col.deleteCollection(uid, String.valueOf(id)));
		assertEquals(1, col.getCollection(uid, "video", 0, 10).size());
		// An id of 0 deletes every entry of the user; only one was left, so the count is 1.
		assertEquals(1, col.deleteCollection(uid, "0"));
		// Once the user has no entries, the client gives null rather than an empty list.
		assertNull(col.getCollection(uid, "video", 0, 10));
	}

	@Test
	public void historyListAndDeleteAll() throws Exception {
		String uid = "watcher";
		for (String id : new String[] { "1011", "1029" }) {
			// Entries are added through the server's /history/add path, not through
			// HistoryService. The page url is percent-encoded by hand so that it arrives intact as
			// one parameter.
			InputStream in = new URL("http://127.0.0.1:" + port + "/history/add?uid=" + uid + "&productId=VIDEO&title="
					+ URLEncoder.encode(id.equals("1011") ? "风起长安" : "武林外史", "UTF-8")
					+ "&url=http%3A%2F%2Flekan.video.example%2Fplay%2F" + id + "%2F1.html&point=75").openStream();
			in.close();
		}
		HistoryService hs = XWebComplexFactory.getInstance("tc.media-service.example").getClassInstance(HistoryService.class);
		List<HistoryDomain> list = hs.getHistoryList(uid, "VIDEO", 0, 100);
		assertEquals(2, list.size());
		assertEquals("武林外史", list.get(0).getTitle());
		assertEquals("75", list.get(0).getPoint());
		assertEquals(uid, list.get(0).getUserId());
		assertTrue(list.get(0).getCreateTime() > 0 && list.get(0).getHistoryId() > 0);

		// Passing 0 deletes all of the user's history, so both entries are counted.
		assertEquals(2, hs.deleteHistory(uid, 0));
		assertTrue(hs.getHistoryList(uid, "VIDEO", 0, 100).isEmpty());
	}
}
