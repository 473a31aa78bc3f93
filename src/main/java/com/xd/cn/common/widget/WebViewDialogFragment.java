/*
 * Created through newInstance, which stores the title and URL in the arguments bundle so they
 * survive fragment recreation. onCreateView reads them back and rebuilds the whole view in code
 * each time.
 */
package com.xd.cn.common.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar with a close button above a WebView showing the URL.
 */
public class WebViewDialogFragment extends SafeDialogFragment {
    private static final String TITLE = "title";
    private static final String URL = "url";

    public static WebViewDialogFragment newInstance(String title, String url) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(getActivity());
        title.setTextColor(Color.BLACK);
        // getArguments is null when the fragment is built with the constructor instead of
        // newInstance, so only newInstance works here.
        title.setText(getArguments().getString(TITLE));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(getActivity());
        close.setTextColor(Color.BLACK);
        close.setText("\u00d7");
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets a tap close the dialog even after the activity saved
                // its state, where dismiss() would throw IllegalStateException.
                dismissAllowingStateLoss();
            }
        });
        bar.addView(close);
        root.addView(bar);

        WebView webView = new WebView(getActivity());
        // Without a WebViewClient, a tapped link would open an external browser instead of this
        // view.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript stays off, because the WebView's settings keep their defaults.
        webView.loadUrl(getArguments().getString(URL));
        // MATCH_PARENT height fills the space left below the title bar in the vertical layout.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
