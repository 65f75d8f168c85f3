/*
 * Drives the launcher screen under Robolectric against the ApiServer that TestSupport starts
 * before each test and stops after it, and checks where each launch ends up. Each test first
 * adjusts the server's config map, its held or failing request names, or the saved preferences,
 * then calls launch(). It then waits with waitFor or nextActivity until the app's asynchronous
 * work settles. The cases cover host choice, the config and safe-code requests, the loading and
 * maintenance dialogs, image and video ads, saved logins, invite codes from the install-data
 * property, the keep-alive service and job, and a few static helpers.
 */
package com.belbenor.livea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import apistub.ApiServer;

import com.belbenor.livea.R;
import com.belbenor.livea.muyuchatlive.ConnectService;
import com.belbenor.livea.muyuchatlive.WakeupService;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.TestSupport;
import com.pelbelia.common.utils.MD5Util;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.activity.LoginActivity;
import com.pelbelia.main.activity.MainActivity;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends TestSupport {

    /**
     * Builds the activity with the MAIN/LAUNCHER intent a home screen sends and runs setup(), so
     * create, start and resume have run on return. Anything that waits on the network still needs
     * waitFor or nextActivity afterwards.
     */
    private LauncherActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /**
     * Opens the private preference file named "SharedPreferences". The assertions read userRole,
     * uid, token and saved_invite_code from this file.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * The tests that call this rely on an empty ad_info taking launch past the ad stage. They then
     * reach the next activity without waiting out any ad countdown.
     */
    private void noAds() {
        server.config.put("ad_info", "");
    }

    /**
     * The install data is a JVM-wide system property. It is cleared after every test so an
     * invite-code case cannot leak into later tests.
     */
    @After
    public void clearInstallData() {
        System.clearProperty("openinstall.data");
    }

    /**
     * TestSupport has already pointed the host at the server. Launch must request the safe code
     * and the config, store the config's user_role of 1 as userRole, and open LoginActivity
     * because no one is logged in.
     */
    @Test
    public void cachedHostThenConfigThenLogin() throws Exception {
        noAds();
        server.config.put("user_role", 1);
        launch();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(server.url(), CommonAppConfig.HOST);
        // containsAll only checks that both request names appear, not their order or how often.
        assertTrue(server.requests.containsAll(java.util.Arrays.asList("Login.getAppSafeCode", "Home.getConfig")));
        assertEquals(1, prefs().getLong("userRole", -1));
        // The beauty app id must come through from the config reply into the CommonAppConfig
        // singleton.
        assertEquals("beauty-app", CommonAppConfig.getInstance().getConfig().getBeautyAppId());
    }

    /**
     * Blanking the saved HOST makes launch use the app's built-in address. No request reaches the
     * test server, yet login still opens.
     */
    @Test
    public void noCachedHostUsesBuiltInHost() throws Exception {
        SpUtil.getInstance().setStringValue("HOST", "");
        launch();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("https://api.example/", CommonAppConfig.HOST);
        assertTrue(server.requests.isEmpty());
    }

    /**
     * Holding Home.getConfig keeps launch waiting, so the loading dialog must appear. Once the
     * request is released, login must start and the dialog must be dismissed.
     */
    @Test
    public void slowStartShowsLoadingDialogUntilItMovesOn() throws Exception {
        noAds();
        server.held.add("Home.getConfig");
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText searches the whole decor view. Exactly one view may carry the loading
        // text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "正在连接服务器…", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Clearing held lets the server answer the blocked config request.
        server.held.clear();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With maintain_switch set to 1 in the config, launch must show a dialog whose message is the
     * maintain_tips text.
     */
    @Test
    public void maintenanceNoticeIsShown() throws Exception {
        noAds();
        server.config.put("maintain_switch", 1);
        server.config.put("maintain_tips", "系统升级中");
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The cast fails if the platform AlertDialog is shown instead of the androidx one.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("系统升级中", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The server's default ad_info yields image ads. The skip button and tip show first, then the
     * first ad turns invisible as the display switches and the tip hides. No activity may start
     * until skip is tapped.
     */
    @Test
    public void imageAdsCountDownSwitchAndSkip() throws Exception {
        LauncherActivity activity = launch();
        ViewGroup container = activity.findViewById(R.id.container);
        // Two children means the ad view has been attached at index 1.
        waitFor(() -> container.getChildCount() == 2);
        View first = container.getChildAt(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_skip_img).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_tip).getVisibility());
        waitFor(() -> first.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad_tip).getVisibility());
        // peek rather than get, so the started-activity queue stays intact for nextActivity below.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        activity.findViewById(R.id.btn_skip_img).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * With no tap at all, nextActivity keeps advancing the clock until the countdown ends and
     * login starts.
     */
    @Test
    public void imageAdsEndWithLoginWhenCountDownEnds() throws Exception {
        launch();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * A video ad is downloaded into the cache directory and played to its end, which leads to
     * login. A second launch reuses the cached file, so the server sees the video path only once.
     */
    @Test
    public void videoAdIsDownloadedOnceAndPlayedToItsEnd() throws Exception {
        String url = server.url() + "ad/video.mp4";
        server.config.put("ad_info", ApiServer.adInfo(1, url));
        LauncherActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.btn_skip_video).getVisibility() == View.VISIBLE);
        // The cache file is named by the MD5 of the full video URL. It must exist once the video
        // skip button is visible.
        File cached = new File(activity.getCacheDir(), MD5Util.getMD5(url));
        assertTrue(cached.isFile());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Same ad_info again, so this launch should find the cached file instead of downloading
        // it.
        launch();
        nextActivity();
        assertEquals(1, Collections.frequency(server.requests, "/ad/video.mp4"));
    }

    /**
     * Tapping an ad that has a link loads the ad page into the WebView. Five seconds of clock must
     * then pass without login starting, and only the hide button resumes the flow.
     */
    @Test
    public void tappingAdWithLinkOpensAdPageAndHideContinues() throws Exception {
        LauncherActivity activity = launch();
        ViewGroup container = activity.findViewById(R.id.container);
        waitFor(() -> container.getChildCount() == 2);
        container.performClick();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(server.url() + "page/ad", shadowOf(web).getLastLoadedUrl());
        // Moves the main looper five seconds ahead, long enough for any pending countdown step to
        // fire.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        activity.findViewById(R.id.btn_hide).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * A saved login with a valid token leads to MainActivity and fills in the user's nickname. An
     * unknown token sends launch to login instead and resets uid and token to empty strings.
     */
    @Test
    public void savedLoginGoesHomeAndStaleLoginIsCleared() throws Exception {
        noAds();
        login("10001");
        launch();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("小觅", CommonAppConfig.getInstance().getUserBean().getUserNiceName());

        // The server is expected to reject this token, so the saved login counts as stale.
        SpUtil.getInstance().setStringValue("token", "expired");
        launch();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("uid", null));
        assertEquals("", prefs().getString("token", null));
    }

    /**
     * An inviteCode of six digits is stored as saved_invite_code. The second run passes only a
     * code containing a letter, and then nothing may be stored.
     */
    @Test
    public void sixDigitInviteCodeIsSaved() throws Exception {
        noAds();
        System.setProperty("openinstall.data", "{\"code\":\"\",\"inviteCode\":\"654321\"}");
        launch();
        nextActivity();
        assertEquals("654321", prefs().getString("saved_invite_code", null));

        // Clearing the preferences also drops the saved host, so the host is written back before
        // the second launch.
        prefs().edit().clear().commit();
        SpUtil.getInstance().setStringValue("HOST", server.url());
        System.setProperty("openinstall.data", "{\"code\":\"12345a\"}");
        launch();
        nextActivity();
        assertFalse(prefs().contains("saved_invite_code"));
    }

    /**
     * An empty submit only shows a toast. A wrong code is sent but the panel stays, and the right
     * code, even with surrounding spaces, hides the panel and causes a second config fetch.
     */
    @Test
    public void safeCodePanel() throws Exception {
        noAds();
        LauncherActivity activity = launch();
        View panel = activity.findViewById(R.id.llInputSafe);
        activity.findViewById(R.id.viewCommit).performClick();
        assertEquals("请输入搜索码", ShadowToast.getTextOfLatestToast());
        // Waits for the startup config fetch so that the count checked at the end starts at one.
        waitFor(() -> server.requests.contains("Home.getConfig"));

        ((EditText) activity.findViewById(R.id.edtCode)).setText("WRONG");
        activity.findViewById(R.id.viewCommit).performClick();
        waitFor(() -> server.requests.contains("Login.submitAppSafeCode"));
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((EditText) activity.findViewById(R.id.edtCode)).setText(" " + server.safeCode + " ");
        activity.findViewById(R.id.viewCommit).performClick();
        waitFor(() -> panel.getVisibility() == View.GONE);
        // Exactly two fetches are expected: one at startup and one after the code is accepted.
        waitFor(() -> Collections.frequency(server.requests, "Home.getConfig") == 2);
    }

    /**
     * Launch must start ConnectService and schedule a periodic job with id 1 for WakeupService.
     * Running that job starts ConnectService again.
     */
    @Test
    public void keepAliveServiceStartedAndWakeupScheduled() throws Exception {
        noAds();
        launch();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ConnectService.class.getName(), service.getComponent().getClassName());
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(WakeupService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // The job is started with null parameters; the test only checks that ConnectService is
        // started once more.
        Robolectric.setupService(WakeupService.class).onStartJob(null);
        assertEquals(ConnectService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * isEmulator turns true for a generic/sdk fingerprint. isAdopt reads the sticky battery
     * broadcast and is false for 3900 mV at 25.0 °C (250 tenths) but true for 10000 mV at 0.
     * getFileContent gives an empty string for a missing file and ends every line with a newline,
     * so "a\nb" reads back as "a\nb\n".
     */
    @Test
    public void staticHelpers() throws Exception {
        assertFalse(LauncherActivity.isEmulator());
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk/x86");
        assertTrue(LauncherActivity.isEmulator());

        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250));
        assertFalse(LauncherActivity.isAdopt(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 10000).putExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        assertTrue(LauncherActivity.isAdopt(app));

        // Built but not set up, since getFileContent needs no lifecycle step to have run.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).get();
        assertEquals("", activity.getFileContent(new File(app.getCacheDir(), "missing")));
        assertEquals("a\nb\n", activity.getFileContent(file(app.getCacheDir(), "f.txt", "a\nb".getBytes())));
    }
}
