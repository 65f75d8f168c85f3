/* Stand-in for OpenInstall's install data (see OpenInstall). */
package com.fm.openinstall.model;

public class AppData {
    private final String mData;
    private final String mChannel;

    public AppData() {
        this("", "");
    }

    public AppData(String data, String channel) {
        mData = data;
        mChannel = channel;
    }

    public String getData() {
        return mData;
    }

    public String getChannel() {
        return mChannel;
    }
}
