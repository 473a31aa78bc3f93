/*
 * Tells whether a package is present by asking the package manager for its application info; any
 * exception, including an unknown package name, is logged and read as absent.
 */
package com.xd.cn.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /**
     * 判断app是否安装
     * @param context
     * @param packageName
     * @return true-within device,false-not in device
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data.
            context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            return false;
        }
    }
}
