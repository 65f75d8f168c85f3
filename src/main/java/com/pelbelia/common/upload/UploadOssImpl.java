/*
 * Uploads a list of UploadBean entries one at a time to a storage host using a signed multipart
 * form, optionally shrinking images first. upload() sets the shared state (list, cursor, cancel
 * flag, callback) and starts uploadNext(), which skips entries without a local file and dispatches
 * the current one. Each completion path, success or failure, marks the bean, advances mIndex and
 * calls uploadNext() again, so mIndex is the only cursor and must stay fixed while a file is in
 * flight. When the cursor passes the end, finish() reports whether every entry that has a file
 * succeeded. cancelUpload() sets a flag that each asynchronous callback checks before going on.
 */
package com.pelbelia.common.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.L;

import java.io.File;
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
 * OSS upload implementation.
 *
 * Flow per file:
 *   1. (If image & compress requested) compress via Luban into CommonAppConfig.INNER_PATH.
 *   2. Call getOssInfoV2 to fetch a credential + host + key.
 *   3. POST multipart to host.
 *   4. Fill UploadBean.remoteFileName / remoteAccessUrl with the object key.
 *
 * Files are serial: next upload starts after the previous completes (success
 * or failure).
 *
 * Non-image types (video, audio, mov) bypass Luban compression and go straight
 * to OSS.
 */
public class UploadOssImpl implements UploadStrategy {

    private static final String TAG = "UploadOssImpl";
    /**
     * Tag attached to each POST so cancelUpload can abort it by tag on mOssClient.
     */
    private static final String OSS_UPLOAD_TAG = "oss_upload_v2";

    /** Max allowed file size in bytes (50 MB). */
    private static final long MAX_FILE_SIZE = 50L * 1024 * 1024;
    /**
     * Lower bound that rejects zero-byte files before any credential is requested.
     */
    private static final long MIN_FILE_SIZE = 1L;

    /** Allowed extensions (lowercase, no dot). Anything else is sent as "jpg". */
    private static final Set<String> ALLOWED_EXT = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "webp",
            "mp4", "mov", "m4a", "mp3", "aac"));

    /**
     * Client with 120-second timeouts for large multipart bodies. postObject sends each POST
     * through it, and cancelUpload cancels by tag on this same client.
     */
    private final OkHttpClient mOssClient;
    private final Context mContext;

    private List<UploadBean> mList;
    private boolean mNeedCompress;
    private UploadCallback mUploadCallback;
    /**
     * Cursor into mList for the entry being processed. Only completion paths advance it, and the
     * Luban listeners read it to find the current bean.
     */
    private int mIndex;
    /**
     * Set by cancelUpload and cleared by upload. It is checked at the start of uploadNext and in
     * every network callback.
     */
    private boolean mCanceled;
    private Luban.Builder mLubanBuilder;

    public UploadOssImpl(Context context) {
        // The application context is kept because each Luban builder holds it while it compresses.
        mContext = context.getApplicationContext();
        mOssClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    @Override
    public void upload(List<UploadBean> list, boolean needCompress, UploadCallback callback) {
        // With no callback there is nowhere to report a result, so nothing starts.
        if (callback == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            // A null or empty list is reported as failure, and the same list, possibly null, is
            // passed back.
            callback.onFinish(list, false);
            return;
        }
        // This pre-check reports the nothing-to-send case at once, without touching the shared
        // state set below.
        boolean hasFile = false;
        for (UploadBean bean : list) {
            if (bean != null && bean.getOriginFile() != null) {
                hasFile = true;
                break;
            }
        }
        if (!hasFile) {
            // No entry has a local file — nothing to upload.
            callback.onFinish(list, true);
            return;
        }
        // Every later asynchronous callback reads these fields, so they are set before the first
        // dispatch.
        mList = list;
        mNeedCompress = needCompress;
        mUploadCallback = callback;
        mIndex = 0;
        mCanceled = false;
        uploadNext();
    }

    @Override
    public void cancelUpload() {
        mCanceled = true;
        // Cancels both the credential request and any POST by tag, the POST on the client it runs on.
        // Callbacks that still arrive see mCanceled and report failure.
        CommonHttpUtil.cancel("getOssInfoV2");
        OkGo.cancelTag(mOssClient, OSS_UPLOAD_TAG);
    }

    private void uploadNext() {
        // A cancel that lands between two files ends the run here with failure.
        if (mCanceled) {
            finish(false);
            return;
        }
        UploadBean bean = null;
        // Skips null entries and entries without a file, leaving mIndex on the first usable one.
        // For example, with [null, beanWithFile], mIndex ends at 1.
        while (mIndex < mList.size()) {
            UploadBean candidate = mList.get(mIndex);
            if (candidate != null && candidate.getOriginFile() != null) {
                bean = candidate;
                break;
            }
            mIndex++;
        }
        // Past the end, the outcome comes from isAllSuccess, which ignores the skipped entries.
        if (mIndex >= mList.size() || bean == null) {
            finish(isAllSuccess());
            return;
        }
        // resolveExt maps unknown extensions to "jpg", so a file named "notes.txt" counts as an
        // image here and goes through Luban when compression is requested.
        if (mNeedCompress && isImageExt(resolveExt(bean.getOriginFile()))) {
            compressThenUpload(bean);
        } else {
            requestCredentialAndUpload(bean);
        }
    }

    private void compressThenUpload(final UploadBean bean) {
        // Built for each file, since a builder keeps every file loaded into it. Its listeners read
        // the current bean through mIndex rather than the argument, which relies on only one file
        // being processed at a time.
        mLubanBuilder = Luban.with(mContext)
                .ignoreBy(8)
                .setTargetDir(CommonAppConfig.INNER_PATH)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Keeps the original file name, so the compressed output in INNER_PATH has
                        // the same name as the source.
                        File file = mList.get(mIndex).getOriginFile();
                        return file.getName();
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file replaces originFile on the bean, so the later size
                        // check and the POST both use it.
                        UploadBean bean = mList.get(mIndex);
                        bean.setOriginFile(file);
                        requestCredentialAndUpload(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Fall back to the original file if compression fails.
                        UploadBean bean = mList.get(mIndex);
                        requestCredentialAndUpload(bean);
                    }
                });
        // launch works asynchronously, and one of the two listener callbacks continues the chain.
        mLubanBuilder.load(bean.getOriginFile()).launch();
    }

    private void requestCredentialAndUpload(final UploadBean bean) {
        final File file = bean.getOriginFile();
        // The size check runs after any compression. For example, a 60 MB video or a 0-byte file
        // is marked failed without any network call.
        if (file == null || !file.exists() || file.length() < MIN_FILE_SIZE || file.length() > MAX_FILE_SIZE) {
            Log.e(TAG, "invalid file size: " + (file == null ? -1 : file.length()));
            bean.setSuccess(false);
            mIndex++;
            uploadNext();
            return;
        }
        // The normalized extension is sent, so the server receives "jpg" for any unlisted type.
        String ext = resolveExt(file);
        CommonHttpUtil.getOssInfoV2(ext, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (mCanceled) {
                    finish(false);
                    return;
                }
                // A non-zero code or an empty info array fails only this file, and the run moves
                // on.
                if (code != 0 || info == null || info.length == 0) {
                    Log.e(TAG, "getOssInfoV2 failed: " + msg);
                    bean.setSuccess(false);
                    mIndex++;
                    uploadNext();
                    return;
                }
                // Only the first info element is parsed, as JSON.
                OssInfoBean ossInfo = JSON.parseObject(info[0], OssInfoBean.class);
                // All five fields that the form POST needs must be present. success_action_status
                // is optional.
                if (ossInfo == null
                        || TextUtils.isEmpty(ossInfo.getHost())
                        || TextUtils.isEmpty(ossInfo.getKey())
                        || TextUtils.isEmpty(ossInfo.getPolicy())
                        || TextUtils.isEmpty(ossInfo.getAccessid())
                        || TextUtils.isEmpty(ossInfo.getSignature())) {
                    Log.e(TAG, "getOssInfoV2 invalid payload");
                    bean.setSuccess(false);
                    mIndex++;
                    uploadNext();
                    return;
                }
                postObject(bean, ossInfo);
            }

            @Override
            public void onError() {
                // The superclass handling runs first, then the same cancel check and advance as
                // the failure paths in onSuccess.
                super.onError();
                if (mCanceled) {
                    finish(false);
                    return;
                }
                bean.setSuccess(false);
                mIndex++;
                uploadNext();
            }
        });
    }

    private void postObject(final UploadBean bean, final OssInfoBean ossInfo) {
        // Defaults to "200" when the server supplies none. The same string is both sent in the
        // form and compared with the HTTP status below.
        String successStatus = TextUtils.isEmpty(ossInfo.getSuccessActionStatus())
                ? "200"
                : ossInfo.getSuccessActionStatus();
        OkGo.<String>post(ossInfo.getHost())
                .tag(OSS_UPLOAD_TAG)
                .client(mOssClient)
                .params("key", ossInfo.getKey())
                .params("policy", ossInfo.getPolicy())
                .params("OSSAccessKeyId", ossInfo.getAccessid())
                .params("signature", ossInfo.getSignature())
                .params("success_action_status", successStatus)
                .params("file", bean.getOriginFile())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (mCanceled) {
                            finish(false);
                            return;
                        }
                        int code = response == null || response.getRawResponse() == null
                                ? -1 : response.getRawResponse().code();
                        // Only the status sent as success_action_status counts as success. Any
                        // other status, or a missing raw response (treated as -1), marks the file
                        // failed and moves on.
                        if (String.valueOf(code).equals(successStatus)) {
                            // The object key from the credential response, not the host, becomes
                            // the remote name.
                            String key = ossInfo.getKey();
                            bean.setRemoteFileName(key);
                            // remoteAccessUrl 也存储 object key。
                            bean.setRemoteAccessUrl(key);
                            bean.setSuccess(true);
                            L.e(TAG, "upload success key=" + key);
                        } else {
                            Log.e(TAG, "postObject http=" + code + " body=" + (response == null ? "" : response.body()));
                            bean.setSuccess(false);
                        }
                        mIndex++;
                        uploadNext();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The superclass runs first. A cancelled run reports failure, and any
                        // other error fails only this file.
                        super.onError(response);
                        if (mCanceled) {
                            finish(false);
                            return;
                        }
                        Log.e(TAG, "postObject error", response == null ? null : response.getException());
                        bean.setSuccess(false);
                        mIndex++;
                        uploadNext();
                    }
                });
    }

    /**
     * Only entries with a file are counted. For example, [null, succeeded, failed] gives false,
     * while [null, succeeded] gives true.
     */
    private boolean isAllSuccess() {
        for (UploadBean bean : mList) {
            if (bean != null && bean.getOriginFile() != null && !bean.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The per-bean success flags in mList carry the individual results, and allSuccess only
     * summarizes them.
     */
    private void finish(boolean allSuccess) {
        if (mUploadCallback != null) {
            mUploadCallback.onFinish(mList, allSuccess);
        }
    }

    /**
     * Takes the text after the last dot, lowercased. A null file, no dot, a trailing dot, or an
     * extension outside ALLOWED_EXT all give "jpg". For example, "clip.MOV" gives "mov" and
     * "archive." gives "jpg".
     */
    static String resolveExt(File file) {
        String name = file == null ? "" : file.getName();
        int dot = name.lastIndexOf('.');
        String ext = (dot < 0 || dot >= name.length() - 1)
                ? "jpg"
                : name.substring(dot + 1).toLowerCase();
        if (!ALLOWED_EXT.contains(ext)) {
            return "jpg";
        }
        return ext;
    }

    /**
     * The subset of ALLOWED_EXT that is eligible for Luban compression.
     */
    private static boolean isImageExt(String ext) {
        return "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext)
                || "gif".equals(ext) || "webp".equals(ext);
    }
}
