/*
 * Parses the JSON data file once into data and answers each query by scanning its arrays. Media
 * rows are reshaped per protocol: mediaOut gives the lower-case REST form with thumb and sources,
 * and mediaSoap maps that onto capitalised keys. List queries filter with matches and then slice
 * with page, which returns the total plus the result window; a size of 0 returns every row. Grades
 * live in a map keyed by type and id, and are read and written under the object's lock.
 */
package com.obbetia.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the content server's catalogue (test fixture, not the real service): the queries behind the SOAP,
 * REST and index.php answers, all worked out from the one data file catalogue.json (media, websites,
 * categories, tops, relations, stars, live channels).
 */
public class Catalogue {
	public static final String MEDIA = "0001", SITE = "0010";
	final JSONObject data;
	private final Map<String, Map<String, String>> grades = new HashMap<String, Map<String, String>>();

	Catalogue(File file) throws Exception {
		data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	String img(String name) {
		return data.getString("imgHost") + "/img/" + name + ".png";
	}

	JSONObject site(String key) {
		for (Object o : data.getJSONArray("sites"))
			if (((JSONObject) o).getString("key").equals(key) || ((JSONObject) o).getString("url").equals(key))
				return (JSONObject) o;
		return null;
	}

	/** A website row as the clients read it (logo images added). */
	JSONObject siteOut(JSONObject s) {
		JSONObject o = new JSONObject(true);
		o.putAll(s);
		o.remove("key");
		o.put("logo", img("site" + s.getString("id")));
		o.put("logo_b", img("site" + s.getString("id") + "_b"));
		return o;
	}

	JSONObject mediaRow(String id) {
		for (Object o : data.getJSONArray("media"))
			if (((JSONObject) o).getString("id").equals(id))
				return (JSONObject) o;
		return null;
	}

	/** A media row in the lower-case form of the REST clients: thumb, sources and page urls added. */
	JSONObject mediaOut(JSONObject m) {
		JSONObject o = new JSONObject(true);
		o.putAll(m);
		o.remove("sites");
		o.put("categoryid", String.join(",", m.getJSONArray("categoryid").toJavaList(String.class)));
		o.put("thumb", img("m" + m.getString("id")));
		JSONArray sources = new JSONArray();
		for (Object k : m.getJSONArray("sites")) {
			JSONObject s = site((String) k);
			JSONObject src = new JSONObject(true);
			src.put("url", page(s, m.getString("id"), 1));
			src.put("source", s.getString("key"));
			src.put("source_name", s.getString("name"));
			sources.add(src);
		}
		o.put("sources", sources);
		o.putAll(sources.getJSONObject(0));
		return o;
	}

	/** The SOAP entity of type 0001 (api.resource.Media) uses the capitalised keys. */
	JSONObject mediaSoap(JSONObject m) {
		JSONObject r = mediaOut(m), o = new JSONObject(true);
		String[][] keys = { { "id", "ID" }, { "title", "Title" }, { "thumb", "Thumb" }, { "actor", "Actor" },
				{ "director", "Director" }, { "year", "Year" }, { "description", "Description" }, { "url", "Url" },
				{ "categoryid", "Category_ID" }, { "classfication", "Category" }, { "classfication", "SubType" },
				{ "total_segment", "Segment" }, { "source_name", "From" }, { "score", "score" }, { "source", "source" } };
		for (String[] k : keys)
			o.put(k[1], r.get(k[0]));
		return o;
	}

	String page(JSONObject site, String id, int n) {
		return site.getString("url") + "play/" + id + "/" + n + ".html";
	}

	/** Every entity of a type, in the form the given protocol uses. */
	List<JSONObject> all(String typeId, boolean soap) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (MEDIA.equals(typeId))
			for (Object o : data.getJSONArray("media"))
				l.add(soap ? mediaSoap((JSONObject) o) : mediaOut((JSONObject) o));
		else if (SITE.equals(typeId))
			for (Object o : data.getJSONArray("sites"))
				l.add(siteOut((JSONObject) o));
		return l;
	}

	/** Condition keys: _id excludes, id lists, categoryid/category contain, title/actor/director contain, others equal. */
	static boolean matches(JSONObject row, JSONObject cond) {
		if (cond == null)
			return true;
		for (String k : cond.keySet()) {
			String v = cond.getString(k);
			if (v == null || v.isEmpty())
				continue;
			String id = str(row, "id", "ID");
			if (k.equals("_id")) {
				if (v.equals(id))
					return false;
			} else if (k.equals("id")) {
				if (!("," + v + ",").contains("," + id + ","))
					return false;
			} else if (k.equals("categoryid") || k.equals("category")) {
				String c = str(row, "categoryid", "Category_ID", "category");
				if (c == null || !("," + c + ",").contains("," + v + ","))
					return false;
			} else {
				String[] alias = { k, k.substring(0, 1).toUpperCase() + k.substring(1),
						k.equals("subtype") ? "classfication" : k };
				String val = str(row, alias);
				if (val == null || !(k.matches("title|actor|director|description") ? val.toLowerCase().contains(v.toLowerCase()) : val.equals(v)))
					return false;
			}
		}
		return true;
	}

	static String str(JSONObject row, String... keys) {
		for (String k : keys)
			if (row.get(k) != null)
				return row.getString(k);
		return null;
	}

	static JSONObject page(List<JSONObject> rows, int page, int size) {
		JSONObject r = new JSONObject(true);
		r.put("total", rows.size());
		int from = size > 0 ? Math.min(page * size, rows.size()) : 0;
		int to = size > 0 ? Math.min(from + size, rows.size()) : rows.size();
		r.put("result", new ArrayList<JSONObject>(rows.subList(from, to)));
		return r;
	}

	JSONObject listSources(String typeId, String condition, int page, int size, boolean soap) {
		JSONObject cond = condition == null || condition.trim().isEmpty() ? null : JSON.parseObject(condition);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : all(typeId, soap))
			if (matches(o, cond))
				rows.add(o);
		return page(rows, page, size);
	}

	List<JSONObject> show(String typeId, String ids, boolean soap) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : ids.split(","))
			for (JSONObject o : all(typeId, soap))
				if (id.trim().equals(str(o, "id", "ID")))
					rows.add(o);
		return rows;
	}

	JSONObject category(String id) {
		for (Object o : data.getJSONArray("categories")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("id").equals(id)) {
				JSONObject r = new JSONObject(true);
				r.putAll(c);
				r.put("big_logo", img("poster" + id));
				return r;
			}
		}
		return null;
	}

	JSONObject listCategory(String parent, int page, int size) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("categories"))
			if (parent.equals(((JSONObject) o).getString("parent")))
				rows.add(category(((JSONObject) o).getString("id")));
		return page(rows, page, size);
	}

	JSONArray tops(String typeId) {
		JSONArray t = data.getJSONObject("tops").getJSONArray(typeId);
		return t == null ? new JSONArray() : t;
	}

	JSONObject listTops(String typeId, String key, int page, int size, boolean soap) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : tops(typeId))
			if (((JSONObject) o).getString("key").equals(key))
				for (Object id : ((JSONObject) o).getJSONArray("ids"))
					rows.addAll(show(typeId, (String) id, soap));
		return page(rows, page, size);
	}

	List<JSONObject> topKeys(String typeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : tops(typeId)) {
			JSONObject k = new JSONObject(true);
			k.put("key", ((JSONObject) o).getString("key"));
			k.put("value", ((JSONObject) o).getString("value"));
			rows.add(k);
		}
		return rows;
	}

	/** Episodes of a media on one of its sites (its first site when the source is unknown or empty). */
	JSONObject segments(String id, String source, int page, int size) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject m = mediaRow(id);
		if (m != null) {
			JSONArray sites = m.getJSONArray("sites");
			JSONObject s = site(sites.contains(source) ? source : sites.getString(0));
			int n = m.getIntValue("total_segment");
			for (int i = 1; i <= n; i++) {
				JSONObject seg = new JSONObject(true);
				seg.put("id", id + "_" + i);
				seg.put("title", n == 1 ? m.getString("title") : m.getString("title") + " 第" + i + "集");
				seg.put("url", page(s, id, i));
				seg.put("source", s.getString("key"));
				seg.put("source_name", s.getString("name"));
				seg.put("index", i);
				rows.add(seg);
			}
		}
		return page(rows, page, size);
	}

	/** Related media: the listed relations of the data, else media of the same type sharing a category. */
	List<JSONObject> related(String id, boolean soap) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject m = mediaRow(id);
		if (m == null)
			return rows;
		JSONArray ids = data.getJSONObject("relations").getJSONArray(id);
		for (Object o : data.getJSONArray("media")) {
			JSONObject r = (JSONObject) o;
			boolean rel = ids != null ? ids.contains(r.getString("id")) : !r.getString("id").equals(id)
					&& r.getString("classfication").equals(m.getString("classfication"))
					&& !java.util.Collections.disjoint(r.getJSONArray("categoryid"), m.getJSONArray("categoryid"));
			if (rel)
				rows.add(soap ? mediaSoap(r) : mediaOut(r));
		}
		return rows;
	}

	List<JSONObject> relationMarks(String id) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject m = mediaRow(id);
		if (m == null)
			return rows;
		rows.add(mark("related", false, null));
		rows.add(mark("actor", true, m.getString("actor").split("、")[0]));
		rows.add(mark("director", true, m.getString("director")));
		return rows;
	}

	private static JSONObject mark(String name, boolean attr, String value) {
		JSONObject o = new JSONObject(true);
		o.put("Name", name);
		o.put("IsAttribute", attr);
		o.put("AttributeValue", value);
		return o;
	}

	/** SOAP ListRelations(type, name, id): the related list, or the media sharing the named attribute. */
	List<JSONObject> relations(String typeId, String name, String id) {
		if (!MEDIA.equals(typeId) || "related".equals(name))
			return related(id, true);
		for (JSONObject mk : relationMarks(id))
			if (mk.getString("Name").equals(name)) {
				JSONObject cond = new JSONObject();
				cond.put(name, mk.getString("AttributeValue"));
				cond.put("_id", id);
				return listSources(typeId, cond.toJSONString(), 0, 0, true).getJSONArray("result").toJavaList(JSONObject.class);
			}
		return new ArrayList<JSONObject>();
	}

	List<JSONObject> search(String key) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String k = key == null ? "" : key.trim().toLowerCase();
		if (k.isEmpty())
			return rows;
		for (JSONObject m : all(MEDIA, false))
			if ((m.getString("title") + "|" + m.getString("actor") + "|" + m.getString("director")).toLowerCase().contains(k))
				rows.add(m);
		return rows;
	}

	/** videoToken of a catalogue page: "<id>_<n>" when the url is an episode page of that media on one of its sites. */
	String videoToken(String url) {
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("^(http://[^/]+/)play/(\\d+)/(\\d+)\\.html$").matcher(url == null ? "" : url);
		if (!mt.find())
			return "";
		JSONObject m = mediaRow(mt.group(2)), s = site(mt.group(1).replaceAll(":\\d+/$", "/"));
		int n = Integer.parseInt(mt.group(3));
		if (m == null || s == null || !m.getJSONArray("sites").contains(s.getString("key")) || n < 1 || n > m.getIntValue("total_segment"))
			return "";
		return mt.group(2) + "_" + n;
	}

	List<JSONObject> enums(String cid, String attr) {
		LinkedHashSet<String> values = new LinkedHashSet<String>();
		for (JSONObject m : all(MEDIA, false))
			if ((cid.equals(MEDIA) || ("," + m.getString("categoryid") + ",").contains("," + cid + ",")) && m.get(attr) != null)
				values.add(m.getString(attr));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (values.isEmpty())
			return rows;
		JSONObject e = new JSONObject(true);
		e.put("category_id", cid);
		e.put("attribute", attr);
		e.put("enums", String.join(",", values));
		Map<String, String> names = new HashMap<String, String>();
		names.put("area", "地区");
		names.put("year", "年份");
		names.put("classfication", "类型");
		names.put("director", "导演");
		e.put("attribute_name", names.containsKey(attr) ? names.get(attr) : attr);
		rows.add(e);
		return rows;
	}

	/** Casual picks: other media of the same type as the source. */
	JSONObject casuals(String id, int size) {
		JSONObject m = mediaRow(id);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (m != null)
			for (JSONObject r : all(MEDIA, true))
				if (!r.getString("ID").equals(id) && m.getString("classfication").equals(r.getString("Category")))
					rows.add(r);
		return page(rows, 0, size);
	}

	synchronized String grade(String type, String sid, String score, String user) {
		Map<String, String> g = grades.get(type + "/" + sid);
		if (g == null)
			grades.put(type + "/" + sid, g = new HashMap<String, String>());
		g.put(user, score);
		return "1";
	}

	synchronized String userGrade(String type, String sid, String user) {
		Map<String, String> g = grades.get(type + "/" + sid);
		if (g == null)
			return "";
		double sum = 0;
		for (String s : g.values())
			sum += Double.parseDouble(s);
		JSONObject o = new JSONObject(true);
		o.put("score", g.containsKey(user) ? g.get(user) : "");
		o.put("average", String.format("%.1f", sum / g.size()));
		o.put("count", g.size());
		return o.toJSONString();
	}

	/** The EXTAITV star answer: the fixed "@str:" prefix, star=<name>, then {"binfo":…} ([] when unknown). */
	String starInfo(String name) {
		JSONObject s = data.getJSONObject("stars").getJSONObject(name);
		JSONObject b = new JSONObject(true);
		b.put("binfo", s == null ? new JSONArray() : s);
		return "@str:tx=请稍等;pa=@str:keyword%3D;ca=SKY_APP;ob=com.obbetia.androidstarviewer;op=open;star="
				+ name.replace(";", "") + JSON.toJSONString(b).replace(";", ",");
	}
}
