/*
 * Stand-in for the ksoap2 library (not served by Maven Central): writes a SoapObject request into the
 * Body (each property a child element with its value as text, no xsi:type) and reads the reply's Body
 * back: a Fault becomes a SoapFault, any other first element a SoapObject whose children are its
 * properties.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Parameters always go out without type attributes here. */
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The reply's result: null when the response element is empty, its single child's value, or a
	 * Vector of every child's value.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
		if (!(bodyIn instanceof SoapObject)) return null;
		SoapObject response = (SoapObject) bodyIn;
		if (response.values.isEmpty()) return null;
		if (response.values.size() == 1) return response.values.get(0);
		return new Vector<Object>(response.values);
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		if (bodyOut instanceof SoapObject) writeObject(xw, (SoapObject) bodyOut);
	}

	private void writeObject(XmlSerializer xw, SoapObject obj) throws IOException {
		xw.startTag(obj.namespace, obj.name);
		for (int i = 0; i < obj.names.size(); i++) {
			Object v = obj.values.get(i);
			// A nested object is written under its own name, not the property name; ksoap2 names
			// the element after the property and puts the object's type in xsi:type.
			if (v instanceof SoapObject) {
				writeObject(xw, (SoapObject) v);
				continue;
			}
			xw.startTag("", obj.names.get(i));
			// A null value gives an empty element here, whereas ksoap2 marks it with an xsi:nil
			// (or xsi:null) attribute.
			if (v != null) xw.text(v.toString());
			xw.endTag("", obj.names.get(i));
		}
		xw.endTag(obj.namespace, obj.name);
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.nextTag() != XmlPullParser.START_TAG) return; // empty Body
		String ns = parser.getNamespace(), name = parser.getName();
		Object read = readElement(parser);
		SoapObject element = read instanceof SoapObject ? (SoapObject) read : new SoapObject(ns, name);
		if (ENV.equals(ns) && "Fault".equals(name)) {
			bodyIn = new SoapFault(text(element, "faultcode"), text(element, "faultstring"));
		} else {
			bodyIn = element;
		}
	}

	private static String text(SoapObject obj, String name) {
		int i = obj.names.indexOf(name);
		return i < 0 ? null : String.valueOf(obj.values.get(i));
	}

	/** At a start tag: a SoapObject if the element holds elements, else its text. Ends at its end tag. */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject obj = null;
		StringBuilder text = new StringBuilder();
		String ns = parser.getNamespace(), name = parser.getName();
		int type;
		// Attributes are never read, so xsi:type, nil markers and href/id references have no
		// effect, unlike ksoap2, which uses them to type values and resolve references.
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				if (obj == null) obj = new SoapObject(ns, name);
				String child = parser.getName();
				obj.addProperty(child, readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply");
			}
		}
		return obj != null ? obj : text.toString();
	}
}
