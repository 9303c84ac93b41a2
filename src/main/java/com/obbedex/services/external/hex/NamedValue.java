/*
 * Holds one name and value pair as two public string fields.
 */
package com.obbedex.services.external.hex;

public class NamedValue {
    public String name;
    public String value;
}
