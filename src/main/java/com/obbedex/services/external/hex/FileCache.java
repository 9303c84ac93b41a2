/*
 * Base for typed caches backed by a named file in the app's files directory. The constructor makes
 * sure the directory exists, builds the full path that getFilePath returns to EncryptedFileStore,
 * then calls the readFile hook, which does nothing here.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.File;

/**
 * 抽象文件缓存类
 */
public abstract class FileCache<T> extends EncryptedFileStore<T> {
    private String filePath;

    public FileCache(Context applicationContext, String fileName) {
        super(applicationContext);
        SecureCacheCodec.CacheDirs.ensureFilesDir(applicationContext);
        filePath = SecureCacheCodec.CacheDirs.getFilesDirPath(applicationContext) + File.separator + fileName;
        // An override of readFile runs before the subclass's own field initializers, so it must
        // not rely on those fields.
        readFile();
    }

    protected void readFile() {

    }

    @Override
    public String getFilePath() {
        return filePath;
    }
}
