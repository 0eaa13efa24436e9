/*
 * Fetches an image on the shared AsyncTask thread pool, decodes it once and makes a scaled copy
 * for each width, height pair asked for. It then moves to the main thread to store the copies in
 * an in-memory LRU cache and to hand the first copy to the Page that asked. Cache keys join url,
 * width and height, so one url can be cached at several sizes, and getCachedBitmap finds only an
 * exact size match.
 */
package mobi.jalvato.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;

import mobi.jalvato.android.core.Core;
import mobi.jalvato.android.modules.base.Page;

/**
 * Downloads images, scales them and keeps them in memory by url and size.
 */
public final class ImageLoader {

    /** Sized in kilobytes. Only touched on the main thread. */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024) {
        @Override
        protected int sizeOf(final String key, final Bitmap bitmap) {
            // Sizes are counted in whole kilobytes plus one, so the limit of 16 * 1024 is about 16
            // MB. A 120 x 120 bitmap at 4 bytes per pixel is 57600 bytes, which counts as 56 + 1 =
            // 57.
            return bitmap.getByteCount() / 1024 + 1;
        }
    };

    private static String key(final String url, final int width, final int height) {
        // For a url u at 640 x 640 the key is u@640x640.
        return url + '@' + width + 'x' + height;
    }

    /**
     * @return the image loaded earlier at this size, or null
     */
    public static Bitmap getCachedBitmap(final String url, final int width, final int height, final int mode) {
        return cache.get(key(url, width, height));
    }

    /**
     * Downloads and decodes the image once on a background thread, then on the main thread caches
     * it at each size and hands the first one to the page.
     *
     * @param sizes
     *            = width, height pairs; a width of 0 keeps the image's own size
     * @param page
     *            = told of the image for index; may be null when only the cache is warmed
     */
    public static void load(final String url, final int[] sizes, final Page page, final int index) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    // Any failure to open or decode the url drops the request without a word, and
                    // the page gets no onImage call.
                    final InputStream in = new URL(Core.url(url)).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (final Exception e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                // One copy for each width, height pair; a lone trailing value in an odd-length
                // array is ignored.
                final Bitmap[] scaled = new Bitmap[sizes.length / 2];
                for (int i = 0; i < scaled.length; i++) {
                    // A width of 0 reuses the decoded bitmap itself, which is then cached under
                    // that 0 width key.
                    scaled[i] = sizes[2 * i] > 0
                            ? Bitmap.createScaledBitmap(bitmap, sizes[2 * i], sizes[2 * i + 1], true)
                            : bitmap;
                }
                // Cache puts happen only on the main thread, as the cache's comment asks.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < scaled.length; i++) {
                            cache.put(key(url, sizes[2 * i], sizes[2 * i + 1]), scaled[i]);
                        }
                        if (page != null) {
                            page.onImage(index, scaled[0]);
                        }
                    }
                });
            }
        });
    }
}
