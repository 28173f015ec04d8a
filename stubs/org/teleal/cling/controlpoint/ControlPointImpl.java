// Stand-in for the UPnP library (org.teleal.cling, not on Maven Central): only the members this app calls,
// working against the in-process stand-in TV (standin/StandInTv.java).
package org.teleal.cling.controlpoint;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.registry.RegistryImpl;

import standin.StandInTv;

/** Sends actions to devices, keeps event subscriptions and searches; all on the worker thread. */
public class ControlPointImpl implements ControlPoint {
	private static final Logger LOG = Logger.getLogger(ControlPointImpl.class.getName());

	private final ExecutorService worker;
	private final RegistryImpl registry;
	private final CopyOnWriteArrayList<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	public ControlPointImpl(ExecutorService worker, RegistryImpl registry) {
		this.worker = worker;
		this.registry = registry;
		registry.setControlPoint(this);
	}

	public Future<?> execute(final ActionCallback callback) {
		return worker.submit(new Runnable() {
			public void run() {
				ActionInvocation invocation = callback.getActionInvocation();
				RemoteService service = invocation.getService();
				try {
					try {
						invocation.setOutput(service.getDevice().getTv().invoke(service.getServiceType().getType(),
								invocation.getActionName(), invocation.getInput()));
					} catch (StandInTv.Fault f) {
						callback.failure(invocation, new UpnpResponse(500, "Internal Server Error"),
								"Error: " + f.getMessage() + " (" + f.getCode() + ")");
						return;
					}
					callback.success(invocation);
				} catch (RuntimeException e) {
					LOG.log(Level.WARNING, "action " + invocation.getActionName() + " failed", e);
				}
			}
		});
	}

	public void execute(final SubscriptionCallback callback) {
		worker.execute(new Runnable() {
			public void run() {
				RemoteService service = callback.getService();
				if (service == null) {
					callback.failed(callback.subscription, null, null, "No service to subscribe to");
					return;
				}
				Subscription s = new Subscription(callback, service);
				subscriptions.add(s);
				// requestedDurationSeconds is never read, so the subscription never expires or
				// renews, whereas Cling subscribes with a timeout and renews before it runs out.
				service.getDevice().getTv().subscribe(service.getServiceType().getType(), s);
				callback.established(callback.subscription);
			}
		});
	}

	public void search(int mxSeconds) {
		worker.execute(new Runnable() {
			public void run() {
				// mxSeconds is ignored and no SSDP message is sent: every configured TV is
				// reported at once, whereas Cling multicasts a search and registers devices as
				// they answer.
				for (StandInTv tv : StandInTv.configured())
					registry.deviceFound(new RemoteDevice(tv));
			}
		});
	}

	/** On the worker thread: ends the subscriptions to that device's services (to all with null). */
	public void endSubscriptions(RemoteDevice device, CancelReason reason) {
		for (Subscription s : subscriptions) {
			if (device == null || device.equals(s.service.getDevice())) {
				subscriptions.remove(s);
				s.service.getDevice().getTv().unsubscribe(s);
				s.callback.ended(s.callback.subscription, reason, null);
			}
		}
	}

	private class Subscription implements StandInTv.EventListener {
		final SubscriptionCallback callback;
		final RemoteService service;

		Subscription(SubscriptionCallback callback, RemoteService service) {
			this.callback = callback;
			this.service = service;
		}

		/** Called by the device: the event is handed to the callback on the worker thread. */
		public void lastChange(final String xml) {
			if (worker.isShutdown())
				return;
			worker.execute(new Runnable() {
				public void run() {
					// Event sequence numbers are not tracked, so eventsMissed is never called
					// here; Cling calls it when the numbers skip.
					if (!subscriptions.contains(Subscription.this))
						return;
					Map<String, Object> values = new HashMap<String, Object>();
					values.put("LastChange", xml);
					callback.subscription.setCurrentValues(values);
					try {
						callback.eventReceived(callback.subscription);
					} catch (RuntimeException e) {
						LOG.log(Level.WARNING, "event callback failed", e);
					}
				}
			});
		}
	}
}
