/*
 * Wraps bytes for storage by mixing them with random padding and an MD5 check, then encrypting
 * them with a key derived from the app context. unwrap reverses this and returns null when
 * decryption fails, the payload is too short or the check does not match. The nested CacheDirs
 * helpers build paths under a mumu subdirectory of the external cache, external files or internal
 * files directory.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

public class SecureCacheCodec {
    protected Context appContext;

    SecureCacheCodec(Context context) {
        this.appContext = context;
    }

    /**
     * Copies source bytes from OldPos up to, but not including, len into buffer starting at
     * newPos, so len is an end index and len - OldPos bytes are copied.
     */
    private void copyRange(byte[] oiFile, int OldPos, int len, byte[] buffer, int newPos) {
        int i = OldPos;
        int index = 0;

        while (i < len) {
            buffer[index + newPos] = oiFile[i];
            ++index;
            ++i;
        }

    }

    // Plain layout: 15 random bytes, first third of the data, 17 random bytes,
    // rest of the data, 16 random bytes, MD5 of the data; the whole is encrypted.
    byte[] unwrap(byte[] ciphertext) {
        byte[] plain = CipherUtil.decrypt(ciphertext, CipherUtil.deriveKey(this.appContext));
        if (plain == null) {
            return null;
        } else {
            // The overhead is 64 bytes: 15 + 17 + 16 bytes of padding plus the 16-byte digest. A
            // 74-byte plain block leaves 10 data bytes; an empty payload leaves 0 and is rejected.
            int total = plain.length - 15 - 17 - 16 - 16;
            if (total <= 0) {
                return null;
            } else {
                // Must match the split in wrap. For 10 bytes, half is 3, taken from plain[15..18),
                // and the other 7 come from plain[35..42), after the 17-byte gap.
                int half = total / 3;
                byte[] body = new byte[total];
                this.copyRange(plain, 15, 15 + half, body, 0);
                this.copyRange(plain, 15 + half + 17, plain.length - 16 - 16, body, half);
                byte[] expectedMd5 = new byte[16];
                this.copyRange(plain, plain.length - 16, plain.length, expectedMd5, 0);
                if (!Arrays.equals(expectedMd5, CryptoUtils.md5(body))) {
                    return null;
                } else {
                    return body;
                }
            }
        }
    }

    /**
     * For 10 data bytes, the 74-byte block is laid out as padding 0-14, data 15-17, padding 18-34,
     * data 35-41, padding 42-57 and digest 58-73.
     */
    byte[] wrap(byte[] data) {
        byte[] md5 = CryptoUtils.md5(data);
        byte[] plain = new byte[data.length + 15 + 16 + 17 + 16];
        byte[] salt1 = CryptoUtils.randomBytes(15);
        byte[] salt2 = CryptoUtils.randomBytes(16);
        byte[] salt3 = CryptoUtils.randomBytes(17);
        int half = data.length / 3;
        this.copyRange(salt1, 0, 15, plain, 0);
        this.copyRange(data, 0, half, plain, 15);
        this.copyRange(salt3, 0, 17, plain, 15 + half);
        this.copyRange(data, half, data.length, plain, 15 + half + 17);
        this.copyRange(salt2, 0, 16, plain, data.length + 15 + 17);
        this.copyRange(md5, 0, 16, plain, data.length + 15 + 17 + 16);
        return CipherUtil.encrypt(plain, CipherUtil.deriveKey(this.appContext));
    }

    // Helpers for the SDK's cache and files directories.
    public static class CacheDirs {
        /**
         * The returned path always ends with a separator; the directory is created only when mkdir
         * is true.
         */
        public static File getDir(Context context, String name, boolean mkdir) {
            String path = getCacheDir(context) + name + File.separator;
            if (mkdir) {
                File dir = new File(path);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
                return dir;
            }
            return new File(path);
        }

        /**
         * Does not create the directory; call ensureFilesDir first if it may be missing.
         */
        public static String getFilePath(Context context, String fileName) {
            return getFilesDirPath(context) + fileName;
        }

        public static void ensureFilesDir(Context context) {
            String dirPath = getFilesDirPath(context);
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        }

        /**
         * Prefers the external cache and creates its mumu folder there. When external storage is
         * unavailable, it falls back to the internal files path without creating it.
         */
        public static String getCacheDir(Context context) {
            File cacheFile = context.getExternalCacheDir();
            if (cacheFile != null) {
                String path = cacheFile.getAbsolutePath() + File.separator + "mumu" + File.separator;
                File dir = new File(path);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
                return path;
            }
            return getFilesDirPath(context);
        }

        /**
         * Returns the external files path without creating it, and falls back to getCacheDir when
         * external storage is unavailable.
         */
        public static String getExternalDir(Context context) {
            File externalFilesDir = context.getExternalFilesDir("");
            if (externalFilesDir != null) {
                return externalFilesDir.getAbsolutePath() + File.separator + "mumu" + File.separator;
            }
            return getCacheDir(context);
        }

        public static String getFilesDirPath(Context context) {
            return context.getFilesDir().getAbsolutePath() + File.separator + "mumu" + File.separator;
        }
    }
}
