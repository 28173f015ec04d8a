/*
 * Holds one attribute of a category whose enumerated values are packed into one comma-separated
 * string, and unpacks that string into key/value pairs on demand; clone gives a shallow field
 * copy.
 */
package com.obbetia.webSDK.webservice.resource;

import com.obbetia.webSDK.webservice.base.KeyMap;

import java.util.ArrayList;

public class AttributeEnums implements Cloneable {
	public String category_id;

	public String attribute;
	
	public String enums;
	
	public String attribute_name;
	
	public static enum IDType{
		category,
		source
	}
	
	public static enum EnumsType{
		filter,
		sort,
		relation
	}

	public static String getTypeID(){
		return "0001";
	}

	public ArrayList<KeyMap> getEnums(){
		if(enums != null && enums.length() > 0){
			String[] vals = enums.split(",");
			ArrayList<KeyMap> maps = new ArrayList<KeyMap>();
			for(String val: vals){
				// The -1 limit keeps empty fields, so "a:" gives key "a" and value "", while an
				// entry with no colon, like "b", uses "b" as both key and value.
				String[] _vals = val.split(":",-1);
				if(_vals != null && _vals.length > 0){
					KeyMap map = new KeyMap();
					if(_vals.length > 1){
						map.key = _vals[0];
						map.value = _vals[1];
					}else{
						map.key = _vals[0];
						map.value = _vals[0];
					}
					maps.add(map);
				}
			}
			return maps;
		}
		// A null or empty enums string yields null, not an empty list.
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
