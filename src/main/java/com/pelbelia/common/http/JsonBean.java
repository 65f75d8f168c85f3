/*
 * Outer response envelope parsed by HttpCallback. ret is the outer status, and data carries the
 * inner code, message and info strings.
 */
package com.pelbelia.common.http;

/**
 * 接口返回的外层结构 {"ret":200,"data":{"code":0,"msg":"","info":[]},"msg":""}
 */
public class JsonBean {
    /**
     * HttpCallback treats any value other than 200 as a failed request.
     */
    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private int code;
        private String msg;
        /**
         * Elements are kept as strings, and CommonHttpUtil parses info[0] as a JSON object where
         * it needs fields.
         */
        private String[] info;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String[] getInfo() {
            return info;
        }

        public void setInfo(String[] info) {
            this.info = info;
        }
    }
}
