/*
 * Wraps a URL string and extracts one query parameter value per call.
 */
package com.obbetia.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class SkyUrl {
	private String _url;

	public SkyUrl(String pUrl) {
		_url = pUrl;

	}

	public String Query(String pKey) throws MalformedURLException {
		// The URL is reparsed on every call and may throw MalformedURLException.
		URL uri = new URL(_url);

		String query = uri.getQuery();
		
		if(query!=null)
		{
			String[] keys = query.split("&");
			
			for (String key : keys) {
				// Substring match: "width" also matches "maxwidth=5". The first matching pair wins
				// and returns its trimmed value, or "" when it has none.
				if(key.indexOf(pKey)>=0)
				{
					String[] v = key.split("=");
				
					if(v!=null && v.length>1 && !v[1].isEmpty())
					{
						return v[1].trim();
					}
					return "";
				}
			}
		}
		
		// Reached when there is no query or no pair matches.
		return null;
	}
	

	public static void main(String[] args) throws MalformedURLException {
		String url="http://203.0.113.12/demo/path/";
		SkyUrl skyurl=new SkyUrl(url);
		
		System.out.println(skyurl.Query("width"));
		
	}
}
