/*
 * Shows a remote-control screen for an image list, a video or an audio item, chosen by the int
 * "type" extra, and forwards each button press to static SkyPaiActivity calls. init binds every
 * button to onClick, and layout_init hides the controls that do not apply to that type and reads
 * its extras. In image mode, mIndex is a shared position into three parallel lists, read by next,
 * previous, the slideshow Handler and rotation. Rotation decodes the local file, turns it, shows
 * and saves it, and sends a URI built from the device address. ThumbnailTask loads thumbnails from
 * MediaStore on a background thread.
 */
package com.obbetia.skypai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.ImageData;
import com.obbetia.dlnacontrol.CommonUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

public class RemoteActivity extends Activity implements View.OnClickListener
{
	/**
	 * These match the "type" extra. Any other value, including the default 0, makes layout_init
	 * set no lists, URI or duration.
	 */
	private static final int IMAGE = 1;
	private static final int VIDEO = 2;
	private static final int AUDIO = 3;
	
	private Context mContext;
	private int mType;
	/**
	 * Index used on mIDList, mAddrList and mDataList alike, so the three lists must line up entry
	 * for entry.
	 */
	private int mIndex;
	/**
	 * Grows or shrinks in steps of 90 and is never wrapped, so it can be any multiple of 90,
	 * including negative ones. It resets to 0 whenever the image changes.
	 */
	private int mRotationDegree = 0;
	/**
	 * Set only for VIDEO and AUDIO. The ff and fr buttons that read it are hidden in IMAGE mode.
	 */
	private Long mDuration;
	/**
	 * Written by ThumbnailTask on its background thread and read in onPostExecute on the UI
	 * thread.
	 */
	private Bitmap currBitmap;
	/**
	 * True while the play_pause icon shows pause, so the next tap on it calls pause.
	 */
	private boolean play_pause_flag = false;
	private boolean mute_flag = false;
	private boolean isAuto = false;
	private String mID;
	private String mAddr;
	/**
	 * Last URI handed to SkyPaiActivity.play. push_ resends it unchanged.
	 */
	private String mCurrentURI;
	private ArrayList<String> mIDList;
	private ArrayList<String> mAddrList;
	private ArrayList<String> mDataList;
	
	private ImageView thumb;
	private ImageView anti_clock_wise;
	private ImageView clock_wise;
	private ImageView push;
	private ImageView vol_up;
	private ImageView vol_down;
	private ImageView play_pause;
	private ImageView ff;
	private ImageView fr;
	private ImageView push_;
	private ImageView mute;
	private TextView head_title;
	private ImageView head_slidememu;
	private ImageView btn_prev;
	private ImageView btn_next;
	private LinearLayout push_end;
	
	  
    @Override  
	public void onCreate(Bundle savedInstanceState) {  
      
		super.onCreate(savedInstanceState);  
		mContext = this;
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.remote_layout);
		init();
	}
    
    @Override 
    public void onDestroy() {
        isAuto = false;
        // Drops any pending slideshow step, so the Handler does not advance images after the
        // activity is gone.
        mHandler.removeMessages(11);
        super.onDestroy();    
    }
    
    @Override 
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override 
    public void onPause() { 
        super.onPause();
    }
    
    private void init() {
    	Intent intent = getIntent();
    	mType = intent.getIntExtra("type", 0);
    	
    	push_end = (LinearLayout) findViewById(R.id.push_end);
    	btn_prev = (ImageView) findViewById(R.id.btn_prev);
    	btn_next = (ImageView) findViewById(R.id.btn_next);
    	thumb = (ImageView) findViewById(R.id.thumb);
    	anti_clock_wise = (ImageView) findViewById(R.id.anti_clock_wise);
    	clock_wise = (ImageView) findViewById(R.id.clock_wise);
    	push = (ImageView) findViewById(R.id.push);
    	vol_down = (ImageView) findViewById(R.id.vol_down);
    	vol_up = (ImageView) findViewById(R.id.vol_up);
    	play_pause = (ImageView) findViewById(R.id.play_pause);
    	ff = (ImageView) findViewById(R.id.ff);
    	fr = (ImageView) findViewById(R.id.fr);
    	push_ = (ImageView) findViewById(R.id.push_);
    	mute = (ImageView) findViewById(R.id.mute);
    	head_slidememu = (ImageView) findViewById(R.id.head_slidememu);
    	head_title = (TextView) findViewById(R.id.head_title);
    	
    	push_end.setOnClickListener(this);
    	push.setOnClickListener(this);
    	btn_prev.setOnClickListener(this);
    	btn_next.setOnClickListener(this);
    	anti_clock_wise.setOnClickListener(this);
    	clock_wise.setOnClickListener(this);
    	vol_down.setOnClickListener(this);
    	vol_up.setOnClickListener(this);
    	play_pause.setOnClickListener(this);
    	ff.setOnClickListener(this);
    	fr.setOnClickListener(this);
    	push_.setOnClickListener(this);
    	mute.setOnClickListener(this);
    	head_slidememu.setOnClickListener(this);
    	
    	// Runs after every view is found, because it changes their visibility and text.
    	layout_init(intent, mType);
    }
    
    private void layout_init(Intent intent, int type) {
  	  switch(type) {
  	  case IMAGE:
  		head_title.setText(R.string.remote_image);
  		mIndex = intent.getIntExtra("index", 0);
  		mIDList = intent.getStringArrayListExtra("id_list");
  		mAddrList = intent.getStringArrayListExtra("addr_list");
  		mDataList = intent.getStringArrayListExtra("data_list");
  		
  		vol_down.setVisibility(View.GONE);
  		vol_up.setVisibility(View.GONE);
  		play_pause.setVisibility(View.GONE);
  		ff.setVisibility(View.GONE);
  		fr.setVisibility(View.GONE);
  		push_.setVisibility(View.GONE);
  		mute.setVisibility(View.GONE);
  		
  		// Requires addr_list to hold at least mIndex+1 entries.
  		mCurrentURI = mAddrList.get(mIndex);
  		push.setImageResource(R.drawable.remote_play);
  		
 		getThumbnails(mIndex);
  		break;
  	  case VIDEO:
  		head_title.setText(R.string.remote_movie);
      	mID = intent.getStringExtra("id");
      	mAddr = intent.getStringExtra("addr");
      	// The duration extra must be a decimal string; otherwise Long.parseLong throws and
      	// creation fails.
      	mDuration = Long.parseLong(intent.getStringExtra("duration"));
      	Log.i("totem", "mDuration="+mDuration);
      	
      	btn_prev.setVisibility(View.GONE);
      	btn_next.setVisibility(View.GONE);
      	clock_wise.setVisibility(View.GONE);
      	anti_clock_wise.setVisibility(View.GONE);
      	push.setVisibility(View.GONE);
      	
      	mCurrentURI = mAddr;
  		new ThumbnailTask().execute(Long.parseLong(mID));
  		break;
  	  case AUDIO:
  		  head_title.setText(R.string.remote_music);
  		  // The default music art stays visible. ThumbnailTask has no AUDIO lookup, so it returns
  		  // false and never replaces this image.
  		  thumb.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music_default));
  		  mID = intent.getStringExtra("id");
    	  mAddr = intent.getStringExtra("addr");
    	  mDuration = Long.parseLong(intent.getStringExtra("duration"));
    	  Log.i("totem", "mDuration="+mDuration);
    	  
    	  btn_prev.setVisibility(View.GONE);
    	  btn_next.setVisibility(View.GONE);
    	  clock_wise.setVisibility(View.GONE);
    	  anti_clock_wise.setVisibility(View.GONE);
    	  push.setVisibility(View.GONE);
    	  
    	  mCurrentURI = mAddr;
    	  new ThumbnailTask().execute(Long.parseLong(mID));
  		break;
  	  }
    }
    
    // Slideshow: message 11 advances to the next image and re-schedules itself every 5 seconds.
    Handler mHandler = new Handler(new Handler.Callback(){   
        @Override
        public boolean handleMessage(Message msg) {  
        	switch(msg.what) {
        	case 11:
        		// Wraps to the first image after the last, unlike btn_next, which stops there.
        		// The next image starts unrotated.
        		mRotationDegree = 0;
        		mIndex = mIndex+1;
        		if (mIndex > mIDList.size()-1) {
        			mIndex = 0;
        		}
        		mCurrentURI = mAddrList.get(mIndex);
        		getThumbnails(mIndex);
        		ImageData imgData = new ImageData();
				String metaData = imgData.getMediaData(mCurrentURI);
				SkyPaiActivity.play(mCurrentURI,metaData);
				// Only one message 11 is queued at a time, so removeMessages(11) ends the whole
				// chain.
				mHandler.sendEmptyMessageDelayed(11, 5000);
        		break;
        	}
        	// Returning false also lets the Handler's own handleMessage run after this callback.
        	return false;   
        }  
    });
    
    /**
     * Always starts from the unrotated file at mDataList[mIndex] and applies the total angle, not
     * the last step. If decoding fails it returns null and shows, saves and pushes nothing.
     */
    private Bitmap Rotate(int degree)
    {
    	String path = mDataList.get(mIndex);
    	
    	// No minimum side length is given, only a pixel cap of 2073600, so the sample size comes
    	// from the pixel bound alone.
    	Bitmap tmpBitmap = tryGetBitmap(path,-1,2073600);
    	Bitmap mBitmap = null;
    	
    	if (tmpBitmap == null) return mBitmap;
    	Matrix matrix = new Matrix();
    	matrix.postRotate(degree);
        int width = tmpBitmap.getWidth();
        int height = tmpBitmap.getHeight();
        mBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, width, height, matrix, true);
        thumb.setImageBitmap(mBitmap);
        saveToLocal(mBitmap, degree);
        push(degree);

        return mBitmap;
    }
    
    /**
     * Java's % keeps the sign, so each branch tests one residue. For example, 270 and -90 both
     * reach the last test ((270+90)%360 == 0, (-90+90)%360 == 0) and get -1004, while 90 gets
     * -1002. saveToLocal uses the same order of tests.
     */
    private void push(int degree) {
    	ImageData imgData = new ImageData();
        if (degree%360 == 0) {
        	imgData.id = -1001;
        } else if ((degree-90)%360 == 0) {
        	imgData.id = -1002;
        } else if ((degree-180)%360 == 0) {
        	imgData.id = -1003;
        } else if ((degree+90)%360 == 0) {
        	imgData.id = -1004;
        } 
        // getAddr may return an empty string when no local address is found.
        mCurrentURI = imgData.getURI(getAddr());
        String metaData = imgData.getMediaData(mCurrentURI);
        
    	SkyPaiActivity.play(mCurrentURI, metaData);
    	// Logs one Picture hit and post-increments the shared SkyPaiApplication.hitCount.
    	LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0,
				"Picture", "", SkyPaiApplication.hitCount++);
    }
    
    private String getAddr() {
    	String addr = "";
		InetAddress ia = CommonUtil.getLocaleAddress(mContext);
		if (ia != null) {
			addr = ia.getHostAddress();
		}
		return addr;
	}
    
	/**
	 * Decodes in two passes: the first reads only outWidth and outHeight through a file
	 * descriptor, then the stream is closed and the file is decoded by path with the computed
	 * inSampleSize. Any Exception or OutOfMemoryError leaves the result null.
	 */
	private Bitmap tryGetBitmap(String imgFile, int minSideLength, int maxNumOfPixels) {
		Bitmap bmp = null;
		if (imgFile == null || imgFile.length() == 0)
			return bmp;
		try {       
			FileInputStream s = new FileInputStream(imgFile);
			FileDescriptor fd = s.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			s.close();
			options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
			try {
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(imgFile, options);
				if (bmp == null) {
					bmp = null;
				}
			} catch (OutOfMemoryError oom) {
				// ignored, no bitmap is returned
			}
		} catch (Exception ex) {
			// ignored, no bitmap is returned
		}
		return bmp;
	}
    
	/**
	 * Rounds small sizes up to a power of two and larger ones up to a multiple of 8, for example 3
	 * to 4, 8 to 8, 9 to 16 and 17 to 24. An initial size of 0 becomes 1.
	 */
	private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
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
	 * For a 4000x3000 image with the 2073600 cap, 12000000/2073600 is about 5.79; its square root
	 * is about 2.41 and rounds up to 3. computeSampleSize then turns 3 into 4, which decodes the
	 * image at 1000x750.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound;
		int upperBound;
		if (maxNumOfPixels == -1) {
			lowerBound = 1;
		} else {
			lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}

		// With -1 the upper bound is fixed at 128 and does not depend on the image size.
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}
		
		// When the two bounds conflict, the pixel-count bound wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
    /**
     * Overwrites one of four fixed files in the external storage root, picked by the same angle
     * tests as push. The angle 0 maps to image_1 and 90 to image_2. Only IOException is caught;
     * the stream is closed in every case once it has been opened.
     */
    private void saveToLocal(Bitmap bitmap, int degree) {
		String path ="";
		if (degree%360 ==0) {
			path = Environment.getExternalStorageDirectory().toString() + "/image_1" +".jpg";
		} else if ((degree-90)%360 ==0) {
			path = Environment.getExternalStorageDirectory().toString() + "/image_2" + ".jpg";
		} else if ((degree-180)%360 ==0) {
			path = Environment.getExternalStorageDirectory().toString() + "/image_3" + ".jpg";
		} else if ((degree+90)%360 ==0) {
			path = Environment.getExternalStorageDirectory().toString() + "/image_4" + ".jpg";
		}
		BufferedOutputStream fOutbs = null;
		try {
			File file = new File(path);
			file.createNewFile();
			fOutbs = new BufferedOutputStream(new FileOutputStream(file));
			// Written as JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutbs);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOutbs != null) {
				try {
					fOutbs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void getThumbnails(int index) {
		// Each id_list entry must parse as a long MediaStore id.
		new ThumbnailTask().execute(Long.parseLong(mIDList.get(index)));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_prev:
			isAuto = false;
			mHandler.removeMessages(11);
			push.setImageResource(R.drawable.remote_play);
			mRotationDegree = 0;
			mIndex = mIndex-1;
			// Stops at the first image instead of wrapping.
			if (mIndex < 0) {
				mIndex = 0;
			}
			// The thumbnail loads asynchronously, so the URI update and the play call below do not
			// wait for it.
			getThumbnails(mIndex);
			mCurrentURI = mAddrList.get(mIndex);
            play_pause_flag = true;
            play_pause.setImageResource(R.drawable.remote_pause);
			SkyPaiActivity.play(mCurrentURI, new ImageData().getMediaData(mCurrentURI));
			 LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0,
				"Picture", "", SkyPaiApplication.hitCount++);
    		break;
    	case R.id.btn_next:
    		isAuto = false;
			mHandler.removeMessages(11);
			push.setImageResource(R.drawable.remote_play);
			mRotationDegree = 0;
			mIndex = mIndex+1;
			// Stops at the last image, unlike the slideshow, which wraps.
			if (mIndex > mIDList.size()-1) {
				mIndex = mIDList.size()-1;
			}
			getThumbnails(mIndex);
			mCurrentURI = mAddrList.get(mIndex);
            play_pause_flag = true;
            play_pause.setImageResource(R.drawable.remote_pause);
			SkyPaiActivity.play(mCurrentURI, new ImageData().getMediaData(mCurrentURI));
			LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0,
					"Picture", "", SkyPaiApplication.hitCount++);
    		break;
    	case R.id.anti_clock_wise:
    		isAuto = false;
			mHandler.removeMessages(11);
    		// Rotate receives the accumulated angle, so two taps send -180.
    		mRotationDegree = mRotationDegree-90;
    		Rotate(mRotationDegree);
    		break;
    	case R.id.clock_wise:
    		isAuto = false;
			mHandler.removeMessages(11);
    		mRotationDegree = mRotationDegree+90;
    		Rotate(mRotationDegree);
    		break;
    	case R.id.push:
    		play_pause_flag = true;
    		// Each tap toggles the slideshow. The first advance comes after 1000 ms, and the
    		// Handler schedules the later ones.
    		isAuto = !isAuto;
    		if (isAuto) {
    			mHandler.sendEmptyMessageDelayed(11, 1000);
    			push.setImageResource(R.drawable.remote_pause);
    		} else {
    			mHandler.removeMessages(11);
    			push.setImageResource(R.drawable.remote_play);
    		}
    		break;
    	// Resends mCurrentURI, which is the video or audio address, or the last image or rotated
    	// URI.
    	case R.id.push_:
    		play_pause_flag = true;
            play_pause.setImageResource(R.drawable.remote_pause);
            ImageData imgData = new ImageData();
            String metaData = imgData.getMediaData(mCurrentURI);
    		SkyPaiActivity.play(mCurrentURI, metaData);
    		break;
    	case R.id.play_pause:
    		play_pause_flag = !play_pause_flag;
    		if (play_pause_flag) {
    			play_pause.setImageResource(R.drawable.remote_pause);
    			// The no-argument play is used here to resume, instead of sending a URI again.
    			SkyPaiActivity.play();
    		} else {
    			play_pause.setImageResource(R.drawable.remote_play);
    			SkyPaiActivity.pause();
    		}
    		break;
    	case R.id.vol_up:
    		SkyPaiActivity.remote_set_Volume(true,0);
    		break;
    	case R.id.vol_down:
    		SkyPaiActivity.remote_set_Volume(false,0);
    		break;
    	case R.id.ff:
    		// Steps by one twentieth of mDuration/1000 with integer division. A duration of 600000
    		// gives 30, and fr gives -30. With 599999, the results truncate toward zero to 29 and
    		// -29.
    		SkyPaiActivity.remote_getPositionInfo((int) (mDuration/1000/20));
    		break;
    	case R.id.fr:
    		SkyPaiActivity.remote_getPositionInfo((int) (mDuration*-1/1000/20));
    		break;
    	case R.id.mute:
    		mute_flag = !mute_flag;
    		// The icon changes to the new state before the call is made.
    		if (mute_flag) {
    			mute.setImageResource(R.drawable.mute_on_);
    		} else {
    			mute.setImageResource(R.drawable.mute_off_);
    		}
    		SkyPaiActivity.remote_setMute(mute_flag);
    		break;
    	case R.id.head_slidememu:
    		finish();
    		break;
    	case R.id.push_end:
    		play_pause_flag = false;
            play_pause.setImageResource(R.drawable.remote_play);
    		// Ends the session, then closes the screen. head_slidememu only closes it.
    		SkyPaiActivity.push_end();
    		finish();
    		break;
    	default:
  			break;
    	}
	}
	
    /**
     * Runs the MediaStore thumbnail query off the UI thread and shows the result in onPostExecute.
     * Only IMAGE and VIDEO have a query.
     */
    private class ThumbnailTask extends AsyncTask<Long, Void, Boolean> {
    	@Override
		protected Boolean doInBackground(Long... params) {
    		long id = params[0];
			Bitmap bm = null;
			boolean ret = false;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (mType == IMAGE) {
				bm = MediaStore.Images.Thumbnails.getThumbnail(
						mContext.getContentResolver(), id,
						MediaStore.Images.Thumbnails.MINI_KIND, options);
			} else if (mType == VIDEO) {
				bm = MediaStore.Video.Thumbnails.getThumbnail(
						mContext.getContentResolver(), id,
						MediaStore.Video.Thumbnails.MINI_KIND, options);
			}
			if (bm != null) {
				currBitmap = bm;
				ret = true;
			} else {
				currBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.photo_image);
			}
			return ret;
		}
    	@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				thumb.setImageBitmap(currBitmap);
			}
		}
	}
}
