/*
 * Loads images through a single Picasso instance. Its HTTP client resends a challenged request
 * with a bearer token, and its memory cache is an access-ordered map of bitmaps backed by PNG
 * files in the app cache directory. initWithContext must run once before any load, cancel or
 * invalidate, since they all use picasso. load registers a CCPicassoCallback against its URI in
 * callbackMap, then runs doLoad on the UI thread, where the request is tagged with the URI so
 * cancel can stop it. Results come back through onSuccess and onFailure, which drop the URI's
 * offscreen view from globalImageArray and deliver only to callbacks still registered, removing
 * them afterwards.
 */
package com.fenvotor.android.Managers.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.utilities.CCUtils;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Singleton wrapper around one Picasso instance. It reports each load's result through its
 * CCPicassoCallback and backs Picasso's cache with disk files.
 */
public class CCImageDownloadManager {
    /**
     * Maps a URI string to the offscreen ImageView that startTestImageWithURL loads into. An entry
     * lives until the load ends or stopTestImageWithURL removes it, so a second start for the same
     * URI reuses the view, and its current drawable becomes the placeholder.
     */
    public HashMap<String , ImageView> globalImageArray = new HashMap<String, ImageView>();
    public static final int MEMORY_CACHE_MAX_SIZE = 1000;
    // In access order: once it holds more than the cache's maxSize bitmaps, the least recently
    // used one is dropped.
    public HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MEMORY_CACHE_MAX_SIZE;
        }
    };
    /**
     * Pending callbacks and the URI each waits on. A callback is delivered to only while it is a
     * key here, and a callback registered twice keeps only its latest URI.
     */
    public HashMap<CCPicassoCallback, Uri> callbackMap = new HashMap<CCPicassoCallback, Uri>();
    public Picasso picasso;
    /**
     * Created when the class loads, so getInstance never returns null, but picasso stays null
     * until initWithContext runs.
     */
    public static volatile CCImageDownloadManager sInstance = new CCImageDownloadManager();

    /**
     * Builds picasso only on the first call; later calls, even with another Context, keep the
     * first client, listener and cache.
     */
    public void initWithContext(final Context context) {
        if (picasso == null) {
            // A connection not made within one second fails the request, and the failure reaches
            // the listener below.
            OkHttpClient client = (new OkHttpClient.Builder())
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) {
                            final String token = "Bearer " + IdentityManager.getAccessToken(context);
                            return response.request().newBuilder()
                                    .header("Authorization", token )
                                    .build();
                        }
                    })
                    .connectTimeout(1, TimeUnit.SECONDS)
                    .build();

            Picasso.Builder builder = new Picasso.Builder(context);
            builder.downloader(new OkHttp3Downloader(client));
            // The listener fires for any failed Picasso request, cachedImage loads included, and
            // knows only the URI, so onFailure fans the error out by URI.
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    onFailure(uri, e, null);
                }
            });
            // Picasso reads and writes its memory cache through CustomImageCache, so cached
            // bitmaps also land on disk and can outlive the process.
            builder.memoryCache(new CustomImageCache(context));
            picasso = builder.build();
        }
    }

    public static CCImageDownloadManager getInstance() {
        return sInstance;
    }

    /**
     * Stores under url plus a newline, so url "a" becomes key "a\n"; a null bitmap is ignored.
     * Only the map changes and no file is written.
     */
    public void storeImageToMemory(Bitmap bitmap, String url) {
        if(bitmap !=null) {
            url = url + "\n";
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
        }
    }

    /**
     * Picasso passes the path on to the cache's clearKeyUri, which deletes the matching file; a
     * null path is ignored.
     */
    public void invalidate(String path) {
        if(path != null) {
            picasso.invalidate(path);
        }
    }

    /**
     * Receives one load's result. The value errorTimeout returns is handed back unchanged as
     * onError's errorTime.
     */
    public interface CCPicassoCallback {
        void onSuccess(Bitmap bitmap);
        void onError(Exception exception, long errorTime);
        long errorTimeout();

    }

    /**
     * Picasso memory cache that writes each bitmap as a file in the app cache directory and keeps
     * decoded bitmaps in the outer memoryCache, which it shares with storeImageToMemory and
     * clearMemory.
     */
    public class CustomImageCache implements Cache {
        public static final String CC_PICASSO_CACHE = "cc-picasso-cache";
        /**
         * Null when the directory could neither be found nor created.
         */
        public final File mCacheDir;

        public CustomImageCache(Context context) {
            mCacheDir = defaultCacheDir(context);
        }

        /**
         * Deletes every file in the directory, logging each success, then empties the shared map
         * under its lock.
         */
        @Override
        public void clear() {
            //Clear Storage
            for (final String key : mCacheDir.list()) {
                final File file = new File(mCacheDir, key);
                if(file.delete()) {
                    CCAndroidLog.d(CC_PICASSO_CACHE, "Successfully Deleted Picasso");
                }
            }

            //Clear Memory
            synchronized (CCImageDownloadManager.this.memoryCache) {
                CCImageDownloadManager.this.memoryCache.clear();
            }
        }

        /**
         * Create Picasso Directory if none exists
         * @param context
         * @return Existing/New Picasso Directory
         */
        private File defaultCacheDir(Context context) {
            // The directory sits under the application context's cache dir, so it is the same
            // whichever Context is passed in.
            final File fileCacheDir = new File(context.getApplicationContext().getCacheDir(),
                    CC_PICASSO_CACHE);
            if(!fileCacheDir.exists() && !fileCacheDir.mkdirs()) {
                return null;
            }
            return fileCacheDir;
        }

        /**
         * Builds the cache file name for an image URL
         * @param key Image Url
         * @return Generated key
         */
        private String normalizeKey(final String key) {
            String transformedKey = key;

            // Everything from the first "resize" on is dropped, so keys that differ only after
            // that word, such as one image at two sizes, share one file.
            final int REF_INDEX = transformedKey.indexOf("resize");
            if(REF_INDEX >= 0) {
                transformedKey = transformedKey.substring(0, REF_INDEX);
            }

            final String finalCacheKey = String.format("%s.png", transform(transformedKey));
            return finalCacheKey;
        }

        private String transform(final String key) {
            // Keeps only letters and digits, then drops the first 15 of them. A key that cleans to
            // 20 characters keeps its last 5, and one that cleans to fewer than 15 makes substring
            // throw StringIndexOutOfBoundsException.
            final String cleanedKey = key.replaceAll("[^A-Za-z0-9]", "");
            return cleanedKey.substring(15);
        }

        @Override
        public int size() {
            // Counts files, not bytes or map entries; a directory that cannot be listed counts as
            // 0.
            final String[] files = mCacheDir.list();
            return files != null ? files.length : 0;
        }

        @Override
        public void set(final String key, final Bitmap bitmap) {
            // The file is written before the map entry; a null bitmap stores nothing.
            if(bitmap != null) {
                saveBitmapToFile(bitmap, new File(mCacheDir, normalizeKey(key)).getAbsolutePath());
                // The memory map is shared with the outer manager and keeps at most maxSize
                // entries, dropping the least recently used.
                synchronized (CCImageDownloadManager.this.memoryCache) {
                    CCImageDownloadManager.this.memoryCache.put(key, bitmap);
                }
            }

        }

        @Override
        public Bitmap get(String key) {
            Bitmap bitmap;
            // Checks the map first and, on a miss, decodes the file and puts a decoded bitmap back
            // so the next get is a memory hit. The lock spans the disk read, so other cache calls
            // wait for it.
            synchronized (CCImageDownloadManager.this.memoryCache) {
            // With access order, the get below also moves the hit to the most recently used end.
            if (CCImageDownloadManager.this.memoryCache.containsKey(key))
                bitmap = CCImageDownloadManager.this.memoryCache.get(key);
            else {
                bitmap = getBitmapFromFile(new File(mCacheDir, normalizeKey(key)).getAbsolutePath());
                if (bitmap != null)
                    CCImageDownloadManager.this.memoryCache.put(key, bitmap);
            }
            }

            return bitmap;
        }

        @Override
        public int maxSize() {
            // The memory map is trimmed to this many bitmaps; the files on disk are not.
            return MEMORY_CACHE_MAX_SIZE;
        }

        @Override
        public void clearKeyUri(final String key) {
            // The file name comes from normalizeKey, so clearing one key also removes the file
            // shared by every key with the same cut and cleaned form.
            final File file = new File(mCacheDir, normalizeKey(key));
            if(file.delete()) {
                CCAndroidLog.d(CC_PICASSO_CACHE, "Successfully Deleted Picasso");
            }
            synchronized (CCImageDownloadManager.this.memoryCache) {
                CCImageDownloadManager.this.memoryCache.remove(key);
            }
        }

        /**
         * Returns null when the file is missing; BitmapFactory also returns null when the file
         * cannot be decoded.
         */
        private Bitmap getBitmapFromFile(final String path) {
            Bitmap bitmap = null;
            final File file = new File(path);
            if(file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }

            return bitmap;
        }

        /**
         * Write failures are printed and swallowed, so set still puts the bitmap in memory; the
         * finally block closes the stream even when write throws.
         */
        private void bitmapToFile(final byte[] imageBytes, final String path) {
            if(path == null) return;
            try {
                final FileOutputStream fos = new FileOutputStream(path);
                try {
                    fos.write(imageBytes, 0, imageBytes.length);
                } finally {
                    fos.close();
                }

            } catch (final IOException exception) {
                exception.printStackTrace();
            }

        }

        /**
         * Files hold an RGB_565 copy encoded as PNG, so transparency is lost on disk while the map
         * keeps the original bitmap.
         */
        private void saveBitmapToFile(final Bitmap bitmap, final String path) {
            final Bitmap compressedBitmap = compressBitmap(bitmap);

            if(compressedBitmap != null) {
                final byte[] uncompressedBmpBytes = getBytesFromBitmap(compressedBitmap);
                bitmapToFile(uncompressedBmpBytes, path);

            } else {
                final byte[] uncompressedBmpBytes = getBytesFromBitmap(bitmap);
                bitmapToFile(uncompressedBmpBytes, path);
            }
        }

        /**
         * Redraws the source, with bitmap filtering, into a new bitmap of the same size in
         * RGB_565, which has no alpha channel and takes two bytes per pixel.
         */
        public Bitmap compressBitmap(final Bitmap sourceBitmap) {
            final Bitmap comp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(comp);
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            return comp;
        }

        /**
         * PNG is lossless, so the quality value 100 has no effect.
         */
        private byte[] getBytesFromBitmap(final Bitmap bitmap) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
    }

    /**
     * OFFLINE lets Picasso answer only from its caches, with CustomImageCache checked first, so
     * nothing is downloaded. Resize with centerCrop applies only when both sides are positive, and
     * failures reach the builder's listener.
     */
    public void cachedImage(final String url, final int width, final int height, final Target listener) {
        if (width > 0 && height > 0)
            picasso.load(url).
                    networkPolicy(NetworkPolicy.OFFLINE).
                    resize(width, height).centerCrop().
                    into(listener);
        else
            picasso.load(url).networkPolicy(NetworkPolicy.OFFLINE).
                    into(listener);
    }

    /**
     * Creates the offscreen view with the given Context on first use for this URI; it stays in
     * globalImageArray until the load ends or is stopped.
     */
    public void startTestImageWithURL(final Context context, Uri uri, int width, int height, CCPicassoCallback callback) {
        ImageView imageView = CCImageDownloadManager.this.globalImageArray.get(uri.toString());
        if (imageView == null) {
            imageView = new ImageView(context);
            CCImageDownloadManager.this.globalImageArray.put(uri.toString(), imageView);
        }

        load(uri, imageView, width, height, callback);
    }

    /**
     * Forgets the URI's offscreen view. Only when one was stored and cancel is true does it also
     * cancel the request and its callbacks; cancel calls back in with false after the view is
     * gone, so the recursion ends.
     */
    public void stopTestImageWithURL(final Uri uri, final boolean cancel) {
        if(uri != null) {
            final ImageView imageView = CCImageDownloadManager.this.globalImageArray.get(uri.toString());
            if (imageView != null) {
                CCImageDownloadManager.this.globalImageArray.remove(uri.toString());
                if (cancel) {
                    cancel(uri);
                }
            }
        }
    }

    /**
     * Removes every callback waiting on this URI, so a late result reaches none of them, and
     * cancels each Picasso request tagged with it.
     */
    public void cancel(final Uri uri) {
        stopTestImageWithURL(uri, false);
        callbackMap.values().removeAll(Collections.singleton(uri));

        picasso.cancelTag(uri);
    }

    /**
     * The callback is registered before the post, so it is already in callbackMap when onSuccess
     * or onFailure checks. Picasso's into(ImageView) must be called on the main thread, hence
     * runOnUIThread.
     */
    public void load(final Uri uri, final ImageView imageView, final int width, final int height, final CCPicassoCallback callback) {
        if(callback != null) {
            callbackMap.put(callback, uri);
        }

        CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
            @Override
            public void run() {
                doLoad(uri, imageView, width, height, callback);
            }
        });
    }

    /**
     * Both branches skip Picasso's memory cache and the HTTP cache, so each call downloads afresh
     * and CustomImageCache is neither read nor written. The view's current drawable is the
     * placeholder and noFade stops the cross-fade, so the old image stays until the new one is
     * set.
     */
    private void doLoad(final Uri uri, final ImageView imageView, int width, int height, CCPicassoCallback callback) {

        RequestCreator requestCreator;
        Callback loadCallback;
        if (width > 0 && height > 0) {
            requestCreator = picasso.load(uri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(imageView.getDrawable())
                    .noFade()
                    .resize(width, height).centerCrop()
                    .tag(uri);

            loadCallback = new Callback() {
                @Override
                public void onSuccess() {
                    // Picasso has just set the loaded drawable on the view, so its bitmap is read
                    // back from there.
                    Bitmap ivBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    //For normal bitmap
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ivBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] b = bytes.toByteArray();
                    int normalSize = b.length;
                    //For compressed bitmap
                    Bitmap compressedBitmap = CommonMethods.compressImage(ivBitmap);
                    ByteArrayOutputStream boSecond = new ByteArrayOutputStream();
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, boSecond);
                    byte[] bSecond = boSecond.toByteArray();
                    int compressSize = bSecond.length;
                    // This branch hands back the bitmap as loaded at width by height, not the
                    // compressed copy.
                    CCImageDownloadManager.getInstance().onSuccess(uri, ivBitmap, callback);

                }

                @Override
                public void onError() {
                    // The error carries no exception, and since a callback is passed, onFailure
                    // reaches only that callback.
                    CCImageDownloadManager.getInstance().onFailure(uri, null, callback);
                }
            };

        } else {
            requestCreator = picasso.load(uri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(imageView.getDrawable())
                    .noFade()
                    .tag(uri);

            loadCallback = new Callback() {
                @Override
                public void onSuccess() {
                    Bitmap ivBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    //For normal bitmap
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The JPEG sizes at quality 100 and at quality 50 feed only the log line
                    // below.
                    ivBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] b = bytes.toByteArray();
                    long normalSize = b.length;
                    //For compressed bitmap
                    Bitmap compressedBitmap = CommonMethods.compressImage(ivBitmap);
                    ByteArrayOutputStream boSecond = new ByteArrayOutputStream();
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, boSecond);
                    byte[] bSecond = boSecond.toByteArray();
                    long compressSize = bSecond.length;
                    // This branch hands back the copy from CommonMethods.compressImage rather than
                    // the loaded bitmap.
                    CCImageDownloadManager.getInstance().onSuccess(uri, compressedBitmap, callback);
                    //Image Log Calculation
                    Log.e("bitmapSuccess=>", normalSize + "=>" + compressSize);
                }

                // Failures here reach callbacks only through the builder's listener, which matches
                // them by URI.
                @Override
                public void onError() {
                }
            };
        }
        // The URI tag set above is what cancel uses to stop this request.
        requestCreator.into(imageView, loadCallback);
    }

    /**
     * A callback no longer in callbackMap, because it was cancelled, already delivered or never
     * registered, is skipped; a delivered one is removed so it hears only once.
     */
    private void onSuccess(final Uri uri, final Bitmap bitmap, final CCPicassoCallback callback) {
        stopTestImageWithURL(uri, false);

        if (callbackMap.containsKey(callback)) {
            callback.onSuccess(bitmap);

            callbackMap.remove(callback);
        }
    }

    /**
     * With own set, only that callback is told; with own null, every callback waiting on the URI
     * is. Removal after delivery means a callback hears once even when both a Callback and the
     * listener report the same failure.
     */
    private void onFailure(final Uri uri, final Exception exception, final CCPicassoCallback own) {
        stopTestImageWithURL(uri, false);

        // The listener knows only the URI (own is null), so each load of it hears of the failure.
        for (CCPicassoCallback callback : new ArrayList<>(callbackMap.keySet())) {
            if (own == null ? uri.equals(callbackMap.get(callback)) : callback == own) {
                // The exception is null when the failure came from a Callback rather than the
                // listener.
                callback.onError(exception, callback.errorTimeout());

                callbackMap.remove(callback);
            }
        }
    }

    /**
     * Empties only the map; the files stay, so later gets reload them from disk.
     */
    public void clearMemory() {
        synchronized (memoryCache) {
            memoryCache.clear();
        }
    }

    /**
     * Unlike load, this runs on the calling thread and does not add callback to callbackMap, so
     * onSuccess and onFailure reach it only if an earlier load registered it. fit() waits until
     * the view has been measured and resizes to its size.
     */
    public void doLoadImage(final Uri uri, final ImageView imageView, final CCPicassoCallback callback) {
        picasso.load(uri)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(imageView.getDrawable())
                .noFade()
                .fit().centerCrop()
                .tag(uri)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap ivBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        getInstance().onSuccess(uri, ivBitmap, callback);
                    }

                    @Override
                    public void onError() {
                        CCImageDownloadManager.getInstance().onFailure(uri, null, callback);
                    }
                });
    }
}
