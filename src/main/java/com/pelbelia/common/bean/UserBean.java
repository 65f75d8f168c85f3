/*
 * Holds a user's id, nickname and avatar. It can be parsed from JSON, where the nickname arrives
 * as user_nicename, and passed between components as a Parcelable.
 */
package com.pelbelia.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class UserBean implements Parcelable {
    private String id;
    private String userNiceName;
    private String avatar;

    public UserBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: id, nickname, avatar. A new field
     * must be added to both in the same position, otherwise values shift into the wrong fields.
     */
    protected UserBean(Parcel in) {
        id = in.readString();
        userNiceName = in.readString();
        avatar = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userNiceName);
        dest.writeString(avatar);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
