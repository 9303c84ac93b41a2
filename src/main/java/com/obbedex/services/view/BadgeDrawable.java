/*
 * Draws a count badge: a rounded rectangle filling the bounds, with the count text centred on it.
 * getText decides the text, so a count of 0 or below draws an empty box, and 150 with maxCount 99
 * shows "99+". size sets both the intrinsic height and the text size, and the intrinsic width
 * grows with the text. setCount can start a 200 ms animation that writes scale from 0.5 up to 1.
 * draw shrinks both the box and the text around the bounds centre by that shared scale field.
 */
package com.obbedex.services.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Unread-count badge: a red rounded box with the count in white, "99+" style above the maximum.
 * With animation enabled a new count pops in.
 */
public class BadgeDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int cornerRadius = 0;
    private int maxCount = 99;
    private int size = 0;
    private int count = 0;
    private boolean animationEnabled = false;
    private float scale = 1f;

    public BadgeDrawable() {
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidateSelf();
    }

    public void setSize(int size) {
        this.size = size;
        // Text is 60% of the badge height, so size 20 gives 12 px text.
        textPaint.setTextSize(size * 0.6f);
        invalidateSelf();
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setCount(int count) {
        boolean changed = this.count != count;
        this.count = count;
        // Only a changed, positive count pops in. Clearing to 0 or setting the same value just
        // redraws at the current scale.
        if (changed && animationEnabled && count > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the animated value in scale, which draw reads; the last
                    // frame leaves it at 1.
                    scale = (float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animator.start();
        } else {
            invalidateSelf();
        }
    }

    private String getText() {
        if (count <= 0) {
            return "";
        }
        return count > maxCount ? maxCount + "+" : String.valueOf(count);
    }

    @Override
    public int getIntrinsicWidth() {
        String text = getText();
        // Width is the text width plus half the size, but never below size. With size 20, "99+"
        // measuring 24 gives 34, while one digit measuring 7 gives 17, raised to 20, a square.
        return Math.max(size, (int) textPaint.measureText(text) + size / 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width() * scale;
        float height = bounds.height() * scale;
        // The box is shrunk by scale about the bounds centre, so the pop grows outward from the
        // middle.
        rect.set(bounds.exactCenterX() - width / 2, bounds.exactCenterY() - height / 2,
                bounds.exactCenterX() + width / 2, bounds.exactCenterY() + height / 2);
        canvas.drawRoundRect(rect, cornerRadius * scale, cornerRadius * scale, backgroundPaint);
        String text = getText();
        if (!text.isEmpty()) {
            canvas.save();
            // The text is scaled by the same factor around the same centre so it shrinks with the
            // box; save/restore keeps that transform from reaching later drawing.
            canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
            // ascent is negative, so subtracting half of descent+ascent moves the baseline down
            // until the glyphs sit centred on the bounds centre.
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave pixels uncovered and setAlpha
        // can fade both paints.
        return PixelFormat.TRANSLUCENT;
    }
}
