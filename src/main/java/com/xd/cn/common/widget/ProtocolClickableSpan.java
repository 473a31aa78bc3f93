package com.xd.cn.common.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.xd.cn.common.entities.ProtocolBean;

/**
 * A protocol's link span in the given colour, without underline; a tap hands over the protocol.
 */
public class ProtocolClickableSpan extends ClickableSpan {
    private final int color;
    private final ProtocolBean protocol;
    private final OnClickListener listener;

    public ProtocolClickableSpan(String colorHex, ProtocolBean protocol, OnClickListener listener) {
        this.color = Color.parseColor(colorHex);
        this.protocol = protocol;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(protocol);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public interface OnClickListener {
        void onClick(ProtocolBean protocol);
    }
}
