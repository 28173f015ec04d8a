/*
 * Acts as a UPnP control point over a separately bound SkyUpnpService. onCreate starts and binds
 * that service. When the binding connects, the AndroidUpnpService is stored, registered callbacks
 * are told, and initControlPoint adds a registry listener and sends a search. The listener keeps
 * ServiceImpl's renderer list in step with discovered devices of type MediaRenderer and forwards
 * each add or removal to the callbacks. Clients binding to this service get the ServiceImpl
 * binder, through which they register callbacks, read renderers, search again and select a
 * renderer by friendly name. onDestroy shuts the registry down on a background thread and unbinds.
 */
package com.obbetia.dlnacontrol;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class MainService extends Service {

    /**
     * Makes initControlPoint do its work once, so a repeated connection neither adds the listener
     * twice nor clears and searches again.
     */
    private boolean controlPointInited = false;

    private static final String SONG_TAG = "zhll";

    /**
     * MX value passed to each search, in seconds.
     */
    private static final int MX_SEARCH_SECONDS = 8;

    /**
     * Compared for exact, case-sensitive equality with each discovered device's type name.
     */
    protected static final String MEDIA_RENDERER = "MediaRenderer";

    /**
     * Null until the binding connects; initControlPoint and the shutdown thread both check for
     * that.
     */
    private AndroidUpnpService skyUpnpService;
    private ServiceConnection serviceConnection;
    private ServiceImpl iservice;
    private RegistryListener registryListener;

    /**
     * Static, so it outlives this service. Only setSelectedDevice writes it, and a title that
     * matches no renderer leaves the previous device in place.
     */
    public static RemoteDevice mSeletedDevice = null;

    public MainService()
    {
            // The connected callback relies on iservice, which onCreate creates before binding.
            // Callbacks hear of the connection before initControlPoint registers the listener and
            // starts the search.
            this.serviceConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                            MainService.this.skyUpnpService = ((AndroidUpnpService)service);
                            if (MainService.this.iservice.getCallbacks() != null)
                            {
                                    Iterator iterator = iservice.getCallbacks().iterator();
                                    while (iterator.hasNext())
                                    {
                                            IService.ICallback callback = (IService.ICallback)iterator.next();
                                            if (callback != null)
                                                    callback.onUpnpServiceConnected(MainService.this.iservice);
                                    }
                            }
                            MainService.this.initControlPoint();
                    }

                    public void onServiceDisconnected(ComponentName name)
                    {
                            Log.v("zhll", "onServiceDisconnected: " + name);
                    }
            };
            // Registered by initControlPoint. Only remote additions and removals do work beyond
            // calling super and logging.
            this.registryListener = new DefaultRegistryListener() {
                    public void afterShutdown()
                    {
                            super.afterShutdown();
                            Log.v("zhll", "afterShutdown");
                    }

                    public void beforeShutdown(Registry registry)
                    {
                            super.beforeShutdown(registry);
                            Log.v("zhll", "beforeShutdown");
                    }

                    public void localDeviceAdded(Registry registry, LocalDevice device)
                    {
                            super.localDeviceAdded(registry, device);
                    }

                    public void localDeviceRemoved(Registry registry, LocalDevice device)
                    {
                            super.localDeviceRemoved(registry, device);
                    }

                    public void remoteDeviceAdded(Registry registry, RemoteDevice device)
                    {
                            super.remoteDeviceAdded(registry, device);
                            Log.v("zhll", "Find remote device: " + device.getDetails().getFriendlyName() + ", Device type: " + device.getType().getType());
                            // Only devices whose type is exactly MEDIA_RENDERER are tracked.
                            if (device.getType().getType().equals(MEDIA_RENDERER))
                            {
                                    // A renderer already in the list is moved to its end rather
                                    // than duplicated, yet callbacks are still notified again.
                                    MainService.this.iservice.addRemoteRenderer(device);
                                    if (MainService.this.iservice.getCallbacks() != null)
                                    {
                                            Iterator iterator = iservice.getCallbacks().iterator();
                                            while (iterator.hasNext())
                                            {
                                                    IService.ICallback callback = (IService.ICallback)iterator.next();
                                                    if (callback != null)
                                                            callback.onRemoteRendererAdded(device);
                                            }
                                    }
                            }
                    }

                    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
                            super.remoteDeviceRemoved(registry, device);
                            Log.v("zhll", "Remove remote device: " + device.getDetails().getFriendlyName() + ", Device type: " + device.getType().getType());
                            // Mirrors remoteDeviceAdded: non-renderer removals are only logged,
                            // and callbacks are told even when the renderer was not in the list.
                            if (device.getType().getType().equals(MEDIA_RENDERER))
                            {
                                    MainService.this.iservice.removeRemoteRenderer(device);
                                    if (MainService.this.iservice.getCallbacks() != null)
                                    {
                                            Iterator iterator = iservice.getCallbacks().iterator();
                                            while (iterator.hasNext())
                                            {
                                                    IService.ICallback callback = (IService.ICallback)iterator.next();
                                                    if (callback != null)
                                                            callback.onRemoteRendererRemoved(device);
                                            }
                                    }
                            }
                    }

                    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
                            super.remoteDeviceUpdated(registry, device);
                    }
            };
    }

    public void onCreate()
    {
            Log.v("zhll", "onCreate");
            super.onCreate();
            // Created before bindServices so that the connection callback and onBind find it set.
            this.iservice = new ServiceImpl();
            bindServices();
    }

    private void bindServices()
    {
            // Starting the service as well as binding it keeps SkyUpnpService running after this
            // binding is dropped, until it is stopped. BIND_AUTO_CREATE creates it if it is not
            // yet running.
            Intent serverService = new Intent(this, SkyUpnpService.class);
            startService(serverService);
            bindService(serverService, this.serviceConnection, BIND_AUTO_CREATE);
    }

    public void onDestroy()
    {
            Log.v("zhll", "onDestroy");
            super.onDestroy();
            // Registry shutdown runs on its own thread so onDestroy does not wait for it.
            // Unbinding happens straight away, and any exception from starting the thread or from
            // unbinding is printed rather than thrown.
            try {
                    new Thread() {
                    	public void run() {
    	                    // Nothing to shut down when the UPnP service never connected.
    	                    if (MainService.this.skyUpnpService == null)
    	                            return;
    	                    MainService.this.skyUpnpService.getRegistry().removeListener(MainService.this.registryListener);
    	                    MainService.this.skyUpnpService.getRegistry().shutdown();
                    	}
                    }.start();
                    unbindServices();
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }

    private void unbindServices()
    {
            unbindService(this.serviceConnection);
    }

    public IBinder onBind(Intent intent)
    {
            // Every client gets the same ServiceImpl, so all of them share one callback list, one
            // renderer list and one selection.
            return this.iservice;
    }

    /**
     * Sets controlPointInited only after success, so a call made while skyUpnpService is null logs
     * an error and can be retried later.
     */
    private void initControlPoint()
    {
            if (this.controlPointInited)
                    return;
            if (this.skyUpnpService == null)
            {
                    Log.e(SONG_TAG, "init failed upnpService == null");
                    return;
            }
            this.skyUpnpService.getRegistry().addListener(this.registryListener);
            findDevices();
            this.controlPointInited = true;
            Log.i(SONG_TAG, "init control point success");
    }

    private void findDevices()
    {
            // Clears the remote devices the registry knows, then searches with an MX of
            // MX_SEARCH_SECONDS; answers come back through remoteDeviceAdded. Needs skyUpnpService
            // to be set, which searchDevices does not check.
            this.skyUpnpService.getRegistry().removeAllRemoteDevices();
            this.skyUpnpService.getControlPoint().search(MX_SEARCH_SECONDS);
    }

    /**
     * Binder returned to clients, holding the state they share: callbacks without duplicates, the
     * renderer list and the selected friendly name.
     */
    class ServiceImpl extends Binder
            implements IService
    {
            private ArrayList<IService.ICallback> callbacks = new ArrayList();
            private ArrayList<RemoteDevice> renderers = new ArrayList();
            private String mSelectedString = null;
            public ServiceImpl()
            {
            }

            /**
             * Keeps one entry per renderer by equals and moves a re-added one to the end as the
             * new instance. For example, adding A to [A, B] gives [B, A].
             */
            public void addRemoteRenderer(RemoteDevice renderer)
            {
                    if (this.renderers.contains(renderer))
                    {
                            this.renderers.remove(renderer);
                            this.renderers.add(renderer);
                    }
                    else
                    {
                            this.renderers.add(renderer);
                    }
            }

            public void addCallback(IService.ICallback callback)
            {
                    if (!this.callbacks.contains(callback))
                            this.callbacks.add(callback);
            }

            /**
             * Returns the live list, so callers see, and can change, the service's own callbacks.
             */
            public ArrayList<IService.ICallback> getCallbacks()
            {
                    return this.callbacks;
            }

            /**
             * Null until the UPnP binding has connected.
             */
            public AndroidUpnpService getUpnpService()
            {
                    return MainService.this.skyUpnpService;
            }

            public void removeRemoteRenderer(RemoteDevice renderer)
            {
                    if (this.renderers.contains(renderer))
                            this.renderers.remove(renderer);
            }

            public synchronized void removeCallback(IService.ICallback callback)
            {
                    if (this.callbacks.contains(callback))
                            this.callbacks.remove(callback);
            }

            public synchronized void removeAllCallback()
            {
                    this.callbacks.clear();
            }

            public void searchDevices()
            {
                    MainService.this.findDevices();
            }

            public ArrayList<RemoteDevice> getRemoteRenderers()
            {
                    // Also the live list, updated in place as renderers come and go.
                    return this.renderers;
            }

            public String getSelectedDevice() {
            	return mSelectedString;
            }
            
            /**
             * Stores the title and sets mSeletedDevice to the first renderer whose friendly name
             * equals it. Each callback is told the title whether or not one matched. With
             * renderers named Hall and Den, the title Den selects the second; a null title selects
             * nothing.
             */
            public void setSelectedDevice(String title) {
            	Log.e("MainService", "---------------------title ********** = " + title);
            	mSelectedString = title;
            	for (int i = 0; i < renderers.size(); i++) {
            		if (mSelectedString != null &&
            				mSelectedString.equals(renderers.get(i).getDetails().getFriendlyName())) {
            			mSeletedDevice = renderers.get(i);
            			break;
            		}
            	}
            	if (MainService.this.iservice.getCallbacks() != null)
                {
                        Iterator iterator = iservice.getCallbacks().iterator();
                        while (iterator.hasNext())
                        {
                                IService.ICallback callback = (IService.ICallback)iterator.next();
                                if (callback != null)
                                        callback.onSelectedDeviceChanged(title);
                        }
                }
            }
    }
}
