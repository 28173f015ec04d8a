/*
 * Wraps one value returned by a SOAP call and converts it on demand to text, numbers, booleans,
 * dates, a data table or mapped Java objects. The scalar converters all go through toString, which
 * turns a missing node into an empty string. toList and toObject copy same-named properties into
 * fields by reflection. Results built from an error code keep a null node, so toInt gives 0,
 * toBoolean false, toDate null, and toList and toObject null.
 */
package com.obbetia.webservice.soap;

import com.obbetia.webservice.RemoteCallResult;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class SoapCallResult extends RemoteCallResult {
	/**
	 * Response node as returned by the envelope; stays null for results built from an error code.
	 */
	private Object nodeObject;

	public SoapCallResult(Object obj) {
		this.nodeObject = obj;
	}

	protected SoapCallResult(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public String toString() {
		return nodeObject == null ? "" : nodeObject.toString();
	}

	public int toInt() {
		String text = toString();
		// Empty text maps to 0; other non-numeric text makes parseInt throw NumberFormatException.
		return text.equals("") ? 0 : Integer.parseInt(text);
	}

	public boolean toBoolean() {
		String text = toString();
		// parseBoolean yields true only for "true" in any letter case, so "1" or "yes" give false.
		return text.equals("") ? false : Boolean.parseBoolean(text);
	}

	public Date toDate() {
		// The date-time pattern is tried first; a date-only string fails it, gets null, and is
		// then parsed with the shorter pattern.
		Date d = toDate("yyyy-MM-dd HH:mm:ss");
		if (d == null) {
			d = toDate("yyyy-MM-dd");
		}
		return d;
	}

	public Date toDate(String pattern) {
		Date date = null;
		String s = toString();
		if (!s.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				// A parse failure is swallowed, so null means either empty text or text not
				// matching the pattern.
				date = sdf.parse(s);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	public SoapDataTable toDataTable() {
		return new SoapDataTable(nodeObject);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> toList(Class<T> cls) throws InstantiationException,
			IllegalAccessException {
		if (nodeObject instanceof Vector<?>) {
			Field[] fs = cls.getDeclaredFields();
			List<T> list = new ArrayList<T>();

			Vector<SoapObject> soList = (Vector<SoapObject>) nodeObject;
			// Each element gets a fresh instance from the no-arg constructor. Declared fields of
			// type String, int or float, private ones included, are filled from the property of
			// the same name, and fields of other types keep their defaults. A null property gives
			// a null String but throws for int and float fields.
			for (SoapObject obj : soList) {
				T t = cls.newInstance();
				for (Field f : fs) {
					f.setAccessible(true);

					if (f.getType().equals(String.class))
						f.set(t, obj.getProperty(f.getName()) == null ? null
								: obj.getProperty(f.getName()).toString());
					else if (f.getType().equals(int.class))
						f.set(t, Integer.parseInt(obj.getProperty(f.getName())
								.toString()));
					else if (f.getType().equals(float.class))
						f.set(t, Float.parseFloat(obj.getProperty(f.getName())
								.toString()));
				}
				list.add(t);
			}
			return list;
		}
		return null;
	}

	public <T> T toObject(Class<T> cls) throws InstantiationException,
			IllegalAccessException {
		if (nodeObject instanceof SoapObject) {
			T t = cls.newInstance();
			SoapObject obj = (SoapObject) nodeObject;
			// Unlike toList, only public fields are mapped, inherited ones included, and their
			// accessibility is not changed.
			for (Field f : cls.getFields()) {
				if (f.getType().equals(String.class))
					f.set(t, obj.getProperty(f.getName()) == null ? null
							: obj.getProperty(f.getName()).toString());
				else if (f.getType().equals(int.class))
					f.set(t, Integer.parseInt(obj.getProperty(f.getName())
							.toString()));
				else if (f.getType().equals(float.class))
					f.set(t, Float.parseFloat(obj.getProperty(f.getName())
							.toString()));
			}
			return t;
		}
		return null;
	}
}
