/*
 * Keeps up to two pre-built WebViewEx instances, each created while the calling thread's message
 * queue is idle and wrapped in a MutableContextWrapper around the application context. obtain
 * hands one out rebound to the caller's context and queues a refill, or builds a new view when the
 * pool is empty.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;

import com.obbedex.services.view.webview.WebViewEx;

import java.util.Stack;

public class WebViewPool {
    private final Stack<WebViewEx> pool = new Stack<>();

    public WebViewEx obtain(Context context) {
        if (pool.isEmpty()) {
            Logger.logInfoObjects("preload", "createWebView at need");
        } else {
            final WebViewEx webViewEx = pool.pop();
            preload(context.getApplicationContext());
            // Only a wrapper context can be rebound. Otherwise the popped view is dropped and a
            // fresh one is built.
            if (webViewEx.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) webViewEx.getContext()).setBaseContext(context);
                return webViewEx;
            }
            Logger.logErrorObjects("preload", "createWebView at miss-match");
        }
        return createWebView(context);
    }

    public WebViewEx createWebView(Context context) {
        return new WebViewEx(context);
    }

    public void preload(final Context appContext) {
        final int count = 2;

        if (pool.size() >= count) {
            return;
        }

        // The idle handler runs once, since it returns false, and adds at most one view. The size
        // is checked again because several handlers may be queued. The calling thread must have a
        // Looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (pool.size() >= count) {
                    return false;
                }
                Logger.logInfoObjects("preload", "createWebView at idle");
                final WebViewEx webViewEx = createWebView(new MutableContextWrapper(appContext));
                webViewEx.loadUrl("about:blank");
                pool.push(webViewEx);
                return false;
            }
        });
    }
}
