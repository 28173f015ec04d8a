package com.obbetia.webSDK.webservice.resource;

/**
 * Related resources of one kind; resources is the JSON array text of those resources.
 */
public class Relation {
	public static enum ResourceType {
		media
	}

	public String resources;
}
