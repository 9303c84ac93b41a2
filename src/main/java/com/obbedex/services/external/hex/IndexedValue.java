package com.obbedex.services.external.hex;

/**
 * Adds a position index to a name and value pair.
 */
public class IndexedValue extends NamedValue {
    public int index;
}
