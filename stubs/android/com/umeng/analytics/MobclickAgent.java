// Stand-in for the analytics SDK: page statistics are not collected.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}
