/*
 * Base class for dialogs built on an Android Dialog. The constructor gets the Dialog from the
 * subclass hook. The content view and the window size are built and applied lazily, on the first
 * show(). Subclasses supply the dialog, the content view and the width and height values, and can
 * use getResourceId to look up resources by name in the activity's package.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog {
    protected Dialog dialog;
    protected Activity activity;
    protected View contentView;

    public BaseDialog(Activity activity) {
        this.activity = activity;
        // createDialog runs inside this constructor, before the subclass's own field initializers
        // and constructor body have run, so an override can rely on activity but not on fields of
        // its own class.
        this.dialog = createDialog();
    }

    protected abstract Dialog createDialog();

    protected abstract View createContentView();

    protected abstract int getDialogWidth();

    protected abstract int getDialogHeight();

    private void applyWindowSize() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();
        params.height = getDialogHeight();
        window.setAttributes(params);
    }

    protected int getResourceId(String resourceName, String resourceType) {
        Resources resources = activity.getResources();
        return resources.getIdentifier(resourceName, resourceType, activity.getPackageName());
    }

    public void show() {
        // Content is created, attached and sized only once. Later calls just re-show the same
        // Dialog with the same view.
        if (contentView == null) {
            contentView = createContentView();
            dialog.setContentView(contentView);
            applyWindowSize();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
