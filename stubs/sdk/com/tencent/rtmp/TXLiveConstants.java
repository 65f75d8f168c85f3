/* Stand-in for the video player's constants (see TXVodPlayer); the values are the stand-in's own. */
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int RENDER_MODE_FULL_FILL_SCREEN = 0;
    public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 1;
    public static final int PLAY_EVT_CHANGE_RESOLUTION = 2;
    public static final int PLAY_EVT_PLAY_END = 3;
    public static final int PLAY_ERR_NET_DISCONNECT = -1;
    public static final int PLAY_ERR_FILE_NOT_FOUND = -2;
}
