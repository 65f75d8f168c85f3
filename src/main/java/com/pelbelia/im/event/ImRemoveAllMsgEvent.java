/*
 * Carries only the target user id, fixed at construction, to subscribers.
 */
package com.pelbelia.im.event;

/**
 * 清空与某人的聊天记录
 */
public class ImRemoveAllMsgEvent {
    private final String mToUid;

    public ImRemoveAllMsgEvent(String toUid) {
        mToUid = toUid;
    }

    public String getToUid() {
        return mToUid;
    }
}
