/*
 * Disk cache for images fetched over HTTP. Each image is saved under the images directory with a
 * file name equal to the hex MD5 of its URL. An index file, "cache.xml", is encoded with the
 * inherited wrap/unwrap and holds one CacheEntry per image. The entry's signature is the key
 * followed by the byte count. ImageLoader looks up the entry, checks the signature against the
 * file's current name and length, and decodes on a match. Otherwise it deletes the stale file and
 * entry, downloads again, rewrites file and entry, and decodes. Each index operation rereads and
 * rewrites the whole index file.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageDiskCache
        extends SecureCacheCodec {
    ImageDiskCache(Context context) {
        super(context);
    }

    /**
     * Returns null when the index file does not exist or reading throws. Otherwise the whole file
     * is read, unwrapped and parsed into an ItemContainer.
     */
    private ItemContainer readIndex() {
        File cacheFile = new File(SecureCacheCodec.CacheDirs.getFilePath(this.appContext, "cache.xml"));
        if (!cacheFile.exists()) {
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(cacheFile);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            byte[] data = unwrap(buffer);
            inputStream.close();
            return ItemContainer.parse(data);
        }
        catch (IOException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * The returned path ends with a separator so a cache key can be appended directly as the file
     * name. The directory is created on demand.
     */
    static String getImageDir(Context context) {
        String path = SecureCacheCodec.CacheDirs.getFilesDirPath(context) + "images" + File.separator;
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * The old index is deleted first. If deletion fails the method returns without writing, so the
     * previous index stays in place.
     */
    private void writeIndex(ItemContainer container) {
        byte[] data = container.toBytes();
        byte[] wrapped = wrap(data);
        try {
            File cacheFile = new File(SecureCacheCodec.CacheDirs.getFilePath(this.appContext, "cache.xml"));
            if (cacheFile.exists() && !cacheFile.delete()) {
                return;
            }
            SecureCacheCodec.CacheDirs.ensureFilesDir(this.appContext);
            cacheFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(wrapped);
            outputStream.close();
        }
        catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * Returns a copy of the first entry whose key matches, so changes to the result do not touch
     * the parsed index. Returns null when there is no index or no match.
     */
    public CacheEntry findEntry(String key) {
        ItemContainer container = readIndex();
        if (container != null && container.items != null) {
            for (CacheEntry item : container.items) {
                if (!item.key.equals(key)) continue;
                CacheEntry ret = new CacheEntry();
                ret.key = item.key;
                ret.signature = item.signature;
                return ret;
            }
        }
        return null;
    }

    /**
     * Removal needs both key and signature to match. Only the first match is removed, and the
     * index is rewritten only then; with no match the file is left untouched.
     */
    public void removeEntry(CacheEntry cacheEntry) {
        ItemContainer container = readIndex();
        if (container == null || container.items == null) {
            return;
        }
        for (CacheEntry entry : container.items) {
            if (!entry.key.equals(cacheEntry.key) || !entry.signature.equals(cacheEntry.signature)) continue;
            container.items.remove(entry);
            writeIndex(container);
            break;
        }
    }

    /**
     * Acts as an upsert by key. The first entry with the same key is dropped before the new one is
     * appended. A missing index starts a fresh list, and the index is always written.
     */
    public void putEntry(CacheEntry cacheEntry) {
        ItemContainer container = readIndex();
        if (container == null || container.items == null) {
            container = new ItemContainer();
            container.items = new ArrayList<>();
        } else {
            for (CacheEntry entry : container.items) {
                if (!entry.key.equals(cacheEntry.key)) continue;
                container.items.remove(entry);
                break;
            }
        }
        container.items.add(cacheEntry);
        writeIndex(container);
    }

    public static class ImageLoader {
        public static Bitmap loadFromUrl(String url) {
            return ImageLoader.decodeBytes(ImageLoader.download(url));
        }

        public static Bitmap load(Context context, String url) {
            ImageDiskCache cache = new ImageDiskCache(context);
            // The key is the lowercase-or-uppercase hex form produced by CryptoUtils of the MD5 of
            // the URL bytes in the platform default charset. It also serves as the image file
            // name.
            String key = CryptoUtils.toHexString(CryptoUtils.md5(url.getBytes()));
            String filePath = ImageDiskCache.getImageDir(context) + key;
            File file = new File(filePath);
            CacheEntry cacheEntry = cache.findEntry(key);
            if (cacheEntry != null) {
                String signature;
                if (file.exists() && file.isFile()) {
                    // The file name is the key, so this rebuilds the stored form "key + length".
                    // For example, key "k" and a 2048-byte file give "k2048". A file truncated or
                    // replaced with a different size no longer matches.
                    signature = file.getName() + String.valueOf(file.length());
                    if (cacheEntry.signature.equals(signature)) {
                        Bitmap image = ImageLoader.decodeFile(filePath);
                        if (image != null) {
                            return image;
                        }
                    }
                    // This is reached on a signature mismatch or a failed decode; the file is
                    // deleted before the fresh download.
                    file.delete();
                }
                // The index entry is dropped even when the file is already gone, so a dangling
                // entry does not survive.
                cache.removeEntry(cacheEntry);
            }
            byte[] data = ImageLoader.download(url);
            // On download failure null is returned, and any stale file and entry have already been
            // removed above.
            if (data == null) {
                return null;
            }
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(data);
                outputStream.close();
                cacheEntry = new CacheEntry();
                cacheEntry.key = key;
                cacheEntry.signature = key + data.length;
                cache.putEntry(cacheEntry);
            }
            catch (IOException e) {
                Logger.error(e);
            }
            return ImageLoader.decodeBytes(data);
        }

        /**
         * Follows the same lookup, validate and re-download steps as load but decodes with
         * subsampling. A non-positive width or height falls back to load at full size.
         */
        public static Bitmap loadScaled(Context context, String url, int reqWidth, int reqHeight) {
            if (reqWidth <= 0 || reqHeight <= 0) {
                return ImageLoader.load(context, url);
            }
            String key = CryptoUtils.toHexString(CryptoUtils.md5(url.getBytes()));
            ImageDiskCache cache = new ImageDiskCache(context);
            String filePath = ImageDiskCache.getImageDir(context) + key;
            File file = new File(filePath);
            CacheEntry cacheEntry = cache.findEntry(key);
            if (cacheEntry != null) {
                String signature;
                if (file.exists() && file.isFile()) {
                    signature = file.getName() + String.valueOf(file.length());
                    if (cacheEntry.signature.equals(signature)) {
                    Bitmap image = ImageLoader.decodeScaled(file, reqWidth, reqHeight);
                    if (image != null) {
                        return image;
                    }
                    }
                    file.delete();
                }
                cache.removeEntry(cacheEntry);
            }
            byte[] data = ImageLoader.download(url);
            if (data == null) {
                return null;
            }
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(data);
                outputStream.close();
                cacheEntry = new CacheEntry();
                cacheEntry.key = key;
                cacheEntry.signature = key + data.length;
                cache.putEntry(cacheEntry);
                return ImageLoader.decodeScaled(file, reqWidth, reqHeight);
            }
            catch (IOException e) {
                Logger.error(e);
                return ImageLoader.decodeBytes(data);
            }
        }

        /**
         * Decodes in two passes: first bounds only, then pixels with a power-of-two sample size.
         * The size halves while both halves stay above the request. For example, 4000x3000
         * requested at 500x500 gives 2000x1500 (sample 2), then 1000x750 (sample 4), and stops
         * because 500 is not greater than 500. Any exception, including a failed decode, returns
         * null.
         */
        private static Bitmap decodeScaled(File file, int reqWidth, int reqHeight) {
            try {
                int imgAngel = ExifOrientation.getRotation(file);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                int imgWidth = options.outWidth;
                int imgHeight = options.outHeight;
                int inSampleSize = 1;
                while (imgWidth / 2 > reqWidth && imgHeight / 2 > reqHeight) {
                    imgWidth /= 2;
                    imgHeight /= 2;
                    inSampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                fis = new FileInputStream(file);
                Bitmap result = BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                Matrix matrix = new Matrix();
                matrix.setRotate(imgAngel);
                // The bitmap is re-created with the EXIF rotation only when the angle is non-zero;
                // otherwise the decoded bitmap is returned as is.
                if (imgAngel != 0) {
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
                return result;
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * A null input returns null. The rotation is read from the bytes' EXIF data and applied
         * only when non-zero and decoding succeeded.
         */
        private static Bitmap decodeBytes(byte[] data) {
            if (data == null) {
                return null;
            }
            int angle = ExifOrientation.getRotation(data);
            Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (angle != 0 && result != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle);
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
            return result;
        }

        /**
         * Reads the whole response body into memory in 1 KB chunks. Only a connect timeout of 15 s
         * is set, and redirects are followed. Any IOException returns null; HttpURLConnection
         * raises one from getInputStream for error status codes.
         */
        private static byte[] download(String url) {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(15000);
                conn.setInstanceFollowRedirects(true);
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                return outputStream.toByteArray();
            }
            catch (IOException e) {
                return null;
            }
        }

        /**
         * An empty or null path returns null. A file that cannot be opened or read is logged and
         * also gives null.
         */
        private static Bitmap decodeFile(String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            Bitmap image = null;
            try {
                image = ImageLoader.decodeBytes(CryptoUtils.readStream(new FileInputStream(filePath)));
            }
            catch (FileNotFoundException e) {
                Logger.error(e);
            }
            catch (IOException e) {
                Logger.error(e);
            }
            return image;
        }
    }

}
