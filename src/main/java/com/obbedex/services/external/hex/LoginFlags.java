/*
 * Holds one process-wide observable flag that starts false; every observer sees each new value set
 * on it.
 */
package com.obbedex.services.external.hex;

import androidx.lifecycle.MutableLiveData;

/**
 * Login state that screens can observe: true once the floating ball's user info came back for a
 * logged-in player.
 */
public final class LoginFlags {
    public static final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>(false);

    private LoginFlags() {
    }
}
