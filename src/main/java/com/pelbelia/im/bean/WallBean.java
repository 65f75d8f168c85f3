/*
 * Holds a single thumb string for a photo wall entry.
 */
package com.pelbelia.im.bean;

/**
 * 主页照片墙
 */
public class WallBean {
    private String thumb;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
