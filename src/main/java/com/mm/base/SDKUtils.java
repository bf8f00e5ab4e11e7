package com.mm.base;

import android.os.Build;

/**
 * Joins with plain string concatenation, so a null version name shows as "null".
 */
public class SDKUtils {
    /**
     * One line with the SDK's and the host app's versions, and the device's Android release and model.
     */
    public static String getUserAgent(String sdkVersionName, int sdkVersionCode, String userVersionName, int userVersionCode) {
        // For app version "7.4.1" and code 741 the app part reads "App/7.4.1 (741)".
        return "MediaSDK/" + sdkVersionName + " (" + sdkVersionCode + ") App/" + userVersionName + " (" + userVersionCode
                + ") Android/" + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }
}
