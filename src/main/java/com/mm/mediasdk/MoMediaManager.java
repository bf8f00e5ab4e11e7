package com.mm.mediasdk;

/**
 * One static config shared by every caller; the last assignment wins.
 */
public class MoMediaManager {
    /**The host app's configuration, set by the app before the SDK is used.
     */
    public static MoMediaConfig sConfig;
}
