package com.obbetia.webSDK.webservice.user.Collection;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.util.List;

/**
 * Online collection of a user (GET /collection/add|delete|list on the collection host). Failures
 * give -1 or null, never an exception.
 */
public class CollectionService extends RestClient {
	public CollectionService(String host) {
		super(host);
	}

	/** The id of the collection (the same one again for a url already collected), -1 on failure. */
	public int addCollection(String uid, String title, String type, String ext, String url) {
		return getInt("id", "/collection/add", "uid", uid, "title", title, "type", type, "ext", ext, "url", url);
	}

	/** Deletes one collection, or every one of the user for hid "0"; the count deleted, -1 on failure. */
	public int deleteCollection(String uid, String hid) {
		return getInt("count", "/collection/delete", "uid", uid, "hid", hid);
	}

	/** One page of the user's collections of a type, newest first; null when there is none. */
	public List<CollectionDomain> getCollection(String uid, String type, int start, int size) {
		try {
			ResultList<CollectionDomain> page = SkyJSONUtil.getInstance().parseObject(get("/collection/list", "uid",
					uid, "type", type, "start", String.valueOf(start), "size", String.valueOf(size)),
					new TypeReference<ResultList<CollectionDomain>>() {
					});
			return page == null || page.result == null || page.result.isEmpty() ? null : page.result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
