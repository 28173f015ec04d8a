/*
 * Runs an embedded HTTP server on port 9999 for as long as this Android service lives: onCreate
 * builds and starts a NanoHTTPDServer with a DlnaRequestHandler bound to this service, and
 * onDestroy stops it. Bound clients receive a ServiceBinder whose getService returns this running
 * instance.
 */
package com.obbetia.dlnacontrol;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obbetia.dlna.DlnaRequestHandler;
import com.obbetia.dlna.NanoHTTPDServer;

import java.io.IOException;

public class DLNAService extends Service {

	private NanoHTTPDServer httpdServer;

	public DLNAService() {
		this.httpdServer = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public class ServiceBinder extends Binder {

		public ServiceBinder() {
		}

		public DLNAService getService() {
			return DLNAService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return  new ServiceBinder();
	}
	
	@Override
	public void onCreate() {  
		Log.i("zhll", "--------------dlna service oncreate");  
		initHttpServer();
    }  
	
	public void initHttpServer() {
		startHttpServer();
	}

	@Override
	public void onDestroy() {
		if (this.httpdServer != null) {
			this.httpdServer.stop();
		}
		super.onDestroy();
	}

	/**
	 * Builds the server only on the first call. If the constructor throws IOException, the field
	 * stays null and nothing starts. A later call on an existing server calls start on it again.
	 */
	private void startHttpServer() {
		Log.i("zhll", "-------------------startHttpServer---");
		if (this.httpdServer == null){
	        try {
				this.httpdServer = new NanoHTTPDServer(9999, new DlnaRequestHandler(this));
			} catch (IOException e) {
				e.printStackTrace();
			}
	
	        if (this.httpdServer != null)
	          this.httpdServer.start();
		}else {
			this.httpdServer.start();
		}
	}

	public static class MediaInfo {
		public int mediaDuration;
	}

}
