/*
 * Posts User.getUserInfo under the tag getImUserInfo, which is the tag HttpClient cancel uses. It
 * sends the current uid and token from CommonAppConfig together with the partner id, and the
 * response goes straight to the caller's callback.
 */
package com.pelbelia.im.http;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

public class ImHttpUtil {

    /**
     * 聊天对象的用户信息
     */
    public static void getImUserInfo(String touid, HttpCallback callback) {
        HttpClient.getInstance().post("User.getUserInfo", "getImUserInfo")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("touid", touid)
                .execute(callback);
    }
}
