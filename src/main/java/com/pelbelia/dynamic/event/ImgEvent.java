/*
 * Carries the UploadBean list from the image picker to EventBus subscribers, holding the same list
 * object it was given.
 */
package com.pelbelia.dynamic.event;

import com.pelbelia.common.upload.UploadBean;

import java.util.List;

/**
 * 相册选择的图片
 */
public class ImgEvent {
    private final List<UploadBean> mImgBeanList;

    public ImgEvent(List<UploadBean> imgBeanList) {
        mImgBeanList = imgBeanList;
    }

    public List<UploadBean> getImgBeanList() {
        return mImgBeanList;
    }
}
