/*
 * Reads and deletes one user's watch history on a REST host through the inherited get and getInt
 * helpers. Queries go as name, value string pairs. The list reply is parsed with fastjson, and the
 * delete reply is read for its "count" field.
 */
package com.obbetia.webSDK.webservice.user.History;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.util.List;

/**
 * Online watch history of a user (GET /history/list|delete on the history host). Failures give null
 * or -1, never an exception.
 */
public class HistoryService extends RestClient {
	public HistoryService(String host) {
		super(host);
	}

	/** One page of the user's history of a product, newest first; null on failure. */
	public List<HistoryDomain> getHistoryList(String uid, String productId, int start, int count) {
		try {
			// The anonymous TypeReference subclass keeps the generic argument, so fastjson builds
			// HistoryDomain elements rather than plain maps.
			ResultList<HistoryDomain> page = SkyJSONUtil.getInstance().parseObject(get("/history/list", "uid", uid,
					"productId", productId, "start", String.valueOf(start), "count", String.valueOf(count)),
					new TypeReference<ResultList<HistoryDomain>>() {
					});
			// A reply that parses to null also gives null, so a caller sees it the same as a
			// failure.
			return page == null ? null : page.result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Deletes one record, or every one of the user for hid 0; the count deleted, -1 on failure. */
	public int deleteHistory(String uid, long hid) {
		return getInt("count", "/history/delete", "uid", uid, "hid", String.valueOf(hid));
	}
}
