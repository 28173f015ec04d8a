/*
 * Loads the device's external audio library from MediaStore on a background thread, newest first,
 * into a list of AudioData, and records the index of the track whose id was given to the
 * constructor. The constructor binds the controls inside the passed layout, hides previous, next
 * and the image controller, and wires previous and next to step one track from mPosition. Stepping
 * checks bounds, updates the button states and hands the track's URI and metadata to
 * ShareActivity.play. mList and mPosition are written by the background query and read by the
 * click handlers.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.AudioData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.ShareActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ShareMusicBrowseAsyncTask extends AsyncTask<Void, Void, List<AudioData>> {

	private Context mContext;
	private LinearLayout mView;
	private DLNAService mService;
	private long mID;

	private ImageView mThumb;
	private ImageView mPrevious;
	private ImageView mNext;

	private ImageView mAntiClockCise;
	private ImageView mClockWise;
	private ImageView mPushButton;
	private LinearLayout mImageController;

	private Bitmap defaultBitmap = null;
	private Bitmap currBitmap = null;

	/**
	 * Index in mList of the current track; stays -1 until searchAudio finds mID or a track is
	 * played.
	 */
	private int mPosition = -1;

	/**
	 * Starts empty, so the bounds check in playMusic rejects every click made before the query
	 * finishes.
	 */
	private List<AudioData> mList = new ArrayList<AudioData>();

	public ShareMusicBrowseAsyncTask(Context context, LinearLayout localView,
			DLNAService dlnaService, long audioId) {
		this.mContext = context;
		this.mView = localView;
		this.mService = dlnaService;
		this.mID = audioId;

		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.move_image);

		mThumb = (ImageView) mView.findViewById(R.id.thumb);

		mPrevious = (ImageView) mView.findViewById(R.id.btn_prev);
		mNext = (ImageView) mView.findViewById(R.id.btn_next);
		mAntiClockCise = (ImageView) mView.findViewById(R.id.anticlockwise);
		mClockWise = (ImageView) mView.findViewById(R.id.clockwise);
		mPushButton = (ImageView) mView.findViewById(R.id.push_button);

		mImageController = (LinearLayout) mView
				.findViewById(R.id.image_controller);

		mPrevious.setVisibility(View.GONE);
		mNext.setVisibility(View.GONE);
		mImageController.setVisibility(View.GONE);
		mPrevious.setOnClickListener(itemClick);
		mNext.setOnClickListener(itemClick);
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_prev:
				// Neighbours are passed unchecked; from -1, previous asks for -1, which playMusic
				// ignores.
				playMusic(mPosition - 1);
				break;
			case R.id.btn_next:
				playMusic(mPosition + 1);
				break;
			default:
				break;
			}
		}
	};

	private void playMusic(int position) {
		// Rejects any index outside the list, including the -1 and size values that previous and
		// next produce at the ends.
		if (position >= mList.size() || position < 0) {
			return;
		}
		updateButtonStatus(position);
		AudioData audioData = mList.get(position);
		String CurrentURI = audioData.getURI(getAddr());
		Log.i("SkyPaiActivity", "CurrentURI = " + CurrentURI);
		String CurrentURIMetaData = audioData.getMediaData(CurrentURI);
		Log.i("SkyPaiActivity", "CurrentURIMetaData = " + CurrentURIMetaData);
		ShareActivity.play(CurrentURI, CurrentURIMetaData);
		// The stored position equals the list index, because searchAudio assigns it from the list
		// size before adding.
		mPosition = audioData.position;
		// The post-increment passes the current shared hit count and then advances it by one.
		LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0, "Music",
				audioData.tittle, SkyPaiApplication.hitCount++);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected List<AudioData> doInBackground(Void... params) {
		return searchAudio(mContext, null);
	}

	@Override
	protected void onPostExecute(List<AudioData> result) {
		// An empty or null result leaves the buttons untouched; mPosition can still be -1 here
		// when mID was not found.
		if (null != result && result.size() > 0) {
			updateButtonStatus(mPosition);
		}
	}

	/**
	 * With 5 tracks: position 4 turns next off and previous on; 0 or -1 turns next on and previous
	 * off; 2 enables both. With 1 track, position 0 takes the first branch and disables both.
	 */
	private void updateButtonStatus(int position) {
		if (position == (mList.size() - 1)) {
			mNext.setEnabled(false);
			mPrevious.setEnabled(position > 0);
		} else if (position == 0 || position == -1) {
			mNext.setEnabled(true);
			mPrevious.setEnabled(false);
		} else {
			mNext.setEnabled(true);
			mPrevious.setEnabled(true);
		}
	}

	/**
	 * Returns the host address from CommonUtil.getLocaleAddress, or an empty string when that
	 * returns null.
	 */
	public String getAddr() {
		String addr = "";
		InetAddress ia = CommonUtil.getLocaleAddress(mContext);
		if (ia != null) {
			addr = ia.getHostAddress();
		}
		return addr;
	}

	public List<AudioData> searchAudio(Context con, String keyword) {
		List<AudioData> audioList = null;

		// The loop reads columns by index 0 to 5, so reordering this array changes which field
		// gets which value.
		String[] audio_projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE };

		// Sorted by DATE_ADDED descending, so index 0 is the most recently added track.
		Cursor audio_cursor = con.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio_projection,
				null, null, MediaStore.Audio.Media.DATE_ADDED + " desc");

		// A null cursor returns null and leaves the previous mList in place.
		if (audio_cursor != null) {
			audioList = new ArrayList<AudioData>();
			while (audio_cursor.moveToNext()) {
				AudioData audioData = new AudioData();
				audioData.id = audio_cursor.getLong(0);
				audioData.url = audio_cursor.getString(1);
				audioData.tittle = audio_cursor.getString(2);
				audioData.duration = audio_cursor.getLong(3);
				audioData.size = audio_cursor.getLong(4);
				audioData.singer = audio_cursor.getString(5);
				// Taken before the add, so it equals this item's index in the list.
				audioData.position = audioList.size();
				if (mID == audioData.id) {
					mPosition = audioData.position;
				}
				Log.i("SkyPai", "imageData.position=" + audioData.position);
				audioList.add(audioData);
			}
			audio_cursor.close();
			// The list is published only after the cursor is fully read and closed.
			mList = audioList;
		}
		return audioList;
	}

	public void onDestroy() {
	}

}
