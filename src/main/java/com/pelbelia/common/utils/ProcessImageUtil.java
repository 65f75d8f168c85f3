/*
 * Handles camera capture and runtime permission requests through Activity Result launchers
 * registered on an AbsActivity. getImageByCamera first passes through requestPermissions. Once
 * camera access is granted, it creates a timestamped file under the app's files/camera directory,
 * exposes it through a FileProvider URI and launches the camera. The launcher result then reaches
 * the ImageResultCallback, and permission results go to the callback stored last.
 */
package com.pelbelia.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.ImageResultCallback;

import java.io.File;
import java.util.Map;

/**
 * 拍照和运行时权限，须在 Activity 的 onCreate 中创建
 */
public class ProcessImageUtil {

    private final AbsActivity mActivity;
    private final ActivityResultLauncher<Uri> mCameraLauncher;
    private final ActivityResultLauncher<String[]> mPermissionLauncher;
    private ImageResultCallback mResultCallback;
    private CommonCallback<Boolean> mPermissionCallback;
    private File mCameraResult;

    /**
     * registerForActivityResult must run before the activity is started, so construction belongs
     * in onCreate.
     */
    public ProcessImageUtil(AbsActivity activity) {
        mActivity = activity;
        mCameraLauncher = activity.registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
            if (mResultCallback == null) {
                return;
            }
            // A true result alone is not enough: the file must also be non-empty, otherwise
            // onFailure runs.
            if (success && mCameraResult.length() > 0) {
                mResultCallback.onSuccess(mCameraResult);
            } else {
                mResultCallback.onFailure();
            }
        });
        mPermissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            boolean granted = true;
            // granted stays true only if every requested permission came back true; an empty
            // result map leaves it true.
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                granted &= entry.getValue();
            }
            if (mPermissionCallback != null) {
                mPermissionCallback.callback(granted);
            }
        });
    }

    public void setImageResultCallback(ImageResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    /**
     * 拍照获取图片
     */
    public void getImageByCamera(boolean needCrop) {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, new CommonCallback<Boolean>() {
            @Override
            public void callback(Boolean granted) {
                if (!granted) {
                    return;
                }
                if (mResultCallback != null) {
                    mResultCallback.beforeCamera();
                }
                File dir = new File(mActivity.getFilesDir(), "camera");
                dir.mkdirs();
                // Kept in a field because the launcher result carries only a boolean, not the
                // file.
                mCameraResult = new File(dir, DateFormatUtil.getCurTimeString() + ".jpg");
                // getUriForFile throws unless a FileProvider with this authority, package name +
                // ".fileprovider", covers the directory.
                mCameraLauncher.launch(FileProvider.getUriForFile(mActivity,
                        mActivity.getPackageName() + ".fileprovider", mCameraResult));
            }
        });
    }

    /**
     * 申请权限，全部已授予时直接回调 true
     */
    public void requestPermissions(String[] permissions, CommonCallback<Boolean> callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Permissions already granted skip the system dialog and answer synchronously.
        if (granted) {
            callback.callback(true);
        } else {
            // Only one pending callback is held, so a second request made before the first answers
            // replaces it.
            mPermissionCallback = callback;
            mPermissionLauncher.launch(permissions);
        }
    }
}
