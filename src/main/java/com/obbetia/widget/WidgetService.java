/*
 * Turns widget broadcasts into UPnP AVTransport and RenderingControl actions on one selected
 * remote renderer, and broadcasts the results back to the widget. onCreate binds two services.
 * When the IService connection arrives, the renderer list is read and then kept current through
 * callbacks. Choosing a renderer looks up its two services, so play, pause, stop, seek, volume,
 * mute, transport and media queries can run through the control point. Replies arrive on library
 * callbacks, which update the static flags and send "play"/"pause", "mute"/"unmute", "device_list"
 * and "media_title" broadcasts. The widget shows at most three renderer names at a time.
 */
package com.obbetia.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

public class WidgetService extends Service {

	/**
	 * Set together with mRenderingControlService whenever sendDevicesListUpdate selects a
	 * renderer; every action method does nothing while its service is null.
	 */
	private RemoteService mAvTransportService = null;
	/**
	 * Fetched from the bound IService while deviceListUpdte fills the name list, so it stays null
	 * until at least one renderer is known.
	 */
	private ControlPoint mControlPoint = null;
	private RemoteService mRenderingControlService = null;
	private BroadcastReceiver receiver;
	/**
	 * Display names in the same order as mDevices, rebuilt by deviceListUpdte; the widget's slots
	 * index into this list through reference_device_offset.
	 */
	private ArrayList<String> devices;
	
	/**
	 * Static, so shared by every instance; getDLNADeviceList replaces it with the list object
	 * returned by the IService, and the lock in sendDevicesListUpdate is taken on whichever object
	 * it holds then.
	 */
	private static ArrayList<RemoteDevice> mDevices = new ArrayList<RemoteDevice>();
	private static boolean mute_flag = false;
	/**
	 * Last known play state; replies from Play, Pause, Stop and GetTransportInfo set it, and the
	 * receiver flips it on each "play_pause" press.
	 */
	private static boolean play_pause_flag = true;
	
    /**
     * Absolute position of the selected renderer; reference_device_offset is the absolute position
     * of the first of the three shown names, so the widget receives device_index minus that
     * offset.
     */
    private static int device_index = 0;
    private static int reference_device_offset = 0;
    
    private int currentVolume;
    /**
     * -1 until the first volume press; 0 means lower and 1 means raise, and the value persists for
     * later GetVolume replies.
     */
    private int volume_change_status = -1;
	private IService mIService = null;
	private DLNAService mService = null;
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // Binding starts here, so the device list and control point exist only after
	    // onServiceConnected has run.
	    bindDlnaService();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("service onbind");
		// A later start keeps the receiver and device list of the first one.
		if (receiver != null)
			return;
		devices = new ArrayList<String>();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("service receive:" + intent);
				String action = intent.getAction();
				// This check is not part of the else-if chain below; the flag flips first and
				// decides between setPlay and setPause, whose success callbacks set it again.
				if (action.equals("play_pause")) {
					play_pause_flag = !play_pause_flag;
					if (play_pause_flag)
						setPlay();
					else
						setPause();
				}
				if (action.equals("vol_down")) {
					volume_change_status = 0; // down
					// The new volume is computed inside the GetVolume reply from the renderer's
					// current value, so the press itself only reads.
					getVolume();
				} else if (action.equals("vol_up")) {
					volume_change_status = 1; // up
					getVolume();
				} else if (action.equals("setup")) {
				} else if (action.equals("refresh")) {
					// With no renderers, INDEX -1 is sent without a DEVICES extra, so the widget
					// shows nothing as selected.
					if (mDevices.size() == 0){
						Intent intent_device = new Intent("device_list");
						intent_device.putExtra("INDEX", -1);
						sendBroadcast(intent_device);
					}
				} else if(action.equals("stop")){
					stop();
				} else if(action.equals("mute_switch")){
					// Asks for the opposite of the cached state; setMute updates the widget icon
					// before the renderer answers.
					setMute(!mute_flag);
				} else if (action.equals("device_pre")) {
					devicesListUpdate(-1);
				} else if (action.equals("device_next")) {
					devicesListUpdate(1);
				}else if(action.equals("device_1")){
					// These numbers are slots in the three visible names, not positions in the
					// whole list.
					sendDevicesListUpdate(0, true);
				}else if(action.equals("device_2")){
					sendDevicesListUpdate(1, true);
				}else if(action.equals("device_3")){
					sendDevicesListUpdate(2, true);
				}
			}
		};

		IntentFilter filter = new IntentFilter();

		filter.addAction("play_pause");
		filter.addAction("refresh");
		filter.addAction("setup");
		filter.addAction("vol_down");
		filter.addAction("vol_up");
		filter.addAction("stop");
		filter.addAction("refresh");
		filter.addAction("mute_switch");
		filter.addAction("device_pre");
		filter.addAction("device_next");
		filter.addAction("device_1");
		filter.addAction("device_2");
		filter.addAction("device_3");
		
		// Registered once per service instance; onDestroy unregisters this same receiver.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Moves the selection by offset, clamps it to the list, and slides the three-name window by
	 * one when the selection leaves it. Example: five names, device_index 2, window start 0;
	 * "device_next" makes the index 3, which is past 0+2, so the start becomes 1 and the widget
	 * gets names 1 to 3 with INDEX 2.
	 */
	private void devicesListUpdate(int offset) {
	    if(devices.size() > 0){
            device_index += offset;
            
            if(device_index < 0)
                device_index = 0;
            else if(device_index > devices.size() - 1)
                device_index = devices.size() -1;
            if(device_index > reference_device_offset + 2)
                reference_device_offset ++;
            else if(device_index < reference_device_offset)
                reference_device_offset --;
	    }
	    // Passing -1 keeps the device_index computed above instead of deriving it from a slot.
	    sendDevicesListUpdate(-1, true);
    }

    /**
	 * 更新界面的设备列表
	 * @param offset
	 * @param isPress 是否是点击事件。
	 */
	private void sendDevicesListUpdate(int offset, boolean isPress) {
	    // Nothing is broadcast and no services change while the name list is empty.
	    if(devices.size() == 0){
	        return;
	    }
	    Intent intent = new Intent("device_list");
	    ArrayList<String> devicesList = devicesListExtraUpdate(reference_device_offset);
	    intent.putStringArrayListExtra("DEVICES", devicesList);
	    // A slot from 0 to 2 becomes an absolute position: with the window starting at 1, slot 1
	    // selects renderer 2.
	    if(offset != -1){
	       device_index = reference_device_offset + offset;
        }
	    // A renderer is selected only when the index also exists in mDevices, since the names are
	    // rebuilt separately from that list.
	    if(device_index <= mDevices.size() - 1){
	        Log.i("TOTEM", "mDevices.size()="+mDevices.size());
	        ArrayList<RemoteDevice> devicesCopy = new ArrayList<RemoteDevice>();
	        // The copy is taken under the list's lock so the size check and the RenderingControl
	        // lookup work on one snapshot.
	        synchronized (mDevices) {
	        	devicesCopy = (ArrayList<RemoteDevice>) mDevices.clone();
			}
	        if(devicesCopy.size()!=0){
	            mAvTransportService = mDevices.get(device_index)
	                    .findService(new UDAServiceType("AVTransport"));
	            mRenderingControlService = devicesCopy.get(device_index)
	                    .findService(new UDAServiceType("RenderingControl"));
	            Log.e("LJN", "device_index - reference_device_offset = "
	                    + (device_index - reference_device_offset));
	            // INDEX is the position inside the shown window, from 0 to 2.
	            intent.putExtra("INDEX", device_index
	                    - reference_device_offset);
	            sendBroadcast(intent);
	            
	            // These three queries refresh the play state, title and mute icon for the renderer
	            // just selected.
	            getTransportInfo();
	            getMediaInfo();
	            getMute();
	        }
	    }
    }

    /**
     * Returns the visible window in order: the names at reference_device_offset, +1 and +2, or
     * fewer for shorter lists. The default case falls through into case 2, and each add goes to
     * the front, so with four names and start 1 it builds [3], then [2,3], then [1,2,3]. One name
     * gives just [start]. The clamp in deviceListUpdte and the one-step moves in devicesListUpdate
     * hold the start at or below size minus three.
     */
    private ArrayList<String> devicesListExtraUpdate(int startIndex) {
        ArrayList<String> devicesList = new ArrayList<String>();
        switch (devices.size()) {
        case 1:
            break;
        default:
            devicesList.add(0, devices.get(reference_device_offset + 2));
        case 2:
            devicesList.add(0, devices.get(reference_device_offset + 1));
            break;
        }
        devicesList.add(0, devices.get(reference_device_offset));
        return devicesList;
    }

    /**
     * Sends the target string as given; the reply is only logged, and no flag or broadcast
     * changes.
     */
    public void seek(String relativeTimeTarget) {
		Log.i("TOTEM", "seek");
		if (mAvTransportService != null) {
			Seek seek = new Seek(mAvTransportService, relativeTimeTarget) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i("TOTEM", "seek success");

				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.i("TOTEM", "seek failure");
				}
			};
			mControlPoint.execute(seek);

		}
	}
	
	/**
	 * On success the flag and the widget's play state are set to playing; on failure only a log
	 * line is written.
	 */
	public void setPlay() {
		if (mAvTransportService != null) {
			Play play = new Play(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.i("TOTEM", "play---failure");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i("TOTEM", "play-----success");
					play_pause_flag = true;
					sendPlayPause(true);
				}
			};
			mControlPoint.execute(play);
		}

	}

	public void setPause() {
		if (mAvTransportService != null) {
			Pause pause = new Pause(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.i("TOTEM", "pause---failure");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i("TOTEM", "pause-----success");
					play_pause_flag = false;
					sendPlayPause(false);
				}
			};
			mControlPoint.execute(pause);
		}

	}

	/**
	 * Reads the renderer's mute state, makes it the cached flag and sends the matching widget
	 * broadcast.
	 */
	public void getMute() {
		if (mRenderingControlService != null) {
			GetMute getMute = new GetMute(mRenderingControlService) {

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.i("TOTEM", "getMute failure");
				}

				@Override
				public void received(ActionInvocation actionInvocation,
						boolean currentMute) {
					Log.i("TOTEM", "getMute recevied, currentMute: " + currentMute);
					mute_flag = currentMute;
					sendMute(mute_flag);
				}
			};
			mControlPoint.execute(getMute);
		}

	}

	/**
	 * The widget is told the desired state before the action runs. On success the cached flag is
	 * flipped; for "mute_switch", which asks for !mute_flag, that flip yields desiredMute. On
	 * failure the flag is set to false.
	 */
	public void setMute(boolean desiredMute) {
		Log.i("TOTEM", "setMute");
		if (mRenderingControlService != null) {
			SetMute setMute = new SetMute(mRenderingControlService, desiredMute) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i("TOTEM", "setMute success");
					mute_flag = !mute_flag;
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					mute_flag = false;
					Log.i("TOTEM", "setMute failure");
				}
			};
			sendMute(desiredMute);
			mControlPoint.execute(setMute);
		}
	}

	/**
	 * 设置当前音量
	 * 
	 * @param newVolume
	 */
	public void setVolume(long newVolume) {
		Log.v("TOTEM", "setVolume");
		if (mRenderingControlService != null) {

			SetVolume setVolume = new SetVolume(mRenderingControlService,
					newVolume) {

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i("TOTEM", "setVolume success");
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e("TOTEM", "setVolume failure");
				}
			};
			mControlPoint.execute(setVolume);

		}
	}

	public void getVolume() {
		Log.v("TOTEM", "getVolume");
		if (mRenderingControlService != null) {
			GetVolume getVolume = new GetVolume(mRenderingControlService) {

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e("TOTEM", "getVolume failure");
				}

				@Override
				public void received(ActionInvocation actionInvocation,
						int volume) {
					// Example: current 98 with status 1 gives 103, clamped to 100; current 3 with
					// status 0 gives 0. Status -1 only stores the volume.
					currentVolume = volume;
					if (volume_change_status == 1) {
						int tmp_vol = currentVolume + 5;
						if (tmp_vol > 100)
							tmp_vol = 100;
						setVolume(tmp_vol);
					} else if (volume_change_status == 0) {
						int tmp_vol = currentVolume - 5;
						if (tmp_vol < 0)
							tmp_vol = 0;
						setVolume(tmp_vol);
					}
				}
			};
			mControlPoint.execute(getVolume);
		}
	}

	/**
	 * A confirmed stop is shown to the widget as paused, since no separate stopped broadcast
	 * exists.
	 */
	public void stop() {
		if (mAvTransportService != null) {
			Stop stop = new Stop(mAvTransportService) {

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.i("TOTEM", "stop---failure");
				}

				@Override
				public void success(ActionInvocation invocation) {
					Log.i("TOTEM", "stop---success");
					play_pause_flag = false;
					sendPlayPause(false);
				}
			};
			mControlPoint.execute(stop);
		}

	}

	@Override
	public void onDestroy() {
		// Undoes the registration from onStart and both bindings from onCreate.
		unregisterReceiver(receiver);
		unbindService(mServiceConnection);
		unbindService(conn);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only the action name carries the state; the intent has no extras.
	 */
	public void sendMute(boolean mute) {
		Intent intent;
		if (mute) {
			intent = new Intent("mute");
		} else {
			intent = new Intent("unmute");
		}
		sendBroadcast(intent);
	}

	public void sendPlayPause(boolean playing) {
		Intent intent;
		if (playing) {
			intent = new Intent("play");
		} else {
			intent = new Intent("pause");
		}
		sendBroadcast(intent);
	}
	
	
	/**
	 * Returns null until mServiceConnection has delivered an IService whose UPnP service exists.
	 */
	public ControlPoint getControlPoint() {
		if(mIService == null || mIService.getUpnpService() == null)
			return null;
		return mIService.getUpnpService().getControlPoint();
	}

	/**
	 * Service连接监听
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("TOTEM", " mServiceConnection-onServiceDisconnected ");
			// mDevices keeps the last list it held after the disconnect.
			mIService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIService = (IService) service;
			Log.i("TOTEM", " mServiceConnection-onServiceConnected ");
			// getDLNADeviceList dereferences mIService, so it runs only from here, once the binder
			// is stored.
			getDLNADeviceList();
		}

		
	};
	
	/**
	 * Takes the renderer list, then registers callbacks that rebuild the names when renderers come
	 * and go and follow selection changes reported by the IService.
	 */
	private void getDLNADeviceList(){
		mDevices = mIService.getRemoteRenderers();
		IService.ICallback mIServiceCallback = new IService.ICallback() {
			@Override
			public void onUpnpServiceConnected(IService service) {
				
			}
			
			@Override
			public void onRemoteRendererRemoved(RemoteDevice renderer) {
				Log.i("TOTEM","-----------------onRemoteRendererRemoved");
				// Rebuilding the names sends a broadcast only when the list is empty; otherwise
				// the widget sees the new names on its next device press.
				deviceListUpdte();
			}
			
			@Override
			public void onRemoteRendererAdded(RemoteDevice renderer) {
				Log.i("TOTEM","-----------------onRemoteRendererAdded");
				deviceListUpdte();
			}
			
			@Override
			public void onSelectedDeviceChanged(String deviceTitle) {
				Log.i("TOTEM","onSelectedDeviceChanged="+deviceTitle);
				int index = -1;
				// With duplicate names the last match wins.
				for (int i=0;i<devices.size();i++) {
					if (devices.get(i).equals(deviceTitle)) {
						index = i;
					}
				}
				if (index!=-1) {
					device_index = index;
					// Passing the slot makes sendDevicesListUpdate recompute this same
					// device_index, then select that renderer's services and refresh the widget.
					sendDevicesListUpdate(device_index-reference_device_offset,false);
				}
					
			}
		};
		mIService.addCallback(mIServiceCallback);
		// Renderers and the selection already known at bind time: list them and follow the selection.
		deviceListUpdte();
		mIServiceCallback.onSelectedDeviceChanged(mIService.getSelectedDevice());
	}
	
	private void deviceListUpdte() {
		// run() is called rather than start(), so the body executes synchronously on the calling
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				devices.clear();
				if (mDevices!=null && mDevices.size()>0) {
					for (int i=0;i<mDevices.size();i++) {
						String title = mDevices.get(i).getDetails().getFriendlyName();
						// Each char's low eight bits become one byte, and the bytes are decoded as
						// UTF-8. If any char encodes to three bytes under the platform default
						// charset, the whole title's default encoding replaces them.
						byte[] bs = new byte[title.length()];
						for (int j = 0; j < title.length(); j++) {
							bs[j] = (byte) title.charAt(j);
							if (Character.toString(title.charAt(j)).getBytes().length == 3) {
								bs = title.getBytes();
								break;
							}
						}
						try {
							devices.add(new String(bs, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (i==0) {
							// Fetched once per rebuild, on the first renderer; with an empty list
							// the previous control point stays.
							mControlPoint = getControlPoint();
						}
					}
					
				}else{
					// With no renderers the widget gets a one-entry placeholder list and INDEX -1.
					Intent intent = new Intent("device_list");
					ArrayList<String> devicesList = new ArrayList<String>();
					devicesList.add("正在搜索设备...");
					intent.putStringArrayListExtra("DEVICES", devicesList);
			        intent.putExtra("INDEX", -1);
			        sendBroadcast(intent);
				}
				// The list may have shrunk: the three names shown start no later than its last three.
				reference_device_offset = Math.max(0, Math.min(reference_device_offset, devices.size() - 3));
			}
		}).run();
		
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		// 获取服务对象时的操作
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly, so this connection expects the DLNAService binder type.
			mService = ((DLNAService.ServiceBinder) service).getService();
			Log.i("TOTEM","conn-onServiceConnected");
		}

		// 服务连接断开时的操作
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			Log.i("TOTEM","conn-onServiceDisconnected");
		}
	};
	
	/**
	 * Reads the renderer's transport state and maps it onto the widget's play/pause display.
	 */
	public void getTransportInfo() {
		Log.i("TOTEM", "getTransportInfo");
		if (mAvTransportService!=null) {
			GetTransportInfo getTransportInfo = new GetTransportInfo(mAvTransportService) {
	            @Override
	            public void received(ActionInvocation invocation, final TransportInfo transportInfo) {
	            	Log.i("TOTEM", "getTransportInfo received");
	                if (transportInfo != null) {
	                    final TransportState transportState = transportInfo.getCurrentTransportState();
	                    onTransportStateChanged(0, transportState);
	                }
	            }

	            @Override
	            public void failure(ActionInvocation ai, UpnpResponse operation, String defaultMsg) {
	            	Log.i("TOTEM", "getTransportInfo failure");
	            }
	        };
	        mControlPoint.execute(getTransportInfo);
		}
		
	}
	
	protected void onTransportStateChanged(int instantsID, final TransportState transportState) {
		// As in deviceListUpdte, run() executes this body on the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// PLAYING shows play; STOPPED and PAUSED_PLAYBACK both show pause; TRANSITIONING
				// and any other state leave the display unchanged.
				switch (transportState) {
		            case STOPPED:
		                onTransportStateStopped();
		                break;
		            case PLAYING:
		                onTransportStatePlaying();
		                break;
		            case TRANSITIONING:
		                onTransportStateTransitioning();
		                break;
		            case PAUSED_PLAYBACK:
		                onTransportStatePaused();
		                break;
		            default:
		            	break;
		        }
			}
		}).run();
		
    }

    public void onTransportStatePlaying() {
    	play_pause_flag = true;
    	sendPlayPause(true);
    }


    public void onTransportStateTransitioning() {
    		//Do nothing.
    }

    public void onTransportStatePaused() {
    	play_pause_flag = false;
    	sendPlayPause(false);
    }

    public void onTransportStateStopped() {
    	play_pause_flag = false;
    	sendPlayPause(false);
    }
    
	public void getMediaInfo() {
		if (mAvTransportService != null) {
			GetMediaInfo getMediaInfo = new GetMediaInfo(mAvTransportService) {
		        @Override
		        public void received(ActionInvocation invocation, final MediaInfo mediaInfo) {
		        	Log.i("TOTEM", "getMediaInfo success");
		            onMediaInfoUpdated(mediaInfo);
		        }

		        @Override
		        public void failure(ActionInvocation ai, UpnpResponse operation, String defaultMsg) {
		        	Log.i("TOTEM", "getMediaInfo failure");
		        }
		    };
		    mControlPoint.execute(getMediaInfo);
		}
		
	}
	
	public interface OnMediaInfoUpdated {
    	void onTitleUpdated(String info);
    	void onDurationUpdated(String time);
    	void onCurrentPositionUpdate(String time);
    }
	
	private String getCurrentMediaInfo(String metaData) {
        // Metadata with no title (such as NOT_IMPLEMENTED) gives an empty title.
        if (!metaData.contains("dc:title>"))
            return "";
        // Example: "<dc:title>Song</dc:title>" splits into "<", "Song</" and ""; index 1 cut at
        // "</" gives "Song".
        return metaData.split("dc:title>")[1].split("</", -1)[0];
    }

    // 0: unknown, 1: image, 2: audio, 3: video
    private int getCurrentMediaType(String metaData) {
        int mediaType = 0;
        // Checks run in order, so metadata containing both "audio" and "video" is typed 2.
        if (metaData.contains("audio")) {
            mediaType = 2;
        }
        else if (metaData.contains("image")) {
            mediaType = 1;
        }
        else if (metaData.contains("video")) {
            mediaType = 3;
        }
        return mediaType;
    }

    protected void onMediaInfoUpdated(final MediaInfo mediaInfo) {
        mediaInfo.getCurrentURI();
        final String metaData = mediaInfo.getCurrentURIMetaData();
        int mediaType = 0;
        String title = "";
        // Without metadata the widget receives an empty title and type 0.
        if (metaData != null) {
        	
            title = getCurrentMediaInfo(metaData);
            mediaType = getCurrentMediaType(metaData);
        }
        
        Intent intent = new Intent("media_title");
        intent.putExtra("MEDIA_TITLE", title);
        intent.putExtra("MEDIA_TYPE", mediaType);
        sendBroadcast(intent);
    }
    
    private void bindDlnaService(){
    	Log.i("TOTEM", "bindDlnaService");
        // BIND_AUTO_CREATE creates each service if it is not already running; the two connections
        // report back separately.
        bindService(new Intent(this, MainService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, DLNAService.class), conn, Context.BIND_AUTO_CREATE);
    }	

}
