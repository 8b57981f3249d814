package com.zallavio.sdk.android_lite;

/**
 * PluginTestBase resets UnityLock to true before every test.
 */
public class Constants {
    /**
     * True until ISUtility.saveShareCallback sets the share callback, so nothing calls a share
     * callback that was never set.
     */
    public static boolean UnityLock = true;
}
