/*
 * Key/signature pair used as an index record by ImageDiskCache. It is serialized through
 * CryptoUtils as a String map with key under "0" and signature under "1".
 */
package com.obbedex.services.external.hex;

import java.util.HashMap;

public class CacheEntry {
    public String key;
    public String signature;

    /**
     * A payload that is not a String-to-String HashMap gives a ClassCastException and a null
     * return. A missing "0" or "1" entry leaves that field null.
     */
    public static CacheEntry fromBytes(byte[] bytes) {
        HashMap<String, String> map;
        try {
            map = CryptoUtils.castMap((HashMap) CryptoUtils.deserialize(bytes), String.class, String.class);
        }
        catch (ClassCastException e) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.key = map.remove("0");
        entry.signature = map.remove("1");
        return entry;
    }

    public byte[] toBytes() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("0", this.key);
        map.put("1", this.signature);
        return CryptoUtils.serialize(map);
    }
}
