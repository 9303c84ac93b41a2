/*
 * Declares the listener a page outside a fragment manager implements: BackPressListener plus
 * start, stop and activity-result callbacks from its host.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;

/**
 * Callbacks that a page shown outside a fragment manager (see AccountManager) gets from its host.
 */
public class KeyEvents {

    public interface KeyBackListener extends BackPressListener {
        void onStart();

        void onStop();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
