/*
 * A TextView that shrinks its text until the wrapped text fits its height. The size the caller
 * sets is kept as originalTextSize, and each text change restores it. resizeText then steps down
 * from the current size one pixel at a time, measuring with a StaticLayout each time, until the
 * text fits or minTextSize is reached. Resizing runs straight from setText, and from onLayout when
 * the bounds change or a resize is pending.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文本大小自适应TextView
 */
public class SizeAdjustingTextView extends TextView {

	// Attributes
	private boolean needsResize = false;
	private float maxTextSize;
	/**
	 * Lower limit in pixels for the shrinking search; default 5.
	 */
	private float minTextSize;
	/**
	 * Copies of the line spacing, so measuring uses the same spacing as drawing; setLineSpacing
	 * keeps them current.
	 */
	private float lineMultiplier;
	private float lineSpacingExtra;
	private boolean addEllipsis;
	/**
	 * Pixel size captured at construction and updated by each setTextSize call; while it is 0,
	 * resizeText does nothing.
	 */
	private float originalTextSize;

	public SizeAdjustingTextView(Context context) {
		this(context, null);
	}

	public SizeAdjustingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.needsResize = false;
		this.maxTextSize = 0;
		this.minTextSize = 5f;
		this.lineMultiplier = 1f;
		this.lineSpacingExtra = 0f;
		this.addEllipsis = true;
		// Captured only after the superclass constructor, so any resize attempt made from inside
		// that constructor sees 0 and returns without changes.
		this.originalTextSize = this.getTextSize(); // in pixels
	}

	// Getters / Setters
	public float getMinTextSize() {
		return minTextSize;
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		// The new limit applies on the next resize; requestLayout alone does not set needsResize.
		requestLayout();
		invalidate();
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		requestLayout();
		invalidate();
	}

	@Override
	public void setLineSpacing(float lineSpacingExtra, float lineMultiplier) {
		super.setLineSpacing(lineSpacingExtra, lineMultiplier);
		this.lineMultiplier = lineMultiplier;
		this.lineSpacingExtra = lineSpacingExtra;
	}

	public boolean getAddEllipsis() {
		return addEllipsis;
	}

	public void setAddEllipsis(boolean addEllipsis) {
		this.addEllipsis = addEllipsis;
	}

	/**
	 * Calls super.setTextSize so that this class's override does not overwrite originalTextSize.
	 */
	public void restoreOriginalTextSize(){
		if(this.originalTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.originalTextSize);
			this.maxTextSize = this.originalTextSize;
		}
	}

	public void resizeText() {
		// Subtracts plain padding, whereas onLayout subtracts compound padding, which also covers
		// compound drawables.
		int height = this.getHeight() - getPaddingBottom() - getPaddingTop();
		int width = this.getWidth() - getPaddingLeft() - getPaddingRight();
		this.resizeText(width, height);
	}

	public void resizeText(int width, int height) {
		CharSequence text = getText();
		// Empty text, a non-positive area or no recorded original size leave the size unchanged
		// and needsResize still set.
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || this.originalTextSize == 0) {
			return;
		}
		float targetTextSize = this.findFittingTextSize(width, height, text);
		this.applyTextSize(targetTextSize);
		// Clearing the flag lets later layouts skip resizing until the size or the text changes.
		needsResize = false;//置为false
	}



	private void applyTextSize(float textSize) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		this.setLineSpacing(this.lineSpacingExtra, this.lineMultiplier);
	}

	/**
	 * Works on a copy of the paint, so trying sizes does not change the view. Example: current 20
	 * px, minimum 5 gives tries at 20, 19, 18 and so on, stopping at the first layout height
	 * within the limit; if none fits it returns 5 and the text overflows. Math.max lands the last
	 * step exactly on the minimum, so 5.5 goes to 5. The search starts from the current size and
	 * never grows the text.
	 */
	private float findFittingTextSize(int width, int height, CharSequence text){
		TextPaint textPaint = new TextPaint(this.getPaint());

		// 从当前大小开始递减
		float targetTextSize = textPaint.getTextSize();
		int textHeight = this.measureTextHeight(text, textPaint, width, targetTextSize);
		while (textHeight > height && targetTextSize > this.minTextSize) {
			targetTextSize = Math.max(targetTextSize - 1, this.minTextSize);
			textHeight = this.measureTextHeight(text, textPaint, width, targetTextSize);
		}

		return targetTextSize;
	}

	private int measureTextHeight(CharSequence text, TextPaint paint, int width, float textSize){
		paint.setTextSize(textSize);
		// Wraps at the given width; includepad true adds font padding to the measured height.
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, this.lineMultiplier, this.lineSpacingExtra, true);
		return layout.getHeight();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// Resetting to the original size lets text that got shorter grow back, and setText then
		// resizes right after this runs.
		needsResize = true;
		this.restoreOriginalTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a real size change marks a resize as pending.
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Compound padding removes both padding and compound drawable space from the area the text
		// must fit.
		if(changed || needsResize) {
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			this.resizeText(widthLimit, heightLimit);
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		this.resizeText();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		// getTextSize reports pixels, so originalTextSize is in pixels whatever unit the caller
		// used; 16 sp at a scale of 2 is stored as 32.
		this.originalTextSize = this.getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		this.originalTextSize = this.getTextSize();
	}
}
