/*
 * Compares dotted version strings and reads the installed app's version name.
 */
package com.spark.health.version;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号
 */
public class AppUtils {

    /**
     * 逐段按数字比较, 第一个版本较新返回 1, 较旧返回 -1, 相同返回 0
     */
    public static int compareVersion(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            // A missing segment counts as 0, so "1.2" equals "1.2.0"; "1.10" beats "1.9" because
            // segments compare as numbers. A non-numeric segment throws NumberFormatException.
            int n1 = i < v1.length ? Integer.parseInt(v1[i].trim()) : 0;
            int n2 = i < v2.length ? Integer.parseInt(v2[i].trim()) : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string if the package lookup fails.
            return "";
        }
    }
}
