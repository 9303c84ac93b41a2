/*
 * Creates a new bill page on every call, so no two callers share one fragment.
 */
package com.obbedex.services.external.hex;

import androidx.fragment.app.Fragment;

/**
 * Pages that other screens open by name.
 */
public class PageIds {

    public static Fragment bill() {
        return new BillFragment();
    }
}
