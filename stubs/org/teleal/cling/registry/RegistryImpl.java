// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.meta.RemoteDevice;

/** Known remote devices; changes are made and announced on the worker thread. */
public class RegistryImpl implements Registry {
	private static final Logger LOG = Logger.getLogger(RegistryImpl.class.getName());

	private final Executor worker;
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
	private final List<RemoteDevice> devices = new ArrayList<RemoteDevice>();
	private ControlPointImpl controlPoint;

	public RegistryImpl(Executor worker) {
		this.worker = worker;
	}

	public void setControlPoint(ControlPointImpl controlPoint) {
		this.controlPoint = controlPoint;
	}

	public void addListener(RegistryListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public void removeAllRemoteDevices() {
		worker.execute(new Runnable() {
			public void run() {
				for (RemoteDevice device : new ArrayList<RemoteDevice>(devices)) {
					devices.remove(device);
					controlPoint.endSubscriptions(device, CancelReason.DEVICE_WAS_REMOVED);
					for (RegistryListener l : listeners) {
						try {
							l.remoteDeviceRemoved(RegistryImpl.this, device);
						} catch (RuntimeException e) {
							LOG.log(Level.WARNING, "registry listener failed", e);
						}
					}
				}
			}
		});
	}

	/** Called on the worker thread when a device answers a search: listeners hear of new devices. */
	public void deviceFound(RemoteDevice device) {
		if (devices.contains(device))
			return;
		devices.add(device);
		for (RegistryListener l : listeners) {
			try {
				l.remoteDeviceAdded(this, device);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "registry listener failed", e);
			}
		}
	}

	/** Does nothing once the UPnP service has shut down (and this registry with it). */
	public void shutdown() {
		try {
			worker.execute(new Runnable() {
				public void run() {
					for (RegistryListener l : listeners)
						l.beforeShutdown(RegistryImpl.this);
					controlPoint.endSubscriptions(null, null);
					devices.clear();
					for (RegistryListener l : listeners)
						l.afterShutdown();
				}
			});
		} catch (java.util.concurrent.RejectedExecutionException alreadyShutDown) {
		}
	}
}
