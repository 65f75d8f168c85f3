/*
 * Configuration returned by Home.getConfig, parsed with fastjson in CommonHttpUtil.getConfig and
 * cached in CommonAppConfig. Each @JSONField sits on a setter, and that annotation maps the
 * server's snake_case key onto the camelCase property during parsing. A key missing from the
 * response leaves an int at 0 and a String at null.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Home.getConfig 返回的配置
 */
public class ConfigBean {
    /**
     * Integer fields default to 0 when their key is absent, so 0 cannot be told apart from a
     * missing value.
     */
    private int maintainSwitch;
    private String maintainTips;
    private String beautyAppId;
    private String beautyKey;
    /**
     * Held as a raw string rather than a nested bean, so any further parsing is left to the
     * caller.
     */
    private String adInfo;
    private int userRole;
    private int smsGeetestSwitch;
    private String geetestCaptchaId;
    private String downloadApkUrl;
    private String agentShareTitle;
    private String agentShareDes;

    /**
     * Getters carry no annotation. Only the setters tie a property to its snake_case key.
     */
    public int getMaintainSwitch() {
        return maintainSwitch;
    }

    @JSONField(name = "maintain_switch")
    public void setMaintainSwitch(int maintainSwitch) {
        this.maintainSwitch = maintainSwitch;
    }

    public String getMaintainTips() {
        return maintainTips;
    }

    @JSONField(name = "maintain_tips")
    public void setMaintainTips(String maintainTips) {
        this.maintainTips = maintainTips;
    }

    public String getBeautyAppId() {
        return beautyAppId;
    }

    @JSONField(name = "beauty_app_id")
    public void setBeautyAppId(String beautyAppId) {
        this.beautyAppId = beautyAppId;
    }

    public String getBeautyKey() {
        return beautyKey;
    }

    @JSONField(name = "beauty_key")
    public void setBeautyKey(String beautyKey) {
        this.beautyKey = beautyKey;
    }

    public String getAdInfo() {
        return adInfo;
    }

    @JSONField(name = "ad_info")
    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public int getUserRole() {
        return userRole;
    }

    @JSONField(name = "user_role")
    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getSmsGeetestSwitch() {
        return smsGeetestSwitch;
    }

    @JSONField(name = "sms_geetest_switch")
    public void setSmsGeetestSwitch(int smsGeetestSwitch) {
        this.smsGeetestSwitch = smsGeetestSwitch;
    }

    public String getGeetestCaptchaId() {
        return geetestCaptchaId;
    }

    @JSONField(name = "geetest_captcha_id")
    public void setGeetestCaptchaId(String geetestCaptchaId) {
        this.geetestCaptchaId = geetestCaptchaId;
    }

    public String getDownloadApkUrl() {
        return downloadApkUrl;
    }

    @JSONField(name = "download_apk_url")
    public void setDownloadApkUrl(String downloadApkUrl) {
        this.downloadApkUrl = downloadApkUrl;
    }

    public String getAgentShareTitle() {
        return agentShareTitle;
    }

    @JSONField(name = "agent_share_title")
    public void setAgentShareTitle(String agentShareTitle) {
        this.agentShareTitle = agentShareTitle;
    }

    public String getAgentShareDes() {
        return agentShareDes;
    }

    @JSONField(name = "agent_share_des")
    public void setAgentShareDes(String agentShareDes) {
        this.agentShareDes = agentShareDes;
    }
}
