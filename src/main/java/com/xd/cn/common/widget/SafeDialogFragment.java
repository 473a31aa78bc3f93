package com.xd.cn.common.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.xd.cn.common.utils.TDSLogger;

/**
 * A DialogFragment whose show survives a saved activity state (it then commits allowing state loss).
 */
public class SafeDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            TDSLogger.w("show " + tag + " after state saved: " + e.getMessage());
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }
}
