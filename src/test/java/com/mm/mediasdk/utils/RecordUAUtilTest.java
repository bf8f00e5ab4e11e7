/*
 * Sets the shared static config, builds the user agent and checks that it contains the SDK's and
 * the app's version names and codes. Only containment is checked, not order or format.
 */
package com.mm.mediasdk.utils;

import static org.junit.Assert.assertTrue;

import com.mm.mediasdk.MoMediaConfig;
import com.mm.mediasdk.MoMediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordUAUtilTest {
    @Test
    public void holdsTheSdkAndAppVersions() {
        MoMediaManager.sConfig = new MoMediaConfig("7.4.1", 741);
        String userAgent = RecordUAUtil.getUserAgent();
        for (String part : new String[] {"2.3.0", "4210", "7.4.1", "741"}) {
            // The user agent is the failure message, so a failed check prints the whole string.
            assertTrue(userAgent, userAgent.contains(part));
        }
    }
}
