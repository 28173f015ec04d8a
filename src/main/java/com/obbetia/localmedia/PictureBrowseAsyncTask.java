/*
 * Lists the device's images in a background query, shows them in a grid and sends a chosen
 * picture's URI and metadata to SkyPaiActivity.play. searchPicture fills mList and three parallel
 * lists (ids, URIs, file paths) indexed like the grid, and onPostExecute then attaches
 * LocalAdapter, or shows a text when no images are found. Rows show cached thumbnails from the
 * shared mThumbnails map, and a ThumbnailTask is started for a missing one only while the grid is
 * not scrolling. mPosition tracks the last played index and drives the previous/next buttons. A
 * Handler message with what 1 drives auto play.
 */
package com.obbetia.localmedia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.datacollection.LogSubmitUtil;
import com.obbetia.dlna.ImageData;
import com.obbetia.dlnacontrol.CommonUtil;
import com.obbetia.dlnacontrol.DLNAService;
import com.obbetia.skypai.R;
import com.obbetia.skypai.RemoteActivity;
import com.obbetia.skypai.SkyPaiActivity;
import com.obbetia.skypai.SkyPaiApplication;

import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PictureBrowseAsyncTask extends AsyncTask<Void, Void, List<ImageData>> {

    /**
     * Sent as the "type" extra when a thumbnail click opens RemoteActivity.
     */
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final int AUDIO = 3;

    /**
     * Prefix for keys in the shared thumbnail map, so image id 42 is cached under "picture_42".
     */
    private final String idPrefix = "picture_";
    /**
     * Ids whose thumbnail load is already running, so repeated getView calls for one row start
     * only one ThumbnailTask.
     */
    private List<Long> loadingItem = Collections.synchronizedList(new ArrayList<Long>());
    private Context mContext;
    private LinearLayout mView;
    Handler mHandler;

    private TextView popuTextView;
    private PopupWindow popupWindow;
    private View layout;

    private DLNAService mService;
    private Bitmap defaultBitmap = null;

    /**
     * Index of the last played picture, or -1 before any is played; prev/next and auto play step
     * from it.
     */
    private int mPosition = -1;
    private List<ImageData> mList = new ArrayList<ImageData>();
    /**
     * The id, URI and path lists follow the order of the image list and go to RemoteActivity as
     * extras.
     */
    private ArrayList<String> mIDList = new ArrayList<String>();
    private ArrayList<String> mAddrList = new ArrayList<String>();
    private ArrayList<String> mDataList = new ArrayList<String>();
    /**
     * Cache supplied by the caller; SoftReference lets the collector reclaim bitmaps, so a lookup
     * can find a cleared entry.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mThumbnails;

    private LinearLayout mLoading;
    private ProgressBar loadBar;
    private TextView loadText;
    private ImageView mPrevious;
    private ImageView mNext;
    private CheckBox mAutoCheckbox;

    private LocalAdapter mLocalAdapter;
    GridView listView;

    private TvConnectorProxy connectorProxy;

    /**
     * Steps one index from mPosition; playPicture ignores indexes outside the list, so at either
     * end a press does nothing.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_prev:
                    playPicture(mPosition - 1);
                    break;
                case R.id.btn_next:
                    playPicture(mPosition + 1);
                    break;
            }
        }
    };

    private boolean isAuto = false;
    public PictureBrowseAsyncTask(Context context, LinearLayout view, DLNAService service, ConcurrentHashMap<String, SoftReference<Bitmap>> thumbnails) {
        super();
        mContext = context;
        mView = view;
        mService = service;
        mThumbnails = thumbnails;
        connectorProxy = TvConnectorProxy.getInstance(mContext);

        mLoading = (LinearLayout) view.findViewById(R.id.hpme_progressContainer);
        loadBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        loadText = (TextView) view.findViewById(R.id.loading_text);

        mPrevious = (ImageView) view.findViewById(R.id.btn_prev);
        mNext = (ImageView) view.findViewById(R.id.btn_next);

        mAutoCheckbox = (CheckBox) view.findViewById(R.id.check_auto_play);
        mAutoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAuto = isChecked;
                // When the last picture is current, rewinding to -1 makes the next auto step play
                // index 0; with 5 items and mPosition 4, the handler then plays 0.
                if (mPosition == mList.size() - 1) {
                    mPosition = -1;
                }
                // Handled right away: when auto play is on it plays the next picture and schedules
                // the loop, and when it is off it removes pending steps.
                mHandler.sendEmptyMessage(1);
            }
        });

        mPrevious.setOnClickListener(itemClick);
        mNext.setOnClickListener(itemClick);
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_image);

        // While auto play is on, advances to the next picture every 5 seconds.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Playing the last index unchecks the box in updateButtonStatus, which clears
                // isAuto, so the following message ends the loop.
                if (isAuto) {
                    playPicture(mPosition + 1);
                    mHandler.sendEmptyMessageDelayed(1, 5000);
                } else {
                    mHandler.removeMessages(1);
                }

                return false;
            }
        });

    }

    /**
     * At the last index, auto play is unchecked, next is disabled and previous is enabled unless
     * it is also index 0. At -1 or 0, previous is disabled and next enabled. In between both are
     * enabled.
     */
    private void updateButtonStatus(final int position) {
        if (position == mList.size() - 1) {
            mAutoCheckbox.setChecked(false);
            mNext.setEnabled(false);
            mPrevious.setEnabled(position > 0);
        } else {
            if (position == 0 || position == -1) {
                mNext.setEnabled(true);
                mPrevious.setEnabled(false);
            } else {
                mNext.setEnabled(true);
                mPrevious.setEnabled(true);
            }
        }
        
    }

    /**
     * Does nothing unless 0 <= position < size. mLocalAdapter must already exist, and it is only
     * created in onPostExecute.
     */
    private void playPicture(final int position) {
        if (position < mList.size() && position >= 0) {
            updateButtonStatus(position);
            mLocalAdapter.setSelectedItem(position);

            ImageData imageData = mList.get(position);

            // The URI is built from this device's local address, so a receiver can fetch the
            // picture from this phone.
            String CurrentURI = imageData.getURI(getAddr());
            Log.i("SkyPaiActivity", "CurrentURI = " + CurrentURI);
            String CurrentURIMetaData = imageData.getMediaData(CurrentURI);
            Log.i("SkyPaiActivity", "CurrentURIMetaData = " + CurrentURIMetaData);

            SkyPaiActivity.play(CurrentURI, CurrentURIMetaData);
            // Each item's position equals its list index because searchPicture assigns list.size()
            // before adding it.
            mPosition = imageData.position;
            Log.d("zhll", "^^^^^^^ --- mPosition = " + mPosition +
                "---size = " + mList.size());
        }
    }

    @Override
    protected List<ImageData> doInBackground(Void... params) {
        return searchPicture(mContext);
    }

    @Override
    protected void onPostExecute(List<ImageData> result) {
        // A null result (query failed) or an empty one keeps the loading area visible and replaces
        // its text.
        if (result != null && result.size() > 0) {
            mLoading.setVisibility(View.GONE);
            listView = (GridView) mView.findViewById(R.id.list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {

                }
            });

            mLocalAdapter = new LocalAdapter(mContext, result);
            listView.setAdapter(mLocalAdapter);

            listView.setOnScrollListener(listScroll);
            // At the start mPosition is -1, so previous is disabled and next enabled.
            updateButtonStatus(mPosition);
        } else {
            loadBar.setVisibility(View.GONE);
            loadText.setText("本地无图片！");
        }
    }

    /**
     * Falls back to an empty string when CommonUtil finds no local address.
     */
    public String getAddr() {
        String addr = "";

        InetAddress ia = CommonUtil.getLocaleAddress(mContext);
        if (ia != null) {
            addr = ia.getHostAddress();
        }

        return addr;
    }

    /**
     * While true, getView starts no thumbnail loads and finished loads do not refresh. Returning
     * to idle calls notifyDataSetChanged so visible rows rebind and start their missing loads.
     */
    private boolean isScroll = false;
    private AbsListView.OnScrollListener listScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                isScroll = false;
                mLocalAdapter.notifyDataSetChanged();
            } else {
                isScroll = true;
            }
        }
    };

    /**
     * Binds ImageData rows to the grid. mSelectedItem is the highlighted row, and -1 means no row
     * is highlighted.
     */
    private class LocalAdapter extends BaseAdapter {

        private Context mContext;
        private List<ImageData> list;
        private int mSelectedItem = -1;

        public LocalAdapter(Context mContext, List<ImageData> list) {
            super();
            this.mContext = mContext;
            this.list = list;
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

        public void setSelectedItem(final int item) {
            mSelectedItem = item;
            // Rebinds the rows so the highlight moves to the new item.
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views keep the previous row's state, so every view field below is set on
            // each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_image_browse_item, null);
            }

            final ImageData imageData = list.get(position);

            TextView text = (TextView) convertView.findViewById(R.id.filename);
            text.setText(imageData.tittle);
            if (mSelectedItem == position) {
                text.setTextColor(mContext.getResources().getColor(R.color.blue_color));
            } else {
                text.setTextColor(mContext.getResources().getColor(R.color.color_B));
            }

            TextView size = (TextView) convertView.findViewById(R.id.size);
            size.setText(UtilClass.computeLength(imageData.size));

            ImageView thumb = (ImageView) convertView.findViewById(R.id.thumb);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.push_media);

            // Logs a hit, clears the music task's auto flag, plays this picture, then opens
            // RemoteActivity with the index and the three parallel lists.
            thumb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogSubmitUtil.BJHit(SkyPaiApplication.phoneUuid, 0, "Picture", imageData.tittle, SkyPaiApplication.hitCount++);
                    LocalMedioPageAdapter.musicTask.mAutoFlag = false;
                    playPicture(imageData.position);

                    Intent intent = new Intent(mContext, RemoteActivity.class);
                    intent.putExtra("type", IMAGE);
                    intent.putExtra("index", imageData.position);
                    intent.putStringArrayListExtra("id_list", mIDList);
                    intent.putStringArrayListExtra("addr_list", mAddrList);
                    intent.putStringArrayListExtra("data_list", mDataList);
                    mContext.startActivity(intent);
                }
            });

            // A cleared soft reference falls through to the default image and a new load.
            SoftReference<Bitmap> softBm = mThumbnails.get(idPrefix + imageData.id);
            if (softBm != null) {
                Bitmap bm = softBm.get();
                if (bm != null) {
                    thumb.setImageBitmap(bm);
                    return convertView;
                }
            }

            // Set first so a recycled view never shows another row's thumbnail while loading.
            thumb.setImageBitmap(defaultBitmap);
            // loadingItem keeps repeated getView calls for the same id from starting more tasks.
            if (!isScroll && !loadingItem.contains(imageData.id)) {
                loadingItem.add(imageData.id);
                new ThumbnailTask().execute(imageData.id);
            }

            return convertView;
        }
    }

    /**
     * Loads one MINI_KIND thumbnail by MediaStore id off the main thread. On failure it caches the
     * default bitmap, so getView finds an entry and does not retry that id.
     */
    private class ThumbnailTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long ... params) {
            long id = params[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);

            boolean bmChanged = false;
            if (bm != null) {
                mThumbnails.put(idPrefix + id, new SoftReference<Bitmap>(bm));
                bmChanged = true;
            } else {
                mThumbnails.put(idPrefix + id, new SoftReference<Bitmap>(defaultBitmap));
            }

            // The primitive long boxes to Long, so this removes by value through remove(Object),
            // not by index.
            loadingItem.remove(id);
            return bmChanged;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Refreshes only for a real thumbnail, and only when the grid is idle and the adapter
            // exists.
            if (result && !isScroll && mLocalAdapter != null) {
                mLocalAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Runs on the background thread. Rows come newest first, and each one also adds its id, local
     * URI and file path to the parallel lists.
     */
    private List<ImageData> searchPicture(final Context context) {
        String[] projection = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE
        };

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");

        if (cursor != null) {
            List<ImageData> list = new ArrayList<ImageData>();
            mIDList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                ImageData imageData = new ImageData();
                imageData.data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imageData.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                imageData.tittle = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                imageData.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                imageData.position = list.size();

                list.add(imageData);
                mIDList.add(""+imageData.id);
                mAddrList.add(imageData.getURI(getAddr()));
                mDataList.add(imageData.data);
            }

            // Closing releases the cursor; the rows are already copied into the list.
            if (cursor != null) {
                cursor.close();
            }

            // Published here so playPicture and updateButtonStatus work on the same list the
            // adapter shows.
            mList = list;
            return list;
        }

        // Reached only when the query returns no cursor; onPostExecute then shows the no-pictures
        // text.
        return null;
    }

    private void autoHidePopup() {
    }

    public void onDestroy() {
        // Clearing isAuto makes the next queued auto-play message remove the pending ones instead
        // of playing.
        isAuto = false;
    }

}
