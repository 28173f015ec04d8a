/*
 * Holds process-wide settings as public, static, non-final fields that any code may reassign at
 * run time; SERVER_DIRECT starts false.
 */
package com.obbetia.webservice;

/**
 * Web service settings. SERVER_DIRECT is handed to the communicators as their redirect flag: false
 * sends every call straight to its entry point without the server lookup first.
 */
public class Settings {
	public static boolean SERVER_DIRECT = false;
	/** Namespace and function of the server lookup used when redirecting. */
	public static String SOAP_ACTION_SERVER_CLOUD_GET_SERVER_NM = "http://vendor.example/cloud/server";
	public static String SOAP_ACTION_SERVER_CLOUD_GET_SERVER_METHOD = "GetServer";
}
