/*
 * Stores byte arrays as files in one cache directory keyed by a string, each with a companion size
 * file used to detect incomplete writes. save replaces both files, writing the content first and
 * then its length as a four-byte int. load returns the content only when isValid finds both files
 * and the stored length equals the content file's length; otherwise it returns null. clearExpired
 * removes files by modification time, without regard to which files form a pair.
 */
package com.obbedex.services.external.hex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreloadCache {

    private final File dir;

    PreloadCache(File cacheDir) {
        this.dir = cacheDir;
    }

    /**
     * 检测文件是否有效
     */
    private boolean isValid(File contentFile, File sizeCheckFile) {
        // A missing size file counts as invalid, and so does one shorter than four bytes, because
        // readInt throws on it.
        if (contentFile.exists() && sizeCheckFile.exists()) {
            FileInputStream fis = null;
            DataInputStream dis = null;
            boolean valid;
            try {
                fis = new FileInputStream(sizeCheckFile);
                dis = new DataInputStream(fis);
                int size = dis.readInt();
                long contentFileLength = contentFile.length();
                valid = contentFileLength == size;
                Logger.debug("preload", "checkFileValid:" + valid + ",size:" + size +
                        ",contentFileLength:" + contentFileLength + ",contentFile:" + contentFile.getAbsolutePath());
            } catch (IOException e) {
                return false;
            } finally {
                StreamUtils.closeQuietly(fis);
                StreamUtils.closeQuietly(dis);
            }
            return valid;
        }
        return false;
    }

    private String sizeFileName(String filePath) {
        // Example: a content file at dir/name gets its size stored in dir/name_size.txt in the
        // same directory.
        return filePath + "_size.txt";
    }

    private String cacheFilePath(String key) {
        return dir.getAbsolutePath() + File.separator + HttpFileUtils.toCacheFileName(key);
    }

    public void clearExpired(long expires) {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory does not exist or is not a directory.
        if (files == null) {
            Logger.debug("preload", "empty dir,skipping" + dir);
            return;
        }
        long now = System.currentTimeMillis();
        long expiredTime = now - expires;

        for (File file : files) {
            if (file.isFile()) {
                long lastModified = file.lastModified();
                // Example: with expires set to 86400000 ms, any file last modified more than one
                // day before now is deleted. Content and size files are judged separately, so if
                // only one file of a pair is removed, load reports the key as missing.
                if (lastModified < expiredTime) {
                    HttpFileUtils.deleteFile(file);
                    Logger.debug("preload","expire file:"+file.getAbsolutePath() + ",lastModified:" +lastModified+ ",expireTime:"+expiredTime+",expire:" +expires);
                }
            }
        }
    }

    public void save(String key, byte[] content) {
        String filePath = cacheFilePath(key);
        String sizeFilePath = sizeFileName(filePath);

        File contentFile = new File(filePath);
        File sizeFile = new File(sizeFilePath);

        // Because the old pair is deleted first, a failure at any later point leaves at worst no
        // size file, which load treats as a miss.
        HttpFileUtils.deleteFile(contentFile);
        HttpFileUtils.deleteFile(sizeFile);

        FileOutputStream fos = null;
        FileOutputStream sizeFOS = null;
        DataOutputStream dos = null;

        try {
            fos = new FileOutputStream(contentFile);
            fos.write(content);
            fos.flush();

            // The size file is written only after the content has been flushed, so a failure in
            // between leaves no size file and load treats the key as absent.
            sizeFOS = new FileOutputStream(sizeFile);
            dos = new DataOutputStream(sizeFOS);
            dos.writeInt(content.length);
            dos.flush();
            Logger.debug("preload", "save into", filePath, "check file", sizeFilePath, "size:" + contentFile.length(),
                    "content_size:" + content.length);
        } catch (Throwable e) {
            Logger.error("preload", e);
            HttpFileUtils.deleteFile(contentFile);
            HttpFileUtils.deleteFile(sizeFile);
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(dos);
            StreamUtils.closeQuietly(sizeFOS);
        }
    }


    public byte[] load(String key) {
        String filePath = cacheFilePath(key);
        String sizeFilePath = sizeFileName(filePath);

        File cacheFile = new File(filePath);
        File sizeFile = new File(sizeFilePath);
        if (!isValid(cacheFile, sizeFile)) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            return HttpFileUtils.readBytes(fis);
        } catch (Throwable e) {
            Logger.error("preload",e);
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return null;
    }
}
