/*
 * Six public String fields, plus the static GetTypeID that Resource reads by reflection.
 */
package com.obbetia.api.resource;

public class Website {
	public String id;
	public String name;
	public String url;
	public String logo;
	public String logo_b;
	public String extend;
	
	public static String GetTypeID(){
		return "0010";
	}
}
