/*
 * Shows short toasts on the application context, resolving resource ids to text through WordUtil
 * first.
 */
package com.pelbelia.common.utils;

import android.widget.Toast;

import com.pelbelia.common.CommonAppContext;

public class ToastUtil {

    public static void show(int res) {
        show(WordUtil.getString(res));
    }

    public static void show(String s) {
        Toast.makeText(CommonAppContext.getInstance(), s, Toast.LENGTH_SHORT).show();
    }
}
