/*
 * Builds page URLs on the configured host with the target user id appended as the touid query
 * value, and opens each one in WebViewActivity using the application context.
 */
package com.pelbelia.common.utils;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.activity.WebViewActivity;

public class RouteUtil {

    /**
     * 对方主页
     */
    public static void forwardUserHome(String toUid) {
        WebViewActivity.forward(CommonAppContext.getInstance(), CommonAppConfig.HOST + "page/home?touid=" + toUid);
    }

    /**
     * 举报
     */
    public static void forwardUserReport(String toUid) {
        WebViewActivity.forward(CommonAppContext.getInstance(), CommonAppConfig.HOST + "page/report?touid=" + toUid);
    }
}
