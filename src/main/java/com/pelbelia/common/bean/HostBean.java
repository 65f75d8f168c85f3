package com.pelbelia.common.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：主机地址结构，包含主线与备线两个域名。
 * <p>
 * 格式：
 * <pre>
 * {
 *   "api_url": "https://api.example/",
 *   "back_api_url": "http://203.0.113.10:9999/"
 * }
 * </pre>
 * <p>
 * 由 {@link #parseHostList(String)} 把数组或单对象结构折叠成 {@code List<String>}，
 * 主备顺序：api_url → back_api_url，归一化会自动以 {@code /} 结尾。
 */
public class HostBean {

    /**
     * 主 API 域名，含协议，通常以 {@code /} 结尾。
     */
    private String api_url;

    /**
     * 备用 API 域名。
     */
    private String back_api_url;

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getBack_api_url() {
        return back_api_url;
    }

    public void setBack_api_url(String back_api_url) {
        this.back_api_url = back_api_url;
    }

    /**
     * 把原始 {@code data} 字符串解析为可用主机列表。
     * <p>
     * 顺序策略：
     * <ul>
     *   <li>数组：按下标依次按字符串解析；</li>
     *   <li>单对象：先取 {@code api_url} 再取 {@code back_api_url}；</li>
     *   <li>其他形态（解析失败、null、空串）：返回空列表。</li>
     * </ul>
     *
     * @param raw 原始 data 字符串
     * @return 归一化并去重后的主机列表，一定非 null
     */
    public static List<String> parseHostList(String raw) {
        List<String> out = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return out;
        }
        String trimmed = raw.trim();
        // 剥离常见 BOM 前缀，避免 JSON 解析失败
        if (trimmed.startsWith("\uFEFF")) {
            trimmed = trimmed.substring(1).trim();
        }
        try {
            // Only text starting with '[' or '{' is parsed; any other text, including a bare URL,
            // yields an empty list.
            if (trimmed.startsWith("[")) {
                JSONArray arr = JSON.parseArray(trimmed);
                if (arr != null) {
                    for (int i = 0; i < arr.size(); i++) {
                        // Entries that do not normalize to an http(s) root are skipped; the rest
                        // keep array order.
                        addNormalizedHost(out, arr.getString(i));
                    }
                }
            } else if (trimmed.startsWith("{")) {
                JSONObject obj = JSON.parseObject(trimmed);
                if (obj != null) {
                    addNormalizedHost(out, obj.getString("api_url"));
                    addNormalizedHost(out, obj.getString("back_api_url"));
                }
            }
        } catch (Exception ignored) {
            // Any parse failure drops hosts already collected from earlier entries, so a partly
            // broken array gives an empty list rather than a prefix.
            return new ArrayList<>();
        }
        return out;
    }

    /**
     * 将原始字符串归一化为可用 API 根地址：trim + 强制 http(s) scheme + 末尾补 {@code /}。
     * <p>
     * 拒绝条件：空串、显式 "null"、未带 http(s) 前缀。
     *
     * @return 有效根地址；不合法则返回空字符串
     */
    public static String normalizeHost(String raw) {
        if (raw == null) {
            return "";
        }
        String t = raw.trim();
        // The literal text "null" in any case counts as absent, like an empty value.
        if (t.length() == 0 || "null".equalsIgnoreCase(t)) {
            return "";
        }
        // The scheme check ignores case, but the returned host keeps the original casing.
        String lower = t.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return "";
        }
        if (!t.endsWith("/")) {
            t = t + "/";
        }
        return t;
    }

    /** 内部工具：归一化后若合法且未重复则追加。 */
    private static void addNormalizedHost(List<String> out, String raw) {
        String h = normalizeHost(raw);
        if (h.length() == 0) {
            return;
        }
        if (!out.contains(h)) {
            out.add(h);
        }
    }

}
