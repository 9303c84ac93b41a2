/*
 * A serializable pair of one key string and one value string, both public and mutable.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class StringPair implements Serializable {

    public String key;
    public String value;

    public StringPair(String k, String v) {
        this.key = k;
        this.value = v;
    }
}
