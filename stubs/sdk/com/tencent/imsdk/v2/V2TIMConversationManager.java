/* Stand-in for the IM SDK's conversation manager (see V2TIMManager). */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class V2TIMConversationManager {
    private final Set<String> mPinned = ConcurrentHashMap.newKeySet();

    public void pinConversation(final String conversationID, final boolean isPinned, final V2TIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only initialisation is checked here; the IM SDK also fails this call when no
                // user is logged in.
                if (!V2TIMManager.getInstance().mInitialized) {
                    callback.onError(6013, "sdk not init");
                    return;
                }
                if (isPinned) {
                    mPinned.add(conversationID);
                } else {
                    mPinned.remove(conversationID);
                }
                callback.onSuccess();
            }
        });
    }

    /** The pin state the API stand-in answers as the backend's is_top. */
    public boolean isPinned(String conversationID) {
        return mPinned.contains(conversationID);
    }
}
