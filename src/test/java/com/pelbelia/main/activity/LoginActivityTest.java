/*
 * Tests LoginActivity under Robolectric against the in-memory test server. The shared login path
 * types a phone, requests a code, enters the code the server stored, and logs in; it then checks
 * that MainActivity starts and that the uid, token and nickname were saved. One test runs that
 * path with the captcha gate on. Another checks that a code never requested is refused and no uid
 * is saved.
 */
package com.pelbelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.TestSupport;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TestSupport {

    /**
     * Phone 13800000002 belongs to server user 10002, so login reuses that account and does not
     * create a new one; the later checks on id 10002, its token and the nickname 阿乐 depend on
     * that.
     */
    private void logInWithSmsCode() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000002");
        activity.findViewById(R.id.btn_get_code).performClick();
        // The code request completes asynchronously and the code is random, so the test polls
        // until the server holds one for this phone and then reads it back rather than hard-coding
        // it.
        waitFor(() -> server.smsCodes.containsKey("13800000002"));
        ((EditText) activity.findViewById(R.id.edit_code)).setText(server.smsCodes.get("13800000002"));
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("10002", SpUtil.getInstance().getStringValue("uid"));
        assertEquals(server.users.get("10002").token, CommonAppConfig.getInstance().getToken());
        assertEquals("阿乐", CommonAppConfig.getInstance().getUserBean().getUserNiceName());
    }

    @Test
    public void plainSmsCodeThenLogin() throws Exception {
        logInWithSmsCode();
    }

    @Test
    public void geetestGatedSmsCodeThenLogin() throws Exception {
        // With the switch at 1 the server refuses Login.getLoginCode with 1002 unless lot_number,
        // captcha_output, pass_token and gen_time are all non-blank, so this run passes only if
        // the activity sends all four.
        server.config.put("sms_geetest_switch", 1);
        server.config.put("geetest_captcha_id", "captcha-1");
        CommonAppConfig.getInstance().setConfig(JSON.parseObject(JSON.toJSONString(server.config), ConfigBean.class));
        logInWithSmsCode();
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.edit_code)).setText("000000");
        activity.findViewById(R.id.btn_login).performClick();
        // No code was requested for this phone, and generated codes run from 100000 to 999999, so
        // 000000 cannot match and the server answers 1001 with this message.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SpUtil.getInstance().getStringValue("uid").isEmpty());
    }
}
