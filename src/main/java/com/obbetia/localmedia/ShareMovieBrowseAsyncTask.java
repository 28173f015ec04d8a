/*
 * Finds the device's videos in a background query, with the id passed in marking the starting one,
 * and then shows that video's thumbnail. searchVideo stores the list and sets mPosition to the
 * index whose _ID matches, and onPostExecute updates the buttons and starts a ThumbnailTask for
 * that index. playMovie sends a video's URI and metadata to ShareActivity.play, reloads the
 * thumbnail and logs a hit. The previous/next buttons are hidden at construction but still wired
 * to playMovie.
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
import com.obbetia.dlna.VideoData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.ShareActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ShareMovieBrowseAsyncTask extends AsyncTask<Void, Void, List<VideoData>> {

    private Context mContext;
    private LinearLayout mView;

    private DLNAService mService;
    private Bitmap defaultBitmap = null;
    /**
     * Set on the background thread by ThumbnailTask and read in its onPostExecute.
     */
    private Bitmap currBitmap = null;

    /**
     * MediaStore _ID of the video to start on; searchVideo compares each row against it.
     */
    private long mID;
    /**
     * Stays -1 until a row matches mID, and later holds the index last played.
     */
    private int mPosition = -1;
    private List<VideoData> mList = new ArrayList<VideoData>();

    private ImageView mThumb;
    private ImageView mPrevious;
    private ImageView mNext;
    private ImageView mAntiClockCise;
    private ImageView mClockWise;
    private ImageView mPushButton;
    private LinearLayout mImageController;

    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_prev:
                    playMovie(mPosition - 1);
                    break;
                case R.id.btn_next:
                    playMovie(mPosition + 1);
                    break;
            }
        }
    };

    public ShareMovieBrowseAsyncTask(Context context, LinearLayout view, DLNAService service, long id) {
        super();
        mContext = context;
        mView = view;
        mService = service;
        mID = id;

        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.move_image);

        mThumb = (ImageView) mView.findViewById(R.id.thumb);

        mPrevious = (ImageView) mView.findViewById(R.id.btn_prev);
        mNext = (ImageView) mView.findViewById(R.id.btn_next);
        mAntiClockCise = (ImageView) mView.findViewById(R.id.anticlockwise);
        mClockWise = (ImageView) mView.findViewById(R.id.clockwise);
        mPushButton = (ImageView) mView.findViewById(R.id.push_button);

        mImageController = (LinearLayout) mView.findViewById(R.id.image_controller);

        // The buttons and the image controller start hidden, and their click listeners are still
        // attached below.
        mPrevious.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);
        mImageController.setVisibility(View.GONE);

        mPrevious.setOnClickListener(itemClick);
        mNext.setOnClickListener(itemClick);
    }

    /**
     * Ignores indexes outside 0..size-1. mPosition comes from position, which searchVideo sets
     * equal to the list index.
     */
    private void playMovie(final int position) {
        if (position < mList.size() && position >= 0) {
            updateButtonStatus(position);

            VideoData videoData = mList.get(position);

            String CurrentURI = videoData.getURI(getAddr());
            Log.i("SkyPaiActivity", "CurrentURI = " + CurrentURI);
            String CurrentURIMetaData = videoData.getMediaData(CurrentURI);
            Log.i("SkyPaiActivity", "CurrentURIMetaData = " + CurrentURIMetaData);

            ShareActivity.play(CurrentURI, CurrentURIMetaData);

            // Reloads the single thumbnail view for the newly played video.
            new ThumbnailTask().execute(videoData.id);
            mPosition = videoData.position;
            LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0, "Movie", videoData.tittle, SkyPaiApplication.hitCount++);
        }
    }

    /**
     * At the last index next is disabled, and previous is disabled only if the index is also 0. At
     * 0 or -1 only previous is disabled; otherwise both are enabled. With 3 videos, index 2
     * disables next and leaves previous as it was.
     */
    private void updateButtonStatus(final int position) {
        if (position == mList.size() - 1) {
            mNext.setEnabled(false);
            if (position == 0) {
                mPrevious.setEnabled(false);
            }
        } else {
            if (position == 0 || position == -1) {
                mPrevious.setEnabled(false);
            } else {
                mNext.setEnabled(true);
                mPrevious.setEnabled(true);
            }
        }
        
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<VideoData> doInBackground(Void... params) {
        // A null keyword is passed; the query itself selects all videos.
        return searchVideo(mContext, null);
    }

    @Override
    protected void onPostExecute(List<VideoData> result) {
        if (result != null && result.size() > 0) {
            updateButtonStatus(mPosition);
            // mPosition is still -1 when mID is not among the results; no thumbnail is loaded then.
            if (mPosition >= 0) {
                new ThumbnailTask().execute(result.get(mPosition).id);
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

    /**
     * The list order follows the sort below, and each row's position is its index. mPosition is
     * recorded during the scan.
     */
    public List<VideoData> searchVideo(final Context context, final String keyword) {
        String[] projection = {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.RESOLUTION
        };

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.MIME_TYPE + " desc");

        if (cursor != null) {
            List<VideoData> list = new ArrayList<VideoData>();
            while (cursor.moveToNext()) {
                VideoData videoData = new VideoData(true);
                videoData.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                videoData.url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                videoData.tittle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                videoData.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                videoData.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                videoData.resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                videoData.position = list.size();
                if (mID == videoData.id) {
                    mPosition = videoData.position;
                }

                Log.i("SkyPai", "imageData.position=" + videoData.position);

                list.add(videoData);
            }

            if (cursor != null) {
                cursor.close();
            }

            // Set before returning so onPostExecute and playMovie index the same list.
            mList = list;
            return list;
        }

        // Reached only when the query returns no cursor; onPostExecute then does nothing.
        return null;
    }

    public void onDestroy() {

    }

    /**
     * Fetches one MINI_KIND video thumbnail by id off the main thread into currBitmap, falling
     * back to the default bitmap.
     */
    private class ThumbnailTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long ... params) {
            long id = params[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, options);

            boolean bmChanged = false;
            if (bm != null) {
                currBitmap = bm;
                bmChanged = true;
            } else {
                currBitmap = defaultBitmap;
            }

            return bmChanged;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a real thumbnail is shown; after a failed load the view keeps its current
            // image.
            if (result) {
                mThumb.setImageBitmap(currBitmap);

            }
        }

    }
}
