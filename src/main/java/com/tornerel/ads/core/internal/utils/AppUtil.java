/*
 * Reads this app's own version name and code from the PackageManager, turning any lookup failure
 * into null or 0.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtil {

    /**
     * Null when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Flags 0 requests no extra data. Any Exception or Error, including an unknown package name,
     * is printed and yields null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }
}
