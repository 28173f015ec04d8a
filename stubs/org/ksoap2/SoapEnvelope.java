/*
 * Stand-in for the ksoap2 library (not served by Maven Central): a small SOAP 1.1 envelope written
 * for this project from its callers. It writes the Envelope with its Header elements and Body, and
 * reads a reply's Body back; the Body content is handled by SoapSerializationEnvelope.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Elements written into the Header, in order. */
	public Element[] headerOut;
	/** The object written into the Body. */
	public Object bodyOut;
	/** What the reply's Body held: the first element read back, or a SoapFault. */
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer xw) throws IOException {
		// Only the envelope prefix v is declared here; ksoap2 also declares i, d and c for the XML
		// Schema instance, XML Schema and SOAP encoding namespaces.
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element e : headerOut) {
				e.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	protected void writeBody(XmlSerializer xw) throws IOException {
	}

	/** Reads a whole reply; the parser must process namespaces. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		// The reply's Header elements are skipped and not kept, whereas ksoap2 stores them in
		// headerIn.
		while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
			skip(parser); // Header of the reply
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parseBody(parser);
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
	}

	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int type = parser.next();
			if (type == XmlPullParser.START_TAG) depth++;
			else if (type == XmlPullParser.END_TAG) depth--;
			else if (type == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of reply");
		}
	}
}
