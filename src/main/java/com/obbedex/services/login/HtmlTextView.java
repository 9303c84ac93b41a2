/*
 * Makes links inside spannable text respond to taps: a touch is mapped to a character offset, a
 * press on a link highlights it, a release runs its click handler, and every other touch keeps the
 * normal TextView handling.
 */
package com.obbedex.services.login;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obbedex.services.external.hex.Logger;

/**
 * A TextView that supports hyperlinks.
 */
public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true for any press or release that lands on a ClickableSpan, so that event is
     * consumed here and the base class never sees it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = this.getText();
        if (text instanceof  SpannableString) {
            SpannableString stext = (SpannableString) text;

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into layout coordinates: a tap at x=120 with 20 px of
                // left padding and no horizontal scroll becomes x=100 inside the text layout.
                x -= this.getTotalPaddingLeft();
                y -= this.getTotalPaddingTop();

                x += this.getScrollX();
                y += this.getScrollY();

                Layout layout = this.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An empty range at the offset yields the clickable spans touching that character;
                // when several are returned, only the first is used.
                ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // A failing click handler is logged instead of thrown, and the release
                        // still counts as handled.
                        try {
                            link[0].onClick(this);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(stext,
                                stext.getSpanStart(link[0]),
                                stext.getSpanEnd(link[0]));
                    }

                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }
}
