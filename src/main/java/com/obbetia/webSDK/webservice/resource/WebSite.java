package com.obbetia.webSDK.webservice.resource;

/**
 * A video website tile: the same record as api.resource.Website.
 */
public class WebSite extends com.obbetia.api.resource.Website {
	public static String getTypeID() {
		return GetTypeID();
	}
}
