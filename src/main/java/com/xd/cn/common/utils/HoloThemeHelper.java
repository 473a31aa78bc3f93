package com.xd.cn.common.utils;

import android.app.Dialog;
import android.view.View;

public class HoloThemeHelper {
    /**
     * Hides the blue title divider that Holo dialogs draw, when the dialog has one.
     */
    public static void fixHoloDialogBlueLine(Dialog dialog) {
        int id = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        if (id == 0) {
            return;
        }
        View divider = dialog.findViewById(id);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }
}
