/*
 * Launches an Intent with a request code so its result can come back.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;

public interface ResultStarter {
    void startForResult(Intent intent, int code);
}
