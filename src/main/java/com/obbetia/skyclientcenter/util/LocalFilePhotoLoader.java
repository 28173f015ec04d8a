package com.obbetia.skyclientcenter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images for ImageViews on a background HandlerThread. The views and the in-memory cache are
 * driven from the thread that built this object. Photos come from the file cache first, then from
 * the address itself.
 */
public class LocalFilePhotoLoader implements Handler.Callback {
    
    /**
     * Type of message sent by the UI thread to itself to indicate that some
     * photos need to be loaded.
     */
    private static final int MESSAGE_REQUEST_LOADING = 1;

    /**
     * Type of message sent by the loader thread to indicate that some photos
     * have been loaded.
     */
    private static final int MESSAGE_PHOTOS_LOADED = 2;

    private static final String LOADER_THREAD_NAME = "LocalFilePhotoLoader";
    
    private ImageFileCache fileCache;

    /**
     * State moves NEEDED, then LOADING (taken by the loader thread), then LOADED (set by
     * cacheBitmap). The bitmap is held softly, so the GC may drop it; loadCachedPhoto then resets
     * the holder to NEEDED and it is loaded again.
     */
    private static class BitmapHolder {
        private static final int NEEDED = 0;  // 0代表未下载
        private static final int LOADING = 1;  // 1代表下载中
        private static final int LOADED = 2;   // 2代表下载完成

        volatile int state;
        SoftReference<Bitmap> bitmapRef;
    }

    private final Context mContext;
    /**
     * The default LruCache counts entries, not bytes, so this keeps at most 100 urls. Results for
     * an evicted url are ignored by cacheBitmap.
     */
    private final LruCache<String, BitmapHolder> mBitmapCache = new LruCache<String, BitmapHolder>(100);
    /**
     * Keyed by view, so a reused view keeps only its latest url and an older result never
     * overwrites it.
     */
    private final ConcurrentHashMap<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();
    private boolean mPaused;
    /**
     * One flag for all views: the last loadPhoto call decides greying for every view shown
     * afterwards, including ones still pending.
     */
    private boolean needAlpha;
    /**
     * Handler(this) binds to the looper of the constructing thread, so both messages are handled
     * there.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    
    private LoaderThread mLoaderThread;

    private final int mDefaultResourceId;

    /**
     * Collapses repeated requests into one queued MESSAGE_REQUEST_LOADING until it is handled.
     */
    private boolean loadingRequested = false;

    /**
     * Constructor.
     *
     * @param context content context
     * @param defaultResourceId the default image resource ID to show if there is a problem
     */
    public LocalFilePhotoLoader(Context context, int defaultResourceId) {
        mDefaultResourceId = defaultResourceId;
        mContext = context;
        fileCache = new ImageFileCache();
    }
    
    /**
     * Load photo into the supplied image view. If the photo is already cached,
     * it is displayed immediately. Otherwise a request is sent to load the
     * photo from background thread.
     */
    public void loadPhoto(ImageView view, String url,boolean needAlpha) {
        this.needAlpha = needAlpha;
        if (url == null) { // No photo is needed
            view.setImageResource(mDefaultResourceId);
            mPendingRequests.remove(view);
            
        } else {
            // On a cache hit the pending entry is dropped, so a later batch cannot replace the
            // image just shown.
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                mPendingRequests.remove(view);
            } else {
                mPendingRequests.put(view, url);
                if (!mPaused) {
                    requestLoading();
                }
            }
        }
    }

    /**
     * Returns true only when the holder is LOADED and its bitmap is still reachable. Otherwise it
     * shows the default image and marks the url NEEDED, even if it was LOADING.
     */
    private boolean loadCachedPhoto(ImageView view, String url) {
        BitmapHolder holder = mBitmapCache.get(url);
        if (holder == null) {
            holder = new BitmapHolder();
            mBitmapCache.put(url, holder);
        } else if (holder.state == BitmapHolder.LOADED) {
            Bitmap bitmap = holder.bitmapRef.get();
            if (bitmap != null) {
                if(needAlpha){
                    view.setImageDrawable(BitmapGray.getPhotoDrawable(mContext, bitmap));
                }else{
                    view.setImageBitmap(bitmap);
                }
                return true;
            }
        }
        view.setImageResource(mDefaultResourceId);
        holder.state = BitmapHolder.NEEDED;
        return false;
    }
    
    /**
     * Stops loading images, kills the image loader thread and clears all
     * caches.
     */
    public void stop() {
        // Pausing first makes cacheBitmap drop results from the loader thread. mPaused stays true
        // after stop, so nothing loads again until resume().
        pause();
        if(mLoaderThread != null){
            // A new loader thread is created lazily on the next MESSAGE_REQUEST_LOADING.
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        mPendingRequests.clear();
        mBitmapCache.evictAll();
    }

    /**
     * Unlike stop(), this keeps the loader thread and the pause state.
     */
    public void clear() {
        mPendingRequests.clear();
        mBitmapCache.evictAll();
    }

    /**
     * Temporarily stops loading images.
     */
    public void pause() {
        mPaused = true;
    }

    /**
     * Resumes loading of images.
     */
    public void resume() {
        mPaused = false;
        // Shows whatever arrived while paused and requests another round for views still missing.
        processLoadedImages();
    }
    
    /**
     * Sends a request to the loader thread to load images.
     */
    private void requestLoading() {
        if (!loadingRequested) {
            loadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // Start loading images on the loader thread
            case MESSAGE_REQUEST_LOADING: {
                // Cleared before work starts, so requestLoading can queue a new message from here
                // on.
                loadingRequested = false;
                if (!mPaused) {
                    if(mLoaderThread == null){
                        mLoaderThread = new LoaderThread(mContext.getContentResolver());
                        mLoaderThread.start(); 
                    }
                    mLoaderThread.requestLoading();
                }
                break;
            }
            
            // Process the loaded images
            case MESSAGE_PHOTOS_LOADED: {
                // While paused, results stay in the cache until resume() applies them.
                if (!mPaused) {
                    processLoadedImages();
                }
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * 加载图片数据
     */
    private void processLoadedImages() {
        // ConcurrentHashMap iterators allow remove() and do not fail on concurrent changes.
        Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
        while (iterator.hasNext()) {
            ImageView view = iterator.next();
            String url = mPendingRequests.get(view);
            boolean loaded = loadCachedPhoto(view, url);
            if (loaded) {
                iterator.remove();
            }
        }

        // Rounds repeat until every pending view shows a live LOADED bitmap.
        if (!mPendingRequests.isEmpty()) {
            requestLoading();
        }
    }
    
    private void cacheBitmap(String url, Bitmap data) {
        // Results arriving while paused are dropped. The holder stays LOADING until
        // loadCachedPhoto resets it.
        if (mPaused) {
            return;
        }
        BitmapHolder holder = mBitmapCache.get(url);
        // The entry may have been evicted or cleared while loading
        if (holder == null) {
            return;
        }
        // A failed load caches the default image as LOADED, so the url is not retried while its
        // holder lives. mDefaultResourceId must be a BitmapDrawable, or the cast throws.
        if(data != null){
              try {
                holder.bitmapRef = new SoftReference<Bitmap>(data);
            } catch (OutOfMemoryError e) {
            }
        }else{
            try {
                holder.bitmapRef = new SoftReference<Bitmap>(((BitmapDrawable) mContext.getResources().getDrawable(mDefaultResourceId)).getBitmap());
            } catch (OutOfMemoryError e) {
            }
        }
        // LOADED is set only once bitmapRef is in place, as the main thread reads both.
        holder.state = BitmapHolder.LOADED;
        mBitmapCache.put(url, holder);
    }
    
    /**
     * 填充图片数据
     **/
    private void obtainPhotoIdsToLoad(ArrayList<String> photoIds, ArrayList<String> photoIdsAsStrings) {
        // Lists are reused across rounds, so they are emptied first.
        photoIds.clear();
        photoIdsAsStrings.clear();

        for (String url : mPendingRequests.values()) {
            BitmapHolder holder = mBitmapCache.get(url);
            // Only NEEDED holders are taken and flipped to LOADING, so the next round does not
            // fetch them twice. Evicted urls are skipped.
            if (holder != null && holder.state == BitmapHolder.NEEDED) {
                // Assuming that the caller will be setting the holder state
                // appropriately
                holder.state = BitmapHolder.LOADING;
                photoIds.add(url);
                photoIdsAsStrings.add(url);
            }
        }
    }
    
    /** 向服务器发送请求，将所需的文件下载下来*/
    private Bitmap downLoadImageHttp(String address){
        Bitmap image = null;
           BitmapFactory.Options options;
           options = new BitmapFactory.Options();   
           options.inJustDecodeBounds = true;
           try {
               InputStream bounds = (InputStream) new URL(address).getContent();
               BitmapFactory.decodeStream(bounds, null, options);
               bounds.close();
               if(options.outWidth > 480){
                   // ARGB_4444 uses half the bytes per pixel of ARGB_8888 for large images.
                   options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
                   options.inSampleSize = options.outWidth/480;
                   int height = options.outHeight*480/options.outWidth;
                   // outWidth and outHeight are output fields. Writing them only feeds the height
                   // check below.
                   options.outWidth = 480;
                   options.outHeight  = height;
               }
               if(options.outHeight > 800) {
                   options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
                   // Applied on top of any width sample, as outHeight is already the scaled height.
                   options.inSampleSize = Math.max(1, options.inSampleSize) * options.outHeight/800;
                   options.outWidth = options.outWidth*800/options.outHeight;
                   options.outHeight = 800;
               }
               options.inJustDecodeBounds = false;
               URL url=new URL(address);               
               InputStream is=(InputStream) url.getContent();               
               image=BitmapFactory.decodeStream(is,null,options);
           } catch (Throwable e) {                
                System.gc();
            }         
           return image;
    }
    
    /**
     * Background thread that loads the requested images.
     */
    private class LoaderThread extends HandlerThread implements Handler.Callback {
        /**
         * Created lazily: getLooper() waits until the started thread has prepared its looper.
         */
        private Handler mLoaderThreadHandler;

        private final ArrayList<String> mPhotoUrls = new ArrayList<String>();
        private final ArrayList<String> mPhotoIdsAsStrings = new ArrayList<String>();

        public LoaderThread(ContentResolver resolver) {
            super(LOADER_THREAD_NAME);
        }
        
        /**
         * Sends a message to this thread to load requested photos.
         */
        public void requestLoading() {
            if (mLoaderThreadHandler == null) {
                mLoaderThreadHandler = new Handler(getLooper(), this);
            }
            // The message code is ignored by handleMessage.
            mLoaderThreadHandler.sendEmptyMessage(0);
        }
        
        /**
         * Receives the above message, loads photos and then sends a message to
         * the main thread to process them.
         */
        @Override
        public boolean handleMessage(Message msg) {
            loadPhotosFromNetWork();
            // Sent even when nothing was loaded, so the main thread re-checks pending views.
            mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
            return true;
        }

        /**
         * Loads photos from Network.
         */
        private void loadPhotosFromNetWork() {
            // Obtain the photo ids that we need to load
            obtainPhotoIdsToLoad(mPhotoUrls, mPhotoIdsAsStrings);
            int count = mPhotoUrls.size();

            if (count == 0) {
                return;
            }
            
            for (int i = 0; i < count; i++) {
                // Only freshly downloaded images are written to the file cache; hits from it are
                // not saved again.
                Bitmap image = fileCache.getImage(mPhotoUrls.get(i));//获取缓存图片
                if(image == null){//网络获取图片
                    image = downLoadImageHttp(mPhotoUrls.get(i));
                    if(image != null){  
                        /** 将获取到的图片保存到文件*/
                        fileCache.saveBitmap(image, mPhotoUrls.get(i));
                        cacheBitmap(mPhotoUrls.get(i), image);
                    }else{
                        cacheBitmap(mPhotoUrls.get(i), null);
                    }
                }else{//缓存图片
                    cacheBitmap(mPhotoUrls.get(i), image);
                }
            }
        }
    }
    
    /**
     * Returns null for a null or unknown url, a holder not yet loaded, or a reclaimed bitmap. For
     * failed loads it returns the default image.
     */
    public Bitmap getBitmap(String url){
        Bitmap bitmap = null;
        if (url != null) {
            BitmapHolder holder = mBitmapCache.get(url);
            if (holder != null && holder.bitmapRef != null) {
                bitmap = holder.bitmapRef.get();
            }
        }
        return bitmap;
    }
}
