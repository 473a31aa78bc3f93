/*
 * Builds a DialogFragment entirely in code. onCreateView stacks the subclass's content view, if
 * any, above a row of two equally wide text buttons. onStart then resizes the dialog window to the
 * size the subclass gives. The subclass hooks are called again each time the view is created.
 */
package com.xd.cn.common.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert made of a content view above a left and a right button. Subclasses give the content,
 * the two buttons and the size in pixels ({width, height}).
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {

    /**
     * May return null; only the button row is then shown.
     */
    public abstract View getContentView();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    /**
     * Read in onStart as {width, height}, for example {800, 600}. Each value is window pixels or a
     * MATCH_PARENT or WRAP_CONTENT constant, and the array needs at least two elements.
     */
    public abstract int[] getLayoutParams();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        View content = getContentView();
        if (content != null) {
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 splits the row evenly, so an 800 px row gives each button 400
        // px.
        buttons.addView(makeButton(leftEvent()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(makeButton(rightEvent()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // No dialog exists when the fragment is shown as an embedded view, so sizing is skipped.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        int[] size = getLayoutParams();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = size[0];
        params.height = size[1];
        // Setting the size after super.onStart has shown the window overrides the theme's default
        // size.
        dialog.getWindow().setAttributes(params);
    }

    private TextView makeButton(Event event) {
        TextView button = new TextView(getActivity());
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.DKGRAY);
        // Padding is in raw pixels, so the button's touch area is smaller on denser screens.
        button.setPadding(0, 24, 0, 24);
        // leftEvent and rightEvent must not return null, because their text and listener are read
        // here.
        button.setText(event.text);
        button.setOnClickListener(event.listener);
        return button;
    }

    /**
     * Holds one button's text and click listener; nothing here dismisses the dialog on click, so
     * the listener must do that if needed.
     */
    public static class Event {
        public final String text;
        public final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();
    }
}
