/*
 * Stand-in for the Geetest captcha SDK (a remote captcha service, not rebuilt): it shows nothing
 * and passes each verification with fresh random proof fields, delivered on the main thread.
 */
package com.geetest.captcha;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class GTCaptcha4Client {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCaptchaId;

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client();
    }

    public GTCaptcha4Client init(String captchaId) {
        mCaptchaId = captchaId;
        return this;
    }

    public void verifyWithCaptcha(final OnResultListener listener) {
        mHandler.post(() -> {
            if (mCaptchaId == null) {
                listener.onFailure("captcha not initialised");
                return;
            }
            JSONObject result = new JSONObject();
            result.put("lot_number", UUID.randomUUID().toString().replace("-", ""));
            result.put("captcha_output", UUID.randomUUID().toString());
            result.put("pass_token", UUID.randomUUID().toString().replace("-", ""));
            result.put("gen_time", String.valueOf(System.currentTimeMillis() / 1000));
            listener.onSuccess(true, result.toJSONString());
        });
    }

    /**
     * Empty here because the stub draws no captcha; the SDK uses this call to lay its captcha view
     * out again after a change such as rotation.
     */
    public void configurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        mCaptchaId = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface OnResultListener {
        void onSuccess(boolean status, String response);

        void onFailure(String error);
    }
}
