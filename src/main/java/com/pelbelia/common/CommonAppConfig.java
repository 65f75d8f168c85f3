/*
 * Process-wide holder of the server host, login uid and token, server config, current user and a
 * mode flag. Host, uid and token are written through to SpUtil, and the uid and token getters read
 * them back from there when memory is empty. Config and user live only in memory. CommonHttpUtil
 * reads uid and token for request parameters, and its getConfig fills the config cache that
 * getConfig(callback) then serves.
 */
package com.pelbelia.common;

import android.text.TextUtils;

import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonAppConfig {
    //域名
    public static String HOST = "";
    //视频播放请求头
    public static final Map<String, String> HEADER = new HashMap<>();
    //压缩图片存放目录
    public static final String INNER_PATH = CommonAppContext.getInstance().getFilesDir().getAbsolutePath() + "/compress";

    private static CommonAppConfig sInstance;

    private String mUid;
    private String mToken;
    private ConfigBean mConfig;
    private UserBean mUserBean;
    private boolean mBaseFunctionMode;

    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CommonAppConfig();
        }
        return sInstance;
    }

    /**
     * Updates the HOST that every request URL is built from at call time, and persists it under
     * the key HOST.
     */
    public static void setHost(String host) {
        HOST = host;
        SpUtil.getInstance().setStringValue("HOST", host);
    }

    public String getUid() {
        // Falls back to the stored value whenever the cached one is null or empty, for example
        // after a process restart.
        if (TextUtils.isEmpty(mUid)) {
            mUid = SpUtil.getInstance().getStringValue("uid");
        }
        return mUid;
    }

    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            mToken = SpUtil.getInstance().getStringValue("token");
        }
        return mToken;
    }

    /**
     * 登录成功后保存 uid 和 token，save 为 true 时同时写入 SpUtil
     */
    public void setLoginInfo(String uid, String token, boolean save) {
        mUid = uid;
        mToken = token;
        // With save false the login lasts only for this process, because nothing is stored for the
        // getters to fall back on.
        if (save) {
            SpUtil.getInstance().setStringValue("uid", uid);
            SpUtil.getInstance().setStringValue("token", token);
        }
    }

    public ConfigBean getConfig() {
        return mConfig;
    }

    public void setConfig(ConfigBean config) {
        mConfig = config;
    }

    /**
     * 有缓存时直接返回，否则请求接口
     */
    public void getConfig(CommonCallback<ConfigBean> callback) {
        // A cached config answers synchronously. Otherwise the callback fires later from the
        // request and gets null on failure.
        if (mConfig != null) {
            callback.callback(mConfig);
        } else {
            CommonHttpUtil.getConfig(callback);
        }
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public boolean isBaseFunctionMode() {
        return mBaseFunctionMode;
    }

    public void setBaseFunctionMode(boolean baseFunctionMode) {
        mBaseFunctionMode = baseFunctionMode;
    }
}
