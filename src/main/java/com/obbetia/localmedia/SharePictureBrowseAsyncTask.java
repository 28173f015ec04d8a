/*
 * Browses the device's external images and sends them to ShareActivity.play one at a time. The
 * background query fills mList newest first and records the index of the picture matching mID in
 * the static mPosition. onPostExecute then loads that picture's MediaStore mini thumbnail through
 * ThumbnailTask, whose completion shows it and sends the picture. Previous and next stop the
 * slideshow, reset the rotation and send a neighbour. Push toggles a slideshow that mHandler
 * drives with repeated GET_THUMB messages. The rotate buttons decode the full file, show it
 * turned, save it as a JPEG and send a marker item whose negative id depends on the angle.
 * onDestroy clears pending slideshow messages.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.ImageData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.ShareActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class SharePictureBrowseAsyncTask extends
		AsyncTask<Void, Void, List<ImageData>> {

	/**
	 * Last URI and metadata sent to ShareActivity.play; both playPicture and push overwrite them.
	 */
	private String mCurrentURI;
	private String mCurrentURIMetaData;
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

	private Bitmap defaultBitmap = null;
	private Bitmap currBitmap = null;
	/**
	 * This is static, so every instance of this class shares it; each new task sets it back to -1.
	 */
	public static int mPosition = -1;
	/**
	 * Cumulative rotation in degrees and never normalised: three anticlockwise clicks give -270.
	 * Previous and next reset it to 0.
	 */
	private int mRotationDegree = 0;
	private List<ImageData> mList = new ArrayList<ImageData>();
	/**
	 * Whether the slideshow is running; push toggles it, and previous, next and onDestroy clear
	 * it.
	 */
	private boolean isAuto = false;

	public SharePictureBrowseAsyncTask(Context context, LinearLayout localView,
			DLNAService dlnaService, long imageId) {
		this.mContext = context;
		this.mView = localView;
		this.mService = dlnaService;
		this.mID = imageId;
		// Resets the shared static index so the new task does not start from an earlier task's
		// picture.
		mPosition = -1;
		Log.i("SkyPai", "mID=" + mID);

		mThumb = (ImageView) mView.findViewById(R.id.thumb);

		mPrevious = (ImageView) mView.findViewById(R.id.btn_prev);
		mNext = (ImageView) mView.findViewById(R.id.btn_next);
		mPrevious.setOnClickListener(itemClick);
		mNext.setOnClickListener(itemClick);

		mAntiClockCise = (ImageView) mView.findViewById(R.id.anticlockwise);
		mClockWise = (ImageView) mView.findViewById(R.id.clockwise);
		mPushButton = (ImageView) mView.findViewById(R.id.push_button);

		mAntiClockCise.setOnClickListener(itemClick);
		mClockWise.setOnClickListener(itemClick);
		mPushButton.setOnClickListener(itemClick);

		// Fallback image that ThumbnailTask stores when MediaStore returns no thumbnail.
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.move_image);
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.anticlockwise: {
				// Nothing to rotate until a picture of the list is shown.
				if (mPosition < 0)
					break;
				// Rotating cancels the pending slideshow tick and shows the play icon.
				mHandler.removeMessages(GET_THUMB);
				mPushButton.setImageResource(R.drawable.remote_play);
				// From 0, one anticlockwise click gives -90, which push and saveToLocal both treat
				// as three quarter-turns.
				mRotationDegree -= 90;
				Rotate(mList.get(mPosition), mRotationDegree);
				break;
			}
			case R.id.clockwise: {
				if (mPosition < 0)
					break;
				mHandler.removeMessages(GET_THUMB);
				mPushButton.setImageResource(R.drawable.remote_play);
				mRotationDegree += 90;
				Rotate(mList.get(mPosition), mRotationDegree);
				break;
			}

			case R.id.push_button:
				isAuto = !isAuto;
				if (isAuto) {
					// The first slideshow tick comes one second after the button is pressed.
					mHandler.sendEmptyMessageDelayed(GET_THUMB, 1000);
					mPushButton.setImageResource(R.drawable.remote_pause);
				} else {
					mHandler.removeMessages(GET_THUMB);
					mPushButton.setImageResource(R.drawable.remote_play);
				}
				break;
			case R.id.btn_prev:
				isAuto = false;
				mHandler.removeMessages(GET_THUMB);
				mPushButton.setImageResource(R.drawable.remote_play);
				mRotationDegree = 0;
				// From position 0 this asks for -1, which playPicture ignores, but the slideshow
				// is already stopped.
				playPicture(mPosition - 1, true);
				break;
			case R.id.btn_next:
				isAuto = false;
				mHandler.removeMessages(GET_THUMB);
				mPushButton.setImageResource(R.drawable.remote_play);
				mRotationDegree = 0;
				playPicture(mPosition + 1, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rotates the original file by the whole cumulative angle each time, so turns do not stack on
	 * an already rotated bitmap. A failed decode returns null before anything is shown, saved or
	 * sent.
	 */
	private Bitmap Rotate(ImageData image, int rotationDegree) {
		// A min side of -1 means no side limit, so only the pixel cap of 2,073,600 picks the
		// sample size.
		Bitmap picture = tryGetBitmap(image.data, -1, 1920 * 1080);
		if (picture == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotationDegree);
		int width = picture.getWidth();
		int height = picture.getHeight();
		Bitmap rotated = Bitmap.createBitmap(picture, 0, 0, width, height,
				matrix, true);
		mThumb.setImageBitmap(rotated);
		saveToLocal(rotated, rotationDegree);
		push(image.tittle, rotationDegree);
		return rotated;
	}

	/**
	 * Decodes in two passes: bounds only through the file descriptor, then a subsampled decode. An
	 * empty path, any exception or an OutOfMemoryError gives null.
	 */
	private Bitmap tryGetBitmap(String imgFile, int minSideLength,
			int maxNumOfPixels) {
		Bitmap bmp = null;
		if (imgFile == null || imgFile.length() == 0) {
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(imgFile);
			FileDescriptor fd = fis.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			fis.close();
			options.inSampleSize = computeSampleSize(options, minSideLength,
					maxNumOfPixels);
			try {
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(imgFile, options);
				if (bmp == null) {
					return null;
				}
			} catch (java.lang.OutOfMemoryError e) {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
		return bmp;
	}

	/**
	 * Rounds the initial factor up to a power of two while it is 8 or less, otherwise up to a
	 * multiple of 8: 3 gives 4, 11 gives 16, 17 gives 24.
	 */
	private int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Example: a 4000x3000 image with the 2,073,600 cap gives sqrt(12,000,000 / 2,073,600) ≈ 2.41,
	 * so lowerBound is 3. With no side limit that is returned, and computeSampleSize rounds it to
	 * 4, a 1000x750 decode.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the pixel cap needs a larger factor than the side limit allows, the pixel cap wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		// With both limits -1 the image is decoded at full size.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Message code for one slideshow tick.
	 */
	private static final int GET_THUMB = 12;
	/**
	 * Handler(Callback) binds to the looper of the thread constructing the task, so construction
	 * needs a thread with a looper.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == GET_THUMB && !mList.isEmpty()) {
				// Wraps back to 0 after the last picture. With no pictures there is nothing to show.
				mPosition++;
				if (mPosition > mList.size() - 1) {
					mPosition = 0;
				}
				new ThumbnailTask().execute(mList.get(mPosition).id);
				playPicture(mPosition, true);
				// Each tick schedules the next one five seconds later; the loop runs until
				// removeMessages clears it.
				mHandler.sendEmptyMessageDelayed(GET_THUMB, 1000 * 5);
			}
			return false;
		}
	});

	/**
	 * Java's % keeps the sign, so each branch also catches the negative form: 0 maps to -1001, 90
	 * or -270 to -1002, 180 or -180 to -1003, 270 or -90 to -1004. The same angle picks image_1 to
	 * image_4 in saveToLocal.
	 */
	private void push(String tittle, int rotationDegree) {
		ImageData mImageData = new ImageData();
		if (rotationDegree % 360 == 0)
			mImageData.id = -1001;
		else if ((rotationDegree - 90) % 360 == 0)
			mImageData.id = -1002;
		else if ((rotationDegree - 180) % 360 == 0)
			mImageData.id = -1003;
		else if ((rotationDegree + 90) % 360 == 0)
			mImageData.id = -1004;
		mImageData.tittle = tittle;
		mCurrentURI = mImageData.getURI(getAddr());
		mCurrentURIMetaData = mImageData.getMediaData(mCurrentURI);
		Log.i("SkyPai", "MainActivity->PUSH");
		ShareActivity.play(mCurrentURI, mCurrentURIMetaData);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the external storage root, one fixed name per
	 * quarter-turn, so each angle overwrites its previous file. IOExceptions are printed and not
	 * rethrown.
	 */
	public void saveToLocal(Bitmap bmp, int rotationDegree) {
		String FILE_NAME = "";
		if (rotationDegree % 360 == 0)
			FILE_NAME = Environment.getExternalStorageDirectory().toString()
					+ "/image_1" + ".jpg";
		else if ((rotationDegree - 90) % 360 == 0)
			FILE_NAME = Environment.getExternalStorageDirectory().toString()
					+ "/image_2" + ".jpg";
		else if ((rotationDegree - 180) % 360 == 0)
			FILE_NAME = Environment.getExternalStorageDirectory().toString()
					+ "/image_3" + ".jpg";
		else if ((rotationDegree + 90) % 360 == 0)
			FILE_NAME = Environment.getExternalStorageDirectory().toString()
					+ "/image_4" + ".jpg";
		BufferedOutputStream bos = null;
		try {
			File mFile = new File(FILE_NAME);
			mFile.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(mFile));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same enabling rule as the music browser: the last index disables next, while 0 or -1
	 * disables previous.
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
	 * With thumb true it also starts a thumbnail load and sets mPosition. ThumbnailTask calls this
	 * with false, so its re-send does not start yet another load.
	 */
	public void playPicture(int position, boolean thumb) {
		if (position >= mList.size() || position < 0) {
			return;
		}
		updateButtonStatus(position);
		ImageData imageData = mList.get(position);
		mCurrentURI = imageData.getURI(getAddr());
		mCurrentURIMetaData = imageData.getMediaData(mCurrentURI);
		ShareActivity.play(mCurrentURI, mCurrentURIMetaData);
		LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0, "Picture",
				imageData.tittle, SkyPaiApplication.hitCount++);
		if (thumb) {
			new ThumbnailTask().execute(imageData.id);
			// mPosition moves only on the thumbnail path; the stored position equals the list
			// index.
			mPosition = imageData.position;
		}
	}

	@Override
	protected List<ImageData> doInBackground(Void... params) {
		return searchPicture(mContext);
	}

	@Override
	protected void onPostExecute(List<ImageData> result) {
		if (null != result && result.size() > 0) {
			updateButtonStatus(mPosition);
			// mPosition stays -1 when mID is not in the list; no thumbnail is loaded then.
			if (mPosition >= 0)
				new ThumbnailTask().execute(result.get(mPosition).id);
		}
	}

	/**
	 * Looks up the mini thumbnail by MediaStore id off the UI thread and keeps it in the shared
	 * currBitmap.
	 */
	private class ThumbnailTask extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			long id = params[0];
			boolean bmChanged = false;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mContext
					.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, options);
			if (null != bm) {
				bmChanged = true;
				currBitmap = bm;
			} else {
				bmChanged = false;
				// The default bitmap is stored but reported as no change, so onPostExecute does
				// not show it.
				currBitmap = defaultBitmap;
			}
			return bmChanged;
		}

		@Override
		protected void onPostExecute(Boolean bmChanged) {
			if (bmChanged) {
				mThumb.setImageBitmap(currBitmap);
				// Sends whatever mPosition holds when the load finishes, not necessarily the id
				// that was loaded.
				playPicture(mPosition, false);
			}
		}
	}

	public String getAddr() {
		String addr = "";
		InetAddress ia = CommonUtil.getLocaleAddress(mContext);
		if (ia != null) {
			addr = ia.getHostAddress();
		}
		return addr;
	}

	private List<ImageData> searchPicture(Context con) {
		// Columns are read with getColumnIndex, so their order here does not matter.
		String[] image_projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE };

		Cursor image_cursor = con.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image_projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " desc");

		List<ImageData> imageList = null;
		if (image_cursor != null) {
			imageList = new ArrayList<ImageData>();
			while (image_cursor.moveToNext()) {
				ImageData imageData = new ImageData();
				imageData.data = image_cursor
						.getString(image_cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
				imageData.id = image_cursor.getLong(image_cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				imageData.tittle = image_cursor
						.getString(image_cursor
								.getColumnIndex(MediaStore.Images.Media.TITLE));
				imageData.size = image_cursor.getLong(image_cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				// Taken before the add, so it equals this item's index in the list.
				imageData.position = imageList.size();
				if (mID == imageData.id)
					mPosition = imageData.position;
				Log.i("SkyPai", "imageData.position=" + imageData.position);
				imageList.add(imageData);
			}
			image_cursor.close();
			// mList is replaced only when the cursor is non-null; otherwise the previous list
			// stays.
			mList = imageList;
		}
		return imageList;
	}

	/**
	 * Stops the slideshow; ThumbnailTask loads already started still finish.
	 */
	public void onDestroy() {
		isAuto = false;
		mHandler.removeMessages(GET_THUMB);
	}
}
