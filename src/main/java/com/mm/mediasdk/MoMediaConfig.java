/*
 * Holds the host app's version name and code, which are fixed at construction and cannot be
 * changed afterwards.
 */
package com.mm.mediasdk;

public class MoMediaConfig {
    private final String userVersionName;
    private final int userVersionCode;

    public MoMediaConfig(String userVersionName, int userVersionCode) {
        this.userVersionName = userVersionName;
        this.userVersionCode = userVersionCode;
    }

    public String getUserVersionName() {
        return userVersionName;
    }

    public int getUserVersionCode() {
        return userVersionCode;
    }
}
