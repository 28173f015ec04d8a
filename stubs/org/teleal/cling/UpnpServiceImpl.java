// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;

/**
 * The UPnP stack: a registry of known devices and a control point. Every listener and action or
 * event callback runs on one worker thread, in the order the work was asked for.
 */
public class UpnpServiceImpl {
	/**
	 * Everything runs on this single daemon thread in request order; Cling's default configuration
	 * uses a thread pool, so its callbacks can run at the same time.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "upnp-worker");
			t.setDaemon(true);
			return t;
		}
	});
	private final RegistryImpl registry = new RegistryImpl(worker);
	private final ControlPointImpl controlPoint = new ControlPointImpl(worker, registry);

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	/** Shuts the registry down, then lets the worker finish what is queued and stop. */
	public void shutdown() {
		registry.shutdown();
		worker.shutdown();
	}
}
