/*
 * Drives a Geetest captcha client for one activity. init creates the client for the captcha id,
 * and verify shows the challenge and reports either a parsed GeetestValidateResult or a failure.
 * The owner forwards configuration changes and calls destroy. The verifying flag stays set from
 * verify until a result arrives or destroy runs.
 */
package com.pelbelia.main.utils;

import android.app.Activity;
import android.content.res.Configuration;

import com.alibaba.fastjson.JSON;
import com.geetest.captcha.GTCaptcha4Client;
import com.pelbelia.main.bean.GeetestValidateResult;

/**
 * 极验验证码
 */
public class GeetestCaptchaHelper {
    private final Activity mActivity;
    private final String mCaptchaId;
    private GTCaptcha4Client mClient;
    private boolean mVerifying;

    public GeetestCaptchaHelper(Activity activity, String captchaId) {
        mActivity = activity;
        mCaptchaId = captchaId;
    }

    public void init() {
        mClient = GTCaptcha4Client.getClient(mActivity).init(mCaptchaId);
    }

    public boolean isVerifying() {
        return mVerifying;
    }

    /**
     * init must run first, since the client is used here without a null check.
     */
    public void verify(final Callback callback) {
        mVerifying = true;
        mClient.verifyWithCaptcha(new GTCaptcha4Client.OnResultListener() {
            @Override
            public void onSuccess(boolean status, String response) {
                mVerifying = false;
                // status 为 false 表示用户关闭了验证窗口
                if (status) {
                    callback.onSuccess(JSON.parseObject(response, GeetestValidateResult.class));
                } else {
                    // cancelled is true only in this case, with no message; onFailure passes false
                    // along with the error text.
                    callback.onFail(true, null);
                }
            }

            @Override
            public void onFailure(String error) {
                mVerifying = false;
                callback.onFail(false, error);
            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mClient != null) {
            mClient.configurationChanged(newConfig);
        }
    }

    public void destroy() {
        if (mClient != null) {
            mClient.destroy();
            // Clearing the client turns later configuration changes into no-ops.
            mClient = null;
        }
        mVerifying = false;
    }

    public interface Callback {
        void onSuccess(GeetestValidateResult result);

        void onFail(boolean cancelled, String message);
    }
}
