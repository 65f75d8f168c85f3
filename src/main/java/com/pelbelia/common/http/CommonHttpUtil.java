/*
 * Static API wrappers. Each builds a POST through HttpClient, naming a server service and a cancel
 * tag equal to the method name, and most add uid and token from CommonAppConfig. Most pass raw
 * results to an HttpCallback, while getConfig, setAttention and setBlack parse results or show
 * toasts themselves. getConfig also stores the parsed ConfigBean in CommonAppConfig, which
 * CommonAppConfig.getConfig(callback) later serves from memory.
 */
package com.pelbelia.common.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;

public class CommonHttpUtil {

    /**
     * 初始化
     */
    public static void init() {
        // Must run before requests for the custom timeouts to apply; until then post falls back to
        // the OkGo default client.
        HttpClient.getInstance().init();
    }

    /**
     * 取消网络请求
     */
    public static void cancel(String tag) {
        // Cancels requests started with this tag, for example cancel("getConfig") for a pending
        // getConfig.
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * 查询本地上传是否开启
     */
    public static void getLocalInfoV3(HttpCallback callback) {
        HttpClient.getInstance().post("Upload.getLocalInfoV3", "getLocalInfoV3")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .execute(callback);
    }

    /**
     * 获取 OSS 上传凭证
     */
    public static void getOssInfoV2(String ext, HttpCallback callback) {
        // ext is forwarded unchanged, and the raw response goes to the caller's callback.
        HttpClient.getInstance().post("Upload.getOssInfoV2", "getOssInfoV2")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("ext", ext)
                .execute(callback);
    }

    /**
     * 获取安全码
     */
    public static void getAppSafeCode(HttpCallback callback) {
        // Sends neither uid nor token.
        HttpClient.getInstance().post("Login.getAppSafeCode", "getAppSafeCode")
                .execute(callback);
    }

    /**
     * 提交安全码
     */
    public static void submitAppSafeCode(String code, HttpCallback callback) {
        HttpClient.getInstance().post("Login.submitAppSafeCode", "submitAppSafeCode")
                .params("code", code)
                .execute(callback);
    }

    /**
     * 获取配置并缓存，失败时回调 null
     */
    public static void getConfig(final CommonCallback<ConfigBean> commonCallback) {
        HttpClient.getInstance().post("Home.getConfig", "getConfig")
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // bean stays null for a nonzero code, an empty info array or a parse
                        // failure, so the callback sees null in each of these cases.
                        ConfigBean bean = null;
                        if (code == 0 && info.length > 0) {
                            try {
                                bean = JSON.parseObject(info[0], ConfigBean.class);
                                // The cache is written only after a successful parse, so a failed
                                // call leaves any earlier config in place.
                                CommonAppConfig.getInstance().setConfig(bean);
                            } catch (Exception e) {
                                bean = null;
                            }
                        }
                        // A null callback is accepted, so the call can be used only to fill the
                        // cache.
                        if (commonCallback != null) {
                            commonCallback.callback(bean);
                        }
                    }

                    @Override
                    public void onError() {
                        if (commonCallback != null) {
                            commonCallback.callback(null);
                        }
                    }
                });
    }

    /**
     * 对方主页信息
     */
    public static void getUserHome(String touid, HttpCallback callback) {
        HttpClient.getInstance().post("User.getUserHome", "getUserHome")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("touid", touid)
                .execute(callback);
    }

    /**
     * 关注或取消关注，回调新的关注状态
     */
    public static void setAttention(String touid, final CommonCallback<Integer> callback) {
        HttpClient.getInstance().post("User.setAttent", "setAttention")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("touid", touid)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // The server message is shown whatever the code is.
                        ToastUtil.show(msg);
                        if (code == 0 && info.length > 0 && callback != null) {
                            // info[0] is a JSON object whose isattent field holds the new state,
                            // and getIntValue yields 0 if the key is missing. No callback runs on
                            // a nonzero code or on error.
                            callback.callback(JSON.parseObject(info[0]).getIntValue("isattent"));
                        }
                    }
                });
    }

    /**
     * 拉黑或解除拉黑
     */
    public static void setBlack(String touid) {
        HttpClient.getInstance().post("User.setBlack", "setBlack")
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("touid", touid)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Only the server message is shown, and no result reaches the caller.
                        ToastUtil.show(msg);
                    }
                });
    }
}
