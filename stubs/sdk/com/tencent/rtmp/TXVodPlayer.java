/*
 * Stand-in for the Tencent video player (a renderer, not rebuilt): it renders nothing, and reports
 * the first frame and then the end for an existing file, or file-not-found otherwise.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXVodPlayer {
    /** How long the stand-in "plays" a file. */
    public static final long PLAY_DURATION_MS = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener mListener;
    private boolean mPlaying;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setRenderMode(int mode) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    /**
     * Ignored: playback here always ends after PLAY_DURATION_MS instead of restarting.
     */
    public void setLoop(boolean loop) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setMute(boolean mute) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int startVodPlay(String path) {
        // Only a local file plays here; the SDK also streams network URLs, which this stub reports
        // as not found.
        if (!new File(path).isFile()) {
            event(TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND, 0);
            return -1;
        }
        mPlaying = true;
        event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, 0);
        event(TXLiveConstants.PLAY_EVT_PLAY_END, PLAY_DURATION_MS);
        return 0;
    }

    public void stopPlay(boolean clearLastFrame) {
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void event(final int event, long delay) {
        mHandler.postDelayed(() -> {
            if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                mPlaying = false;
            }
            if (mListener != null) {
                mListener.onPlayEvent(this, event, new Bundle());
            }
        }, delay);
    }
}
