package com.xd.cn.common.widget;

import android.view.View;

import com.xd.cn.common.entities.ProtocolBean;

/**
 * A protocol's link span in the given colour, without underline; a tap hands over the protocol.
 */
public class ProtocolClickableSpan extends CommonClickableSpan {
    private final ProtocolBean protocol;
    private final OnClickListener listener;

    public ProtocolClickableSpan(String colorHex, ProtocolBean protocol, OnClickListener listener) {
        super(colorHex, null);
        this.protocol = protocol;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(protocol);
    }

    public interface OnClickListener {
        void onClick(ProtocolBean protocol);
    }
}
