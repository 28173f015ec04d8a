package com.obbetia.webSDK.webservice.resource;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.util.List;

/**
 * Catalogue resources over REST: the operations of the SOAP api.resource.Resource as GETs to
 * api.php (classpath resource2/api). The entity class is the parse target; its static getTypeID()
 * gives the type id (cid) where an operation needs one.
 */
public class Resource<T> extends RestClient {
	private static final String CLASSPATH = "resource2/api";
	private final Class<T> entityClass;

	public Resource(String host, Class<T> entityClass) {
		super(host);
		this.entityClass = entityClass;
	}

	private String getTypeID() throws Exception {
		return (String) entityClass.getMethod("getTypeID").invoke(null);
	}

	public ResultList<T> listSources(String condition, int page, int pageSize, String sort, String fields)
			throws Exception {
		return toResultList(call(CLASSPATH, "ListSources", "cid", getTypeID(), "condition", condition, "page",
				String.valueOf(page), "pagesize", String.valueOf(pageSize), "sort", sort, "fields", fields));
	}

	public ResultList<T> listCategorys(String categoryId, int page, int pageSize) throws Exception {
		return toResultList(call(CLASSPATH, "ListCategory", "cid", categoryId, "page", String.valueOf(page),
				"pagesize", String.valueOf(pageSize)));
	}

	/** The first entity of the reply, null when there is none. */
	public T showSource(String id, String fields) throws Exception {
		List<T> list = SkyJSONUtil.getInstance().parseArray(
				call(CLASSPATH, "ShowSource", "cid", getTypeID(), "id", id, "fields", fields), entityClass);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public List<T> listRelations(String typeId, String condition, Relation.ResourceType type, int page,
			int pageSize) throws Exception {
		return SkyJSONUtil.getInstance().parseArray(call(CLASSPATH, "ListRelations", "cid", typeId, "condition",
				condition, "type", type.name(), "page", String.valueOf(page), "pagesize", String.valueOf(pageSize)),
				entityClass);
	}

	public ResultList<T> listSegments(String id, int page, int pageSize, String source) throws Exception {
		return toResultList(call(CLASSPATH, "ListSegments", "cid", getTypeID(), "id", id, "page",
				String.valueOf(page), "pagesize", String.valueOf(pageSize), "source", source));
	}

	public ResultList<T> listTops(String key, int page, int pageSize) throws Exception {
		return toResultList(call(CLASSPATH, "ListTops", "cid", getTypeID(), "key", key, "page",
				String.valueOf(page), "pagesize", String.valueOf(pageSize)));
	}

	private ResultList<T> toResultList(String json) {
		return SkyJSONUtil.getInstance().parseObject(json, new TypeReference<ResultList<T>>(entityClass) {
		});
	}
}
