/*
 * Decodes images on ThreadPoolHelper's workers through ImageDiskCache.ImageLoader, either straight
 * from the URL or through the cache scaled to a size, optionally cutting them to a circle. The
 * outcome is posted to a LoadCallback on the main thread. displayImage builds on load and uses the
 * view's tag to drop results meant for an earlier url.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads images off the main thread through ImageDiskCache.ImageLoader and hands the bitmap back
 * on the main thread.
 */
public class ImageLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    public ImageLoader(Context context) {
        // Keeps only the application context, so a loader does not hold an activity; a null
        // context makes every load fail at once.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void load(String url, LoadCallback callback) {
        // This short form loads through the cache, while the three-argument form given null
        // options does not, because a fresh DisplayOptions has cache off.
        load(url, callback, new DisplayOptions().setCache(true));
    }

    public void load(final String url, final LoadCallback callback, final DisplayOptions options) {
        // This failure is reported synchronously on the caller's thread, not posted.
        if (TextUtils.isEmpty(url) || context == null) {
            if (callback != null) {
                callback.onLoadFailed();
            }
            return;
        }
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(url, options != null ? options : new DisplayOptions());
                } catch (Exception e) {
                    // A decode exception is logged and treated like a null bitmap, so the callback
                    // gets onLoadFailed.
                    Logger.logException(e);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the image in the view once loaded; a view reused for another url meanwhile is left as
     * it is.
     */
    public void displayImage(final String url, final ImageView imageView, DisplayOptions options) {
        if (imageView == null) {
            return;
        }
        // The tag records the latest url for this view; the callback compares against it, so an
        // older and slower load cannot overwrite a newer image.
        imageView.setTag(url);
        load(url, new LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (TextUtils.equals(url, (String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // A failed load leaves whatever the view already shows.
            @Override
            public void onLoadFailed() {
            }
        }, options);
    }

    private Bitmap decode(String url, DisplayOptions options) {
        Bitmap bitmap;
        if (!options.cache) {
            bitmap = ImageDiskCache.ImageLoader.loadFromUrl(url);
        } else {
            // Width and height are used only on the cache path; the direct path ignores them.
            bitmap = ImageDiskCache.ImageLoader.loadScaled(context, url, options.width, options.height);
        }
        if (bitmap != null && options.circle) {
            bitmap = toCircle(bitmap);
        }
        return bitmap;
    }

    private static Bitmap toCircle(Bitmap source) {
        // The square's side is the shorter edge, and the clamped shader maps source pixels from
        // the top-left, so a 200x100 bitmap gives a 100x100 circle drawn from its left 100
        // columns.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onLoadFailed();
    }

    /**
     * How an image is loaded: through the disk cache or not, cut to a circle, and the size to
     * scale it down to (0 keeps it).
     */
    public static class DisplayOptions {
        boolean cache = false;
        boolean circle = false;
        int width = 0;
        int height = 0;

        public DisplayOptions setCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        public DisplayOptions setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public DisplayOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }
}
