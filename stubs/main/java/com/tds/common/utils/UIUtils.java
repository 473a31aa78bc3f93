// Stand-in for TapTap's UI utilities: dp to pixels with the display density.
package com.tds.common.utils;

import android.content.Context;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
