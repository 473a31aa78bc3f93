/*
 * Once set on a Spannable, the span recolours its text and forwards taps to the listener. The
 * TextView also needs a movement method such as LinkMovementMethod for taps to arrive.
 */
package com.xd.cn.common.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span in the given colour ("#rrggbb" or "#aarrggbb"), without underline.
 */
public class CommonClickableSpan extends ClickableSpan {
    private final int color;
    private final OnClickListener listener;

    public CommonClickableSpan(String colorHex, OnClickListener listener) {
        // The colour is parsed once here; a malformed or unknown colour string throws
        // IllegalArgumentException from the constructor.
        this.color = Color.parseColor(colorHex);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
