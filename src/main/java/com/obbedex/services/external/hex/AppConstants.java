/*
 * Mutable static session key and token strings, shared process-wide.
 */
package com.obbedex.services.external.hex;

public class AppConstants {
    public static String sessionKey = "";
    public static String sessionToken = "";
}
