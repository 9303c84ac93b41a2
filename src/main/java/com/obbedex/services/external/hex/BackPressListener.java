/*
 * Defines a contract for a component that can react to a back press and return a boolean result.
 */
package com.obbedex.services.external.hex;

public interface BackPressListener {
    boolean onBackPressed();
}
