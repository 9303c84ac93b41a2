/*
 * Callback receiving a list of IndexedValue results.
 */
package com.obbedex.services.external.hex;

import java.util.List;

public interface ListCallback {
    public void onResult(List<IndexedValue> values);
}
