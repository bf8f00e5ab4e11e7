/*
 * Builds the recording user-agent string from fixed values plus the host app's version name and
 * code held in MoMediaManager.sConfig.
 */
package com.mm.mediasdk.utils;

import com.mm.base.SDKUtils;
import com.mm.mediasdk.MoMediaManager;

public class RecordUAUtil {
    /**拍摄 user-agent
     */
    public static String getUserAgent() {
        return SDKUtils.getUserAgent("2.3.0", 4210, MoMediaManager.sConfig.getUserVersionName(), MoMediaManager.sConfig.getUserVersionCode());
    }
}
