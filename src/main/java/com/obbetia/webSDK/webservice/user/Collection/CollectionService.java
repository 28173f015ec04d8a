package com.obbetia.webSDK.webservice.user.Collection;

import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.List;

/**
 * Online collection of a user (api.php, classpath user/collection). Failures give -1 or null, never
 * an exception.
 */
public class CollectionService extends RestClient {
	private static final String CLASSPATH = "user/collection";

	public CollectionService(String host) {
		super(host);
	}

	/** The id of the new collection, -1 on failure. */
	public int addCollection(String uid, String title, String type, String extend, String url) {
		return callForNumber(CLASSPATH, "addCollection", "uid", uid, "title", title, "type", type, "extend",
				extend, "url", url);
	}

	/** Deletes one collection, or every one of the user for hid "0"; the count deleted, -1 on failure. */
	public int deleteCollection(String uid, String hid) {
		return callForNumber(CLASSPATH, "deleteCollection", "uid", uid, "hid", hid);
	}

	/** One page of the user's collections of a type, newest first; null when there is none. */
	public List<CollectionDomain> getCollection(String uid, String type, int start, int size) {
		try {
			List<CollectionDomain> list = SkyJSONUtil.getInstance().parseArray(call(CLASSPATH, "getCollection",
					"uid", uid, "type", type, "start", String.valueOf(start), "size", String.valueOf(size)),
					CollectionDomain.class);
			return list == null || list.isEmpty() ? null : list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
