/*
 * Wraps the login, user and family endpoints as tagged POST requests on the shared HttpClient, and
 * each tag lets callers drop pending requests through cancel. Most calls hand the response to the
 * caller's HttpCallback unchanged. getBaseInfo instead parses the user itself, stores it in
 * CommonAppConfig and reports through a CommonCallback.
 */
package com.pelbelia.main.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.main.bean.GeetestValidateResult;

public class MainHttpUtil {

    public static void cancel(String tag) {
        // Cancels pending requests with the given tag, such as getLoginCode or userLogin, as
        // LoginActivity does when it is destroyed.
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 获取登录验证码，开启极验时带上验证结果
     */
    public static void getLoginCodeV2(String mobile, String countryCode, GeetestValidateResult result, HttpCallback callback) {
        // The request is kept in a variable so the captcha parameters can be added conditionally
        // before execute.
        com.lzy.okgo.request.PostRequest<com.pelbelia.common.http.JsonBean> request =
                HttpClient.getInstance().post("Login.getLoginCode", "getLoginCode")
                        .params("mobile", mobile)
                        .params("country_code", countryCode);
        // With no captcha result, only the mobile number and country code are sent.
        if (result != null) {
            request.params("lot_number", result.getLotNumber())
                    .params("captcha_output", result.getCaptchaOutput())
                    .params("pass_token", result.getPassToken())
                    .params("gen_time", result.getGenTime());
        }
        request.execute(callback);
    }

    /**
     * 手机号验证码登录
     */
    public static void login(String mobile, String code, HttpCallback callback) {
        // Sends neither uid nor token; the caller's callback reads the new id and token from the
        // response.
        HttpClient.getInstance().post("Login.userLogin", "userLogin")
                .params("user_login", mobile)
                .params("code", code)
                .execute(callback);
    }

    /**
     * 登录提示
     */
    public static void getLoginInfo(HttpCallback callback) {
        // Carries no parameters, and its response is left entirely to the caller.
        HttpClient.getInstance().post("Login.getLoginInfo", "getLoginInfo")
                .execute(callback);
    }

    /**
     * 获取用户信息并保存，失败时回调 null
     */
    public static void getBaseInfo(String uid, String token, final CommonCallback<Object[]> commonCallback) {
        HttpClient.getInstance().post("User.getBaseInfo", "getBaseInfo")
                .params("uid", uid)
                .params("token", token)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Success needs code 0 and a non-empty info array; the user is stored
                        // before the callback runs, so callers can read it from CommonAppConfig.
                        if (code == 0 && info.length > 0) {
                            UserBean bean = JSON.parseObject(info[0], UserBean.class);
                            CommonAppConfig.getInstance().setUserBean(bean);
                            commonCallback.callback(new Object[]{bean});
                        } else {
                            // Every failure, whether from the server code or the transport,
                            // reaches the callback as null, so callers must check for it.
                            commonCallback.callback(null);
                        }
                    }

                    @Override
                    public void onError() {
                        commonCallback.callback(null);
                    }
                });
    }

    /**
     * 创建家族
     */
    public static void createNewFamily(String familyName, String nickname, String mobile, String anchorCount, String image, HttpCallback callback) {
        // All fields are sent as strings, including anchor_count, and image is passed through as
        // given.
        HttpClient.getInstance().post("Family.createFamily", "createFamily")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("family_name", familyName)
                .params("nickname", nickname)
                .params("mobile", mobile)
                .params("anchor_count", anchorCount)
                .params("image", image)
                .execute(callback);
    }
}
