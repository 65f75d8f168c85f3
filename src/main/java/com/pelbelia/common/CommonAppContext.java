/*
 * Application base class that stores itself in a static field during onCreate. getInstance hands
 * it to code without a Context, and it returns null before that.
 */
package com.pelbelia.common;

import android.app.Application;

public class CommonAppContext extends Application {

    private static CommonAppContext sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static CommonAppContext getInstance() {
        return sContext;
    }
}
