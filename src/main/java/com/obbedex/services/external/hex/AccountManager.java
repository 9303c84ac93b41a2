/*
 * Keeps a stack of pages drawn over one bound Activity. pushFragment adds a full-screen, focusable
 * layer to the content view, attaches the page to it and starts it. remove takes out any page,
 * stops and destroys it, and moves focus to the layer below. The fragments and layers lists stay
 * aligned by index, and unbinding the activity closes every page and drops the kept WebView.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewRecycler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows DelegateFragment pages over the game's activity without a fragment manager: each page
 * gets a full-screen layer on the activity's content view, the newest on top. It also keeps the
 * game page's WebView for reuse.
 */
public class AccountManager {

    /**
     * Held weakly so the manager does not keep the activity alive; set to null on unbind.
     */
    private WeakReference<Activity> activityRef;
    private final ArrayList<DelegateFragment> fragments = new ArrayList<>();
    /**
     * Entry i is the layer of fragments entry i; both lists always change together.
     */
    private final ArrayList<BackKeyFrameLayout> layers = new ArrayList<>();
    /**
     * The single WebView that acquire hands out; clear is the only place that releases it.
     */
    private WebViewEx webView;

    public void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void unbindActivity(Activity activity) {
        // Only the activity currently bound can unbind; a different activity calling this is
        // ignored, so a newer binding survives an older activity's teardown.
        if (activityRef != null && activity == activityRef.get()) {
            clear();
            activityRef = null;
        }
    }

    /**
     * The bound activity, or null when none is bound or it is finishing.
     */
    public Activity getTopActivity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // A finishing activity counts as none, so pushFragment does nothing while it is closing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    public void pushFragment(DelegateFragment fragment) {
        final Activity activity = getTopActivity();
        if (activity == null || fragment == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layer forwards back keys to the page; it needs to be focusable in touch mode to take
        // focus and receive them.
        BackKeyFrameLayout layer = new BackKeyFrameLayout(activity).setBackListener(fragment);
        layer.setFocusableInTouchMode(true);
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page is attached before its view is read below; the starter routes startForResult
        // through a ResultHolder on this activity.
        fragment.attach(this, activity, layer, new ResultStarter() {
            @Override
            public void startForResult(Intent intent, int code) {
                ResultHolder.start(activity, fragment, intent, code);
            }
        });
        View view = fragment.getView();
        // A view that already has a parent is not added, since addView throws for a child that
        // already has one.
        if (view.getParent() == null) {
            layer.addView(view);
        }
        // Focus moves to the newest layer, and onStart runs only after the page is on both lists,
        // so a remove called from onStart finds it.
        layer.requestFocus();
        fragments.add(fragment);
        layers.add(layer);
        fragment.onStart();
    }

    /**
     * Takes the page off the screen and releases it, like a destroyed fragment.
     */
    public void remove(DelegateFragment fragment) {
        // Any page may be removed, not only the top one; the same index is taken out of both lists
        // to keep them aligned.
        int index = fragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        fragments.remove(index);
        BackKeyFrameLayout layer = layers.remove(index);
        ViewParent parent = layer.getParent();
        // Detached only from a ViewGroup parent; a layer that is already off screen is skipped.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(layer);
        }
        // onStop and then destroy run after the layer has left the screen.
        fragment.onStop();
        fragment.destroy();
        // Focus returns to the new top layer so that it gets the back key.
        if (!layers.isEmpty()) {
            layers.get(layers.size() - 1).requestFocus();
        }
    }

    public void finishAll() {
        // Removes from the top down, so pages close in reverse push order; each remove shortens
        // the list, which ends the loop.
        while (!fragments.isEmpty()) {
            remove(fragments.get(fragments.size() - 1));
        }
    }

    /**
     * Closes every page and drops the kept WebView.
     */
    public void clear() {
        finishAll();
        if (webView != null) {
            // The field is cleared before destroyWebView, so acquire cannot hand out the view that
            // is being destroyed.
            WebViewEx old = webView;
            webView = null;
            WebViewRecycler.destroyWebView(old);
        }
    }

    /**
     * A fragment without a view on the page's Activity: it starts an Activity for the page and hands
     * its result back to the page, as a fragment manager does for a fragment.
     */
    public static class ResultHolder extends android.app.Fragment {
        private DelegateFragment page;

        static void start(Activity activity, DelegateFragment page, Intent intent, int code) {
            ResultHolder holder = new ResultHolder();
            holder.page = page;
            // commitNow attaches the holder at once, because startActivityForResult on a fragment
            // needs it to be attached to an activity.
            activity.getFragmentManager().beginTransaction().add(holder, null).commitNow();
            holder.startActivityForResult(intent, code);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A holder recreated by the framework has no page set, so its result is dropped.
            if (page != null) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The kept WebView when it can be reused and is free, else a new one that is kept instead.
     */
    public WebViewEx acquire(Context context) {
        // Reuse needs both client flags to allow it; if either one is disabled, every call creates
        // a new WebView.
        boolean reusable = !ClientFeatureFlags.isGameWebviewReuseDisabled() && !ClientFeatureFlags.isWebviewPreloadV2Disabled();
        // A kept view that still has a parent is in use, so a new view is made and takes its place
        // in the field.
        if (reusable && webView != null && webView.getParent() == null) {
            return webView;
        }
        webView = WebViewManager.getInstance().createWebView(context);
        return webView;
    }
}
