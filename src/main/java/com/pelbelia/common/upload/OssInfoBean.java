/*
 * Upload credentials returned by getOssInfoV2 and parsed from JSON. Every field is a String, and a
 * key missing from the response leaves its field null.
 */
package com.pelbelia.common.upload;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * getOssInfoV2 返回的 OSS 表单直传凭证
 */
public class OssInfoBean {
    private String host;
    private String key;
    private String policy;
    private String accessid;
    private String signature;
    private String successActionStatus;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getAccessid() {
        return accessid;
    }

    public void setAccessid(String accessid) {
        this.accessid = accessid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSuccessActionStatus() {
        return successActionStatus;
    }

    /**
     * Maps the snake_case key success_action_status. The other fields match their JSON keys by
     * name.
     */
    @JSONField(name = "success_action_status")
    public void setSuccessActionStatus(String successActionStatus) {
        this.successActionStatus = successActionStatus;
    }
}
