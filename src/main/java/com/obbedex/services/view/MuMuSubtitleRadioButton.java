/*
 * A RadioButton that draws a small rounded bar centered on its bottom edge while it is checked.
 * initPaint reads the paint color and the bar's sizes from resources once. onDraw works out the
 * bar's rectangle from the current view size on each pass, and setChecked forces a redraw so the
 * bar follows the checked state.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obbedex.services.R;

public class MuMuSubtitleRadioButton extends RadioButton{

    private Paint paint;
    private RectF rect;
    /**
     * Pixel values from dimension resources: the corner radius, the bar width, and the bar height,
     * which is named a bottom margin but is measured up from the bottom edge.
     */
    private int cornerRadius = 0;
    private int indicatorWidth = 0;
    private int indicatorBottomMargin = 0;

    public MuMuSubtitleRadioButton(Context context) {
        super(context);
        initPaint(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MuMuSubtitleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);

        int color = context.getResources().getColor(R.color.mumu_sdk_global_brand_1);
        paint.setColor(color);

        rect = new RectF();
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_spacing_tiny);
        indicatorWidth = context.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_spacing_slightly_normal);
        indicatorBottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_spacing_tinier);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 只有radio button选中时，绘制下面的指示器
        if (this.isChecked() == true && paint != null){

            int width = this.getWidth();
            int height = this.getHeight();

            // Centers the bar: width 100 and indicatorWidth 20 give startX 40 and endX 60. If the
            // view is narrower than the bar, startX clamps to 0 and endX to width, so the bar
            // fills the width.
            float startX = (width - indicatorWidth) / 2f;
            if (startX < 0){
                startX = 0;
            }

            float endX = startX + indicatorWidth;
            if (endX > width){
                endX = width;
            }

            // The bar runs from height minus indicatorBottomMargin down to the bottom edge; height
            // 40 and margin 4 give rows 36 to 40. A view shorter than the margin clamps the top to
            // 0.
            float startY = height - indicatorBottomMargin;
            if (startY < 0){
                startY = 0;
            }

            float endY = height;
            rect.set(startX, startY, endX, endY);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // 状态变化时，刷新自身，从而更新绘制的指示器
        this.invalidate();
    }
}
