/*
 * Holds two strings, url and link, for a launch-screen ad, with plain getters and setters and no
 * validation.
 */
package com.pelbelia.common.bean;

/**
 * 启动页广告
 */
public class AdBean {
    private String url;
    private String link;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
