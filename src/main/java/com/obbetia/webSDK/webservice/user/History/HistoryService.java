package com.obbetia.webSDK.webservice.user.History;

import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.List;

/**
 * Online watch history of a user (api.php, classpath user/history). Failures give null or -1, never
 * an exception.
 */
public class HistoryService extends RestClient {
	private static final String CLASSPATH = "user/history";

	public HistoryService(String host) {
		super(host);
	}

	/** One page of the user's history of a product, newest first; null on failure. */
	public List<HistoryDomain> getHistoryList(String uid, String productId, int start, int count) {
		try {
			return SkyJSONUtil.getInstance().parseArray(call(CLASSPATH, "getHistoryList", "uid", uid, "productId",
					productId, "start", String.valueOf(start), "count", String.valueOf(count)), HistoryDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Deletes one record, or every one of the user for hid 0; the count deleted, -1 on failure. */
	public int deleteHistory(String uid, long hid) {
		return callForNumber(CLASSPATH, "deleteHistory", "uid", uid, "hid", String.valueOf(hid));
	}
}
