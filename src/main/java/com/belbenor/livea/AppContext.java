/*
 * Application subclass that publishes itself in a static field during onCreate, keeps beauty
 * credentials handed in later, and initializes the IM SDK with that instance. initSdk needs
 * onCreate to have run first so that sInstance is set.
 */
package com.belbenor.livea;

import com.pelbelia.common.CommonAppContext;
import com.tencent.imsdk.v2.V2TIMManager;

public class AppContext extends CommonAppContext {

    //填入 IM 应用的 SDKAppID
    private static final int IM_SDK_APP_ID = 0;

    public static AppContext sInstance;
    private String mBeautyAppId;
    private String mBeautyKey;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * 保存美颜的 appId 和 key，供美颜模块使用
     */
    public void initBeautySdk(String beautyAppId, String beautyKey) {
        mBeautyAppId = beautyAppId;
        mBeautyKey = beautyKey;
    }

    /**
     * 初始化 IM
     */
    public static void initSdk() {
        V2TIMManager.getInstance().initSDK(sInstance, IM_SDK_APP_ID);
    }
}
