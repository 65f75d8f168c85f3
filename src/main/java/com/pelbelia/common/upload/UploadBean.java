/*
 * One file in an upload batch: the local file, plus a remote name, a remote URL and a success flag
 * that start null or false until set.
 */
package com.pelbelia.common.upload;

import android.net.Uri;

import java.io.File;

public class UploadBean {
    private File originFile;
    private String remoteFileName;
    private String remoteAccessUrl;
    private boolean success;

    public UploadBean(File originFile) {
        this.originFile = originFile;
    }

    public File getOriginFile() {
        return originFile;
    }

    public void setOriginFile(File originFile) {
        this.originFile = originFile;
    }

    public String getRemoteFileName() {
        return remoteFileName;
    }

    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    public String getRemoteAccessUrl() {
        return remoteAccessUrl;
    }

    public void setRemoteAccessUrl(String remoteAccessUrl) {
        this.remoteAccessUrl = remoteAccessUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * False for a null file or for one that no longer exists on disk.
     */
    public boolean hasFile() {
        return originFile != null && originFile.exists();
    }

    /**
     * Uri.fromFile throws on a null file, so call hasFile first when unsure.
     */
    public Uri getImageUri() {
        return Uri.fromFile(originFile);
    }

    /**
     * 提交给接口的图片路径：服务器保存的路径
     */
    public String getSubmitPath() {
        // Returns the remote name, not the URL, so it is null until a name has been set.
        return remoteFileName;
    }
}
