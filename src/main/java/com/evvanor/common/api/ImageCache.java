/*
 * Loads images from URLs into ImageViews through a process-wide in-memory cache keyed by URL.
 * getNetImage checks cacheMap: a stored bitmap is shown at once, and a stored null means a
 * download is in flight, so a background thread polls for it. A missing key marks the URL pending,
 * shows a blank placeholder and hands the work to downImage on the shared network thread pool.
 * downImage fetches through getNetBitmap, rounds the corners when asked, stores the result and
 * sends it to bitHandler, which sets it on the view. Views are touched only from bitHandler or the
 * calling thread, never from the worker threads.
 */
package com.evvanor.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.threadpool.NetWorkThreadManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存类
 *
 */
public class ImageCache {
    /**
     * Maps each URL to its bitmap, and a null value marks a download in flight. Entries are never
     * removed here, so a URL already requested is not downloaded again by later calls, and a
     * failed fetch leaves the fallback image cached.
     */
    private static Map<String, Bitmap> cacheMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Shared placeholder: an empty BitmapDrawable created on first use and shown while a download
     * runs.
     */
    private static Drawable defaultDraw = null;

    private synchronized static void putCache(String url, Bitmap bitmap) {
        cacheMap.put(url, bitmap);
    }

    /**
     * what 1 carries the downloaded bitmap in the message bundle; what 2 carries only the URL and
     * reads the bitmap back from cacheMap. msg.obj is the target ImageView in both cases. The
     * handler runs on the looper of the thread that initialised the class.
     */
    private static Handler bitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = msg.getData().getString("url");
                Bitmap b = msg.getData().getParcelable("bitmap");
                ((ImageView) msg.obj).setImageBitmap(b);
            } else if (msg.what == 2) {
                String url = msg.getData().getString("url");
                ImageView v = (ImageView) msg.obj;
                if (cacheMap.containsKey(url)) {
                    v.setImageBitmap(cacheMap.get(url));
                }
            }
        }
    };

    /**
     * Loads without rounding; a pixels value of 0 skips toRoundCornerImage.
     */
    public static void getNetImage(Context context, String url,
                                   ImageView imgCont) {
        getNetImage(context, url, imgCont, 0);
    }

    /**
     * Corner radius is 90 * 4 = 360 pixels, passed on to toRoundCornerImage.
     */
    public static void getNetImageRect(Context context, String url,
                                       ImageView imgCont) {
        getNetImage(context, url, imgCont, 90 * 4);
    }

    /**
     * Empty or null URLs are ignored. A URL not containing "http" is logged and ignored, leaving
     * the view as it was.
     */
    public static void getNetImage(Context context, final String url,
                                   final ImageView imgCont, final int pixels) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (defaultDraw == null) {
            defaultDraw = new BitmapDrawable();
        }
        if (url.contains("http") || url.contains("https")) {
            if ((null != cacheMap)
                    && cacheMap.containsKey(url)
            ) {
                final Bitmap b = cacheMap.get(url);
                if (b == null) {
                    // another download is in progress: poll the cache for up to 30 seconds
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // 30 one-second sleeps: if the bitmap never appears, the thread ends
                            // and the view keeps its current image. An interrupt only skips to the
                            // next try.
                            int count = 30;
                            int i;
                            for (i = 0; i < count; i++) {
                                try {
                                    Thread.sleep(1000);
                                    if (cacheMap.get(url) != null) {
                                        Message message = new Message();
                                        Bundle data = new Bundle();
                                        data.putString("url", url);
                                        message.what = 2;
                                        message.setData(data);
                                        message.obj = imgCont;
                                        bitHandler.sendMessage(message);
                                        return;
                                    }
                                    continue;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                } else {
                    imgCont.setImageBitmap(b);
                }
            } else {
                // The null entry is stored before downloading, so later calls for the same URL see
                // the key and poll instead of starting a second fetch.
                putCache(url, null);

                imgCont.setImageDrawable(defaultDraw);
                downImage(context, url, imgCont, pixels);
            }
        } else {
            Log.e("gowan_sdk", "image url is err " + url);
        }
    }

    private static void downImage(final Context context, final String url, final ImageView imgCont, final int pixels) {
        NetWorkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; the result reaches the view through bitHandler.
                final Message message = new Message();
                final Bundle data = new Bundle();
                data.putString("url", url);
                Bitmap roundedCornerBitmap = null;
                LoggerUtil.d("下载开始：" + url);
                cacheMap.put(url, null);
                Bitmap bitmap = getNetBitmap(context, url);
                // Rounding is skipped when pixels is 0; the fallback image from a failed download
                // is rounded too.
                if (pixels != 0 && bitmap != null) {
                    roundedCornerBitmap = toRoundCornerImage(bitmap,
                            pixels);
                }
                if (roundedCornerBitmap != null) {
                    bitmap = roundedCornerBitmap;
                }
                LoggerUtil.d("下载完成：" + url);

                message.what = 1;

                data.putParcelable("bitmap", bitmap);
                // Storing the result lets any poller waiting on this URL pick it up; a null result
                // leaves the URL marked pending and sends nothing.
                cacheMap.put(url, bitmap);

                if (bitmap != null) {
                    message.setData(data);
                    message.obj = imgCont;
                    bitHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 下载网络图片，失败时返回本地的 gowan_nodata_cat 占位图
     *
     * @param url
     * @return
     */
    private static Bitmap getNetBitmap(Context mContext, String url) {
        // Connect and read are each limited to 10 seconds. An exception, or a stream that does not
        // decode, falls through to the fallback image.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            LoggerUtil.d("下载失败：" + url + " " + e);
        }
        // The fallback resolves gowan_nodata_cat from the app's drawables, and fails if that
        // resource is missing.
        Drawable catDraw = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("gowan_nodata_cat", "drawable", mContext.getPackageName()));
        return drawableToBitamp(catDraw);
    }

    /**
     * True only when the active network's extra info names one of the three WAP access points;
     * null extra info gives false.
     */
    private static boolean isCmwapType(Context ctx) {
        boolean isCmwap = false;
        String type = null;
        ConnectivityManager cManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();

        type = info.getExtraInfo();

        if (type == null) {
            return false;
        }

        if ("cmwap".equalsIgnoreCase(type) || "3gwap".equalsIgnoreCase(type)
                || "uniwap".equalsIgnoreCase(type)) {
            isCmwap = true;
        }

        return isCmwap;
    }

    /**
     * Works only for a BitmapDrawable; any other Drawable type throws ClassCastException.
     */
    private static Bitmap drawableToBitamp(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap;
    }

    /**
     * Draws an opaque rounded rectangle on a transparent canvas of the same size, then draws the
     * source with SRC_IN so that it is kept only where the rectangle was painted. This leaves the
     * corners transparent, and pixels is the corner radius on both axes.
     */
    private static Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
        Bitmap roundCornerImage = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerImage);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the full alpha of this colour matters, because SRC_IN takes the colour from the
        // source bitmap.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerImage;
    }
}
