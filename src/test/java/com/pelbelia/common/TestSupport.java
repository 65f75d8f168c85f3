package com.pelbelia.common;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import apistub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in, points the app at it and resets the app's singletons for each test. */
public abstract class TestSupport {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        java.lang.reflect.Field config = CommonAppConfig.class.getDeclaredField("sInstance");
        config.setAccessible(true);
        config.set(null, null);
        server = new ApiServer().start();
        CommonAppConfig.setHost(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void login(String uid) {
        CommonAppConfig.getInstance().setLoginInfo(uid, server.users.get(uid).token, true);
    }

    /** Runs the main looper and the clock until the condition holds (at most 15 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts an activity and returns its intent. */
    public static Intent nextActivity() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static File file(File dir, String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }
}
