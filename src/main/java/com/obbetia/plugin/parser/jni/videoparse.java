/*
 * Binds to the native videoparse library; if loading fails, the error is ignored and later native
 * calls throw UnsatisfiedLinkError.
 */
package com.obbetia.plugin.parser.jni;

public class videoparse {
	static{
        try {
            System.loadLibrary("videoparse");
        }
        catch(UnsatisfiedLinkError e) {
        }
    }
	public native videoinfo getParse(String sURL);
	public native void stopParse();
	public native String getVersion();
}
