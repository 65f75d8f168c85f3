/*
 * Holds the profile of a chat partner as parsed by fastjson, with setter annotations mapping the
 * server's key names onto the camel-case fields.
 */
package com.pelbelia.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 聊天对象的用户信息（对当前用户而言的置顶、关注、拉黑状态）
 */
public class ImUserBean {
    /**
     * Fields without annotations, such as id, avatar, age and sex, are matched by their own names.
     */
    private String id;
    private String avatar;
    private String userNiceName;
    private int age;
    private int sex;
    /**
     * The JSONField names sit on the setters, so they apply when parsing; is_top fills this field.
     */
    private boolean top;
    /**
     * Filled from isattent; a primitive boolean stays false when the key is absent.
     */
    private boolean following;
    /**
     * Filled from isblack; it also defaults to false when the key is absent.
     */
    private boolean blacking;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isTop() {
        return top;
    }

    @JSONField(name = "is_top")
    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isFollowing() {
        return following;
    }

    @JSONField(name = "isattent")
    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isBlacking() {
        return blacking;
    }

    @JSONField(name = "isblack")
    public void setBlacking(boolean blacking) {
        this.blacking = blacking;
    }
}
