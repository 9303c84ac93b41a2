/*
 * Frame layout that inflates a loading button and its spinner into itself, links them and sizes
 * them with UiScale. Construction runs init, which logs any Exception from inflation or sizing
 * instead of throwing, so a failure leaves a partly built view.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.UiScale;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;

public class MuMuLoadingButtonLayout2 extends FrameLayout {

    public MuMuLoadingButtonLayout2(Context context) {
        super(context);
        init();
    }

    public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuMuLoadingButtonLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            inflateButton();
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    private void inflateButton() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            return;
        }
        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search the inflated children and the layout params read later are this layout's own.
        View view = inflater.inflate(R.layout.mumu_sdk_input_button2, this, true);
        if (view == null) {
            return;
        }
        // 按钮
        MuMuLoadingButton muMuLoadingButton = view.findViewById(R.id.mumu_sdk_input_button);
        // 加载中
        LoadingView loadingView = view.findViewById(R.id.mumu_sdk_loading);
        if (muMuLoadingButton != null) {
            // The spinner is passed even if it was not found, so the button receives null in that
            // case.
            muMuLoadingButton.setLoadingView(loadingView);
        }
        try {
            int loadingSize = UiScale.scaleDimen(14);
            int width = UiScale.scaleDimen(340);
            int height = UiScale.scaleDimen(36);
            // 根布局
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
            // 按钮字号
            UiScale.setScaledTextSize(muMuLoadingButton, 18);
            // 加载中
            if (loadingView != null) {
                params = loadingView.getLayoutParams();
                // The spinner's params are resized only if it already has them, while setSize
                // below is applied regardless, giving a 14 by 14 scaled spinner.
                if (params != null) {
                    params.width = loadingSize;
                    params.height = loadingSize;
                    loadingView.setLayoutParams(params);
                }
                loadingView.setSize(loadingSize, loadingSize);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }
}
