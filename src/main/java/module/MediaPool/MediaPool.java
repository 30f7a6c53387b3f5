/*
 * Fetches bitmaps for media names through MediaUtils.getMediaServerUrl, serving a cached bitmap at
 * once and otherwise downloading and decoding it on a shared two-thread pool. The resolved URL is
 * both the cache key and the request address. init must come before loadImage, since loadImage
 * reads the cache that init stores. A cache hit calls the listener on the caller's thread. A
 * download calls it later on the main thread, after putting the bitmap in the cache.
 */
package module.MediaPool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.actv8.core.util.CLog;

/**
 * Images fetched by URL (names without a scheme are on the media server) into an LruCache.
 */
public class MediaPool implements MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> {
	private static final String TAG = MediaPool.class.getSimpleName();
	/** The setting that holds the media server's address, e.g. http://127.0.0.1:8080/media/ */
	public static final String MEDIA_SERVER_PROPERTY = "actv8.media.server";
	/**
	 * Read from the system property once, when the class loads; setMediaServerAddress replaces it
	 * for every pool.
	 */
	private static String mediaServerAddress = System.getProperty(MEDIA_SERVER_PROPERTY);
	/**
	 * Shared by all pools: at most two downloads run at once, and the rest wait in its queue.
	 */
	private static final Executor loadExecutor = Executors.newFixedThreadPool(2);

	private LruCache<String, Bitmap> cache;

	public static String getMediaServerAddress() {
		return mediaServerAddress;
	}

	public static void setMediaServerAddress(String address) {
		mediaServerAddress = address;
	}

	@Override
	public void init(Context context, LruCache<String, Bitmap> cache) {
		this.cache = cache;
	}

	@Override
	public void loadImage(String url, final OnResourceLoadedListener<Bitmap> listener) {
		final String fullUrl = MediaUtils.getMediaServerUrl(url);
		// A null resolved URL skips the cache and still starts a task, which ends in
		// onResourceError(null).
		Bitmap cached = fullUrl == null ? null : cache.get(fullUrl);
		if (cached != null) {
			listener.onResourceLoaded(new ImageLoaded(cached, fullUrl));
			return;
		}
		new AsyncTask<Void, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (fullUrl == null) {
					return null;
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
					try {
						InputStream in = connection.getInputStream();
						return BitmapFactory.decodeStream(in);
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					CLog.e(TAG, Log.getStackTraceString(e));
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				if (image == null) {
					listener.onResourceError(fullUrl);
					return;
				}
				cache.put(fullUrl, image);
				listener.onResourceLoaded(new ImageLoaded(image, fullUrl));
			}
		}.executeOnExecutor(loadExecutor);
	}

	private static class ImageLoaded extends AbstractResource<Bitmap> {
		ImageLoaded(Bitmap image, String url) {
			super(image, url);
			setProgress(100);
		}
	}
}
