/*
 * Holds one process-wide upload strategy. startUpload creates a fresh UploadDispatchImpl and
 * passes it to the callback, while cancelUpload cancels named pending requests and then the
 * current strategy.
 */
package com.pelbelia.common.upload;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;

public class UploadUtil {

    private static UploadStrategy sStrategy;

    /**
     * 开始上传
     */
    public static void startUpload(final CommonCallback<UploadStrategy> callback) {
        // Each call replaces the stored strategy, so cancelUpload only reaches the latest one.
        sStrategy = new UploadDispatchImpl(CommonAppContext.getInstance());
        if (callback != null) {
            callback.callback(sStrategy);
        }
    }

    /**
     * 取消上传
     */
    public static void cancelUpload() {
        // These named requests are cancelled even when no strategy exists yet.
        CommonHttpUtil.cancel("getOssInfoV2");
        CommonHttpUtil.cancel("getLocalInfoV3");
        CommonHttpUtil.cancel("uploadV3");
        if (sStrategy != null) {
            sStrategy.cancelUpload();
        }
    }
}
