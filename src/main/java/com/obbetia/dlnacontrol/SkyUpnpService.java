/*
 * Android service that owns one cling UpnpServiceImpl for its whole lifetime. The instance is
 * created in onCreate, shut down in onDestroy, and reached by clients through the bound
 * UpnpBinder.
 */
package com.obbetia.dlnacontrol;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Runs the UPnP stack (registry and control point) while it lives; its binder is the
 * AndroidUpnpService that MainService uses.
 */
public class SkyUpnpService extends Service {

	private UpnpServiceImpl upnpService;

	private final IBinder binder = new UpnpBinder();

	/**
	 * Delegates to the current upnpService, which is usable from onCreate until onDestroy shuts it
	 * down.
	 */
	class UpnpBinder extends Binder implements AndroidUpnpService {
		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpServiceImpl();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder instance.
		return binder;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}
}
