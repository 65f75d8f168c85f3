package com.pelbelia.common.interfaces;

import java.io.File;

/**
 * Photo results: a hook before the camera opens, then the file or a failure.
 */
public interface ImageResultCallback {
    //相机启动前
    void beforeCamera();

    void onSuccess(File file);

    void onFailure();
}
