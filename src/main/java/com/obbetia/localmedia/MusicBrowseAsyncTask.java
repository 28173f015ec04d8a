/*
 * Lists the device's external audio tracks and pushes a chosen one to a remote renderer, driving
 * its playback from on-screen controls. The background step queries MediaStore and stores the
 * result in the static mList, which onPostExecute hands to LocalAdapter, so row positions and
 * mList indices are the same. playMusic turns an index into a URI served from this phone's
 * address, asks SkyPaiActivity to play it, and records the index in mPosition. Auto-advance runs
 * through mHandler: message 1 steps on a five-second timer while the auto checkbox is on, and
 * message 2 plays mPosition after onTransportStateChanged, fed by the AVTransport subscription,
 * picks the next index by the order mode.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.AudioData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.TransportState;

/**
 * mList, mPosition, mAutoFlag, order, isAuto and mHandler are static, so they are shared with the
 * static playback code and outlive any one task instance.
 */
public class MusicBrowseAsyncTask extends AsyncTask<Void, Void, List<AudioData>> {

	/**
	 * Tracks from the latest successful query, in on-screen order; playMusic and the order modes
	 * index into it. It starts empty, so playMusic ignores every index until a query completes.
	 */
	private static List<AudioData> mList = new ArrayList<AudioData>();

	/**
	 * Set in onPostExecute; playMusic uses it to highlight the row being played.
	 */
	private static LocalAdapter mLocalAdapter;
	/**
	 * Static so the static getAddr can reach it; each new task overwrites it.
	 */
	private static Context mContext;
	private LinearLayout mView;
	 private DLNAService mService;
	private LinearLayout mLoading;
	private TextView loadText;
	private ProgressBar loadBar;
	private TvConnectorProxy connectorProxy;

	private ImageView mPrevious;
	private ImageView mNext;
	private ImageView play_pause;
	private ImageView vol_down;
	private ImageView vol_up;
	private ImageView mute;
	private ImageView cycle;
	private ImageView stop;
	private CheckBox mAutoCheckbox;

	private MediaPlayer mediaPlayer;
	/**
	 * Play order after a track stops: 0 next with wrap to the first, 1 repeat the same track, 2
	 * random track, 3 next until the end of the list.
	 */
	public static int order = 0;
	/** AVTransport subscriptions failed in a row; the third ends the retries. */
	private static int subscribeFailures = 0;
	private PopupWindow popupWindow;
	private int index = -1;
	/**
	 * When true, getView hides the play-time row for every item regardless of index.
	 */
	private boolean isSame = false;
	/**
	 * Set by these buttons and the push action, not read back from the renderer.
	 */
	private boolean isPlay = false;
	private boolean mute_flag = false;
	/**
	 * One listener for all eight control buttons, dispatched by view id.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stop:
				SkyPaiActivity.local_stop();
				// Clearing mAutoFlag keeps the STOPPED event that this stop causes from starting
				// another track.
				mAutoFlag = false;
				play_pause.setImageResource(R.drawable.play_);
				isPlay = false;
				break;
			case R.id.play_pause:
				if (isPlay) {
					SkyPaiActivity.pause();
					play_pause.setImageResource(R.drawable.play_);
					isPlay = false;
				} else {
					SkyPaiActivity.play();
					play_pause.setImageResource(R.drawable.pause_);
					isPlay = true;
				}
				break;
			case R.id.mute:
				// The flag flips first, so the icon and the value sent to the renderer agree.
				mute_flag = mute_flag ? false : true;
				if(mute_flag){
					mute.setImageResource(R.drawable.mute_on__);
				}else{
					mute.setImageResource(R.drawable.mute_off__);
				}
				SkyPaiActivity.remote_setMute(mute_flag);
				break;
			case R.id.btn_prev:
				// At either end of the list playMusic's bounds check makes these presses do
				// nothing; prev and next do not wrap.
				playMusic(mPosition -1 );
				break;
			case R.id.btn_next:
				playMusic(mPosition + 1);
				break;
			case R.id.vol_down:
				SkyPaiActivity.remote_set_Volume(false);
				break;
			case R.id.vol_up:
				SkyPaiActivity.remote_set_Volume(true);
				break;
			case R.id.cycle:
				// Steps 0, 1, 2, 3 and back to 0, then shows the icon for the new mode.
				order++;
				if(order>3){
					order = 0;
				}
				switch (order) {
				case 0:
					cycle.setImageResource(R.drawable.order_0);
					break;
				case 1:
					cycle.setImageResource(R.drawable.order_1);
					break;
				case 2:
					cycle.setImageResource(R.drawable.order_2);
					break;
				case 3:
					cycle.setImageResource(R.drawable.order_3);
					break;
				}
				break;
			}
		}
	};

	/**
	 * The given view must contain every control id below, since each found view is used directly.
	 * Listeners are attached here, so the controls respond while the list is still loading.
	 */
	public MusicBrowseAsyncTask(Context context, LinearLayout view, DLNAService service) {
		super();
		mContext = context;
		mView = view;
		mService = service;
		connectorProxy = TvConnectorProxy.getInstance(mContext);
		mLoading = (LinearLayout) mView.findViewById(R.id.hpme_progressContainer);
		loadBar = (ProgressBar) mView.findViewById(R.id.loading_progress);
		loadText = (TextView) mView.findViewById(R.id.loading_text);
		 mPrevious = (ImageView) mView.findViewById(R.id.btn_prev);
		 mNext = (ImageView) mView.findViewById(R.id.btn_next);
		 play_pause = (ImageView) mView.findViewById(R.id.play_pause);
		 vol_down = (ImageView) mView.findViewById(R.id.vol_down);
		 vol_up = (ImageView) mView.findViewById(R.id.vol_up);
		 mute = (ImageView) mView.findViewById(R.id.mute);
		 cycle = (ImageView) mView.findViewById(R.id.cycle);
		 stop = (ImageView) mView.findViewById(R.id.stop);
		 mAutoCheckbox = (CheckBox) mView.findViewById(R.id.check_auto_play);
		 mAutoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle posts message 1: when checked it starts the five-second chain with
				// the track after mPosition, when unchecked it removes pending chain messages. If
				// the last track was current, mPosition resets to 0 so the chain restarts near the
				// top instead of stopping at the end.
				isAuto = isChecked;
				if(mPosition == mList.size() -1){
					mPosition = 0;
				}
				mHandler.sendEmptyMessage(1);
			}
		});
		 mPrevious.setOnClickListener(itemClick);
		 mNext.setOnClickListener(itemClick);
		 play_pause.setOnClickListener(itemClick);
		 vol_down.setOnClickListener(itemClick);
		 vol_up.setOnClickListener(itemClick);
		 mute.setOnClickListener(itemClick);
		 cycle.setOnClickListener(itemClick);
		 stop.setOnClickListener(itemClick);
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Sets only the flag; a running chain stops at its next message 1, and none starts until a
	 * message 1 is posted.
	 */
	public void setAuto(boolean auto){
		isAuto = auto;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<AudioData> doInBackground(Void... params) {
		// searchAudio also replaces mList as a side effect.
		return searchAudio(mContext, null);
	}

	@Override
	protected void onPostExecute(List<AudioData> result) {
		// A null result (no cursor) and an empty one both end in the no-music text, with the
		// progress bar hidden but the loading container left visible.
		if (result != null && result.size() > 0) {
			mLoading.setVisibility(View.GONE);
			final ListView listView = (ListView) mView.findViewById(R.id.list);
			// The adapter gets the same list object that searchAudio stored in mList, so row
			// positions match the indices playMusic uses.
			mLocalAdapter = new LocalAdapter(mContext, result);
			listView.setAdapter(mLocalAdapter);
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				}
			});
		} else {
			loadBar.setVisibility(View.GONE);
			loadText.setText("本地无音乐！");
		}

	}

	/**
	 * Binds each AudioData to a row and marks two rows: the selected one by title color and the
	 * one at the outer index by showing its play-time row.
	 */
	private class LocalAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * -1 means no row is highlighted, since positions start at 0.
		 */
		private int mSelectedItem = -1;
		private List<AudioData> list;

		public LocalAdapter(Context context, List<AudioData> list) {
			super();
			mContext = context;
			this.list = list;
		}
		public void setIndex(int index){
			// Writes the outer task's index, not a field of this adapter, then redraws.
			MusicBrowseAsyncTask.this.index = index;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedItem(int item) {
			this.mSelectedItem = item;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view and listener below is set on each bind; otherwise a
			// reused row would keep the previous track's text and click target.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_music_item, null);
			}
			final AudioData audio = list.get(position);
			TextView singer = (TextView) convertView.findViewById(R.id.singer);
			singer.setText(audio.singer);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(audio.tittle);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			time.setText(UtilClass.millisTimeToDotFormat(audio.duration, false, false));
			LinearLayout pLayout = (LinearLayout) convertView.findViewById(R.id.playLayout);
			TextView view = (TextView) convertView.findViewById(R.id.playtime);
			if(isSame){
				pLayout.setVisibility(View.GONE);
			}else{
				if(index == position){
					pLayout.setVisibility(View.VISIBLE);
				}else{
					pLayout.setVisibility(View.GONE);
				}
			}
			if (mSelectedItem == position) {
				title.setTextColor(mContext.getResources().getColor(R.color.title_blue));
			} else {
				title.setTextColor(mContext.getResources().getColor(R.color.color_H));
			}
			LinearLayout push = (LinearLayout) convertView.findViewById(R.id.push_media);
			// 将本地资源推送到电视端
			push.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting mAutoFlag lets a later STOPPED report from the renderer pick the
					// next track by order.
					playMusic(audio.position);
					mAutoFlag = true;
					play_pause.setImageResource(R.drawable.pause_);
					isPlay = true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("totem", audio.tittle);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Index in mList of the last track sent to the renderer, -1 before any; prev, next, auto-play
	 * and the order modes all step from it.
	 */
	private static int mPosition = -1;
	/**
	 * Gates onTransportStateChanged: set by pushing a row, cleared by stop.
	 */
	public static boolean mAutoFlag = false;
	/**
	 * Indices outside 0..mList.size()-1, including -1 and mList.size(), are ignored, which is what
	 * stops prev at the first track, next at the last and order mode 3 at the end. A valid index
	 * highlights the row, sends URI and metadata to SkyPaiActivity and reports a hit with a
	 * post-incremented counter.
	 */
	private static void playMusic(int position){
		if(position <mList.size() && position>=0){
			mLocalAdapter.setSelectedItem(position);
			AudioData audio = mList.get(position);
			String CurrentURI = audio.getURI(getAddr());
			Log.i("SkyPaiActivity","CurrentURI = " + CurrentURI);
			String CurrentURIMetaData = audio.getMediaData(CurrentURI);
			Log.i("SkyPaiActivity","CurrentURIMetaData = " + CurrentURIMetaData);
			SkyPaiActivity.play(CurrentURI, CurrentURIMetaData);
			// audio.position equals its index in mList, so this stays a valid index.
			mPosition = audio.position;
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0, "Music", audio.tittle, SkyPaiApplication.hitCount++);
		}
	}

	/**
	 * Returns the host address of CommonUtil's local address for mContext, or an empty string when
	 * none is found; a constructor must have set mContext first.
	 */
	public static String getAddr() {
		String addr = "";
		InetAddress ia = CommonUtil.getLocaleAddress(mContext);
		if (ia != null) {
			addr = ia.getHostAddress();
		}
		return addr;
	}

	public List<AudioData> searchAudio(Context context, String searchKey) {
		List<AudioData> list = null;
		// The cursor reads below use these column indices, so the projection order and the
		// getLong/getString indices must change together.
		final String[] projection = new String[] { AudioColumns._ID, AudioColumns.DATA, AudioColumns.TITLE, AudioColumns.DURATION, AudioColumns.SIZE,
				AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.MIME_TYPE };
		// Sorted by date_added descending, so the newest tracks come first.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added desc");
		// When the resolver returns null the method returns null and mList keeps its previous
		// tracks.
		if (cursor != null) {
			list = new ArrayList<AudioData>();
			while (cursor.moveToNext()) {
				AudioData audio = new AudioData();
				audio.id = cursor.getLong(0);
				audio.url = cursor.getString(1);
				audio.tittle = cursor.getString(2);
				audio.duration = cursor.getLong(3);
				audio.size = cursor.getLong(4);
				audio.singer = cursor.getString(5);
				// Taken before the add, so each item's position equals its index in the list.
				audio.position = list.size();
				list.add(audio);
			}
			if(cursor != null){
				cursor.close();
			}
			// Replacing rather than appending means a later task drops the earlier task's tracks
			// from mList.
			mList = list;
		}
		return list;
	}
	 /**
	  * Dismisses the popup only if it exists and is showing, then releases the MediaPlayer created
	  * in the constructor.
	  */
	 public void onDestroy() {
		 if(popupWindow != null && popupWindow.isShowing()){
			 popupWindow.dismiss();
		 }
		 mediaPlayer.release();
	    }
	 
	 private TextView popuTextView;
	 private View layout;
	 /**
	  * Mirrors the auto-play checkbox; message 1 keeps rescheduling itself only while it is true.
	  */
	 private static boolean isAuto = false;
	 // 1: auto-play the next track every 5 seconds while isAuto is set; 2: play the track at mPosition
	 static Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(isAuto){
					playMusic(mPosition + 1);
					// Each handled message 1 posts the next 5000 ms later, so the chain sends a
					// new track every five seconds whether or not the previous one finished.
					mHandler.sendEmptyMessageDelayed(1, 5000);
				}else{
					mHandler.removeMessages(1);
				}
				break;
			 case 2:
				 // Message 2 lets onTransportStateChanged, called from the subscription callback,
				 // run playMusic on this handler's thread.
				 playMusic(mPosition);
			default:
				break;
			}
			return false;
		}
	});
		
		 /**
		  * Does nothing when SkyPaiActivity has no AVTransport service yet. Otherwise it has the
		  * control point run a new subscription requesting Integer.MAX_VALUE as its duration; each
		  * call makes a fresh callback whose stop flag starts false.
		  */
		 public static void subscribeAvTransportEvent() {
		        Log.i("TOTEM","-----subscribeAvTransportEvent---");
		        if (SkyPaiActivity.mAvTransportService != null) {
		            SubscriptionCallback avTransportSubscritionCallback = new SubscriptionCallback(SkyPaiActivity.mAvTransportService, Integer.MAX_VALUE) {
		                // Per-callback flag that ends retries once this subscription is
		                // established or has delivered an event.
		                private boolean stop = false;

		                @Override
		                protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
		                    // Retries only until the subscription is established or an event
		                    // arrives, and not after three failures in a row; ended() re-arms retrying.
		                    if (!stop && ++subscribeFailures < 3) {
		                        subscribeAvTransportEvent();
		                    }
		                }

		                @Override
		                protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
		                    Log.e("TOTEM", "avTransportSubscritionCallback eventsMissed");
		                }

		                @Override
		                protected void eventReceived(GENASubscription subscription) {
		                	Log.i("TOTEM","avTransportSC eventReceived");
		                    stop = true;
		                    // The LastChange state variable carries the event as XML; a missing or
		                    // empty value ends handling here.
		                    String metaData = subscription.getCurrentValues().get("LastChange") == null ? "" : subscription.getCurrentValues().get("LastChange").toString();
		                    if (TextUtils.isEmpty(metaData)) {
		                        Log.e("SkyPai", "avTransportSC lastChangeXml == null");
		                        return;
		                    }
		                    LastChange lastChange = null;
		                    try {
		                        lastChange = new LastChange(new AVTransportLastChangeParser(), metaData);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                        return;
		                    }
		                   // Only instance 0 is read; events carrying no transport state are
		                   // ignored.
		                   AVTransportVariable.TransportState currentTransportState = lastChange.getEventedValue(0, AVTransportVariable.TransportState.class);
		                   if(currentTransportState != null){
		                	    // Once per event: the call through task below is this same static method.
		                	    MusicBrowseAsyncTask task = LocalMedioPageAdapter.musicTask;
		                	    task.onTransportStateChanged(0,currentTransportState.getValue());
		                   }
		                }

		                @Override
		                protected void established(GENASubscription subscription) {
		                    Log.e("event", "avTransportSubscritionCallback established");
		                    stop = true;
		                    // Resets the count so a later failure run gets three fresh tries.
		                    subscribeFailures = 0;
		                }

		                @Override
		                protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
		                    Log.e("event", "avTransportSubscritionCallback ended");
		                    // Only re-arms retrying for this callback; ended does not resubscribe
		                    // by itself.
		                    stop = false;
		                }
		            };
		            SkyPaiActivity.mControlPoint.execute(avTransportSubscritionCallback);
		        }
		    }
		
		
		  /**
		   * Only STOPPED with mAutoFlag set acts: it picks the next mPosition by order and posts
		   * message 2. Other states are only logged.
		   */
		  private static void onTransportStateChanged(int instantsID, TransportState transportState) {
			  if(!mAutoFlag){
				  return ;
			  }
		        Log.i("TOTEM","DMRController onTransportStateChanged");
		        switch (transportState) {
		            case STOPPED:
		                Log.i("TOTEM","STOPPED");
						switch (order) {
						case 0:
							// Sequential: with three tracks, mPosition 2 becomes 3, wraps to 0,
							// and the first track plays.
							mPosition++;
							if(mPosition>=mList.size()){
								mPosition = 0;
							}
							mHandler.sendEmptyMessage(2);
							break;
						case 1:
							// Repeat: mPosition is unchanged, so the same track plays again.
							mHandler.sendEmptyMessage(2);
							break;
						case 2:
							 // Math.random() is in [0, 1), so the product floors to 0..size-1; the
							 // same track can come up again, and with an empty list the 0 is
							 // ignored by playMusic.
							 mPosition = (int) (Math.random() * mList.size()); 
							 mHandler.sendEmptyMessage(2);
							 break;
						case 3:
							// No wrap: stepping past the last track gives mPosition == size, which
							// playMusic ignores, so playback ends; a further STOPPED moves
							// mPosition beyond size and posts nothing.
							mPosition++;
							if(mPosition<=mList.size()){
								mHandler.sendEmptyMessage(2);
							}
							break;
						}
		                break;
		            case PLAYING:
		                Log.i("TOTEM","PLAYING");
		                break;
		            case TRANSITIONING:
		                Log.i("TOTEM","TRANSITIONING");
		                break;
		            case PAUSED_PLAYBACK:
		                Log.i("TOTEM","PAUSED");
		                break;
		        }
		    }
}
