/*
 * OkGo callback that parses the body into a JsonBean with fastjson, checks the outer envelope and
 * gives subclasses the inner code, message and info array. Failures funnel into the no-argument
 * onError.
 */
package com.pelbelia.common.http;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.pelbelia.common.utils.L;

public abstract class HttpCallback extends AbsCallback<JsonBean> {

    private static final String TAG = "HttpCallback";

    @Override
    public JsonBean convertResponse(okhttp3.Response response) throws Exception {
        // body().string() consumes the stream, so the body can be read only once.
        return JSON.parseObject(response.body().string(), JsonBean.class);
    }

    @Override
    public void onSuccess(Response<JsonBean> response) {
        JsonBean bean = response.body();
        // 外层 ret 不是 200 或缺少 data 时按请求失败处理
        if (bean == null || bean.getRet() != 200 || bean.getData() == null) {
            L.e(TAG, "服务器返回值异常--->ret: " + (bean == null ? "null" : bean.getRet()));
            onError(response);
            return;
        }
        JsonBean.Data data = bean.getData();
        // A null info array becomes an empty one, so subclasses can test info.length without a
        // null check.
        onSuccess(data.getCode(), data.getMsg(), data.getInfo() == null ? new String[0] : data.getInfo());
    }

    @Override
    public void onError(Response<JsonBean> response) {
        Throwable t = response == null ? null : response.getException();
        L.e(TAG, "网络请求错误---->" + t);
        onError();
    }

    /**
     * Does nothing by default; subclasses override it to react to failures.
     */
    public void onError() {
    }

    public abstract void onSuccess(int code, String msg, String[] info);
}
