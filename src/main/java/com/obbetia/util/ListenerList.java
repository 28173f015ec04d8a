/*
 * A Vector that refuses duplicates: add returns false when an equal element exists.
 */
package com.obbetia.util;

import java.util.Vector;

@SuppressWarnings(value = { "all" })
public class ListenerList extends Vector {

	@Override
	public boolean add(Object e) {
		if (this.indexOf(e) >= 0)
			return false;
		return super.add(e);
	}

}
