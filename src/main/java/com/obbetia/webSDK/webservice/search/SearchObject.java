/*
 * Search hit: a type tag plus a JSON result string.
 */
package com.obbetia.webSDK.webservice.search;

public class SearchObject
{
	public String type;
	public String result;
	/**
	 * 无参数构造
	 */
	public SearchObject()
	{
	}
}
