package com.obbetia.http;

/**
 * Called with each HTTPRequest the server receives.
 */
public abstract interface HTTPRequestListener {
	
    public abstract void httpRequestRecieved(HTTPRequest request);
	
}
