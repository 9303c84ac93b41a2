/*
 * Text view that draws outlined text by painting twice per frame: a white stroked pass, then the
 * normal filled pass in the view's own colors on top. Each constructor sets a scaled size of 18
 * and black text. onDraw swaps the paint style and text color around the first super.onDraw and
 * restores both before the second.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.UiScale;

/**
 * 描边文字
 */
public class MuMuSdkStrokeView extends TextView {
    // 描边颜色
    private int strokeColor = -1;
    private boolean strokeColorResolved = false;

    public MuMuSdkStrokeView(Context context) {
        super(context);
        setupView();
    }

    public MuMuSdkStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public MuMuSdkStrokeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        UiScale.setScaledTextSize(this, 18);
        Resources res = getResources();
        if (res != null) {
            setTextColor(ResourcesCompat.getColor(res, R.color.mumu_sdk_global_black, null));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set color of border, save color of field content
        try {
            // The full color state list is saved so that pressed or disabled colors come back
            // intact after the white outline pass.
            ColorStateList textColor = getTextColors();
            Paint paint = getPaint();
            if (paint != null) {
                // The shared TextView paint is switched to a 1-pixel stroke with round joins only
                // for the outline pass; FILL is restored right after it.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeMiter(10);
                // The white resource is looked up once and then cached. White is -1, so a flag
                // marks it resolved.
                if (!strokeColorResolved) {
                    Resources res = getResources();
                    if (res != null) {
                        strokeColor = ResourcesCompat.getColor(res, R.color.mumu_sdk_global_white, null);
                        strokeColorResolved = true;
                    }
                }
                if (strokeColorResolved) {
                    setTextColor(strokeColor);
                }
                paint.setStrokeWidth(1);
                super.onDraw(canvas);
                paint.setStyle(Paint.Style.FILL);
            }
            // Runs even when the paint was null, restoring the saved colors.
            setTextColor(textColor);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        // This second draw sits outside the try, so the filled text still appears when the outline
        // pass throws; it is the only draw when the paint is null.
        super.onDraw(canvas);
    }
}
