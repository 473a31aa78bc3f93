/*
 * Static getters read package data through PackageManager, locale and display metrics through the
 * context's resources, and hardware and OS strings from Build; nothing is cached. The package
 * lookups share getPackageInfo, which logs NameNotFoundException and returns null, so callers fall
 * back to 0 or an empty string instead of throwing. The signature and RAM getters likewise log any
 * failure and return an empty string.
 */
package com.xd.cn.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Device and package values sent with each request.
 */
public class DeviceUtils {

    public static int getPackageVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        // The int build number, or 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageVersion(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        // Returns "" only when the lookup fails; a manifest without versionName still yields null.
        return info == null ? "" : info.versionName;
    }

    public static String getCountry(Context context) {
        // Country of the configuration's primary locale, for example "CN" for zh_CN; it is "" when
        // the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Measured in the current orientation, so a 1080 by 2340 screen gives "1080x2340" in
        // portrait and the two numbers swap on rotation.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * SHA-1 of the first signing certificate, in hex; "" when there is none.
     */
    public static String getPackageSignature(Context context) {
        // Without the GET_SIGNATURES flag, signatures stays null and the method returns "".
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        Signature signature = info.signatures[0];
        try {
            // Each of the 20 digest bytes prints as two lowercase hex digits, giving 40
            // characters; negative bytes print unsigned, so -1 gives "ff".
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            return "";
        }
    }

    public static String getCpuInfo() {
        // Build.HARDWARE gives the hardware name, not a CPU model or core count.
        return Build.HARDWARE;
    }

    /**
     * The MemTotal line of /proc/meminfo, e.g. "3915060 kB"; "" when it cannot be read.
     */
    public static String getTotalRAM() {
        // try-with-resources closes the reader on both return paths.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first MemTotal line counts, and its unit suffix is kept.
                if (line.startsWith("MemTotal:")) {
                    return line.substring("MemTotal:".length()).trim();
                }
            }
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
        }
        // Reached when reading fails or the file has no MemTotal line.
        return "";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        // Returns the manufacturer, not the model.
        return Build.MANUFACTURER;
    }

    /**
     * Looks up this app's own package; the flags choose extra data such as signatures.
     */
    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
            return null;
        }
    }
}
