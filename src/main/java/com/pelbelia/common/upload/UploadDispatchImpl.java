/*
 * Uploads a batch of UploadBean files, choosing between the server's local upload endpoint and
 * UploadOssImpl. It first asks getLocalInfoV3 whether local upload is on. If it is, it walks mList
 * one item at a time using mIndex: image files (judged by extension) are optionally compressed
 * with Luban and posted to Upload.uploadV3, while other files are collected in mList order into
 * mOssList and handed to OSS once the walk ends. If local upload is off, or the query fails, the
 * whole list goes to OSS. Every path ends in finish, and every async callback checks mCanceled
 * before doing anything else.
 */
package com.pelbelia.common.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.http.JsonBean;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 路由说明：先查询 {@code getLocalInfoV3} 判断本地上传是否开启。开启时图片走 {@code Upload.uploadV3}，
 * 其余文件交给 OSS；未开启或查询失败时全部走 OSS。
 * 本地上传返回 {@code save_path}/{@code file_url}，分别回填到 Bean。
 */
public class UploadDispatchImpl implements UploadStrategy {

    private static final String TAG = "UploadDispatchImpl";
    /** 本地上传单文件大小上限（字节）。 */
    private static final long MAX_LOCAL_SIZE = 10L * 1024L * 1024L;
    /** 本地上传单文件大小下限（字节）。 */
    private static final long MIN_FILE_SIZE = 1L;
    /** 允许本地上传的图片后缀白名单。 */
    private static final Set<String> LOCAL_EXT = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "webp"));

    private final Context mContext;
    /**
     * Separate client used only for uploadV3 requests, so cancelUpload can cancel them by tag on
     * this client alone.
     */
    private final OkHttpClient mUploadClient;
    private UploadOssImpl mOssImpl;
    /**
     * Files the local channel passes over, in list order; cleared at the start of each upload
     * call.
     */
    private final List<UploadBean> mOssList = new ArrayList<>();
    /**
     * The caller's list. Its beans are updated in place and handed back unchanged through the
     * callback.
     */
    private List<UploadBean> mList;
    private boolean mNeedCompress;
    private UploadCallback mUploadCallback;
    /** 当前游标。 */
    private int mIndex;
    /** 是否进入本地上传通道。 */
    private boolean mLocalEnabled;
    private boolean mCanceled;
    /** 防止 finish 被多路径多次回调 */
    private boolean mFinished;

    public UploadDispatchImpl(Context ctx) {
        // Keeps only the application context, which is later passed to Luban and UploadOssImpl.
        mContext = ctx.getApplicationContext();

        // Read and write timeouts are four times the connect timeout because request bodies are
        // whole files.
        mUploadClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    @Override
    public void upload(List<UploadBean> list, boolean compress, UploadCallback callback) {
        // With no callback there is nobody to report to, so nothing is started.
        if (callback == null) {
            return;
        }
        // A null or empty list is reported as a failure at once, without any network call.
        if (list == null || list.isEmpty()) {
            callback.onFinish(list, false);
            return;
        }
        boolean hasValidFile = false;
        for (UploadBean bean : list) {
            if (bean != null && bean.getOriginFile() != null) {
                hasValidFile = true;
                break;
            }
        }
        // No bean has a file, so there is nothing to send; this is reported as success.
        if (!hasValidFile) {
            callback.onFinish(list, true);
            return;
        }
        // Resets all per-batch state, including mFinished, so one instance can run a new batch
        // after the previous one finishes.
        mList = list;
        mNeedCompress = compress;
        mUploadCallback = callback;
        mIndex = 0;
        mCanceled = false;
        mFinished = false;
        mLocalEnabled = false;
        mOssList.clear();

        CommonHttpUtil.getLocalInfoV3(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (mCanceled) {
                    finish(false);
                    return;
                }
                // Local upload is on only when code is 0 and info[0] parses to JSON with enabled
                // equal to 1.
                mLocalEnabled = code == 0
                        && isEnabled(info);
                L.e(TAG, "getLocalInfoV3 enabled=" + (mLocalEnabled ? 1 : 0));
                if (mLocalEnabled) {
                    uploadNext();
                } else {
                    // 后端返回"本地上传未开启"时，所有文件直接走 OSS 通道
                    uploadByOss(mList);
                }
            }

            @Override
            public void onError(Response<JsonBean> response) {
                if (mCanceled) {
                    finish(false);
                    return;
                }
                // 路由查询失败时也不阻塞业务，默认走 OSS 通道兜底
                Log.e(TAG, "getLocalInfoV3 error, fallback oss");
                mLocalEnabled = false;
                uploadByOss(mList);
            }
        });
    }

    @Override
    public void cancelUpload() {
        // Repeated calls do nothing, so finish(false) is reached only once from here.
        if (mCanceled) {
            return;
        }
        mCanceled = true;
        // Stops the routing query, any uploadV3 in flight and the OSS job. A running Luban
        // compression is not stopped; its callback sees mCanceled instead.
        CommonHttpUtil.cancel("getLocalInfoV3");
        // uploadV3 runs on mUploadClient, so it is cancelled there.
        OkGo.cancelTag(mUploadClient, "uploadV3");
        if (mOssImpl != null) {
            mOssImpl.cancelUpload();
        }
        finish(false);
    }

    /** 推进到下一个待上传文件；走本地通道成功与否都进到这里继续。 */
    private void uploadNext() {
        if (mCanceled) {
            finish(false);
            return;
        }
        UploadBean nextBean = null;
        // Skips null beans, beans without a file and beans already marked successful, so items
        // that succeeded earlier are not sent again.
        while (mIndex < mList.size()) {
            UploadBean bean = mList.get(mIndex);
            if (bean != null && bean.getOriginFile() != null && !bean.isSuccess()) {
                nextBean = bean;
                break;
            }
            mIndex++;
        }
        if (nextBean == null) {
            // 走本地通道的项已处理完；OSS 队列非空时切换到 OSS 收尾
            if (mOssList.isEmpty()) {
                // No OSS work is queued, so the result depends only on the success flags in mList.
                finish(isAllSuccess());
            } else {
                // 非本地图片的文件统一交给 OSS 上传
                uploadByOss(mOssList);
            }
            return;
        }
        File file = nextBean.getOriginFile();
        // Routing depends only on the file extension. A non-image file is never sent to the local
        // endpoint.
        if (isLocalImage(file)) {
            if (file.length() < MIN_FILE_SIZE) {
                reject(nextBean, "图片不能为空");
                return;
            }
            // GIF 不压缩（保留动画帧）；其他图片超 10MB 或显式开启时压缩
            String ext = rawExt(file);
            boolean skipCompress = "gif".equals(ext);
            // Example with mNeedCompress false: a 3 MB png is posted as is, a 12 MB png is
            // compressed first, and a 12 MB gif is posted directly, where postLocal rejects it for
            // being over 10 MB.
            if (skipCompress || (file.length() <= MAX_LOCAL_SIZE && !mNeedCompress)) {
                postLocal(nextBean);
            } else {
                compressThenUpload(nextBean);
            }
        } else {
            // Each non-image file recurses once, so a long run of such files deepens the call
            // stack before the next image or the OSS hand-off.
            mOssList.add(nextBean);
            mIndex++;
            uploadNext();
        }
    }

    private void compressThenUpload(final UploadBean bean) {
        // ignoreBy(8) leaves files under 8 KB uncompressed. Output is renamed to a timestamp with
        // .jpg in INNER_PATH, so postLocal reads its extension as jpg.
        Luban.with(mContext)
                .load(bean.getOriginFile())
                .ignoreBy(8)
                .setTargetDir(CommonAppConfig.INNER_PATH)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        return System.currentTimeMillis() + ".jpg";
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (mCanceled) {
                            finish(false);
                            return;
                        }
                        // 压缩产物异常时回退原图，避免阻断上传
                        if (file != null && file.exists() && file.length() >= MIN_FILE_SIZE) {
                            // The bean now points at the compressed file, so postLocal and any
                            // later retry use that file instead of the original.
                            bean.setOriginFile(file);
                        }
                        postLocal(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "compress fail", e);
                        if (mCanceled) {
                            finish(false);
                            return;
                        }
                        // If compression fails, the original file is posted; postLocal still
                        // rejects it if it is over 10 MB.
                        postLocal(bean);
                    }
                }).launch();
    }

    /**
     * 发送到本地上传接口 {@code Upload.uploadV3}，
     * 成功后将 {@code save_path} 和 {@code file_url} 分别回填到 Bean 的 remoteFileName / remoteAccessUrl。
     */
    private void postLocal(final UploadBean bean) {
        final File file = bean.getOriginFile();
        final String ext = rawExt(file);
        // Checks again because compression may have changed the file, and because rawExt returns
        // "" for null, which also fails the whitelist.
        if (file == null || !file.exists() || !LOCAL_EXT.contains(ext)) {
            reject(bean, "图片仅支持 jpg、jpeg、png、gif、webp");
            return;
        }
        if (file.length() < MIN_FILE_SIZE || file.length() > MAX_LOCAL_SIZE) {
            reject(bean, "图片不能超过10MB");
            return;
        }
        // 上传走独立 OkHttpClient，且不重试
        HttpClient.getInstance().post("Upload.uploadV3", "uploadV3")
                .client(mUploadClient)
                .retryCount(0)
                .params("uid", CommonAppConfig.getInstance().getUid())
                .params("token", CommonAppConfig.getInstance().getToken())
                .params("file", file)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (mCanceled) {
                            finish(false);
                            return;
                        }
                        // A failed file is only marked and reported; advance moves on, so one
                        // failure never stops the rest of the batch.
                        if (code != 0 || info == null || info.length == 0) {
                            Log.e(TAG, "uploadV3 failed: " + msg);
                            bean.setSuccess(false);
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.show(msg);
                            }
                            advance();
                            return;
                        }
                        JSONObject obj;
                        try {
                            obj = JSON.parseObject(info[0]);
                        } catch (Exception e) {
                            Log.e(TAG, "uploadV3 parse fail", e);
                            bean.setSuccess(false);
                            advance();
                            return;
                        }
                        // save_path is required. file_url is optional and falls back to save_path
                        // for the access URL.
                        String savePath = obj == null ? "" : obj.getString("save_path");
                        String fileUrl = obj == null ? "" : obj.getString("file_url");
                        if (TextUtils.isEmpty(savePath)) {
                            Log.e(TAG, "uploadV3 missing save_path");
                            bean.setSuccess(false);
                            advance();
                            return;
                        }
                        bean.setRemoteFileName(savePath);
                        bean.setRemoteAccessUrl(TextUtils.isEmpty(fileUrl) ? savePath : fileUrl);
                        bean.setSuccess(true);
                        L.e(TAG, "uploadV3 save_path=" + savePath + " file_url=" + fileUrl);
                        advance();
                    }

                    @Override
                    public void onError(Response<JsonBean> response) {
                        if (mCanceled) {
                            finish(false);
                            return;
                        }
                        Log.e(TAG, "uploadV3 error");
                        bean.setSuccess(false);
                        ToastUtil.show("上传失败");
                        advance();
                    }
                });
    }

    /**
     * 拒绝本地上传：弹提示 + 当前项判失败 + 继续上传。
     */
    private void reject(UploadBean bean, String msg) {
        Log.e(TAG, msg);
        ToastUtil.show(msg);
        bean.setSuccess(false);
        advance();
    }

    /**
     * Every local outcome (success, failure or rejection) moves past the current bean through
     * here.
     */
    private void advance() {
        mIndex++;
        uploadNext();
    }

    /**
     * 走 OSS 通道上传给定列表（整个 mList 或剩余的 mOssList）。
     * 传入整个 mList 时直接采用 OSS 的结果，否则按整个列表重新判定是否全部成功。
     */
    private void uploadByOss(List<UploadBean> list) {
        if (mCanceled) {
            finish(false);
            return;
        }
        // A new instance is created for each call and stored, so cancelUpload can reach the job
        // that is running.
        mOssImpl = new UploadOssImpl(mContext);
        mOssImpl.upload(list, mNeedCompress, new UploadCallback() {
            @Override
            public void onFinish(List<UploadBean> lists, boolean allSuccess) {
                if (mCanceled) {
                    finish(false);
                    return;
                }
                // Example: two images go local and one fails, then one document succeeds on OSS.
                // OSS reports allSuccess true, but isAllSuccess over mList is false, so
                // finish(false).
                boolean ok = (list == mList) ? allSuccess : isAllSuccess();
                finish(ok);
            }
        });
    }

    /**
     * Beans without a file are ignored, matching the skip rule in uploadNext.
     */
    private boolean isAllSuccess() {
        for (UploadBean bean : mList) {
            if (bean != null && bean.getOriginFile() != null && !bean.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    private void finish(boolean success) {
        // Several paths can reach this, for example cancelUpload followed by a late network
        // callback; the flag lets only the first call reach the caller.
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mUploadCallback != null) {
            mUploadCallback.onFinish(mList, success);
        }
    }

    private static boolean isEnabled(String[] info) {
        if (info == null || info.length == 0 || TextUtils.isEmpty(info[0])) {
            return false;
        }
        // Malformed JSON counts as disabled, so the batch goes to OSS.
        try {
            JSONObject obj = JSON.parseObject(info[0]);
            return obj != null && obj.getIntValue("enabled") == 1;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isLocalImage(File file) {
        return file != null && LOCAL_EXT.contains(rawExt(file));
    }

    private static String rawExt(File file) {
        String name = file == null ? "" : file.getName();
        int dot = name.lastIndexOf('.');
        // Example: "photo." and "photo" give "", "a.PNG" gives png, and "a.tar.gz" gives gz.
        if (dot < 0 || dot >= name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }
}
