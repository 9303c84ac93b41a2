/*
 * Keeps a list of items in one encrypted file and finds or upserts single items in it. find and
 * save each read the whole file through readFile, which decrypts it, and CryptoUtils turns those
 * bytes into an ArrayList. save then serializes the changed list, and writeFile encrypts it and
 * writes it back. Subclasses supply the file path and the rules for matching an item by category,
 * detecting an existing item and updating it. encrypt and decrypt use the key that
 * CipherUtil.getKey returns for the context given to the constructor.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class EncryptedFileStore<T> implements ByteCipher<T> {
    private Context context;

    public EncryptedFileStore(Context context){
        this.context = context;
    }

    protected abstract String getFilePath();

    private byte[] readFile(){

        File file = new File(getFilePath());
        // A missing, non-regular or empty file skips reading and yields null, the same result as
        // an IOException.
        if (file.isFile() && file.exists() && file.length() > 0) try {

            InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[(int) file.length()];

            while ((inputStream.read(buffer)) != -1);
            inputStream.close();

            return decrypt(buffer);
        } catch (IOException e) {
            Logger.logException(e);
        }

        return null;
    }

    private boolean writeFile(byte[] jsonArrayBytes){

        // writeFile returns false only on an IOException, and save ignores that result.
        byte[] filetext = encrypt(jsonArrayBytes);
        try {

            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(getFilePath()));
            for(int i = 0; i < filetext.length -1; i++) outputStream.write(filetext[i]);
            outputStream.write(filetext[filetext.length - 1]);

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
        return true;
    }

    public byte[] encrypt(byte[] inputBytes){
        return CipherUtil.encrypt(inputBytes, CipherUtil.getKey(context));
    }

    public byte[] decrypt(byte[] cipherBytes){
        return CipherUtil.decrypt(cipherBytes, CipherUtil.getKey(context));
    }

    public T find(String category ){
        byte[] rawJsonContent = readFile();

        // Null or empty content, or a list that deserializes to null or to an empty list, returns
        // null without calling findInList.
        if (rawJsonContent != null && rawJsonContent.length != 0 ){
            ArrayList<T> tArray = (ArrayList<T>) CryptoUtils.deserialize(rawJsonContent);
            if (tArray != null && !tArray.isEmpty())
                return findInList(category, tArray);
        }
        return null;
    }

    /**
     * Implement this method to find the item in {@code items} that matches {@code category}.
     */
    protected abstract T findInList(String category, ArrayList<T> items);

    public void save(T item) {
        byte[] rawJsonContent = readFile();

        // A non-empty file that could not be read is left untouched rather than overwritten.
        File file = new File(getFilePath());
        if (rawJsonContent == null && file.isFile() && file.length() > 0) return;

        ArrayList<T> tArray;
        // Only non-empty bytes are deserialized; an empty read starts a fresh list.
        if (rawJsonContent != null && rawJsonContent.length != 0 ) tArray = (ArrayList<T>) CryptoUtils.deserialize(rawJsonContent);
        else tArray = new ArrayList<>();

        // If deserialize gives null for non-empty content, an empty list replaces it, so the file
        // is rewritten holding only this item.
        if (tArray == null) tArray = new ArrayList<>();

        // When contains reports a match, addOrUpdate handles the list and its boolean is ignored;
        // otherwise the item is appended to the end.
        if (contains(item, tArray)) addOrUpdate(item, tArray);
        else tArray.add(item);

        writeFile(CryptoUtils.serialize(tArray));
    }

    protected abstract boolean contains(T item, ArrayList<T> items);

    protected abstract boolean addOrUpdate(T item, ArrayList<T> items);
}
