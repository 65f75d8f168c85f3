/*
 * Stand-in for the Tencent IM SDK (not served by the registries): init and conversation pinning,
 * with pinned conversations kept in memory. Results arrive on the main thread.
 */
package com.tencent.imsdk.v2;

import android.content.Context;

public class V2TIMManager {
    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMConversationManager sConversationManager = new V2TIMConversationManager();
    boolean mInitialized;

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return sConversationManager;
    }

    public boolean initSDK(Context context, int sdkAppId) {
        mInitialized = context != null;
        return mInitialized;
    }
}
