/*
 * Pushes a media item shared to the app through an ACTION_SEND intent to a UPnP/DLNA renderer, and
 * remote-controls its playback with the cling library. At start-up the intent's stream is resolved
 * to a MediaStore entry, and a playable URI and metadata are built for it with the local IP
 * address; then two services are bound. When MainService connects, its IService supplies the
 * renderer list, and choosing a renderer (by tap or automatically) sets the shared AVTransport and
 * RenderingControl services and the control point. After that, every control action runs as an
 * asynchronous cling callback. Results arrive on library threads and reach the UI through
 * runOnUiThread or mHandler, which also drives a one-second position poll. A renderer must be
 * selected before any action runs, because the services and mControlPoint stay null until then.
 */
package com.obbetia.skypai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.dlna.AudioData;
import com.obbetia.dlna.ImageData;
import com.obbetia.dlna.VideoData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.dlnacontrol.DeviceListAdapter;
import com.obbetia.dlnacontrol.IService;
import com.obbetia.dlnacontrol.MainService;
import com.obbetia.localmedia.ShareMovieBrowseAsyncTask;
import com.obbetia.localmedia.ShareMusicBrowseAsyncTask;
import com.obbetia.localmedia.SharePictureBrowseAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Several fields are static so that the static play and setAVTransportURI methods, and other
 * classes through play(String, String) and getDlnaService, can reach the renderer and service
 * chosen by the current screen.
 */
public class ShareActivity extends Activity implements View.OnClickListener
{
	public final static String DEBUG_TAG = "TOTEM";
	
	/**
	 * Media kind codes used by controllerInit, getUri and getThumbList; 0 means the shared item
	 * matched none of them, and every switch then does nothing.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_AUDIO= 2;
	private static final int MEDIA_TYPE_VIDEO = 3;
	
	/**
	 * Set by mServiceConnection when MainService binds and cleared when it disconnects;
	 * getDLNADeviceList, refreshDLNADeviceList and getControlPoint read it.
	 */
	private static IService mIService = null;
	private ListView mDeviceList;
	private DeviceListAdapter mAdapter;
	private TextView sharePrompt;
	/**
	 * Volume change per button press, applied in the getVolume callback and clamped to 0..100, so
	 * 42 becomes 47 going up and 37 going down.
	 */
	public static final int VOLUME_STEP = 5;
	private SeekBar mProgressBar;
	private ImageView mBackButton;
	private TextView current_time;
	private TextView total_duration;
	private ImageView play_pause_button;
	private ImageView stop_button;
	private ImageView push_button;
	private LinearLayout push_end_button;
	private LinearLayout controller;
	private TextView mMediaInfo;
	private ImageView ff_button;
	private ImageView fr_button;
	private LinearLayout thumbLayout;
	private TextView share_btn_refresh;
	private TextView share_btn_stop;
	private ImageView type_icon;
	
	private SharePictureBrowseAsyncTask picTask;
	private ShareMusicBrowseAsyncTask musicTask;
	private ShareMovieBrowseAsyncTask movieTask;
	
	/**
	 * Null until a renderer is selected; play, mute and push check it to decide whether to tell
	 * the user to pick a device, and most remote calls skip when it is null.
	 */
	private static RemoteService mAvTransportService = null;
	private RemoteService mRenderingControlService = null;
	private ImageView mute_button;

	private ImageView vol_down_button;
	private ImageView vol_up_button;
	/**
	 * Taken from the bound IService in setRemoteService; every cling action and the event
	 * subscription are executed on it.
	 */
	private static ControlPoint mControlPoint = null;
	
	private static DLNAService mService = null;
	
	/**
	 * Set ahead of the remote result when the play/pause button is pressed, then corrected by
	 * transport state events, GetTransportInfo results and a successful Stop.
	 */
	private boolean isPlaying = false;
	private boolean isMute = false;
	/** AVTransport subscriptions failed in a row; the third ends the retries. */
	private int mSubscribeFailures = 0;
	
	/**
	 * Milliseconds between position polls, and the delay after a Seek response before position
	 * updates are accepted again.
	 */
	public static final int UPDATE_INTERVAL = 1000;
	
	private String mDefaultDevice;
	private SharedPreferences mPerferences;
	
	/**
	 * Cleared by each SetAVTransportURI and set by updateMediaDialog, so the media-replaced dialog
	 * is shown at most once per pushed item.
	 */
	private static boolean mediaChangeFlag = false;
	
	/**
	 * Direction requested by the volume buttons: 1 up, 0 down, -1 before any press; the GetVolume
	 * callback reads it to decide which way to step, and with -1 it only stores the volume.
	 */
	private int volume_change_status = -1;

	private int currentVolume;
	private String mCurrentURI;
	private String mCurrentURIMetaData;
	/**
	 * Title of the shared item, taken from MediaStore or from the file name without its extension;
	 * updateMediaDialog compares it with the renderer's current title.
	 */
	private String FileName = "";
	private String MyFilePath;
	private String mCurrMediaTitle = "";
	private String mCurrDevice = "";
	
	private VideoData mVideoData;
	private AudioData mAudioData;
	private ImageData mImageData;
	
	/**
	 * Seek-bar value at the last drag release; onMediaInfoUpdated also uses it as a percentage of
	 * the media duration when called with isSeek true.
	 */
	private int mSeekProgress = 0;
	/**
	 * Message codes handled by mHandler.
	 */
	public final static int ACTION_UPDATE_POSITION = 1;
	public final static int ACTION_UPDATE_SEEKING_STATE = 2;
	public final static int ACTION_SET_DEFAULT_DEVICE = 3;
	public final static int ACTION_AUTO_EXIT = 4;
	
	/**
	 * Last elapsed time in seconds accepted from the renderer, -1 before the first report; a drag
	 * release compares against it to pick the seek direction.
	 */
	private long mElapsedTimeSeconds = -1;
	/**
	 * Whether the pending seek moves forward; onCurrentPositionUpdate uses it to judge when the
	 * renderer has reached the target.
	 */
	private boolean isSeekingForward = true;
	/**
	 * True from the start of a drag until one interval after the Seek action answers; position
	 * reports are dropped meanwhile so the thumb does not jump back.
	 */
	private boolean isSeeking = false;
	/**
	 * False between sending a seek and the first position report that shows the renderer at the
	 * target side.
	 */
	private boolean isSeekOk = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The title bar must be removed before setContentView, which is why requestWindowFeature
		// runs first.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sky_pai_share);
		// init must run first, because getUriInfo calls controllerInit, which needs the controller
		// view. getUriInfo runs before the services are bound, so the browse tasks it starts
		// receive whatever mService holds at that moment.
		init();
		getUriInfo(getIntentURI());
		bindDlnaService();
	}

	
	
	/**
	 * Renderers returned by getRemoteRenderers when MainService connects; the positions passed to
	 * setRemoteService index into this list.
	 */
	ArrayList<RemoteDevice> mDevices;
	private void init()
	{
        // Used only at the end of init, to decide whether to schedule the automatic exit.
        WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

	    mPerferences =  PreferenceManager.getDefaultSharedPreferences(this);
	    mDefaultDevice = mPerferences.getString("DEFAULT_DEVICE", "NONE");
		  
		type_icon = (ImageView) findViewById(R.id.type_icon);
		sharePrompt = (TextView) findViewById(R.id.share_prompt);
		mMediaInfo = (TextView) findViewById(R.id.mediaInfo);
		controller = (LinearLayout) findViewById(R.id.controller);
		mProgressBar = (SeekBar) findViewById(R.id.progressSeekBar);
		stop_button = (ImageView) findViewById(R.id.stop_button);
		play_pause_button = (ImageView) findViewById(R.id.play_pause_button);
		vol_down_button = (ImageView) findViewById(R.id.vol_down_button);
		vol_up_button = (ImageView) findViewById(R.id.vol_up_button);
		push_button = (ImageView) findViewById(R.id.media_push_button);
		push_end_button = (LinearLayout) findViewById(R.id.push_end_button);
		mute_button = (ImageView) findViewById(R.id.mute_button);
		share_btn_refresh = (TextView) findViewById(R.id.share_btn_refresh);
		share_btn_stop = (TextView) findViewById(R.id.share_btn_stop);
		mBackButton = (ImageView) findViewById(R.id.back_button);
		ff_button = (ImageView) findViewById(R.id.ff_button);
		fr_button = (ImageView) findViewById(R.id.fr_button);
		
		stop_button.setOnClickListener(this);
		play_pause_button.setOnClickListener(this);
		vol_down_button.setOnClickListener(this);
		vol_up_button.setOnClickListener(this);
		mute_button.setOnClickListener(this);
		share_btn_refresh.setOnClickListener(this);
		share_btn_stop.setOnClickListener(this);
		sharePrompt.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		push_button.setOnClickListener(this);
		sharePrompt.setOnClickListener(this);
		push_end_button.setOnClickListener(this);
		ff_button.setOnClickListener(this);
		fr_button.setOnClickListener(this);
		
		total_duration = (TextView) findViewById(R.id.total_duration);
		current_time = (TextView) findViewById(R.id.current_time);
		thumbLayout = (LinearLayout) findViewById(R.id.thumb_layout);
		
		// Placeholder maximum; onDurationUpdated later sets the maximum to the track duration in
		// seconds, so progress values are seconds.
		mProgressBar.setMax(100);
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			// Drag state local to this listener: bStartTracking marks a drag in progress, and
			// mProgress holds the last value the user dragged to.
			private boolean bStartTracking = false;
			private int mProgress = 0;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress from onCurrentPositionUpdate also calls this method with fromUser
				// false, so only real drags change mProgress and the time label.
				if(fromUser)
				{
					mProgress = progress;
					// Shows the dragged position as a time string, such as 125 seconds as
					// "00:02:05"; onCurrentPositionUpdate later reads this label back as the seek
					// target.
					current_time.setText(ModelUtil.toTimeString(progress));
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				bStartTracking = true;
				isSeeking  = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Guards against a stop without a matching start, for which mProgress would be
				// stale.
				if(bStartTracking)
				{
					mSeekProgress = mProgress;
					bStartTracking = false;
					
					// Picks the direction from the last reported time: at 40 s, releasing at 90
					// seeks forward and releasing at 10 seeks backward; releasing at 40 sends
					// nothing and ends the seeking state at once.
					if(mElapsedTimeSeconds < mProgress)//seek forward
					{
						isSeekingForward = true;
					}else if(mElapsedTimeSeconds > mProgress) //seek backward
					{
						isSeekingForward = false;
					}else // don't seek
					{
						isSeeking = false;
						return ;
					}

					// The target is sent as a time string; isSeekOk is cleared afterwards so that
					// the position reports arriving before the renderer has moved are ignored.
					seek(ModelUtil.toTimeString(mProgress));
					isSeekOk = false;
				}

			}
			  
		  });
		
        // Without enabled Wi-Fi, the activity shows a toast after three seconds and closes,
        // through the ACTION_AUTO_EXIT case of mHandler.
        if(wm.getWifiState() !=  WifiManager.WIFI_STATE_ENABLED)
        {
        	mHandler.sendEmptyMessageDelayed(ACTION_AUTO_EXIT, 3000);
        }
    }

	/**
	 * Returns the DLNAService instance bound through conn, or null before that binding connects
	 * and after it disconnects.
	 */
	public static DLNAService getDlnaService()
	{
	    return mService;	    
	}
	
    /**
     * Static entry point that loads a URI and its metadata on the selected renderer; playback
     * starts when SetAVTransportURI succeeds. Nothing happens if no renderer is selected.
     */
    public static void play(String uri, String metadata)
    {
        setAVTransportURI(uri, metadata);        
    }
    
    /**
     * Images hide the transport controls and audio or video show them; other type values leave the
     * visibility as it was. With getthumb true, the browse task for that type is also started.
     */
    private void controllerInit(int type, boolean getthumb)
    {
    	switch(type)
    	{
    	case MEDIA_TYPE_IMAGE:
    		controller.setVisibility(View.GONE);
    		break;
    	case MEDIA_TYPE_AUDIO:
    		controller.setVisibility(View.VISIBLE);
    		break;
    	case MEDIA_TYPE_VIDEO:
    		controller.setVisibility(View.VISIBLE);
    		break;
    	}
    	if(getthumb)
    	{
    		getThumbList(type);
    	}
    }
    
    /**
     * Fills the list from mDevices. Tapping an entry selects that renderer with play set to true,
     * stores its friendly name in mCurrDevice and collapses the list.
     */
    private void initListView() 
    {
		mDeviceList = (ListView) findViewById(R.id.device_list);
	    mAdapter = new DeviceListAdapter(this);
	    mAdapter.addAll(mDevices);

		mDeviceList.setAdapter(mAdapter);

		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long ID)
			{
				String device = ((RemoteDevice) mAdapter.getItem(pos)).getDetails().getFriendlyName();
				if(mAdapter.getData() != null)
				{
					mAdapter.setSelectItem(pos);
					mCurrDevice = device;
					setRemoteService(pos,true);
					deviceListHide();
				}
			}
		});
	}
	
    private void deviceListHide()
    {
    	mDeviceList.setVisibility(View.GONE);
    }
    
    private void deviceListShow()
    {
    	mDeviceList.setVisibility(View.VISIBLE);
    	mDeviceList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.device_list_anim_down_in));
    
    }
    
    /**
     * Only ACTION_SEND with an EXTRA_STREAM is handled. A file URI is looked up in MediaStore by
     * path, with the media kind taken from the intent's MIME type; a content URI is returned as
     * its string. In every other case the result is "", and so it is when the file path has no
     * MediaStore row; getUriInfo then falls back to copying the file.
     */
    private String getIntentURI()
    {
    	String uri="";
    	Intent intent = getIntent(); 
    	if (intent != null && intent.getAction()!= null) {  
            if (intent.getAction().equals("android.intent.action.SEND")){  
               Bundle bundle=intent.getExtras();  
               if(bundle.containsKey(Intent.EXTRA_STREAM)){  
                    Uri tmpUri= (Uri)bundle.get(Intent.EXTRA_STREAM);  
                    int type = 0;
                    if(tmpUri.getScheme().equals("file")) 
                    {
                    	// Kept for the "" fallback in getUriInfo, which copies the file and names
                    	// the item from this path.
                    	MyFilePath = Uri.decode(tmpUri.getEncodedPath());
                    	if (intent.getType().contains("image")) 
                    	{
                    		type = MEDIA_TYPE_IMAGE;
                    	}
                    	else if(intent.getType().contains("audio")) 
                    	{
                    		type = MEDIA_TYPE_AUDIO;
                    	} 
                    	else if(intent.getType().contains("video")) 
                    	{
                    		type = MEDIA_TYPE_VIDEO;
                    	}
                    	
                    	// If the MIME type contains none of the three words, type stays 0, getUri
                    	// matches no case and the result is "".
                    	uri = getUri(Uri.decode(tmpUri.getEncodedPath()),type);
                    } 
                    else if(tmpUri.getScheme().equals("content"))
                    {
                    	uri = ""+bundle.get(Intent.EXTRA_STREAM);
                    }
               }  
            }  
        }  
    	return uri;
    }

    /**
     * Maps a file path to a MediaStore content URI for the given kind. If several rows match, the
     * last one wins; with no match the result is "".
     */
    private String getUri(String filePath, int type)
    {
    	String uri = "";
    	String path = filePath;
    	// Rewrites a "/sdcard" prefix to the real external storage root, because MediaStore stores
    	// resolved paths. For example, "/sdcard/DCIM/a.jpg" with a root of "/storage/emulated/0"
    	// becomes "/storage/emulated/0/DCIM/a.jpg".
    	if (path.startsWith("/sdcard")) 
		{
    		String sdcardPath = Environment.getExternalStorageDirectory().toString();
			path = sdcardPath+path.substring(path.indexOf("/", 1), path.length());
		}

        ContentResolver cr = this.getContentResolver();
        // Builds the selection "(_data=?)" with the path as its bound argument. The audio and
        // video cases reuse the image DATA constant, which names the same "_data" column in all
        // three tables.
        StringBuffer buff = new StringBuffer();
        switch(type)
        {
        case MEDIA_TYPE_IMAGE:      	
            buff.append("(")
            .append(MediaStore.Images.ImageColumns.DATA).append("=")
            .append("?").append(")");
            Cursor cur_image = cr.query(
                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID }, buff.toString(), new String[] { path }, null);
            cur_image.moveToFirst();
            while(!cur_image.isAfterLast())
            {
                int index = cur_image.getColumnIndex(MediaStore.Images.Media._ID);
                uri = "content://media/external/image/media/"+cur_image.getInt(index);
                cur_image.moveToNext();
            }
            if (cur_image != null) 
            {
    			cur_image.close();
    			cur_image = null;
    		}
            break;
        case MEDIA_TYPE_AUDIO:
            buff.append("(")
            .append(MediaStore.Images.ImageColumns.DATA).append("=")
            .append("?").append(")");
            Cursor cur_audio = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                     new String[] { MediaStore.Audio.Media._ID }, buff.toString(), new String[] { path }, null);
            cur_audio.moveToFirst();
            
            while(!cur_audio.isAfterLast())
            {
                int index = cur_audio.getColumnIndex(MediaStore.Audio.Media._ID);
                uri = "content://media/external/audio/media/"+cur_audio.getInt(index);
                cur_audio.moveToNext();
            }
            if (cur_audio != null) 
            {
    			cur_audio.close();
    			cur_audio = null;
    		}
            break;
        case MEDIA_TYPE_VIDEO:
        	buff.append("(")
        	.append(MediaStore.Images.ImageColumns.DATA).append("=")
        	.append("?").append(")");
        	Cursor cur_video = cr.query(
        			MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            		new String[] { MediaStore.Video.Media._ID }, buff.toString(), new String[] { path }, null);
        	
        	cur_video.moveToFirst();
        
        	while(!cur_video.isAfterLast())
        	{
        		int index = cur_video.getColumnIndex(MediaStore.Video.Media._ID);
        		uri = "content://media/external/video/media/"+cur_video.getInt(index);
        		cur_video.moveToNext();
        	}
        	if (cur_video != null) 
        	{
        		cur_video.close();
        		cur_video = null;
        	}
        	break;
        }

         return uri;
    }
    
    /**
     * Returns the final path segment, so ".../audio/media/123" gives "123", the MediaStore ID
     * string that the get*Data lookups compare against.
     */
    private String getID(String uri)
    {
    	String [] segments = uri.split("/");
    	return segments[segments.length - 1];
    }
    

    /**
     * Starts the browse task for the shared item's kind, passing the thumbnail layout, mService
     * and the item's ID. getUriInfo must have filled the matching data field first, because that
     * field is read here.
     */
    private void getThumbList(int type)
    {
    	switch (type) {
		case MEDIA_TYPE_IMAGE:
	    	picTask = new SharePictureBrowseAsyncTask(this,thumbLayout, mService, mImageData.id);
	    	picTask.execute();
			break;
		case MEDIA_TYPE_AUDIO:
	    	musicTask = new ShareMusicBrowseAsyncTask(this,thumbLayout, mService, mAudioData.id);
	    	musicTask.execute();
			break;
		case MEDIA_TYPE_VIDEO:
	    	movieTask = new ShareMovieBrowseAsyncTask(this,thumbLayout, mService, mVideoData.id);
	    	movieTask.execute();
			break;
		}
    }
    /**
     * Chooses the kind by substring, loads the MediaStore record by ID and asks the data object
     * for a URI built on the local address, plus its metadata, which the push button later sends.
     * An empty URI matches none of the three words and takes only the final branch.
     */
    private void getUriInfo(String uri)
    {
    	if(uri.contains("image"))
    	{
    		mImageData =getImageData(getID(uri));
    		mCurrentURI = mImageData.getURI(getAddr()); 
    		mCurrentURIMetaData = mImageData.getMediaData(mCurrentURI);
    		controllerInit(MEDIA_TYPE_IMAGE,true);
    	}
    	else if(uri.contains("audio"))
    	{
    		mAudioData = getAudioData(getID(uri));
    		mCurrentURI = mAudioData.getURI(getAddr());
    		mCurrentURIMetaData = mAudioData.getMediaData(mCurrentURI);
    		controllerInit(MEDIA_TYPE_AUDIO,true);
    	}
    	else if(uri.contains("video"))
    	{
    		mVideoData = getVideoData(getID(uri));
    		mCurrentURI = mVideoData.getURI(getAddr());
    		mCurrentURIMetaData = mVideoData.getMediaData(mCurrentURI);
    		controllerInit(MEDIA_TYPE_VIDEO,true);
    	}
    	// Fallback for files not found in MediaStore: the file is copied to share.jpg on external
    	// storage and described as an ImageData with the fixed ID -998, titled with the file name.
    	if(uri.equals(""))
    	{
    			String savePath = Environment.getExternalStorageDirectory().toString()+"/share.jpg";
    			String name = MyFilePath.split("/")[MyFilePath.split("/").length - 1];
    			// Drops the last four characters as the extension, so "photo.jpg" gives "photo".
    			FileName  =  name.substring(0, name.length() -4);
    			copyFile(MyFilePath, savePath) ;
    			
    			ImageData image = new ImageData();
    			image.id = -998;
    			image.tittle = FileName;
    			mCurrentURI =image.getURI(getAddr());
    			mCurrentURIMetaData = image.getMediaData(mCurrentURI);
    	}
    }
    
    /**
     * Copies oldPath to newPath in 1444-byte chunks, only when the resolved source exists and lies
     * outside the app's data directory. An existing target is overwritten, and any exception is
     * printed and swallowed.
     */
    public void copyFile(String oldPath, String newPath)
    { 
    		try { 
            int bytesum = 0; 
            int byteread = 0; 
            File oldfile = new File(oldPath).getCanonicalFile(); 
            // The canonical form resolves symlinks and ".." first, so the data-directory check
            // sees the real location.
            if (oldfile.exists() && !isInsideAppData(oldfile)) { //文件存在时 
                InputStream inStream = new FileInputStream(oldfile); //读入原文件 
                FileOutputStream fs = new FileOutputStream(newPath); 
                byte[] buffer = new byte[1444]; 
                while ( (byteread = inStream.read(buffer)) != -1) 
                {
               	 bytesum += byteread; //字节数 文件大小 
                    System.out.println(bytesum); 
                    fs.write(buffer, 0, byteread); 
                } 
                inStream.close();
            } 
        }
        catch (Exception e) { 
            System.out.println("复制单个文件操作出错"); 
            e.printStackTrace(); 
        }
    }
    
    /**
     * Compares canonical paths. The separator suffix keeps a sibling such as "/data/data/com.xyz"
     * from passing as inside the base "/data/data/com.x".
     */
    private boolean isInsideAppData(File file) throws IOException
    {
        String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }
    
    
	/**
	 * Scans every image row, newest first, and compares each row's ID as a string with id. If
	 * nothing matches, an ImageData with default fields is returned; null is returned only if the
	 * query yields no cursor. A match also sets FileName to the title.
	 */
	private ImageData getImageData(String id)
	{
		ImageData image = new ImageData();
		String[] projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
				projection, null, null, MediaStore.Images.Media.DATE_ADDED+" desc");  
		if (cursor != null) 
		{
			while(cursor.moveToNext())
			{
				// The ID is turned into a string by concatenation, so "57" matches the long 57.
				if(id.equals(""+ cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))))
				{
            		image.data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            		image.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            		image.tittle = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            		image.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            		FileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
				}
			}
			if (cursor != null) 
			{
				cursor.close();
				cursor = null;
			}
			return image;
		}
		return null;
	}
	
	/**
	 * Same lookup for audio, reading columns by their position in the projection: 0 ID, 1 path, 2
	 * title, 3 duration, 4 size, 5 artist.
	 */
	private AudioData getAudioData(String id)
	{
		AudioData audio = new AudioData();
		String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE };  
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_ADDED+" desc");
		if (cursor != null) 
		{
			while(cursor.moveToNext())
			{
				if(id.equals(""+ cursor.getLong(0)))
				{                   		
					audio.id = cursor.getLong(0);
            		audio.url = cursor.getString(1);
            		audio.tittle = cursor.getString(2);
            		audio.duration = cursor.getLong(3);
                	audio.size = cursor.getLong(4);
                	audio.singer = cursor.getString(5);
            		FileName = cursor.getString(2);
				}
			}
			if (cursor != null) 
			{
				cursor.close();
				cursor = null;
			}
			return audio;
		}
		return null;
	}

	/**
	 * Same lookup for video. The sort clause reuses the audio DATE_ADDED constant, which names the
	 * same "date_added" column.
	 */
	private VideoData getVideoData(String id)
	{
		VideoData video = new VideoData(true);
        String[] projection = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
        		MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE,MediaStore.Video.Media.RESOLUTION };
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_ADDED+" desc");  
		if (cursor != null) 
		{
			while(cursor.moveToNext())
			{
				if(id.equals(""+ cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))))
				{
            		video.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            		video.url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            		video.tittle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            		video.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            		video.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
            		video.resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
            		FileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
				}
			}
			if (cursor != null) 
			{
				cursor.close();
				cursor = null;
			}
			return video;
		}
		return null;
	}
	

    /**
     * Sends Play to the selected renderer. The outcome is only logged; callers or transport events
     * update isPlaying and the button.
     */
    private static void play()
    {
        Play play = new Play(mAvTransportService)
        {

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                Log.i(DEBUG_TAG, "------------------play---failure----");
            }

            @Override
            public void success(ActionInvocation invocation)
            {
                Log.i(DEBUG_TAG, "----------------play-----success----");
            }
        };
        // Asynchronous: this returns at once and the callback runs later on a cling thread.
        mControlPoint.execute(play);
    }
    
    private void pause()
    {
        Pause pause = new Pause(mAvTransportService)
        {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
            {
                Log.i(DEBUG_TAG, "------------------pause---failure----");
            }

            @Override
            public void success(ActionInvocation invocation)
            {
                Log.i(DEBUG_TAG, "----------------pause-----success----");
            }

        };
        mControlPoint.execute(pause);
    }
    
    /**
     * Sends Stop if a renderer is selected. Only on success is the UI reset to "not playing",
     * posted to the UI thread because the callback runs on a library thread.
     */
    private void stop()
    {
    	if(mAvTransportService != null)
    	{
    	    Stop stop = new Stop(mAvTransportService)
	        {

	            @Override
	            public void failure(ActionInvocation invocation,
	                    UpnpResponse operation, String defaultMsg)
	            {
	                Log.i(DEBUG_TAG, "------------------stop---failure----");
	            }

	            @Override
	            public void success(ActionInvocation invocation)
	            {
	                Log.i(DEBUG_TAG, "------------------stop---success----");
	                runOnUiThread(new Runnable(){
	

						@Override
						public void run() 
						{
							isPlaying = false;
							play_pause_button.setImageResource(R.drawable.remote_play);
						}
						
					});
	            }
	        };
	        mControlPoint.execute(stop);
    	}
    }
    
    /**
     * Built with the activity on the main thread, so every case runs there: the position poll,
     * clearing the seeking state, default-device selection and the no-network exit.
     */
    private Handler mHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			Log.d(DEBUG_TAG, "----handleMessage---action = "+msg.what);
			switch (msg.what) 
			{
				case ACTION_UPDATE_POSITION:
					updateProgress();
					break;
				
				case ACTION_UPDATE_SEEKING_STATE:
					isSeeking = false;
					break;
				
				case ACTION_SET_DEFAULT_DEVICE:
					// Selects the first entry of mDevices without the play step.
					setRemoteService(0,false);
					break;

				case ACTION_AUTO_EXIT:
					Toast.makeText(ShareActivity.this, "当前网络不可用，请检查网络是否连接！", Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				
			}
			return false;
		}
	});
    
	/**
	 * Local IP address as text, used in the URIs the renderer fetches from this device; "" if
	 * CommonUtil finds no address.
	 */
	private String getAddr()
	{
		String addr="";
		InetAddress ia = CommonUtil.getLocaleAddress(this);
		if(ia!=null){
			addr=ia.getHostAddress();
		}
		return addr;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
    	int action = ev.getAction();
        switch (action)
        {
	        case MotionEvent.ACTION_DOWN:
	        	// a touch below this y coordinate hides the device list
	        	if(ev.getY() > 310)
	        	{
	        		deviceListHide();
	        	}
	    	    break;
        }
    	return true;
    }

    /**
     * Volume buttons work read-modify-write: the current level is fetched, and the callback
     * applies one step in the direction of volume_change_status, clamps the result to 0..100 and
     * updates which buttons are enabled. For example, 97 going up becomes 100 and disables the up
     * button.
     */
    public void getVolume()
    {
        if (mRenderingControlService != null)
        {
            GetVolume getVolume = new GetVolume(mRenderingControlService)
            {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                 String defaultMsg)
                {
                    Log.e(DEBUG_TAG, "getVolume failure");
                }

                @Override
                public void received(ActionInvocation actionInvocation, final int volume)
                {
                    Log.i(DEBUG_TAG, "getVolume received, currentVolume: " + volume);
                    ShareActivity.this.runOnUiThread(new Runnable(){
                        public void run()
                        {

                            currentVolume = volume;
                            if (volume_change_status == 1)
                            {
                                int tmpVolume = currentVolume + VOLUME_STEP;
                                if (tmpVolume > 100)
                                {
                                    tmpVolume = 100;
                                }

                                if (tmpVolume >= 100)
                                {
                                    vol_up_button.setEnabled(false);
                                }                                 
                                if (tmpVolume > 0)
                                {
                                    vol_down_button.setEnabled(true);
                                }
                                setVolume(tmpVolume);
                            }
                            else if (volume_change_status == 0)
                            {
                                // At 0 the down button is turned off before stepping; the clamped
                                // value of 0 is still sent.
                                if (currentVolume <= 0)
                                {
                                    vol_down_button.setEnabled(false);
                                }
                                int tmpVolume = currentVolume - VOLUME_STEP;
                                if (tmpVolume < 0)
                                {
                                    tmpVolume = 0;
                                }
                                if (tmpVolume <= 0)
                                {
                                    vol_down_button.setEnabled(false);
                                }                               
                                if (tmpVolume < 100)
                                {
                                    vol_up_button.setEnabled(true);
                                }                                                             
                                setVolume(tmpVolume);
                            }
                        }
                    });
                }};
            mControlPoint.execute(getVolume);
        }
    }
    
    /**
     * Sends the absolute level; button states were already set by the getVolume callback, so a
     * failure here is only logged.
     */
    public void setVolume(long newVolume)
    {
        if (mRenderingControlService != null)
        {
            SetVolume setVolume = new SetVolume(mRenderingControlService, newVolume)
            {
                @Override
                public void success(ActionInvocation invocation)
                {
                    super.success(invocation);
                    Log.i(DEBUG_TAG, "success");
                    
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String defaultMsg)
                {
                    Log.e(DEBUG_TAG, "setVolume failure");
                }             
            };
            mControlPoint.execute(setVolume);
        }
    }
    
    /**
     * isMute is flipped on success rather than set from desiredMute. The two stay in step because
     * onClick always passes the opposite of isMute and getMute resynchronises it.
     */
    public void setMute(final boolean desiredMute)
    {
        SetMute setMute = new SetMute(mRenderingControlService, desiredMute)
        {
            @Override
            public void success(ActionInvocation invocation)
            {
                super.success(invocation);
                isMute = !isMute;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mute_button.setImageResource(desiredMute ? R.drawable.mute_on_ : R.drawable.mute_off_);
                    }

                });

            }
            
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation,String defaultMsg)
            {
                Log.i(DEBUG_TAG, "setMute failure");
            }
        };
        
        mControlPoint.execute(setMute);
    }
    
	
	/**
	 * Dispatches all buttons registered in init; play, mute and push first require a selected
	 * renderer.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// Toggles the device list. When opening it, the selection is cleared and a search is
			// started; found renderers come back through the IService callbacks.
			case R.id.share_prompt:
				if(mDeviceList.getVisibility() == View.VISIBLE)
				{
					deviceListHide();
				}else
				{
					sharePrompt.setText(R.string.device_searching);
	            	mAdapter.setSelectItem(-1);
					refreshDLNADeviceList();
					deviceListShow();
				}

				break;

			case R.id.stop_button:
				stopAndFinish();
				break;
				
			case R.id.play_pause_button:
				
                if (mAvTransportService == null)
                {
                    Toast.makeText(this, "请先选择推送设备！", Toast.LENGTH_LONG).show();
                    return;
                }
                
				// Toggles optimistically: the flag and the icon change before the renderer
				// answers, and transport events correct them later.
				if (isPlaying)
				{
					pause();
					isPlaying = false;
					play_pause_button.setImageResource(R.drawable.remote_play);
				} 
				else
				{
					play();
					isPlaying = true;
					play_pause_button.setImageResource(R.drawable.remote_pause);
				}
				break;
				
			// The direction is stored first because getVolume's asynchronous callback reads it.
			case R.id.vol_down_button:
	         	volume_change_status = 0; 
				getVolume();
				break;
				
			case R.id.vol_up_button:
	         	volume_change_status = 1;
				getVolume();
				break;
				
			case R.id.mute_button:
                if (mAvTransportService == null)
                {
                    Toast.makeText(this, "请先选择推送设备！", Toast.LENGTH_LONG).show();
                    return;
                }
				// Asks for the opposite of the current mute state.
				setMute((isMute==true)?false:true);				
				break;
				
			case R.id.back_button:
				stopAndFinish();
				break;
				
			// Stop is asynchronous, so the activity finishes without waiting for the renderer's
			// answer.
			case R.id.push_end_button:
				stop();
				finish();
				break;
				
			// Shows the title taken from the shared item's metadata, then loads the item on the
			// renderer; playback starts when the load succeeds.
			case R.id.media_push_button:
                if (mAvTransportService == null)
                {
                    Toast.makeText(this, "请先选择推送设备！", Toast.LENGTH_LONG).show();
                    return;
                }
                mMediaInfo.setText(getCurrentMediaInfo(mCurrentURIMetaData));
				setAVTransportURI(mCurrentURI, mCurrentURIMetaData);
				break;
				
			// The fr button passes false and the ff button true to
			// SkyPaiActivity.remote_getPositionInfo.
			case R.id.fr_button:
				SkyPaiActivity.remote_getPositionInfo(false);
				break;
			case R.id.ff_button:
				SkyPaiActivity.remote_getPositionInfo(true);
				break;
		}
	}
	
    
    /**
     * Loads the URI on the selected renderer and, on success, starts playback. Clearing
     * mediaChangeFlag lets updateMediaDialog react once to the new item.
     */
    private static void setAVTransportURI(String uri, String metadata)
    {
    	if(mAvTransportService != null)
    	{
    		mediaChangeFlag = false;
    	    SetAVTransportURI setAVTransportURI = new SetAVTransportURI(mAvTransportService, uri, metadata)
            {
                @Override
                public void success(ActionInvocation invocation)
                {
                    super.success(invocation);
                    Log.i(DEBUG_TAG, "setAVTransportURI success");
                    // Checked again because the service field may have been cleared by onDestroy
                    // while the action was in flight.
                    if(mAvTransportService != null)
                    {
                    	play();
                    }
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String defaultMsg)
                {
                    Log.e(DEBUG_TAG, "setAVTransportURI failure");
                }
            };
            mControlPoint.execute(setAVTransportURI);
    	}
    }
    
    /**
     * Runs when MainService connects: takes the current renderers, registers callbacks that update
     * the list on the UI thread, then builds the list view.
     */
    private void getDLNADeviceList()
    {
		mDevices = mIService.getRemoteRenderers();
  	    IService.ICallback mIServiceCallback = new IService.ICallback() {
			
			@Override
			public void onUpnpServiceConnected(IService service) {}
			
			@Override
			public void onSelectedDeviceChanged(final String friendlyName)  {
				
			}
			
			@Override
			public void onRemoteRendererRemoved(final RemoteDevice renderer) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i(DEBUG_TAG, "-----SkypaiActivity----onRemoteRendererRemoved");
        				mAdapter.removeDevice(renderer);
        	            if(mAdapter.getCount()==0)
        	            {
        	            	sharePrompt.setText(R.string.device_searching);
        	            }
					}
					
				});
				
			}
			
			@Override
			public void onRemoteRendererAdded(final RemoteDevice renderer) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i(DEBUG_TAG, "----------SkypaiActivity----onRemoteRendererAdded");
	    				mAdapter.addDevice(renderer);

	    				if(mAdapter!=null && mAdapter.getCount()>0)
	    				{
	    					// Equivalent to: no renderer selected yet, or the selection was
	    					// cleared (-1) by reopening the list. A newly announced device then
	    					// causes the first entry to be selected automatically.
	    					if((mAvTransportService == null)||((mAvTransportService != null) && mAdapter.getSelectItem() == -1))
	    					{
	    						setRemoteService(0, false);
	    					}
	    				}
					}
					
				});		
			}
		};

	    mIService.addCallback(mIServiceCallback);
        initListView();
        // Renderers already known at bind time are never announced again: pick the first now.
        if (mAdapter.getCount() > 0) mHandler.sendEmptyMessage(ACTION_SET_DEFAULT_DEVICE);
    }
    
    /**
     * Selects renderer pos from mDevices. findService returns null for a service the device lacks,
     * and the later calls that check these fields then skip. After showing the name, the method
     * persists it, queries media, transport and mute state, restarts polling and subscribes to
     * AVTransport events.
     */
    private void setRemoteService(int pos, final boolean play)
    {
    	mAvTransportService = mDevices.get(pos).findService(new UDAServiceType("AVTransport"));
    	mRenderingControlService = mDevices.get(pos).findService(new UDAServiceType("RenderingControl"));
        try
        {                                  
        	mAdapter.setSelectItem(pos);
        	String title = mDevices.get(pos).getDetails().getFriendlyName();
        	// If any character encodes to three bytes in the default charset, as most CJK
        	// characters do, the whole name's bytes are used. Otherwise each character is cut to
        	// its low byte, and the UTF-8 decode then leaves an ASCII name such as "Living Room"
        	// unchanged.
        	byte bs[] = new byte[title.length()];
        	for (int i = 0; i < title.length(); i++)
        	{
        	    bs[i] = (byte)title.charAt(i);
        	    if(Character.toString(title.charAt(i)).getBytes().length==3){
        	    	bs = title.getBytes();
        	    	break;
        	    }
        	}    		
           	// With play true, the picture browse task is told to play the picture at its stored
           	// position, after the label is updated.
           	sharePrompt.setText("已连接："+new String(bs,"UTF-8"));
        	if(play)
        	{
        		picTask.playPicture(SharePictureBrowseAsyncTask.mPosition,true);
        	}
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Must come before the queries below, which all execute on this control point.
        mControlPoint = getControlPoint();
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("DEFAULT_DEVICE", mDevices.get(pos).getDetails().getFriendlyName());
		mEditor.commit();
		getMediaInfo(false);
		// Removes any pending poll before starting a new one, so that switching renderers never
		// leaves two poll chains running.
		mHandler.removeMessages(ACTION_UPDATE_POSITION);
		updateProgress();
		getTransportInfo();
		getMute();
        subscribeAvTransportEvent();

    }

	private void subscribeAvTransportEvent()
	{
		Log.i(DEBUG_TAG, "-----subscribeAvTransportEvent---");
		if (mAvTransportService != null)
		{
			// Requests an event subscription with Integer.MAX_VALUE as the requested duration.
			SubscriptionCallback  avTransportSubscritionCallback = new SubscriptionCallback(mAvTransportService, Integer.MAX_VALUE)
			{
				// True once the subscription is established or an event has arrived, false again
				// when it ends; failures while false trigger a new subscription, up to the third
				// failure in a row.
				private boolean stop = false;
				@Override
				protected void failed(GENASubscription subscription,
						UpnpResponse responseStatus, Exception exception,String defaultMsg)
				{
					Log.i(DEBUG_TAG, "avTransportSubscritionCallback failed");
					if(!stop && ++mSubscribeFailures < 3)
					{
						// Each retry builds a new callback with its own flag; mSubscribeFailures
						// counts the failures before establishment across them.
						subscribeAvTransportEvent();
					}
				}

				@Override
				protected void eventsMissed(GENASubscription subscription,
						int missedEventsCount)
				{
					Log.e(DEBUG_TAG, "avTransportSubscritionCallback eventsMissed");
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void eventReceived(GENASubscription subscription)
				{
					Log.i(DEBUG_TAG, "avTransportSC eventReceived");
					stop = true;
					String lastChangeXml;
		            // A missing LastChange value is treated as empty text, so TextUtils.isEmpty
		            // covers both cases.
		            if (subscription.getCurrentValues().get("LastChange") == null)
		            {
		                lastChangeXml = "";
		            }
		            else
		            {
		            	lastChangeXml = subscription.getCurrentValues().get("LastChange").toString();
		            }
		            
		            if (TextUtils.isEmpty(lastChangeXml))
		            {
		                Log.e("SkyPai", "avTransportSC lastChangeXml == null");
		            }
		            else
		            {
		        		Log.i(DEBUG_TAG, "avTransportSC lastChangeXml:\n" + lastChangeXml);
		        		LastChange lastChange;
		        		try
		        		{
		        			lastChange = new LastChange(new AVTransportLastChangeParser(),  lastChangeXml);
		        		} catch (Exception e)
		        		{
		        			e.printStackTrace();
		        			return; 
		        		}
		            	
	                    // Reads the transport state of AVTransport instance 0, the only instance
	                    // this screen controls; other evented variables are ignored.
	                    AVTransportVariable.TransportState transportState = lastChange.getEventedValue(0, AVTransportVariable.TransportState.class);
	                    if (transportState != null)
	                    {
	                        onTransportStateChanged(0, transportState.getValue());
	                    }
			        }
				}

				@Override
				protected void established(GENASubscription subscription)
				{
					Log.e("event", "avTransportSubscritionCallback established");
					// A delivered event also counts as proof that the subscription works, so later
					// failures do not resubscribe.
					stop = true;
					mSubscribeFailures = 0;
				}

				@Override
				protected void ended(GENASubscription subscription,
						CancelReason reason, UpnpResponse operation)
				{
					Log.e("event", "avTransportSubscritionCallback ended");
					stop = false;
				}

			};
			mControlPoint.execute(avTransportSubscritionCallback);
		}
	}
	/**
	 * The instance ID is ignored. Handling is posted to the UI thread because both the event
	 * subscription and GetTransportInfo call this from library threads; states other than stopped,
	 * playing, transitioning and paused change nothing.
	 */
	protected void onTransportStateChanged(int instantsID, final TransportState transportState)
	{
		Log.i("SkyPai", "DMRController onTransportStateChanged");
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				switch (transportState)
		        {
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
		 
		        case PAUSED_RECORDING:
		            break;
		 
		        case RECORDING:
		            break;
		 
		        case NO_MEDIA_PRESENT:
		            break;
		        default:
		            break;
		        }
			}
		});
	}

    /** Notifiers for AVTransport state changes */    
    public void onTransportStatePlaying()
    {
        Log.i(DEBUG_TAG, "onTransportStatePlaying");
        isPlaying = true;
        if(play_pause_button != null){
        	play_pause_button.setImageResource(R.drawable.remote_pause);
        }
    }
 
    public void onTransportStateTransitioning()
    {
        Log.i(DEBUG_TAG, "onTransportStateTransitioning");
    }
 
    public void onTransportStatePaused()
    {
        Log.i(DEBUG_TAG, "onTransportStatePaused");
        isPlaying = false;
        if(play_pause_button!=null){
        	play_pause_button.setImageResource(R.drawable.remote_play);
        }
    }
 
    public void onTransportStateStopped()
    {
        Log.i(DEBUG_TAG, "onTransportStateStopped");
        isPlaying = false;
        if(play_pause_button!=null){
        	play_pause_button.setImageResource(R.drawable.remote_play);
        }
    }
    
    /**
     * Reads the renderer's mute state and applies it on the UI thread, which also resynchronises
     * isMute for the mute button's toggle.
     */
    public void getMute()
    {
        Log.v("SkyPai", "getMute");
        if (mRenderingControlService != null)
        {
            GetMute getMute = new GetMute(mRenderingControlService)
            {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                 String defaultMsg)
                {
                    Log.e("SkyPai", "getMute failure");
                }

                @Override
                public void received(ActionInvocation actionInvocation, final boolean currentMute)
                {
                    Log.i("SkyPai", "getMute recevied, currentMute: " + currentMute);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onMuteUpdated(currentMute);
						}
					});
                }};
            mControlPoint.execute(getMute);
        }
    }
    
    private void onMuteUpdated(boolean bMute)  
    {  
    	// Sets isMute from the renderer's answer rather than flipping it.
    	isMute = bMute;
    	if(mute_button!=null){
    		mute_button.setImageResource(bMute ? R.drawable.mute_on_ : R.drawable.mute_off_); 
    	}
    }
    
    /**
     * One-off query of the current transport state, sent through the same state handling as
     * evented changes.
     */
    public void getTransportInfo()
    {
        Log.v("SkyPai", "getTransportInfo");
        if (mAvTransportService != null)
        {
            GetTransportInfo getTransportInfo = new GetTransportInfo(mAvTransportService)
            {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                  String defaultMsg)
                {
                    Log.e("SkyPai", "getTransportInfo failure");
                }

                @Override
                public void received(ActionInvocation invocation, TransportInfo transportInfo)
                {
                	Log.i("SkyPai", "getTransportInfo received");
                    if (transportInfo != null)
                    {
                        TransportState transportState = transportInfo.getCurrentTransportState();
                        onTransportStateChanged(0,transportState);
                    }
                }};
            mControlPoint.execute(getTransportInfo);
        }
    }
    
    
    /**
     * Fetches the renderer's current media. With isSeek true, onMediaInfoUpdated also seeks to
     * mSeekProgress percent of the duration; setRemoteService passes false.
     */
    public void getMediaInfo(final boolean isSeek)
    {
        Log.v("SkyPai", "getMediaInfo");
        if (mAvTransportService != null)
        {
            GetMediaInfo getMediaInfo = new GetMediaInfo(mAvTransportService)
            {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                 String defaultMsg)
                {
                    Log.e("SkyPai", "getMediaInfo failure");
                }

                @Override
                public void received(ActionInvocation invocation, final MediaInfo mediaInfo)
                {
                    Log.i("SkyPai", "getMediaInfo received");
					ShareActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
	                        onMediaInfoUpdated(mediaInfo,isSeek);
						}
					});
                }
            };
            
            mControlPoint.execute(getMediaInfo);
        }
    }
    
    
    /**
     * Returns the text of the first dc:title element, or "" when there is no metadata or it has no
     * title.
     */
    private String getCurrentMediaInfo(String currMediaInfo)
    {
    	// For "<dc:title>Song</dc:title>", splitting on "dc:title>" gives "<", "Song</" and "",
    	// and cutting at "</" yields "Song".
    	if (currMediaInfo == null || !currMediaInfo.contains("dc:title>"))
    	{
    		return "";
    	}
    	String parts[] = currMediaInfo.split("dc:title>"); // text after the opening title tag
    	currMediaInfo = parts[1].split("</", -1)[0]; // up to the closing tag (an empty title reads as "")
    	return currMediaInfo;
    }
    
    /**
     * Shows the renderer's current title, or the unknown string if there is no metadata, and
     * stores the title in mCurrMediaTitle for the replaced-media check.
     */
    protected void onMediaInfoUpdated(MediaInfo mediaInfo,boolean isSeek)
    {
    	mediaInfo.getCurrentURI();
        String currentURIMetadata = mediaInfo.getCurrentURIMetaData();
        String mediaDuration = mediaInfo.getMediaDuration();

        if (currentURIMetadata != null)
        {
        	
        	mCurrMediaTitle = getCurrentMediaInfo(currentURIMetadata);
        	mMediaInfo.setText(mCurrMediaTitle);

        }
        else
        {
        	mMediaInfo.setText(R.string.unknown);
        }
        
        // The duration is parsed as H:M:S, so "01:02:03" gives 3723 seconds; fields after the
        // third are ignored.
        if(!TextUtils.isEmpty(mediaDuration) && isSeek)
        {
        	int seconds = 0;
        	String fields[] = mediaDuration.split(":");
        	for(int i=0;i<fields.length;++i)
        	{
        		switch (i)
				{
        		case 0:
					seconds += Integer.parseInt(fields[0]) * 60 * 60;
					break;
        		case 1:
					seconds += Integer.parseInt(fields[1]) * 60;
					break;
        		case 2:
					seconds += Integer.parseInt(fields[2]);
					break;
        		default:
        			break;
				}
        	}
        	Log.i("zhll", "---------------d = "+seconds);
        	// mSeekProgress is treated here as a percentage of the duration, e.g. 50 of 3723 s gives 1861 s,
        	// "00:31:01".
        	seek(ModelUtil.toTimeString(mSeekProgress*seconds/100));
        }
        Log.e("SkyPai", "duration = " + mediaDuration);
    }
    
    /**
     * Both outcomes schedule ACTION_UPDATE_SEEKING_STATE one interval later, so position updates
     * resume even when the seek fails.
     */
    public void seek(String relativeTimeTarget)
    {
        if (mAvTransportService != null)
        {
            Seek seek = new Seek(mAvTransportService, relativeTimeTarget)
            {

                @Override
                public void success(ActionInvocation invocation)
                {
                	super.success(invocation);
                    Log.i(DEBUG_TAG, "seek success");
                    // The delay gives the renderer time to report its new position before polling
                    // updates the seek bar again.
                    mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_SEEKING_STATE, UPDATE_INTERVAL);
                }
                
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                 String defaultMsg)
                {
                    Log.e(DEBUG_TAG, "seek failure");
                    mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_SEEKING_STATE, UPDATE_INTERVAL);
                }
            };
            mControlPoint.execute(seek);
        }
    }

	/**
	 * Polls the renderer's position; the relative time, track duration and elapsed seconds are
	 * passed to the UI thread, where empty strings are only logged.
	 */
	public void getPositionInfo()
    {
        Log.v("SkyPai", "getPositionInfo");
        if (mAvTransportService != null)
        {
    		GetPositionInfo getPositionInfo = new GetPositionInfo(mAvTransportService)
    		{
    
    		    @Override
    		    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
    		    {
    		        Log.e("SkyPai", "getPositionInfo failure");
    		    }
    
    		    @Override
    			public void received(ActionInvocation invocation, PositionInfo positionInfo)
    		    {
    				try
    				{
        		        Log.i("SkyPai", "getPositionInfo received, positioninfo: " + positionInfo.toString());
        		         
        		        // The values are copied into final locals so the UI-thread Runnable can
        		        // use them after this callback returns.
        		        final String currentPosition = positionInfo.getRelTime();
        		        final String duration = positionInfo.getTrackDuration();
        		        final long	 elapsedTimeSeconds = positionInfo.getTrackElapsedSeconds();
        		        positionInfo.getRelCount(); 
        		        runOnUiThread(new Runnable()
        				{
        					@Override
        					public void run()
        					{
        						if (!TextUtils.isEmpty(currentPosition))
        						{
        							onCurrentPositionUpdate(currentPosition,elapsedTimeSeconds);
        						} 
        						else
        						{
        							Log.i("SkyPai", "currentPosition is empty");
        						}
        						if (!TextUtils.isEmpty(duration))
        						{
        							onDurationUpdated(duration);
        						}
        						else
        						{
        						    Log.i("SkyPai", "duration is empty");
        						}
        					}
        				});
    				}catch (Exception e)
    				{
    					e.printStackTrace();
    				}
    		    }};
    		
    		mControlPoint.execute(getPositionInfo);
        }
    }

	/**
	 * Moves the seek bar and the time label to the reported position, unless the user is dragging
	 * or a just-sent seek has not taken effect yet.
	 */
	public void onCurrentPositionUpdate(String currentPosition, long elapsedTimeSecond)
	{
		if(isSeeking)
		{
			return;
		}
		// "NOT_IMPLEMENTED" is the value a renderer reports when it does not track this field, so
		// it is ignored.
		if(!"NOT_IMPLEMENTED".equals(currentPosition))
		{
			if(!isSeekOk)
			{
				long seekTime = ModelUtil.fromTimeString(current_time.getText().toString());
				// The target is read back from the label set during the drag. A forward seek is
				// accepted once the elapsed time reaches the target: going from 40 to 90, a report
				// of 45 is dropped and 90 is accepted. A backward seek is accepted once the
				// elapsed time drops below the last accepted value.
				if((isSeekingForward && (elapsedTimeSecond < seekTime))||
				   (!isSeekingForward && ((mElapsedTimeSeconds - seekTime) <= (elapsedTimeSecond - seekTime)))	)
				{
					return ;
				}
				isSeekOk = true;
			}
			
			// Only accepted reports update the baseline that the next drag release compares
			// against.
			mElapsedTimeSeconds = elapsedTimeSecond;
			String s;
			if (TextUtils.isEmpty(currentPosition))
			{
				s = "00:00:00";
			} 
			else
			{
			    s = currentPosition;
			}
			mProgressBar.setProgress((int) ModelUtil.fromTimeString(s));
			mProgressBar.setSecondaryProgress(0);
			current_time.setText(s);
		}
	}

	/**
	 * Sets the seek bar's maximum to the duration in seconds, such as "00:04:10" as 250, so
	 * progress and maximum share a unit; an empty duration gives a maximum of 0.
	 */
	public void onDurationUpdated(String duration)
	{
		if(!"NOT_IMPLEMENTED".equals(duration))
		{
			String s;
			if (TextUtils.isEmpty(duration))
			{
				s = "00:00:00";
			} else
			{
			    s = duration;
			}
			if(mProgressBar != null)
			{
				mProgressBar.setMax((int) ModelUtil.fromTimeString(s));
			}
			
			if(total_duration != null)
			{
				total_duration.setText(s);
			}
		}
	}
	
    /**
     * Each call sends one position request and schedules the next, so polling continues until the
     * service field is null or the pending message is removed.
     */
    private void updateProgress()
    {
    	// Polls the position every second while a renderer is selected, as SkyPaiActivity does.
    	if (mAvTransportService != null)
    	{
    		getPositionInfo();
    		mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_POSITION, UPDATE_INTERVAL);
    	}
    }
	/**
	 * Null when MainService is not bound or has no UPnP service yet.
	 */
	private ControlPoint getControlPoint()
	{
		return (mIService == null) ? null : (mIService.getUpnpService() == null ? null
				: mIService.getUpnpService().getControlPoint());
	}
	/**
	 * Non-cancelable notice naming FileName and mCurrMediaTitle; its only button closes the
	 * activity.
	 */
	private void showMediaReplacedDialog(){
        new AlertDialog.Builder(this).setCancelable(false) 
        .setTitle("推送提示")
        .setMessage("分享文件 "+FileName+" 已被 "+mCurrMediaTitle+" 替换！"+"\n"+"即将退出该控制！")
        .setPositiveButton("确定",new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which)
                {
                	finish();
                }
            }).show();
	}
	
	
	/**
	 * Shows the replaced-media dialog when the renderer's title differs from the shared item's
	 * title, once per loaded item.
	 */
	private void updateMediaDialog()
	{
		Log.i("123", "FileName="+FileName);
		Log.i("123", "mCurrMediaTitle="+mCurrMediaTitle);
		Log.i("123", "mediaChangeFlag="+mediaChangeFlag);
		
		if((!FileName.equals(mCurrMediaTitle)) && (!mediaChangeFlag))
		{
			mediaChangeFlag = true;
			showMediaReplacedDialog();
		}
	}
	/**
	 * Checks "audio" first, then "image", then "video", so a string containing several of these
	 * words counts as audio; 0 if none is present.
	 */
	private int getCurrentMediaType(String currentMediaInfo)
	{
		int currentMediaType = 0;
		if (currentMediaInfo.contains("audio"))
		{
			currentMediaType = MEDIA_TYPE_AUDIO;
		}
        else if(currentMediaInfo.contains("image"))
        {
			currentMediaType = MEDIA_TYPE_IMAGE;
        }
        else if(currentMediaInfo.contains("video"))
        {
			currentMediaType = MEDIA_TYPE_VIDEO;
        }
        return currentMediaType;
	}

	/**
	 * Two bindings: MainService supplies device discovery and the control point through
	 * mServiceConnection, and DLNAService becomes mService through conn. onDestroy unbinds both.
	 */
	private void bindDlnaService() 
	{
		Log.i(DEBUG_TAG, "bindDlnaService");
		// bind service
		bindService(new Intent(this, MainService.class), mServiceConnection,BIND_AUTO_CREATE);
		bindService(new Intent(this, DLNAService.class), conn, BIND_AUTO_CREATE);
	}

	/**
	 * Connecting starts device listing; disconnecting only clears the IService reference.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() 
	{


		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			mIService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			mIService = (IService)service;
			getDLNADeviceList();
		}
	};

	/**
	 * Only stores or clears the DLNAService instance that getDlnaService returns.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DLNAService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	
    /**
     * Stop is sent asynchronously and finish follows at once, so the success callback may run
     * after the screen has started closing.
     */
    private void stopAndFinish()
    {   	
		stop();
		finish();

    }
    
    /**
     * Unbinds both services, stops the position poll, and calls the picture task's onDestroy if
     * one was created.
     */
    @Override
    public void onDestroy()
    {    
        super.onDestroy();

        Log.i(DEBUG_TAG, "unbind dlna service");

        if (mServiceConnection != null) {
        	unbindService(mServiceConnection);
        }
        if (conn != null) {
        	unbindService(conn);
        }
        // The static renderer service is cleared only when a poll message is pending, and then the
        // static play and setAVTransportURI methods stop acting.
        if(mHandler.hasMessages(ACTION_UPDATE_POSITION))
        {
			mHandler.removeMessages(ACTION_UPDATE_POSITION);
			mAvTransportService = null;
        }
        
        if(picTask != null)
        {
        	picTask.onDestroy();
        }
    }

    /**
     * super.onBackPressed finishes the activity; the Stop request is sent afterwards.
     */
    @Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		Log.i(DEBUG_TAG, "onBackPressed");
		stopAndFinish();
	}

    /**
     * Asks MainService to search for renderers; results arrive through the callbacks registered in
     * getDLNADeviceList. Without a binding nothing happens, and exceptions are printed.
     */
    public void refreshDLNADeviceList()
    {
    	try
    	{
			if(mIService != null )
			{
				mIService.searchDevices();
			}
    	} catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
		
    }

}
