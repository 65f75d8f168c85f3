/*
 * Runs the app's start screen. It first picks a working API host, then loads the server config,
 * may show a launch ad, and finally routes to the main screen or the login screen. To pick a host,
 * it downloads a host list from each config URL in turn and probes each listed host with a short
 * request. If no host answers, it falls back to the host cached before probing, then to a built-in
 * address, and per-activity generation counters make late network callbacks from superseded
 * attempts drop out. Once a host is set, a main-thread handler requests the config a second later
 * and drives the 100 ms ad countdown. Every exit path after that funnels into checkUidAndToken,
 * which runs once, reads install data and checks the stored uid and token before forwarding.
 */
package com.belbenor.livea.activity;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;
import com.lzy.okgo.model.Response;
import com.belbenor.livea.AppContext;
import com.belbenor.livea.R;
import com.belbenor.livea.muyuchatlive.ConnectService;
import com.belbenor.livea.muyuchatlive.WakeupService;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.AdBean;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.HostBean;
import com.pelbelia.common.custom.CircleProgress;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.JsonBean;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.DownloadUtil;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.MD5Util;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.activity.LoginActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.dialog.LoginTipDialogFragment;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.LauncherAdViewHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Acts as its own click listener for both skip buttons and the ad container, so a single onClick
 * routes them by view id.
 */
public class LauncherActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LauncherActivity";

    /**
     * Header name and value sent with every config-list download built in downloadHostConfigAt;
     * probe requests do not carry it.
     */
    private static final String HOST_CONFIG_AUTH_HEADER_NAME = "x-app-secret";
    private static final String HOST_CONFIG_AUTH_HEADER_VALUE = "YOUR_APP_SECRET";
    /**
     * Connect, read and write timeout of the config client; a config download gets no separate
     * timer, so a silent server costs up to this long before the next URL is tried.
     */
    private static final long HOST_CONFIG_TIMEOUT_MS = 15000L;
    /**
     * Used both as the probe client's socket timeouts and as the delay of the main-thread probe
     * timer, so a probe that hangs is abandoned after about 8000 ms by whichever fires first.
     */
    private static final long HOST_PROBE_TIMEOUT_MS = 8000L;
    /**
     * The loading dialog only appears if host selection and config are still running after this
     * delay; a fast start never shows it.
     */
    private static final long LAUNCHER_LOADING_DIALOG_DELAY_MS = 2000L;
    /**
     * Only the third URL gets a timestamp query appended in cacheBustConfigUrl; the first two are
     * requested exactly as written.
     */
    private static final String HOST_CONFIG_URL_1 = "https://config-a.example/app-hosts.json";
    private static final String HOST_CONFIG_URL_2 = "https://config-b.example/app-hosts.json";
    private static final String HOST_CONFIG_URL_3 = "https://config-c.example/mile/app-hosts.json";
    /**
     * Last-resort API address, used by useCacheOrBuiltinHost only when no probe succeeded and the
     * host cached before probing is empty or rejected by saveHostConfig.
     */
    private static final String HOST_FALLBACK_API = "https://api.example/";
    /**
     * Array order is the attempt order: downloadHostConfigAt starts at index 0 and moves to index
     * + 1 on any failure, so three failures in a row end in useCacheOrBuiltinHost.
     */
    private static final String[] HOST_CONFIG_URLS = new String[]{
            HOST_CONFIG_URL_1,
            HOST_CONFIG_URL_2,
            HOST_CONFIG_URL_3
    };

    protected Context mContext;
    /**
     * Created only in continueAfterHostConfig and handles WHAT_GET_CONFIG and WHAT_COUNT_DOWN. It
     * is set to null by checkUidAndToken and onDestroy, so every send is guarded by a null check
     * and stops once forwarding has begun.
     */
    private Handler mHandler;
    /**
     * Main-looper handler shared by the delayed loading-dialog runnable and the probe timeout
     * runnable; whichever is needed first creates it.
     */
    private Handler mLoadingDialogHandler;
    private ViewGroup mRoot;
    private ImageView mCover;
    private CircleProgress mCircleProgress;
    private View mAdTip;
    private View mBtnSkipImage;
    private View mBtnSkipVideo;
    private View llInputSafe;
    private ViewGroup mContainer;
    private TXCloudVideoView mVideoView;
    private TXVodPlayer mPlayer;
    /**
     * Kept so cancelScheduledLauncherLoadingDialog can remove exactly this pending runnable.
     */
    private Runnable mShowLoadingDialogRunnable;
    /**
     * Timer for the probe currently in flight; cancelProbeTimeout removes it and clears the field,
     * so at most one timeout is pending at a time.
     */
    private Runnable mProbeTimeoutRunnable;
    private Dialog mLauncherLoadingDialog;
    private LauncherAdViewHolder mLauncherAdViewHolder;
    /**
     * Built lazily by configClient and probeClient and reused for every attempt in this activity.
     */
    private OkHttpClient mConfigClient;
    private OkHttpClient mProbeClient;
    /**
     * The config download and probe currently in flight; each new attempt cancels the previous
     * call before replacing it.
     */
    private Call mConfigCall;
    private Call mProbeCall;
    /**
     * Incremented for every new attempt and by cancelHostRequests. A callback remembers the value
     * it started with and does nothing once the counter has moved on, which is how stale responses
     * are ignored.
     */
    private int mConfigGeneration;
    private int mHostProbeGeneration;
    /**
     * Set only when the ad config has switch 1 and a non-empty list; stays null otherwise, which
     * clickAD checks.
     */
    private List<AdBean> mAdList;
    /**
     * Set once by checkUidAndToken; every later call, from skip, timer end, video end or error,
     * returns at once, so the next screen is opened a single time.
     */
    private boolean mForward;//是否已经跳转
    private int mAdIndex;//当前显示的广告索引
    /**
     * Both values are milliseconds of ad time, advanced in 100 ms ticks; mMaxProgressVal is image
     * count times mInterval.
     */
    private int mCurProgressVal;//当前progress进度
    private int mMaxProgressVal;//最大progress进度
    /**
     * Built only for image ads, with entries in the same order as mAdList, so mAdIndex indexes
     * both lists.
     */
    private List<ImageView> mImageViewList;
    private int mInterval = 2000;//广告切换间隔(毫秒)
    /**
     * True between onPause and onResume; onResume only unmutes the ad video when this was set.
     */
    private boolean mPaused;
    /**
     * Raised by dismissLauncherLoadingDialog so a dialog runnable that was already queued does
     * nothing; only scheduleLauncherLoadingDialog clears it.
     */
    private boolean mLauncherLoadingCancelled;
    /**
     * Becomes true once a host is chosen, once host selection has failed for good, or in
     * onDestroy. After that, every host download, probe and fallback method returns at once.
     */
    private boolean mHostFlowFinished;
    /**
     * Normalized HOST value captured before any probe runs, so it reflects earlier runs and is
     * offered as the first fallback.
     */
    private String mCachedHostBeforeProbe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // When the launcher intent arrives while this app's task already has other activities
        // under this one, it closes itself instead of starting a second launch flow on top.
        if (!isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setStatusBar();
        setContentView(R.layout.activity_launcher);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //启动页设置竖屏，8.0 除外
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mContext = this;
        mRoot = findViewById(R.id.root);
        mCover = findViewById(R.id.cover);
        mCircleProgress = findViewById(R.id.progress);
        mContainer = findViewById(R.id.container);
        mBtnSkipImage = findViewById(R.id.btn_skip_img);
        mBtnSkipVideo = findViewById(R.id.btn_skip_video);
        // Both skip buttons share the activity's onClick, which disables both and forwards.
        mBtnSkipImage.setOnClickListener(this);
        mBtnSkipVideo.setOnClickListener(this);
        mAdTip = findViewById(R.id.ad_tip);
        llInputSafe=findViewById(R.id.llInputSafe);
        // The code field and commit button belong to the llInputSafe panel; a submitted code goes
        // to submitAppSafeCode, which hides the panel only on a "login" answer.
        EditText edtCode = findViewById(R.id.edtCode);
        View viewCommit=findViewById(R.id.viewCommit);
        viewCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputSafeCode=edtCode.getText().toString().trim();
                if(TextUtils.isEmpty(inputSafeCode)){
                    ToastUtil.show("请输入搜索码");
                    return;
                }
                submitAppSafeCode(inputSafeCode);
            }
        });



        // Host selection starts first and also schedules the loading dialog; the connection
        // service is started right after, independent of whether a host is ever found.
        startHostConfigDownload();
        startService();
    }
    /**
     * 启动长连接服务，并定时调度唤醒任务
     */
    public final void startService() {
        // Started through the application context so the service intent is not tied to this
        // short-lived activity.
        Intent service = new Intent(this.getApplicationContext(), ConnectService.class);
        startService(service);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

            // Job id 1 is fixed, so scheduling again on a later launch replaces the existing job
            // with this id instead of adding another one; the period is 5 × 60 × 1000 = 300000 ms
            // on any network.
            JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(getPackageName(), WakeupService.class.getName()))
                    .setPeriodic(5 * 60 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            // The job description is built before this check; a missing scheduler only skips the
            // scheduling call.
            if (jobScheduler == null) {
                return;
            }
            jobScheduler.schedule(jobInfo);

        }

    }
    /**
     * 更新显示当前倒计时秒数
     */
    private void updateCountDown() {
        // Each tick adds 100 ms. Because mInterval comes from whole seconds times 1000, the
        // maximum is a multiple of 100 and the counter lands on it exactly, which the equality
        // branch below relies on.
        mCurProgressVal += 100;
        if (mCurProgressVal > mMaxProgressVal) {
            return;
        }
        if (mCircleProgress != null) {
            mCircleProgress.setCurProgress(mCurProgressVal);
        }
        //切换显示的广告
        int adIndex = mCurProgressVal / mInterval;
        if (adIndex < mAdList.size() && mAdIndex != adIndex) {
            // Images are stacked with index 0 on top, so hiding the previous image reveals the
            // next one underneath without touching it.
            ImageView lastImg = mImageViewList.get(mAdIndex);
            if (lastImg != null) {
                if (lastImg.getVisibility() == View.VISIBLE) {
                    lastImg.setVisibility(View.INVISIBLE);
                }
            }
            mAdIndex = adIndex;
            checkHasAdLink(adIndex);
        }
        // Below the maximum the next tick is queued in 100 ms; reaching the maximum ends the ad
        // and forwards.
        if (mCurProgressVal < mMaxProgressVal) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 100);
            }
        } else if (mCurProgressVal == mMaxProgressVal) {
            checkUidAndToken();
        }
    }
    /**
     * Message codes understood by the handler created in continueAfterHostConfig.
     */
    private static final int WHAT_GET_CONFIG = 0;
    private static final int WHAT_COUNT_DOWN = 1;

    private String safeCode;
    /**
     * Asks the server for the app safe code, stores the parsed safe_code in safeCode when the
     * reply holds JSON, and then calls requestConfig. Config is requested whether the reply
     * parses, is empty or fails, so this step can never block startup.
     */
    private void getConfig() {
        //先获取安全码，再获取配置
        CommonHttpUtil.getAppSafeCode(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (info != null && info.length > 0 && !TextUtils.isEmpty(info[0])) {
                    try {
                        JSONObject data = JSONObject.parseObject(info[0]);
                        safeCode = data.getString("safe_code");
                        Log.i("getAppSafeCode", "safe_code received");
                    } catch (Exception e) {
                        Log.w("getAppSafeCode", "parse failed: " + info[0], e);
                    }
                } else {
                    Log.w("getAppSafeCode", "empty info, code=" + code + " msg=" + msg);
                }
                requestConfig();
            }

            @Override
            public void onError(Response<JsonBean> response) {
                super.onError(response);
                // A failed safe-code request still continues to the config request.
                requestConfig();
            }
        });
    }
    /**
     * Sends the code typed into the safe-code panel. Only a reply whose JSON has url equal to
     * "login" hides the panel and requests the config; any other url, an empty reply or a parse
     * error leaves the screen as it is, and no error callback is given.
     */
    void submitAppSafeCode(String inputSafeCode) {
        CommonHttpUtil.submitAppSafeCode(inputSafeCode, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (info != null && info.length > 0 && !TextUtils.isEmpty(info[0])) {
                    try {
                        Log.i("getAppSafeCode", "submitAppSafeCode==" + info[0]);
                        JSONObject data = JSONObject.parseObject(info[0]);
                        String url = data.getString("url");
                        if (!"login".equals(url)) {
                            return;
                        }
                        llInputSafe.setVisibility(View.GONE);
                        requestConfig();
                    } catch (Exception e) {
                        Log.w("getAppSafeCode", "submitAppSafeCode parse failed: " + info[0], e);
                    }
                }
            }
        });
    }
    /**
     * 获取配置
     */
    private void requestConfig() {
        // Fetches the config and chooses the next step: base-function mode goes straight to the
        // main screen, an enabled ad config with a non-empty list plays the ad, and every other
        // case, including ad JSON that fails to parse, goes to checkUidAndToken.
        CommonHttpUtil.getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean configBean) {
                if (configBean != null) {
                    //是否处于维护状态
                    if (configBean.getMaintainSwitch() == 1) {
                        dismissLauncherLoadingDialog();
                        DialogUitl.showSimpleTipDialog(mContext,WordUtil.getString(R.string.main_maintain_notice), configBean.getMaintainTips());
                    }
                    // Called for its side effects only; the returned value is not used here.
                    CommonAppConfig.getInstance().getConfig();
                    if (AppContext.sInstance != null) {
                        AppContext.sInstance.initBeautySdk(configBean.getBeautyAppId(), configBean.getBeautyKey());
                    }
                    // This branch returns before the userRole write further down, so userRole is
                    // not updated in base-function mode.
                    if (CommonAppConfig.getInstance().isBaseFunctionMode()) {
                        //跳过启动广告页
                        forwardMainActivity();
                        return;
                    }
                    String adInfo = configBean.getAdInfo();
                    if (TextUtils.isEmpty(adInfo)) {
                        checkUidAndToken();
                    } else {
                        try {
                            JSONObject adInfoJson = JSON.parseObject(adInfo);
                            // The ad config is read from four keys: switch (1 means show ads),
                            // list (the ads), time (seconds per ad) and type (0 means images,
                            // anything else means video).
                            int switchVal = adInfoJson.getIntValue("switch");
                            if (switchVal == 1) {
                                List<AdBean> adList = JSON.parseArray(adInfoJson.getString("list"), AdBean.class);
                                if (adList == null || adList.size() <= 0) {
                                    checkUidAndToken();
                                } else {
                                    mAdList = adList;
                                    // Seconds to milliseconds: "time": 3 gives 3000 ms per image,
                                    // so two images make a 6000 ms countdown.
                                    mInterval = adInfoJson.getIntValue("time") * 1000;
                                    if (mContainer != null) {
                                        // The container only becomes clickable once ads are
                                        // actually going to play, so clicks before that never
                                        // reach clickAD.
                                        mContainer.setOnClickListener(LauncherActivity.this);
                                    }
                                    playAD(adInfoJson.getIntValue("type") == 0);
                                }
                            } else {
                                checkUidAndToken();
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "parse adInfo failed: " + adInfo, e);
                            checkUidAndToken();
                        }
                    }
                    // Stored as a long under "userRole": 1 when the server says 1, and 0 for any
                    // other value.
                    if (configBean.getUserRole() == 1) {
                        SpUtil.getInstance().setLongValue("userRole", 1);
                    } else {
                        SpUtil.getInstance().setLongValue("userRole", 0);
                    }
                } else if (!isFinishing()) {
                    Log.w(TAG, "getConfig failed or bean is null, go to login flow");
                    checkUidAndToken();
                }
            }
        });
    }

    /**
     * 检查登录
     */
    private void checkLogin() {
        String[] uidAndToken = SpUtil.getInstance().getMultiStringValue("uid", "token");
        if (!TextUtils.isEmpty(uidAndToken[0]) && !TextUtils.isEmpty(uidAndToken[1])) {
            getConfig();
        } else {
            MainHttpUtil.getLoginInfo(new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (code == 0 && info.length > 0) {
                        JSONObject obj = JSON.parseObject(info[0]);
                        LoginTipDialogFragment fragment = new LoginTipDialogFragment();
                        fragment.setJSONObject(obj);
                        fragment.setOnConfirmClick(new Runnable() {
                            @Override
                            public void run() {
                                getConfig();
                            }
                        });
                        dismissLauncherLoadingDialog();
                        fragment.show(getSupportFragmentManager(), "LoginTipDialogFragment");
                    }
                }
            });
        }
    }

    /**
     * 检查是否需要登录
     */
    private void checkUidAndToken() {
        // Every exit from the ad or config stage calls this method, so the flag makes it run once.
        // Clearing the handler stops the ad countdown and any pending config message, and later
        // sends see a null handler.
        if (mForward) {
            return;
        }
        mForward = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        
        // 初始化 OpenInstall SDK
        OpenInstall.init(this);
        
        // 异步获取安装参数，获取到后再检查登录状态
        OpenInstall.getInstall(new AppInstallListener() {
            @Override
            public void onInstallFinish(AppData appData, com.fm.openinstall.model.Error error) {
                // 处理获取安装参数失败的情况
                if (error != null) {
                    if (error.shouldRetry()) {
                        Log.w("OpenInstall", "getInstall失败，可重试: " + error.toString());
                    }
                }
                
                // 即使获取失败，也继续检查登录状态
                if (appData == null) {
                    // An empty AppData stands in for a missing result so the reads below do not
                    // need their own null checks.
                    appData = new AppData();
                }
                
                // 解析数据并持久化存储
                String data = appData.getData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(data);
                        // 提取邀请码（6位数字）
                        String inviteCode = jsonObject.getString("code");
                        if (TextUtils.isEmpty(inviteCode)) {
                            // 尝试其他可能的字段名
                            inviteCode = jsonObject.getString("inviteCode");
                        }
                        // 验证邀请码格式（6位数字）
                        if (!TextUtils.isEmpty(inviteCode) && inviteCode.matches("^\\d{6}$")) {
                            // 持久化存储数据
                            SpUtil.getInstance().setStringValue("saved_invite_code", inviteCode);
                            // Saved alongside the code as epoch milliseconds.
                            SpUtil.getInstance().setLongValue("saved_invite_time", System.currentTimeMillis());
                            Log.d("OpenInstall", "邀请码持久化成功: " + inviteCode);
                        }
                    } catch (Exception e) {
                        Log.e("OpenInstall", "解析OpenInstall数据失败: " + e.getMessage());
                    }
                }
                
                // 获取渠道编号
                String channel = appData.getChannel();
                if (!TextUtils.isEmpty(channel)) {
                    Log.d("OpenInstall", "渠道编号: " + channel);
                }
                
                // 检查登录状态，决定跳转到登录页还是首页
                proceedToNextScreen();
            }
        });
    }

    /**
     * 根据登录情况决定跳转到登录页还是首页
     */
    private void proceedToNextScreen() {
        // Routes on the stored credentials: when both uid and token are non-empty the server is
        // asked for base info, and a non-null first result logs in and goes to the main screen. A
        // null result clears both stored values and opens login, and missing credentials open
        // login without a request.
        String[] uidAndToken = SpUtil.getInstance().getMultiStringValue("uid", "token");
        if (uidAndToken != null && uidAndToken.length >= 2) {
            final String uid = uidAndToken[0];
            final String token = uidAndToken[1];
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                MainHttpUtil.getBaseInfo(uid, token, new CommonCallback<Object[]>() {
                    @Override
                    public void callback(Object[] objs) {
                        if (objs != null && objs.length > 0 && objs[0] != null) {
                            CommonAppConfig.getInstance().setLoginInfo(uid, token, false);
                            ensureConfigThenForwardMain();
                        } else {
                            // The credentials were rejected, so they are cleared before login to
                            // keep the next launch from trying them again.
                            SpUtil.getInstance().setStringValue("uid", "");
                            SpUtil.getInstance().setStringValue("token", "");
                            forwardLoginActivity();
                        }
                    }
                });
            } else {
                forwardLoginActivity();
            }
        } else {
            forwardLoginActivity();
        }
    }

    /**
     * Refreshes the config before opening the main screen; the callback forwards whether or not a
     * bean came back, so a failed refresh does not block entry.
     */
    private void ensureConfigThenForwardMain() {
        CommonAppConfig.getInstance().getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                forwardMainActivity();
            }
        });
    }

    /**
     * 跳转到首页
     */
    private void forwardMainActivity() {
        // Dismisses the loading dialog and stops the ad video before leaving, then finishes the
        // launcher.
        dismissLauncherLoadingDialog();
        releaseVideo();
        MainActivity.forward(mContext);
        finish();
    }

    /**
     * 跳转到登录页
     */
    private void forwardLoginActivity() {
        // Dismisses the loading dialog and stops any ad video before starting the login screen.
        dismissLauncherLoadingDialog();
        releaseVideo();
        LoginActivity.forward();
    }

    @Override
    protected void onDestroy() {
        // Marking the host flow finished first makes every host, probe and fallback callback that
        // arrives later return without touching this destroyed activity.
        mHostFlowFinished = true;
        cancelHostRequests();
        dismissLauncherLoadingDialog();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Cancels the library requests started by proceedToNextScreen and requestConfig by their
        // tags.
        MainHttpUtil.cancel("getBaseInfo");
        CommonHttpUtil.cancel("getConfig");
        releaseVideo();
        if (mLauncherAdViewHolder != null) {
            mLauncherAdViewHolder.release();
        }
        mLauncherAdViewHolder = null;
        super.onDestroy();
        L.e(TAG, "----------> onDestroy");
    }

    /**
     * Lets the layout draw under a transparent status bar with dark icons; below Lollipop the
     * window is left unchanged.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 内容延伸到状态栏下方，状态栏透明并使用深色图标
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Needed for setStatusBarColor to take effect, since the window must draw the system
            // bar background itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip_img:
            case R.id.btn_skip_video:
                // Both skip buttons are disabled together so a second tap cannot start the exit
                // again.
                if (mBtnSkipImage != null) {
                    mBtnSkipImage.setClickable(false);
                }
                if (mBtnSkipVideo != null) {
                    mBtnSkipVideo.setClickable(false);
                }
                checkUidAndToken();
                break;
            // The container gets this listener only when requestConfig starts an ad.
            case R.id.container:
                clickAD();
                break;
        }
    }

    /**
     * 点击广告
     */
    private void clickAD() {
        // Opens the current ad's link in an overlay. The countdown messages are removed but the
        // handler is kept, so the ad stops advancing while the user reads the page. Closing the
        // overlay then goes through checkUidAndToken, which clears the handler.
        if (mAdList != null && mAdList.size() > mAdIndex) {
            AdBean adBean = mAdList.get(mAdIndex);
            if (adBean != null) {
                String adLink = adBean.getLink();
                if (!TextUtils.isEmpty(adLink)) {
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    if (mContainer != null) {
                        // The container stops taking clicks so only one overlay is ever created;
                        // the null check below guards the same thing.
                        mContainer.setClickable(false);
                    }
                    releaseVideo();
                    if (mLauncherAdViewHolder == null) {
                        mLauncherAdViewHolder = new LauncherAdViewHolder(mContext, mRoot, adLink);
                        mLauncherAdViewHolder.addToParent();
                        mLauncherAdViewHolder.loadData();
                        mLauncherAdViewHolder.show();
                        mLauncherAdViewHolder.setActionListener(new LauncherAdViewHolder.ActionListener() {
                            @Override
                            public void onHideClick() {
                                checkUidAndToken();
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * 释放视频播放器资源
     */
    private void releaseVideo() {
        if (mPlayer != null) {
            mPlayer.stopPlay(false);
            mPlayer.setVodListener(null);
        }
        mPlayer = null;
    }

    /**
     * 检查该广告是否有可跳转的链接
     */
    private void checkHasAdLink(int index) {
        // Shows the ad tip only when the ad at this index has a non-empty link; out-of-range
        // indexes leave the tip as it is.
        if (index < 0 || index >= mAdList.size()) {
            return;
        }
        AdBean adBean = mAdList.get(index);
        if (adBean == null || TextUtils.isEmpty(adBean.getLink())) {
            if (mAdTip.getVisibility() == View.VISIBLE) {
                mAdTip.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mAdTip.getVisibility() != View.VISIBLE) {
                mAdTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示广告(视频、图片)
     *
     * @param isImg 广告是否是图片
     */
    private void playAD(boolean isImg) {
        // Shows the launch ad. Images are all created up front and switched by the 100 ms
        // countdown. For a video, only the first ad's URL is used: it is played from a cache file
        // named by the URL's MD5 if present, otherwise downloaded first. An empty list, URL or
        // hash forwards immediately.
        dismissLauncherLoadingDialog();
        if (mContainer == null) {
            return;
        }
        if (isImg) {//如果播放的是图片
            final int imgCount = mAdList.size();
            if (imgCount > 0) {
                mImageViewList = new ArrayList<>();
                for (int i = 0; i < imgCount; i++) {
                    final ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundColor(Color.WHITE);
                    mImageViewList.add(imageView);
                    // Images load asynchronously; the first one that arrives hides the cover, and
                    // a failed load leaves that page with its white background.
                    ImgLoader.displayDrawable(mContext, mAdList.get(i).getUrl(), new ImgLoader.DrawableCallback() {
                        @Override
                        public void onLoadSuccess(Drawable drawable) {
                            imageView.setImageDrawable(drawable);
                            if (mCover != null && mCover.getVisibility() == View.VISIBLE) {
                                mCover.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    });
                }
                // Views added later are drawn on top, so adding from the last image to the first
                // leaves image 0 visible first, which updateCountDown depends on.
                for (int i = imgCount - 1; i >= 0; i--) {//从后倒序添加图片
                    mContainer.addView(mImageViewList.get(i));
                }
                if (mBtnSkipImage != null) {
                    if (mBtnSkipImage.getVisibility() != View.VISIBLE) {
                        mBtnSkipImage.setVisibility(View.VISIBLE);
                    }
                }
                //启动倒计时
                mMaxProgressVal = imgCount * mInterval;
                if (mCircleProgress != null) {
                    mCircleProgress.setMaxProgress(mMaxProgressVal);
                }
                // The first tick comes 100 ms later and then each tick queues the next.
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, 100);
                }
                // The tip is set for the first image here; later images are handled by
                // updateCountDown as it switches.
                checkHasAdLink(0);
            } else {
                checkUidAndToken();
            }
        } else {
            if (mAdList == null || mAdList.size() == 0) {
                checkUidAndToken();
                return;
            }
            String url = mAdList.get(0).getUrl();
            if (TextUtils.isEmpty(url)) {
                checkUidAndToken();
                return;
            }
            // The MD5 of the URL is the cache file name, so the same URL reuses one file in the
            // cache directory across launches.
            String fileName = MD5Util.getMD5(url);
            if (TextUtils.isEmpty(fileName)) {
                checkUidAndToken();
                return;
            }
            File videoFile = new File(getCacheDir(), fileName);
            if (videoFile.exists()) {
                playAdVideo(videoFile);
            } else {
                downloadAdFile(url, fileName);
            }
        }
    }

    @Override
    protected void onPause() {
        // The ad video is muted instead of paused while the activity is in the background.
        mPaused = true;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.setMute(true);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unmutes only when returning from a pause recorded by onPause, and only if the video is
        // still playing.
        if (mPaused) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.setMute(false);
                }
            }
        }
        mPaused = false;
    }
    /**
     * Reads the whole file as text, adding "\n" after every line including the last. It returns ""
     * for a null or missing file, and if reading fails partway it returns whatever was read until
     * then.
     */
    public String getFileContent(File file) {
        String content = "";
        if (file == null || !file.exists()) {
            return content;
        }
        try (FileInputStream is = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr)) {
            String line;
            while ((line = br.readLine()) != null) {
                content += line + "\n";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.toString();
        }

        return content;
    }
    /**
     * Starts host selection: the loading dialog is scheduled, the stored HOST is captured for the
     * fallback, and the first config URL is requested.
     */
    private void startHostConfigDownload() {
        scheduleLauncherLoadingDialog();
        mCachedHostBeforeProbe = HostBean.normalizeHost(SpUtil.getInstance().getStringValue("HOST"));
        Log.i(TAG, "cached host before probe=" + mCachedHostBeforeProbe);
        downloadHostConfigAt(0);
    }
    /**
     * Downloads the host list at this index of HOST_CONFIG_URLS. A failed request, a non-2xx
     * status or a list that parses empty moves on to index + 1, and the first usable list is
     * handed to probeHostAt from its first entry.
     */
    private void downloadHostConfigAt(final int index) {
        if (mHostFlowFinished || isFinishing()) {
            return;
        }
        // All config URLs have been tried, so the cached and built-in hosts are the only choices
        // left.
        if (index < 0 || index >= HOST_CONFIG_URLS.length) {
            Log.w(TAG, "all config urls failed");
            useCacheOrBuiltinHost();
            return;
        }

        final String url = cacheBustConfigUrl(HOST_CONFIG_URLS[index]);
        // The generation is taken before the old call is cancelled, so the cancelled call's
        // callbacks see an outdated value and stay silent.
        final int generation = ++mConfigGeneration;
        cancelCall(mConfigCall);
        Log.i(TAG, "download config " + (index + 1) + "/" + HOST_CONFIG_URLS.length + " " + url);

        Request request = new Request.Builder()
                .url(url)
                .header(HOST_CONFIG_AUTH_HEADER_NAME, HOST_CONFIG_AUTH_HEADER_VALUE)
                .get()
                .build();
        mConfigCall = configClient().newCall(request);
        mConfigCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Checked once on the network thread to skip stale work, and again on the main
                // thread because cancelHostRequests or a newer attempt may have run before the
                // posted runnable executes.
                if (!isConfigCallbackActive(generation)) {
                    return;
                }
                Log.e(TAG, "config download failed " + url, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConfigCallbackActive(generation)) {
                            return;
                        }
                        downloadHostConfigAt(index + 1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // The body is read on the network thread; the response is closed in finally even
                // when reading fails, and a failed read leaves body as "", which then goes through
                // the same status and parse checks.
                final int httpCode = response.code();
                String body = "";
                try {
                    if (response.body() != null) {
                        body = response.body().string();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "config body read failed " + url, e);
                } finally {
                    response.close();
                }

                if (!isConfigCallbackActive(generation)) {
                    return;
                }

                final String json = body;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConfigCallbackActive(generation)) {
                            return;
                        }
                        Log.i(TAG, "config http=" + httpCode + " url=" + url + " body=" + json);
                        // Any status outside 200–299 counts as a failed URL, whatever the body
                        // says.
                        if (httpCode < 200 || httpCode >= 300) {
                            downloadHostConfigAt(index + 1);
                            return;
                        }

                        List<String> hostList = HostBean.parseHostList(json);
                        Log.i(TAG, "parsed hosts=" + hostList);
                        if (hostList.isEmpty()) {
                            downloadHostConfigAt(index + 1);
                            return;
                        }

                        probeHostAt(hostList, 0);
                    }
                });
            }
        });
    }
    /**
     * A callback may act only while it belongs to the latest config attempt, host selection is
     * still running and the activity is not finishing.
     */
    private boolean isConfigCallbackActive(int generation) {
        return generation == mConfigGeneration && !mHostFlowFinished && !isFinishing();
    }
    /**
     * Tests the host at this index with a single GET and selects the first one that answers with a
     * 2xx status and is accepted by saveHostConfig. Failure, timeout or any other status moves to
     * index + 1, and running past the end falls back to useCacheOrBuiltinHost.
     */
    private void probeHostAt(final List<String> hostList, final int index) {
        if (mHostFlowFinished || isFinishing()) {
            return;
        }
        if (hostList == null || index < 0 || index >= hostList.size()) {
            Log.w(TAG, "all api hosts failed");
            useCacheOrBuiltinHost();
            return;
        }

        // Bumping the generation before cancelling means the previous probe's failure callback,
        // and its timeout if still queued, are ignored.
        final int generation = ++mHostProbeGeneration;
        cancelCall(mProbeCall);
        mProbeCall = null;
        cancelProbeTimeout();

        final String host = hostList.get(index);
        Log.i(TAG, "probe " + (index + 1) + "/" + hostList.size() + " " + host);

        // Main-thread timer for this probe: if it fires first, it cancels the call and moves on.
        // The cancelled call's failure callback then finds an outdated generation, because
        // probeHostAt has already bumped it.
        mProbeTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isProbeCallbackActive(generation)) {
                    return;
                }
                Log.w(TAG, "probe timeout " + host);
                cancelCall(mProbeCall);
                mProbeCall = null;
                probeHostAt(hostList, index + 1);
            }
        };
        if (mLoadingDialogHandler == null) {
            mLoadingDialogHandler = new Handler(Looper.getMainLooper());
        }
        mLoadingDialogHandler.postDelayed(mProbeTimeoutRunnable, HOST_PROBE_TIMEOUT_MS);

        Request request = new Request.Builder()
                .url(buildProbeUrl(host))
                .get()
                .build();
        mProbeCall = probeClient().newCall(request);
        mProbeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (!isProbeCallbackActive(generation)) {
                    return;
                }
                Log.e(TAG, "probe failed " + host + " " + (e == null ? "" : e.getClass().getSimpleName()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isProbeCallbackActive(generation)) {
                            return;
                        }
                        cancelProbeTimeout();
                        probeHostAt(hostList, index + 1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final int httpCode = response.code();
                // Only the status code is used, so the response is closed at once without reading
                // the body.
                response.close();

                if (!isProbeCallbackActive(generation)) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isProbeCallbackActive(generation)) {
                            return;
                        }
                        // The timer is removed first so it cannot start a second probe after this
                        // response has already decided.
                        cancelProbeTimeout();
                        Log.i(TAG, "probe http=" + httpCode + " host=" + host);
                        // The host must both answer with a 2xx status and give a non-empty
                        // normalized value; either failing tries the next host.
                        if (httpCode >= 200 && httpCode < 300 && saveHostConfig(host)) {
                            Log.i(TAG, "selected host=" + host);
                            continueAfterHostConfigReady();
                            return;
                        }
                        probeHostAt(hostList, index + 1);
                    }
                });
            }
        });
    }
    /**
     * A callback may act only while it belongs to the latest probe, host selection is still
     * running and the activity is not finishing.
     */
    private boolean isProbeCallbackActive(int generation) {
        return generation == mHostProbeGeneration && !mHostFlowFinished && !isFinishing();
    }
    private String buildProbeUrl(String host) {
        StringBuilder url = new StringBuilder(host);
        url.append("phalapi/?service=Login.getAppSafeCode");
        String uid = CommonAppConfig.getInstance().getUid();
        String token = CommonAppConfig.getInstance().getToken();
        if (!TextUtils.isEmpty(uid) && !"-9999".equals(uid)) {
            url.append("&uid=").append(android.net.Uri.encode(uid));
        }
        if (!TextUtils.isEmpty(token)) {
            url.append("&token=").append(android.net.Uri.encode(token));
        }
        return url.toString();
    }
    /**
     * Fallback when no downloaded host answered: first the host stored before this launch's
     * probing, then HOST_FALLBACK_API. If neither survives saveHostConfig, host selection fails
     * with a toast.
     */
    private void useCacheOrBuiltinHost() {
        if (mHostFlowFinished || isFinishing()) {
            return;
        }
        // Cancelling first makes any leftover download or probe callback stale before a host is
        // committed.
        cancelHostRequests();

        if (!TextUtils.isEmpty(mCachedHostBeforeProbe)) {
            Log.i(TAG, "use cached host " + mCachedHostBeforeProbe);
            if (saveHostConfig(mCachedHostBeforeProbe)) {
                continueAfterHostConfigReady();
                return;
            }
        }

        Log.w(TAG, "use builtin host " + HOST_FALLBACK_API);
        if (saveHostConfig(HOST_FALLBACK_API)) {
            continueAfterHostConfigReady();
            return;
        }

        continueAfterHostConfigFailed();
    }
    /**
     * Lazily built client for config downloads; retryOnConnectionFailure(false) keeps the client
     * from silently retrying a failed connection, so a failure moves on to the next URL instead.
     */
    private OkHttpClient configClient() {
        if (mConfigClient == null) {
            mConfigClient = new OkHttpClient.Builder()
                    .connectTimeout(HOST_CONFIG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(HOST_CONFIG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(HOST_CONFIG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }
        return mConfigClient;
    }
    /**
     * Lazily built client for probes, with the shorter probe timeouts and no automatic connection
     * retries.
     */
    private OkHttpClient probeClient() {
        if (mProbeClient == null) {
            mProbeClient = new OkHttpClient.Builder()
                    .connectTimeout(HOST_PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(HOST_PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(HOST_PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }
        return mProbeClient;
    }
    private void cancelProbeTimeout() {
        if (mLoadingDialogHandler != null && mProbeTimeoutRunnable != null) {
            mLoadingDialogHandler.removeCallbacks(mProbeTimeoutRunnable);
        }
        mProbeTimeoutRunnable = null;
    }
    /**
     * Cancels only a live call, so passing null or an already cancelled call is harmless.
     */
    private void cancelCall(Call call) {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
    /**
     * Invalidates both flows at once. Bumping the generations makes every pending callback stale,
     * and the calls and probe timer are then cancelled and cleared.
     */
    private void cancelHostRequests() {
        mConfigGeneration++;
        mHostProbeGeneration++;
        cancelCall(mConfigCall);
        cancelCall(mProbeCall);
        mConfigCall = null;
        mProbeCall = null;
        cancelProbeTimeout();
    }
    /**
     * Resets the cancelled flag and replaces any earlier pending runnable, then shows the dialog
     * after LAUNCHER_LOADING_DIALOG_DELAY_MS unless it is dismissed before then.
     */
    private void scheduleLauncherLoadingDialog() {
        mLauncherLoadingCancelled = false;
        cancelScheduledLauncherLoadingDialog();
        if (mLoadingDialogHandler == null) {
            mLoadingDialogHandler = new Handler(Looper.getMainLooper());
        }
        mShowLoadingDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the delay runs out, because dismissLauncherLoadingDialog may have
                // been called after the runnable was queued.
                if (mLauncherLoadingCancelled || isFinishing()) {
                    return;
                }
                showLauncherLoadingDialog();
            }
        };
        mLoadingDialogHandler.postDelayed(mShowLoadingDialogRunnable, LAUNCHER_LOADING_DIALOG_DELAY_MS);
    }
    private void cancelScheduledLauncherLoadingDialog() {
        if (mLoadingDialogHandler != null && mShowLoadingDialogRunnable != null) {
            mLoadingDialogHandler.removeCallbacks(mShowLoadingDialogRunnable);
        }
    }
    /**
     * Creates the dialog on first use and shows it if it is not already showing; it does nothing
     * once dismissal has been requested.
     */
    private void showLauncherLoadingDialog() {
        if (mLauncherLoadingCancelled || isFinishing()) {
            return;
        }
        if (mLauncherLoadingDialog == null) {
            mLauncherLoadingDialog = DialogUitl.loadingDialog(mContext,
                    getString(R.string.launcher_host_config_loading));
        }
        if (!mLauncherLoadingDialog.isShowing()) {
            mLauncherLoadingDialog.show();
        }
    }
    /**
     * Sets the cancelled flag, removes the pending show and drops the dialog, so a dialog shown
     * later is always created fresh.
     */
    private void dismissLauncherLoadingDialog() {
        mLauncherLoadingCancelled = true;
        cancelScheduledLauncherLoadingDialog();
        if (mLauncherLoadingDialog != null) {
            if (mLauncherLoadingDialog.isShowing()) {
                mLauncherLoadingDialog.dismiss();
            }
            mLauncherLoadingDialog = null;
        }
    }
    /**
     * For the third URL only, adds "?t=" plus the current epoch milliseconds, so every attempt
     * asks for a distinct URL that an HTTP cache keyed on the URL cannot answer.
     */
    private String cacheBustConfigUrl(String url) {
        if (HOST_CONFIG_URL_3.equals(url)) {
            return url + "?t=" + System.currentTimeMillis();
        }
        return url;
    }
    /**
     * Normalizes the address and stores it as the app host; an address that normalizes to empty is
     * rejected with false and nothing is stored.
     */
    private boolean saveHostConfig(String apiUrl) {
        String host = HostBean.normalizeHost(apiUrl);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        CommonAppConfig.setHost(host);
        return true;
    }
    /**
     * Posts to the UI thread; since its callers already run there, runOnUiThread runs it at once
     * unless the activity is finishing.
     */
    private void continueAfterHostConfigReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                continueAfterHostConfig();
            }
        });
    }
    /**
     * Ends host selection with only a toast: the flag is set, requests and the timer are
     * cancelled, and the dialog is dismissed.
     */
    private void continueAfterHostConfigFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHostFlowFinished || isFinishing()) {
                    return;
                }
                mHostFlowFinished = true;
                cancelHostRequests();
                dismissLauncherLoadingDialog();
                ToastUtil.show("网络异常，请检查网络后重试");
            }
        });
    }
    /**
     * Runs once per activity: it requires a non-empty CommonAppConfig.HOST and marks the host flow
     * finished before doing anything else. It then builds the HTTP layer, creates the message
     * handler and posts the config request for one second later.
     */
    private void continueAfterHostConfig() {
        if (mHostFlowFinished || isFinishing() || TextUtils.isEmpty(CommonAppConfig.HOST)) {
            return;
        }
        mHostFlowFinished = true;
        cancelHostRequests();
        CommonHttpUtil.init();
        // The no-argument constructor binds to the calling thread's looper, which is the main
        // thread here, so countdown ticks and the config request run on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_GET_CONFIG:
                        getConfig();
                        break;
                    case WHAT_COUNT_DOWN:
                        updateCountDown();
                        break;
                }
            }
        };
        CommonAppConfig.getInstance().setBaseFunctionMode(false);
        
        // 初始化 OpenInstall SDK
        OpenInstall.init(this);
        
        AppContext.initSdk();
        // WHAT_GET_CONFIG starts getConfig after 1000 ms.
        mHandler.sendEmptyMessageDelayed(WHAT_GET_CONFIG, 1000);
    }

    /**
     * 下载广告视频
     */
    private void downloadAdFile(String url, String fileName) {
        // Downloads the ad video into the cache directory under the MD5 file name; success plays
        // it, and an error skips the ad and forwards.
        DownloadUtil.download("ad_video", getCacheDir(), fileName, url, new DownloadUtil.Callback() {
            @Override
            public void onSuccess(File file) {
                playAdVideo(file);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(Throwable e) {
                checkUidAndToken();
            }
        });
    }

    /**
     * 播放广告视频
     */
    private void playAdVideo(File videoFile) {
        if (mBtnSkipVideo != null) {
            if (mBtnSkipVideo.getVisibility() != View.VISIBLE) {
                mBtnSkipVideo.setVisibility(View.VISIBLE);
            }
        }
        mVideoView = new TXCloudVideoView(mContext);
        mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The video view is added on top of the container's existing children.
        mContainer.addView(mVideoView);
        mPlayer = new TXVodPlayer(mContext);
        TXVodPlayConfig config = new TXVodPlayConfig();
        // The common request headers are passed to the player config.
        config.setHeaders(CommonAppConfig.HEADER);
        mPlayer.setConfig(config);
        mPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mPlayer.setPlayerView(mVideoView);
        mPlayer.setLoop(false);
        mPlayer.setAutoPlay(true);
        mPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                // The end of the video is the normal exit from a video ad.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    checkUidAndToken();
                    L.e(TAG, "视频播放结束------>");
                } else if (event == TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION) {
                    float videoWidth = bundle.getInt("EVT_PARAM1", 0);
                    float videoHeight = bundle.getInt("EVT_PARAM2", 0);
                    if (mVideoView != null && videoWidth > 0 && videoHeight > 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                        // Portrait videos keep MATCH_PARENT.
                        int targetHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Landscape or square video is centred and scaled to full width. For
                        // example, a 1080 px wide view with 1920×1080 video gets 1080 / 1920 ×
                        // 1080 = 607 px of height, while portrait video keeps MATCH_PARENT.
                        if (videoWidth >= videoHeight) {
                            params.gravity = Gravity.CENTER_VERTICAL;
                            targetHeight = (int) (mVideoView.getWidth() / videoWidth * videoHeight);
                        }
                        // Layout is only requested when the height actually changes, so repeated
                        // resolution events cost nothing.
                        if (targetHeight != params.height) {
                            params.height = targetHeight;
                            mVideoView.requestLayout();
                        }
                    }
                } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                    // The cover stays until the first frame arrives, so no black view shows while
                    // the player starts.
                    if (mCover != null && mCover.getVisibility() == View.VISIBLE) {
                        mCover.setVisibility(View.INVISIBLE);
                    }
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT || event == TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND) {//播放失败
                    ToastUtil.show(WordUtil.getString(R.string.live_play_error));
                    checkUidAndToken();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });
        mPlayer.startVodPlay(videoFile.getAbsolutePath());
        // A video ad always uses the first entry, so the tip is set once for index 0.
        checkHasAdLink(0);
    }
    /**
     * 判断是否为模拟器
     */
    public static boolean isEmulator(){
        // Returns true when any one of the listed build fingerprint, model, manufacturer,
        // brand/device or product checks matches.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
    public static boolean isAdopt(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without
        // registering anything. Missing voltage or temperature extras read as 99999, and the
        // result is true only for the two exact voltage and temperature pairs tested below.
        Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltage = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 99999);
        int temperature = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 99999);
        return (voltage == 0 && temperature == 0) || (voltage == 10000 && temperature == 0);
    }
}
