/*
 * Holds the four fields of a Geetest verification response, which fastjson parses from snake-case
 * keys through the setter annotations. MainHttpUtil.getLoginCodeV2 sends them back under the same
 * snake-case names.
 */
package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 极验验证结果，随短信验证码请求一起提交
 */
public class GeetestValidateResult {
    /**
     * All four values stay strings, including gen_time, and are passed on unchanged.
     */
    private String lotNumber;
    private String captchaOutput;
    private String passToken;
    private String genTime;

    public String getLotNumber() {
        return lotNumber;
    }

    @JSONField(name = "lot_number")
    public void setLotNumber(String lotNumber) {
        this.lotNumber = lotNumber;
    }

    public String getCaptchaOutput() {
        return captchaOutput;
    }

    @JSONField(name = "captcha_output")
    public void setCaptchaOutput(String captchaOutput) {
        this.captchaOutput = captchaOutput;
    }

    public String getPassToken() {
        return passToken;
    }

    @JSONField(name = "pass_token")
    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public String getGenTime() {
        return genTime;
    }

    @JSONField(name = "gen_time")
    public void setGenTime(String genTime) {
        this.genTime = genTime;
    }
}
