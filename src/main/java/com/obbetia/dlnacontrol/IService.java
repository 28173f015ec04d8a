/*
 * Contract between MainService and its clients. A client binds, registers an ICallback, reads the
 * renderer list and the selection, and unregisters before unbinding. A renderer is selected by its
 * friendly name, passed as a plain string.
 */
package com.obbetia.dlnacontrol;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * What MainService's binder offers: the UPnP stack, the MediaRenderer devices found, a search, the
 * renderer picked by name, and callbacks for these events.
 */
public interface IService {

	AndroidUpnpService getUpnpService();

	/** The live list of renderers found, in the order they were found. */
	ArrayList<RemoteDevice> getRemoteRenderers();

	void addCallback(ICallback callback);

	void removeCallback(ICallback callback);

	/** Forgets the renderers known and searches again; each is reported removed, then added. */
	void searchDevices();

	/**
	 * The selected renderer's title; clients treat null as nothing selected and compare the title
	 * with friendly names.
	 */
	String getSelectedDevice();

	void setSelectedDevice(String title);

	/** Renderer events run on the UPnP worker thread, not on the main thread. */
	public interface ICallback {
		void onUpnpServiceConnected(IService service);

		void onRemoteRendererAdded(RemoteDevice renderer);

		void onRemoteRendererRemoved(RemoteDevice renderer);

		void onSelectedDeviceChanged(String title);
	}
}
