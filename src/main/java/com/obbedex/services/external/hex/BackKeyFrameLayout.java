/*
 * Routes the back key to an optional BackPressListener. If the listener consumes the key-down, the
 * matching key-up is swallowed too. Other keys, and every key when no listener is set, go to the
 * normal dispatch.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BackKeyFrameLayout extends FrameLayout {
    /**
     * Set when a back key-down was consumed. The next back key-up reads it and clears it.
     */
    private boolean keyHandled = false;
    private BackPressListener backListener;

    public BackKeyFrameLayout setBackListener(BackPressListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public BackKeyFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 4 is the Android back key, and action 0 below is key-down.
        if (null == this.backListener || event.getKeyCode() != 4) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == 0) {
            if (this.backListener.onBackPressed()) {
                this.keyHandled = true;
                return true;
            }
            this.keyHandled = false;
            return false;
        } else if (!this.keyHandled) {
            return super.dispatchKeyEvent(event);
        } else {
            this.keyHandled = false;
            return true;
        }
    }
}
