/*
 * Generic client for a remote resource service built on RemoteClient. Each method sends a named
 * function through the inherited callFunc, usually with the entity's type ID first, and parses the
 * reply text with SkyJSONUtil into T or a fixed type. The type ID comes from a public static
 * GetTypeID on entityClass, read by reflection and cached in typeID. Only the constructors taking
 * a Class set entityClass; with the others, calls needing the type ID or entityClass throw
 * NullPointerException.
 */
package com.obbetia.api.resource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obbetia.api.AttributeEnums;
import com.obbetia.api.KeyMap;
import com.obbetia.api.ResultList;
import com.obbetia.util.SkyJSONUtil;
import com.obbetia.utils.SkyUrl;
import com.obbetia.webservice.RemoteClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.List;

public class Resource<T> extends RemoteClient {
	/**
	 * Cache for GetTypeID. Null or empty means not yet read, so an empty string returned by the
	 * entity class is fetched again on every call.
	 */
	private String typeID;
	private Class<T> entityClass;

	public Resource() {
		super("http://vendor.example/resource2/api", null);
	}

	public Resource(IAsyncCallbackListener listener) {
		super("http://vendor.example/resource2/api", listener);
	}

	public Resource(Class<T> pClassType) {
		super("http://vendor.example/resource2/api", null);
		this.entityClass = pClassType;
	}

	public Resource(Class<T> pClassType, String entryPoint) {
		super(entryPoint, "http://vendor.example/resource2/api", false);
		this.entityClass = pClassType;
	}

	public String GetTypeID() throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		if (typeID != null && typeID.length() > 0)
			return typeID;
		// getMethod finds only public methods, so the entity class needs a public static
		// no-argument GetTypeID; for Media this yields "0001". The invoke receiver is null because
		// the method is static, and a null argument array counts as no arguments.
		Method m = entityClass.getMethod("GetTypeID");
		typeID = (String) m.invoke(null, null);
		return typeID;
	}

	public T ShowSource(String pSourceID) throws Exception {
		String json = callFunc("ShowSource", GetTypeID(), pSourceID).toString();
		// The reply is parsed as an array and only its first element is returned; a null or empty
		// list gives null.
		List<T> object = SkyJSONUtil.getInstance().parseArray(json, entityClass);
		if (object != null && object.size() > 0)
			return object.get(0);
		return null;
	}

	public List<T> ShowSource(String[] pSourceID, String... fields)
			throws Exception {
		String ids = "";
		// Joins the ids with commas and then cuts the trailing one: {"3","7"} gives "3,7," and
		// then "3,7". An empty array leaves "", and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		for (String id : pSourceID) {
			ids += id + ",";
		}
		ids = ids.substring(0, ids.length() - 1);
		String sendFields = "";
		// Only the first of the varargs field strings is sent; when none is given, an empty string
		// is sent instead.
		if (fields.length > 0) {
			sendFields = fields[0];
		}
		String json = callFunc("ShowSource", GetTypeID(), ids, sendFields)
				.toString();
		List<T> object = SkyJSONUtil.getInstance().parseArray(json ,entityClass);
		return object;
	}

	public ResultList<T> ListSources(String pCondition, int pPage,
			int pPagesize, boolean pUnion) throws Exception {
		// pUnion is sent as 1 or 0.
		String json = callFunc("ListSources", GetTypeID(), pCondition, pPage,
				pPagesize, pUnion ? 1 : 0).toString();
		ResultList<T> object = SkyJSONUtil.getInstance()
				.parseObject(json, new TypeReference<ResultList<T>>(){});
		// Each ResultList<T> method sets className to entityClass's name and then calls
		// getObjects, in that order. Here a null parse result throws NullPointerException.
		object.className = entityClass.getName();
		object.getObjects();
		return object;
	}

	public ResultList<T> ListSources(String pCondition, int pPage,
			int pPagesize) throws Exception {
		return ListSources(pCondition, pPage, pPagesize, true);
	}

	public Category ShowCategory(String pCategoryid)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// An empty id is replaced by the type ID. A null id throws at length(), whereas ListEnums
		// also accepts null.
		String json = callFunc("ShowCategory",
				pCategoryid.length() <= 0 ? GetTypeID() : pCategoryid)
				.toString();
		Category object = SkyJSONUtil.getInstance().parseObject(json, Category.class);
		return object;
	}

	public ResultList<Category> ListCategory(String pCategoryid, int pPage,
			int pPagesize) throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		String json = callFunc("ListCategory",
				pCategoryid.length() <= 0 ? GetTypeID() : pCategoryid, pPage,
				pPagesize).toString();

		// Categories parse into a concrete type, so no className or getObjects step follows.
		ResultList<Category> object = SkyJSONUtil.getInstance().parseObject(json,
				new TypeReference<ResultList<Category>>(){});
		return object;
	}

	public ResultList<T> ListTops(String pKey)
			throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		String json = callFunc("ListTops", GetTypeID(), pKey).toString();
		ResultList<T> object = SkyJSONUtil.getInstance()
				.parseObject(json, new TypeReference<ResultList<T>>(){});
		// The only ResultList<T> method that returns null rather than dereferencing a null parse
		// result.
		if (object == null)
			return null;
		object.className = entityClass.getName();
		object.getObjects();
		return object;
	}

	public List<KeyMap> TopKeys() throws ClassNotFoundException,
			NoSuchMethodException, SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		String json = callFunc("TopKeys", GetTypeID()).toString();
		List<KeyMap> object = SkyJSONUtil.getInstance().parseArray(json, KeyMap.class);
		return object;
	}

	public ResultList<T> ListTops(String pKey, int page, int pagesize)
			throws ClassNotFoundException, NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		String json = callFunc("ListTops", GetTypeID(), pKey, page, pagesize)
				.toString();
		ResultList<T> object = SkyJSONUtil.getInstance()
				.parseObject(json, new TypeReference<ResultList<T>>(){});
		object.className = entityClass.getName();
		object.getObjects();
		return object;
	}

	public List<Relation> ListRelationMarks(String pSourceID)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		String json = callFunc("ListRelationMarks", GetTypeID(), pSourceID)
				.toString();
		List<Relation> objects = SkyJSONUtil.getInstance()
				.parseArray(json, Relation.class);
		for (Relation r : objects) {
			// Stamps the queried id on each Relation, so passing one to ListRelations(Relation,
			// ...) sends that SourceID. A null parse result makes this loop throw.
			r.SourceID = pSourceID;
		}
		return objects;
	}

	public List<T> ListRelations(String name,
			String pSourceID) throws Exception {
		String json = callFunc("ListRelations", GetTypeID(), name, pSourceID)
				.toString();
		List<T> object = SkyJSONUtil.getInstance().parseArray(json, entityClass);
		return object;
	}

	public ResultList<T> ListRelations(Relation pRelation, int pPage,
			int pPagesize) throws Exception {
		if (!pRelation.IsAttribute) {
			// Name-based relations come back unpaged: pPage and pPagesize are ignored, and total
			// is the size of the returned list.
			ResultList<T> list = new ResultList<T>();
			list.result = ListRelations(
					pRelation.Name, pRelation.SourceID);
			list.total = list.result.size();
			return list;
		} else {
			// Builds a condition by string concatenation, the value as a JSON string. For example,
			// Name "actor", value "X" and SourceID "5" give {"actor":"X","_id":"5"}.
			String condition = "{\"" + pRelation.Name + "\":"
					+ JSON.toJSONString(pRelation.AttributeValue) + ",\"_id\":\""
					+ pRelation.SourceID + "\"}";
			return ListSources(condition, pPage, pPagesize);
		}
	}

	public ResourceSet ListRelationCross(String pSourceID)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		String json = callFunc("ListRelationCross", GetTypeID(), pSourceID)
				.toString();
		ResourceSet objects = SkyJSONUtil.getInstance().parseObject(json, ResourceSet.class);
		return objects;
	}

	public String userGrade(String type, int sId, String score, int userId)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// Sends no type ID, and returns the raw reply string unparsed.
		String json = callFunc("userGrade", type, sId, score, userId)
				.toString();
		return json;
	}

	public ScoreObj getUserGrade(String type, int sId, int userId)
			throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		String json = callFunc("getUserGrade", type, sId, userId).toString();
		ScoreObj obj = null;
		// An empty reply and any parse failure both give null.
		if (json != null && !json.equals("")) {
			try {
				obj = JSON.parseObject(json, new TypeReference<ScoreObj>(){});
			} catch (Exception ex) {
				obj = null;
			}
		}
		return obj;
	}

	public List<T> ListSegments(String pSourceID,
			int pPage, int pPagesize) throws Exception {
		String json = callFunc("ListSegments", GetTypeID(), pSourceID, pPage,
				pPagesize).toString();
		List<T> object = SkyJSONUtil.getInstance().parseArray(json, entityClass);
		return object;
	}

	public List<AttributeEnums> ListEnums(String pCategoryid,
			String pAttribute) throws NoSuchMethodException, SecurityException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// A null or empty id falls back to the type ID.
		pCategoryid = (pCategoryid != null && pCategoryid.length() > 0) ? pCategoryid
				: GetTypeID();
		String json = callFunc("ListEnums", pCategoryid, pAttribute).toString();
		List<AttributeEnums> object = SkyJSONUtil.getInstance().parseArray(json,
				AttributeEnums.class);
		return object;
	}

	public String[] getVipUrl(String pID) throws NoSuchMethodException,
			SecurityException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			MalformedURLException {
		String result = callFunc("getVipUrl", GetTypeID(), pID).toString();
		String[] ss = null;
		if (result != null && !result.isEmpty()) {
			// The reply's first four characters are the code, index 4 is skipped, and the rest is
			// the URL. A reply shorter than five characters throws
			// StringIndexOutOfBoundsException.
			String code = result.substring(0, 4);
			String url = result.substring(5);
			String width = "0";
			String height = "0";
			// Width and height are read from the URL's query only for code "0001"; otherwise both
			// stay "0". When built, the array is {code, url, width, height}.
			if (code.contentEquals("0001")) {
				SkyUrl surl = new SkyUrl(url);
				width = surl.Query("width");
				height = surl.Query("height");
			}
			ss = new String[] { code, url, width, height };
		}
		return ss;
	}

	public ResultList<T> ListCasuals(int u_id,
			String pSourceID, int pPagesize) throws Exception {
		// Sends the user id rather than the type ID, yet still tags the list with entityClass's
		// name.
		String json = callFunc("ListCasuals", u_id, pSourceID, pPagesize)
				.toString();
		ResultList<T> object = SkyJSONUtil.getInstance().parseObject(json,
				new TypeReference<ResultList<T>>(){});
		object.className = entityClass.getName();
		object.getObjects();
		return object;
	}

	public static void main(String[] args) throws Exception {
		// Website does not extend BaseModel. A public static GetTypeID returning "0010" is all
		// that Resource needs from it.
		Class c = Website.class;
		String entryPoint = "http://dev.vendor.example/webservices/webservice_ep.php";
		Resource<Website> mediawebsite = new Resource<Website>(c, entryPoint);
		ResultList<Website> ilist = mediawebsite.ListTops("hotWebsite");
		System.out.println(ilist.total);
		// Loops up to total rather than result.size(), so a total larger than the returned list
		// makes get(i) throw.
		for (int i = 0; i < ilist.total; i++)
			System.out.println(ilist.result.get(i).url);
		System.out.println("End");
	}
}
