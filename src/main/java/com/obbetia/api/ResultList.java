/*
 * Holds one page of a paged reply: the total count, the page's elements and an optional class
 * name. When the class name is set, untyped elements are converted the first time getObjects() is
 * called.
 */
package com.obbetia.api;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of results: {"total":N,"result":[…]}. When the element type was not known at parse
 * time, the caller sets className and getObjects() turns each element into that class.
 */
public class ResultList<T> {
	public String className;
	public int total;
	public List<T> result;

	public ResultList() {
	}

	/**
	 * With className set, converts every parsed JSON object of result into that class and stores
	 * the typed list back in result; without it, result is returned as it is.
	 */
	@SuppressWarnings("unchecked")
	public List<T> getObjects() throws ClassNotFoundException {
		// Class.forName runs before result is touched, so an unknown name throws and leaves the
		// list unchanged. Elements that are not JSONObject, such as ones already converted, pass
		// through as they are.
		if (className != null && result != null) {
			Class<?> type = Class.forName(className);
			List<T> typed = new ArrayList<T>();
			for (Object o : result) {
				typed.add((T) (o instanceof JSONObject ? ((JSONObject) o).toJavaObject(type) : o));
			}
			result = typed;
		}
		return result;
	}
}
