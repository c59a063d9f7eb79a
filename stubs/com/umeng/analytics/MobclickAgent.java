// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics: served, but its classes fail
// the JVM's bytecode verifier): accepts the calls and sends nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onProfileSignIn(String userId) {
    }
}
