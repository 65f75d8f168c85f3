/*
 * Draws a view into a new ARGB_8888 bitmap of the view's current size.
 */
package com.pelbelia.main.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewShotUtil {

    /**
     * 把 View 当前的绘制内容转为 Bitmap
     */
    public static Bitmap viewConversionBitmap(View view) {
        // Each side is at least 1 pixel, because createBitmap rejects zero; for example, a view
        // that has not been laid out gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
