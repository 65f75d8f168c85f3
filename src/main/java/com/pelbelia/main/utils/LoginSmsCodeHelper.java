/*
 * Requests a login SMS code, first passing a Geetest captcha when the app config switches it on
 * and supplies a captcha id, and otherwise calling the code endpoint directly with no validation
 * result. The captcha helper is created lazily, kept across requests and rebuilt only when the
 * configured captcha id changes. The owner should forward configuration changes and call destroy
 * when finished, which releases the helper and clears the cached id so the next request builds a
 * fresh one.
 */
package com.pelbelia.main.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.bean.GeetestValidateResult;
import com.pelbelia.main.http.MainHttpUtil;

public class LoginSmsCodeHelper {
    private final Activity mActivity;
    private GeetestCaptchaHelper mGeetestCaptchaHelper;
    private String mGeetestCaptchaId;

    public LoginSmsCodeHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * True only when config exists, the switch is exactly 1 and the captcha id is non-empty; a
     * switch of 0 or a blank id sends requests straight to the server.
     */
    public static boolean isSmsGeetestEnabled(ConfigBean config) {
        return config != null
                && config.getSmsGeetestSwitch() == 1
                && !TextUtils.isEmpty(config.getGeetestCaptchaId());
    }

    public boolean isVerifying() {
        return mGeetestCaptchaHelper != null && mGeetestCaptchaHelper.isVerifying();
    }

    public void requestSmsCode(String phoneNum, String countryCode, HttpCallback callback) {
        ConfigBean config = CommonAppConfig.getInstance().getConfig();
        if (isSmsGeetestEnabled(config)) {
            requestWithGeetest(phoneNum, countryCode, config.getGeetestCaptchaId(), callback);
        } else {
            MainHttpUtil.getLoginCodeV2(phoneNum, countryCode, null, callback);
        }
    }

    private void requestWithGeetest(String phoneNum, String countryCode, String captchaId, HttpCallback callback) {
        // Reuses the cached helper unless the id changed; e.g. cached "A" but config now "B": the
        // old helper is destroyed, and a new one is built and initialized before verifying.
        if (mGeetestCaptchaHelper == null || !TextUtils.equals(mGeetestCaptchaId, captchaId)) {
            if (mGeetestCaptchaHelper != null) {
                mGeetestCaptchaHelper.destroy();
            }
            mGeetestCaptchaId = captchaId;
            mGeetestCaptchaHelper = new GeetestCaptchaHelper(mActivity, captchaId);
            mGeetestCaptchaHelper.init();
        }
        // A second tap while the captcha is open is ignored, so at most one verification and one
        // SMS request follow it.
        if (mGeetestCaptchaHelper.isVerifying()) {
            return;
        }
        mGeetestCaptchaHelper.verify(new GeetestCaptchaHelper.Callback() {
            @Override
            public void onSuccess(GeetestValidateResult result) {
                // The caller's HttpCallback only hears about the request on this success path.
                MainHttpUtil.getLoginCodeV2(phoneNum, countryCode, result, callback);
            }

            @Override
            public void onFail(boolean cancelled, String message) {
                // Cancellation and empty messages stay silent, and no failure reaches the
                // HttpCallback.
                if (!cancelled && !TextUtils.isEmpty(message)) {
                    ToastUtil.show(message);
                }
            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mGeetestCaptchaHelper != null) {
            mGeetestCaptchaHelper.onConfigurationChanged(newConfig);
        }
    }

    public void destroy() {
        if (mGeetestCaptchaHelper != null) {
            mGeetestCaptchaHelper.destroy();
            mGeetestCaptchaHelper = null;
        }
        mGeetestCaptchaId = null;
    }
}
