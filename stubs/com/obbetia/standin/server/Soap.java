package com.obbetia.standin.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the SOAP endpoint webservice_ep.php (test fixture, not the real service): reads the SOAP 1.1
 * envelope (sys_session header, body function, params a, b, c… in order), answers each api.resource.Resource
 * operation, EXTAITV getStarInfo and the server redirect from the catalogue, as the text of <return>.
 */
class Soap {
	static void handle(HttpExchange ex, byte[] body, String host) throws Exception {
		String ns = "", func = "", text;
		int code = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			if (doc.getElementsByTagNameNS("*", "sys_session").getLength() == 0)
				throw new IllegalArgumentException("sys_session header missing");
			Element call = first(doc.getElementsByTagNameNS("*", "Body").item(0));
			if (call == null)
				throw new IllegalArgumentException("empty body");
			ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			func = call.getLocalName();
			List<String> names = new ArrayList<String>(), p = new ArrayList<String>();
			for (Node n = first(call); n != null; n = next(n)) {
				names.add(n.getLocalName());
				p.add(n.getTextContent());
			}
			text = call(func, names, p, host);
			text = "<SOAP-ENV:Body><ns1:" + func + "Response xmlns:ns1=\"" + esc(ns) + "\"><return>" + esc(text)
					+ "</return></ns1:" + func + "Response></SOAP-ENV:Body>";
		} catch (Exception e) {
			code = 500;
			text = "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body>";
		}
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ text + "</SOAP-ENV:Envelope>\n";
		ContentServer.send(ex, code, "text/xml; charset=utf-8", env.getBytes(StandardCharsets.UTF_8));
	}

	static String call(String func, List<String> names, List<String> p, String host) {
		Catalogue c = ContentServer.cat;
		if (names.contains("request_type") && names.contains("info"))
			return host;
		int n = p.size();
		switch (func) {
		case "getStarInfo":
			return c.starInfo(arg(p, 0));
		case "ShowSource": {
			List<com.alibaba.fastjson.JSONObject> rows = c.show(arg(p, 0), arg(p, 1), true);
			if (n > 2 && !p.get(2).trim().isEmpty())
				for (com.alibaba.fastjson.JSONObject r : rows) {
					List<String> keep = java.util.Arrays.asList(p.get(2).toLowerCase().split("\\s*,\\s*"));
					r.keySet().removeIf(k -> !keep.contains(k.toLowerCase()));
				}
			return JSON.toJSONString(rows);
		}
		case "ListSources":
			return JSON.toJSONString(c.listSources(arg(p, 0), arg(p, 1), num(p, 2), num(p, 3), true));
		case "ShowCategory": {
			Object cat = c.category(arg(p, 0));
			return cat == null ? "" : JSON.toJSONString(cat);
		}
		case "ListCategory":
			return JSON.toJSONString(c.listCategory(arg(p, 0), num(p, 1), num(p, 2)));
		case "ListTops":
			return JSON.toJSONString(c.listTops(arg(p, 0), arg(p, 1), n > 2 ? num(p, 2) : 0, n > 3 ? num(p, 3) : 0, true));
		case "TopKeys":
			return JSON.toJSONString(c.topKeys(arg(p, 0)));
		case "ListRelationMarks":
			return JSON.toJSONString(c.relationMarks(arg(p, 1)));
		case "ListRelations":
			return JSON.toJSONString(c.relations(arg(p, 0), arg(p, 1), arg(p, 2)));
		case "ListRelationCross": {
			com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject(true);
			o.put("SourceID", arg(p, 1));
			o.put("resources", c.related(arg(p, 1), true));
			return o.toJSONString();
		}
		case "ListSegments":
			return JSON.toJSONString(c.segments(arg(p, 1), null, num(p, 2), num(p, 3)).get("result"));
		case "ListEnums":
			return JSON.toJSONString(c.enums(arg(p, 0), arg(p, 1)));
		case "getVipUrl": {
			List<com.alibaba.fastjson.JSONObject> m = c.show(arg(p, 0), arg(p, 1), false);
			return m.isEmpty() ? "" : "0001|" + m.get(0).getString("url") + "?width=1280&height=720";
		}
		case "ListCasuals":
			return JSON.toJSONString(c.casuals(arg(p, 1), num(p, 2)));
		case "userGrade":
			return c.grade(arg(p, 0), arg(p, 1), arg(p, 2), arg(p, 3));
		case "getUserGrade":
			return c.userGrade(arg(p, 0), arg(p, 1), arg(p, 2));
		default:
			throw new IllegalArgumentException("unknown function " + func);
		}
	}

	static String arg(List<String> p, int i) {
		if (i >= p.size())
			throw new IllegalArgumentException("parameter " + (char) ('a' + i) + " missing");
		return p.get(i);
	}

	static int num(List<String> p, int i) {
		return Integer.parseInt(arg(p, i).trim());
	}

	static Element first(Node parent) {
		if (parent == null)
			return null;
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	static Element next(Node n) {
		n = n.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
