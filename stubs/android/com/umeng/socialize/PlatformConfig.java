// Stand-in for the Umeng share SDK (not served on Maven Central): the members the app calls.
// The stand-in shares through the system share sheet, which needs no platform keys.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
