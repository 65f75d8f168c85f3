/*
 * Compresses a bitmap to JPEG at quality 90 and returns the bytes. When asked, the bitmap is
 * recycled after compression, so it must not be drawn afterward.
 */
package com.pelbelia.main.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * 图片转为 JPEG 字节（微信缩略图不能超过 64KB），recycle 为 true 时回收原图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
