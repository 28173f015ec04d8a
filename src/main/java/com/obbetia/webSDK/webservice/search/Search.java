package com.obbetia.webSDK.webservice.search;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.io.IOException;

/**
 * Catalogue search on the tvos aggregation search route. The reply is one page of entities
 * (SearchObject: a type and the JSON text of one media).
 */
public class Search<T> extends RestClient {
	private final Class<T> entityClass;

	public Search(String host, Class<T> entityClass) {
		super(host);
		this.entityClass = entityClass;
	}

	public ResultList<T> search(String key, int page, int pageSize, String topCat) throws IOException {
		String json = get("/Framework/tvos/index.php?_r=aggregation/search/search", "_s", getSession(),
				"pagesize", String.valueOf(pageSize), "page", String.valueOf(page), "topCat", topCat, "key", key);
		return SkyJSONUtil.getInstance().parseObject(json, new TypeReference<ResultList<T>>(entityClass) {
		});
	}
}
