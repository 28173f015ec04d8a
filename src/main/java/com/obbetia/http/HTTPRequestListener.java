/*
 * Callback through which a received HTTPRequest is handed to a listener.
 */
package com.obbetia.http;

public interface HTTPRequestListener {
	
    void httpRequestRecieved(HTTPRequest request);
	
}
