/*
 * Converts a list of CacheEntry objects to and from bytes. toBytes serializes each entry,
 * serializes that list of byte arrays, hex-encodes the result and stores it under key "0" of a
 * serialized string map. parse walks the same layers in reverse.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对{@link CacheEntry}列表的简单封装。
 */
public class ItemContainer {
    public ArrayList<CacheEntry> items;

    private final static String KEY_ITEMS = "0";

    public static ItemContainer parse(byte[] data) {
        HashMap<String, String> map;

        try {
            // If the outer map fails its cast or a NullPointerException is thrown while reading
            // it, parse returns null instead of a container.
            map = CryptoUtils.castMap((HashMap) CryptoUtils.deserialize(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }

        if (map == null) {
            return null;
        }

        ItemContainer container = new ItemContainer();

        ArrayList<byte[]> serializes = null;

        try {
            serializes = CryptoUtils.castList(
                    (ArrayList) CryptoUtils.deserialize(CryptoUtils.hexToBytes(map.remove(KEY_ITEMS))), byte[].class);
        } catch (ClassCastException e) {
            // 格式不符时按空列表处理
        }

        container.items = new ArrayList<CacheEntry>();

        // Entries that CacheEntry.fromBytes returns as null are dropped, so the result may hold
        // fewer items than were saved.
        if (serializes != null) {
            for (byte[] bytes : serializes) {
                CacheEntry item = CacheEntry.fromBytes(bytes);
                if (item != null) {
                    container.items.add(item);
                }
            }
        }

        return container;
    }

    public byte[] toBytes() {
        ArrayList<byte[]> serializes = new ArrayList<byte[]>();

        // A null items list is written as an empty list.
        if (items != null) {
            for (CacheEntry item : items) {
                serializes.add(item.toBytes());
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_ITEMS, CryptoUtils.toHexString(CryptoUtils.serialize(serializes)));

        return CryptoUtils.serialize(map);
    }
}
