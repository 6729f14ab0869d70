package com.pax.poslink.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions to the package manager about the apps installed beside this one.
 */
public class AndroidUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Packages of the installed apps that offer a service for the action, each once. The list is
     * a new mutable one.
     */
    public static List<String> lookForAppsWithAction(Context context, String action) {
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent(action), 0)) {
            if (info.serviceInfo != null && !packages.contains(info.serviceInfo.packageName)) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        return packages;
    }

    public static boolean lookForApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
