/*
 * Runs phone-number login. One click handler serves both the get-code and login buttons: code
 * requests go through LoginSmsCodeHelper and the login request goes through MainHttpUtil. A
 * successful login stores the user id, token and parsed UserBean in CommonAppConfig, then opens
 * MainActivity and finishes. The helper is created in main, receives configuration changes and is
 * destroyed with the activity.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.LoginSmsCodeHelper;

/**
 * 手机号验证码登录
 */
public class LoginActivity extends AbsActivity implements View.OnClickListener {
    private EditText mEditPhone;
    private EditText mEditCode;
    private LoginSmsCodeHelper mSmsCodeHelper;

    public static void forward() {
        Intent intent = new Intent(CommonAppContext.getInstance(), LoginActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity; CLEAR_TASK drops every activity already in the task, so login becomes the only
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonAppContext.getInstance().startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void main() {
        mEditPhone = findViewById(R.id.edit_phone);
        mEditCode = findViewById(R.id.edit_code);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        mSmsCodeHelper = new LoginSmsCodeHelper(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mEditPhone.getText().toString().trim();
        // Both buttons need a phone number, so this check runs before the buttons are told apart.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号");
            return;
        }
        if (v.getId() == R.id.btn_get_code) {
            // Whatever message the server returns is shown as is, whether or not the code was
            // sent.
            mSmsCodeHelper.requestSmsCode(phone, "86", new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    ToastUtil.show(msg);
                }
            });
            return;
        }
        String code = mEditCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }
        MainHttpUtil.login(phone, code, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Success needs code 0 and at least one info entry; otherwise the server message
                // is shown and the user stays on this screen.
                if (code != 0 || info.length == 0) {
                    ToastUtil.show(msg);
                    return;
                }
                UserBean bean = JSON.parseObject(info[0], UserBean.class);
                // info[0] is parsed twice: once into UserBean and once as a raw object to read its
                // token field.
                CommonAppConfig.getInstance().setLoginInfo(bean.getId(), JSON.parseObject(info[0]).getString("token"), true);
                CommonAppConfig.getInstance().setUserBean(bean);
                MainActivity.forward(mContext);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSmsCodeHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        mSmsCodeHelper.destroy();
        // These are the tags MainHttpUtil gives to the code and login requests, so cancelling them
        // stops their callbacks from reaching a destroyed activity.
        MainHttpUtil.cancel("getLoginCode");
        MainHttpUtil.cancel("userLogin");
        super.onDestroy();
    }
}
