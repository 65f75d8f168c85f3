/* Stand-in for the video player's config (see TXVodPlayer). */
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    public void setHeaders(Map<String, String> headers) {
    }
}
