// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.support.lastchange;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A LastChange event document, "<Event><InstanceID val="0"><TransportState val="PLAYING"/>...",
 * read into the evented values of each instance.
 */
public class LastChange {
	private final Map<Integer, List<Object>> values = new HashMap<Integer, List<Object>>();

	/** Throws when the document is not such XML. */
	public LastChange(LastChangeParser parser, String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element event = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		if (!"Event".equals(event.getLocalName()))
			throw new IllegalArgumentException("Not a LastChange event: " + event.getLocalName());
		NodeList instances = event.getChildNodes();
		for (int i = 0; i < instances.getLength(); i++) {
			Node n = instances.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE || !"InstanceID".equals(n.getLocalName()))
				continue;
			List<Object> list = new ArrayList<Object>();
			values.put(Integer.valueOf(((Element) n).getAttribute("val")), list);
			NodeList vars = n.getChildNodes();
			for (int j = 0; j < vars.getLength(); j++) {
				Node v = vars.item(j);
				if (v.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Object value = parser.createValue(v.getLocalName(), ((Element) v).getAttribute("val"));
				if (value != null)
					list.add(value);
			}
		}
	}

	/** The value of that type evented for that instance, or null. */
	public <EV> EV getEventedValue(int instanceID, Class<EV> type) {
		List<Object> list = values.get(instanceID);
		if (list != null)
			for (Object o : list)
				if (type.isInstance(o))
					return type.cast(o);
		return null;
	}
}
