/*
 * Switches a Button between a normal and a loading state. showLoading turns clicks off; when a
 * LoadingView was attached, it also saves and clears the text and shows that view. hideLoading
 * undoes each step. The loading flag makes both calls idempotent.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that shows a loading state: while loading it takes no clicks, and its LoadingView (if
 * one is set) spins in place of the text.
 */
public class MuMuLoadingButton extends Button {

    private LoadingView loadingView;
    private boolean loading = false;
    /**
     * Holds the text while loading; it is written only when a LoadingView is attached.
     */
    private CharSequence savedText;

    public MuMuLoadingButton(Context context) {
        super(context);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
        if (loadingView != null) {
            // Brings the newly attached view in line with the current state, so attaching it
            // mid-load shows it at once.
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {
        if (loading) {
            // The early return keeps a second call from saving the already cleared text over
            // savedText.
            return;
        }
        loading = true;
        setClickable(false);
        if (loadingView != null) {
            savedText = getText();
            setText(null);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (!loading) {
            return;
        }
        loading = false;
        setClickable(true);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            setText(savedText);
        }
    }

    public boolean isLoading() {
        return loading;
    }
}
