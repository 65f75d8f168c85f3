/*
 * Stand-in for the app's PhalApi backend (not available here): a small in-memory HTTP server on
 * 127.0.0.1 that does the real work of exactly the services the app calls, plus the OSS form-POST
 * endpoint, the web pages the app opens, uploaded files, generated images and the ad video.
 * Its state (config, users, codes, files, families) is set through the public fields below.
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiServer {

    public static class User {
        public String id, token, phone, nick;
        public int age, sex;
        public final List<String> photos = new ArrayList<>();
    }

    public final Map<String, Object> config = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** "uid>touid" pairs. */
    public final Set<String> follows = ConcurrentHashMap.newKeySet(), blacks = ConcurrentHashMap.newKeySet();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Stored objects by path (no leading slash): uploads and OSS objects. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Map<String, String>> families = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Services (or paths) whose requests are recorded, then wait unread while they are listed here,
     * as a slow backend's would.
     */
    public final Set<String> held = ConcurrentHashMap.newKeySet();
    /** Services that answer HTTP 500, as a broken backend would. */
    public final Set<String> failing = new HashSet<>();
    public String safeCode = "MILE2026";
    public int localUploadEnabled = 1;
    /** The success_action_status that getOssInfoV2 hands out and the OSS endpoint answers with. */
    public String ossSuccessStatus = "200";
    /** Set to false to make User.getUserHome refuse every call. */
    public boolean userHomeEnabled = true;

    private final byte[] mOssSecret = new byte[20];
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;

    public ApiServer() {
        mRandom.nextBytes(mOssSecret);
        addUser("10001", "13800000001", "小觅", 24, 1, 0);
        addUser("10002", "13800000002", "阿乐", 0, 2, 5);
        addUser("10003", "13800000003", "晴天", 30, 1, 0);
        config.put("maintain_switch", 0);
        config.put("maintain_tips", "");
        config.put("user_role", 0);
        config.put("sms_geetest_switch", 0);
        config.put("geetest_captcha_id", "");
        config.put("beauty_app_id", "beauty-app");
        config.put("beauty_key", "beauty-key");
        config.put("agent_share_title", "来觅乐一起玩");
        config.put("agent_share_des", "邀请你加入觅乐直播");
    }

    public User addUser(String id, String phone, String nick, int age, int sex, int photoCount) {
        User u = new User();
        u.id = id;
        u.token = "token" + id;
        u.phone = phone;
        u.nick = nick;
        u.age = age;
        u.sex = sex;
        for (int i = 0; i < photoCount; i++) {
            u.photos.add("img/photo_" + id + "_" + i + ".png");
        }
        users.put(id, u);
        return u;
    }

    public ApiServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        String url = url();
        config.put("download_apk_url", url + "download/app.apk");
        config.put("ad_info", adInfo(0, url + "img/ad_1.png", url + "page/ad", url + "img/ad_2.png"));
        return this;
    }

    public void stop() {
        held.clear();
        mServer.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The config's ad_info string: type 0 = images (url, link pairs), otherwise one video. */
    public static String adInfo(int type, String... urlLinkPairs) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < urlLinkPairs.length; i++) {
            Map<String, String> ad = new LinkedHashMap<>();
            ad.put("url", urlLinkPairs[i]);
            ad.put("link", i + 1 < urlLinkPairs.length && urlLinkPairs[i + 1].contains("/page/") ? urlLinkPairs[++i] : "");
            list.add(ad);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("switch", 1);
        info.put("type", type);
        info.put("time", 2);
        info.put("list", list);
        return JSON.toJSONString(info);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            requests.add(path.startsWith("/phalapi/") ? p.get("service") : path);
            while (held.contains(String.valueOf(p.get("service"))) || held.contains(path)) {
                Thread.sleep(10);
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, uploads);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            synchronized (this) {
                if (failing.contains(p.get("service"))) {
                    send(ex, 500, "text/plain", "internal error");
                } else if (path.startsWith("/phalapi/")) {
                    send(ex, 200, "application/json", JSON.toJSONString(api(p.get("service"), p, uploads)));
                } else if (path.equals("/oss")) {
                    ossPost(ex, p, uploads);
                } else if (path.startsWith("/page/")) {
                    send(ex, 200, "text/html", "<html><body><h1>" + path.substring(6) + "</h1>"
                            + (p.containsKey("touid") ? "<p>uid " + p.get("touid") + "</p>" : "") + "</body></html>");
                } else if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", png(path.hashCode()));
                } else if (path.equals("/ad/video.mp4") || path.equals("/download/app.apk")) {
                    send(ex, 200, "application/octet-stream", ("stand-in media " + path).getBytes(StandardCharsets.UTF_8));
                } else if (files.containsKey(path.substring(1))) {
                    send(ex, 200, "application/octet-stream", files.get(path.substring(1)));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Map<String, Object> api(String service, Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
        User me = users.get(p.get("uid"));
        if (me != null && !me.token.equals(p.get("token"))) {
            me = null;
        }
        User to = users.get(p.get("touid"));
        switch (String.valueOf(service)) {
            case "Login.getAppSafeCode":
                return ok("", info("safe_code", safeCode));
            case "Login.submitAppSafeCode":
                return ok("", info("url", safeCode.equals(p.get("code")) ? "login" : "input"));
            case "Home.getConfig":
                return ok("", new JSONObject(config));
            case "Login.getLoginInfo":
                return ok("", info("title", "登录提示", "content", "登录即代表同意用户协议"));
            case "Login.getLoginCode": {
                String phone = p.get("mobile");
                if (phone == null || !phone.matches("\\d{11}")) {
                    return fail(1001, "请输入正确的手机号");
                }
                if (Integer.valueOf(1).equals(config.get("sms_geetest_switch")) && (empty(p.get("lot_number"))
                        || empty(p.get("captcha_output")) || empty(p.get("pass_token")) || empty(p.get("gen_time")))) {
                    return fail(1002, "请先完成人机验证");
                }
                String code = String.valueOf(100000 + mRandom.nextInt(900000));
                smsCodes.put(phone, code);
                System.out.println("[SMS gateway] to " + phone + ": 验证码 " + code);
                return ok("验证码已发送", null);
            }
            case "Login.userLogin": {
                String phone = p.get("user_login");
                if (phone == null || !p.getOrDefault("code", "").equals(smsCodes.get(phone))) {
                    return fail(1001, "验证码错误");
                }
                smsCodes.remove(phone);
                User u = null;
                for (User each : users.values()) {
                    if (phone.equals(each.phone)) {
                        u = each;
                    }
                }
                if (u == null) {
                    u = addUser(String.valueOf(10001 + users.size()), phone, "用户" + phone.substring(7), 0, 0, 0);
                }
                JSONObject o = user(u);
                o.put("token", u.token);
                return ok("登录成功", o);
            }
        }
        if (me == null) {
            return fail(700, "登录信息过期，请重新登录");
        }
        switch (service) {
            case "User.getBaseInfo":
                return ok("", user(me));
            case "User.getUserInfo": {
                if (to == null) {
                    return fail(1001, "用户不存在");
                }
                JSONObject o = user(to);
                o.put("is_top", V2TIMManager.getConversationManager().isPinned("c2c_" + to.id) ? 1 : 0);
                o.put("isattent", follows.contains(me.id + ">" + to.id) ? 1 : 0);
                o.put("isblack", blacks.contains(me.id + ">" + to.id) ? 1 : 0);
                return ok("", o);
            }
            case "User.getUserHome": {
                if (to == null || !userHomeEnabled) {
                    return fail(1001, "主页不可见");
                }
                List<JSONObject> photos = new ArrayList<>();
                for (String photo : to.photos) {
                    photos.add(info("thumb", url() + photo));
                }
                return ok("", info("photos_list", photos));
            }
            case "User.setAttent":
            case "User.setBlack": {
                if (to == null) {
                    return fail(1001, "用户不存在");
                }
                Set<String> set = service.equals("User.setAttent") ? follows : blacks;
                String key = me.id + ">" + to.id;
                boolean on = set.add(key) || !set.remove(key);
                return ok(on ? "操作成功" : "已取消", info(set == follows ? "isattent" : "isblack", on ? 1 : 0));
            }
            case "Upload.getLocalInfoV3":
                return ok("", info("enabled", localUploadEnabled));
            case "Upload.uploadV3": {
                byte[] data = uploads.get("file");
                if (data == null || data.length == 0) {
                    return fail(1001, "请选择文件");
                }
                String name = "upload/" + UUID.randomUUID() + ext(p.get("file.name"));
                files.put(name, data);
                return ok("上传成功", info("save_path", "/" + name, "file_url", url() + name));
            }
            case "Upload.getOssInfoV2": {
                String key = "images/" + UUID.randomUUID() + "." + p.getOrDefault("ext", "jpg");
                String policy = Base64.getEncoder().encodeToString(("{\"conditions\":[[\"eq\",\"$key\",\""
                        + key + "\"]]}").getBytes(StandardCharsets.UTF_8));
                return ok("", info("host", url() + "oss", "key", key, "policy", policy, "accessid", "stand-in-access-id",
                        "signature", sign(policy), "success_action_status", ossSuccessStatus));
            }
            case "Family.createFamily": {
                String image = p.getOrDefault("image", "");
                for (String field : Arrays.asList("family_name", "nickname", "mobile", "anchor_count")) {
                    if (empty(p.get(field))) {
                        return fail(1001, "请填写完整信息");
                    }
                }
                if (!p.get("mobile").matches("\\d{11}")) {
                    return fail(1001, "请输入正确的手机号");
                }
                if (!files.containsKey(image.startsWith("/") ? image.substring(1) : image)) {
                    return fail(1002, "请先上传家族头像");
                }
                Map<String, String> family = new LinkedHashMap<>(p);
                family.remove("token");
                families.add(family);
                return ok("创建成功，请等待审核", null);
            }
            default:
                return fail(404, "接口不存在: " + service);
        }
    }

    private void ossPost(HttpExchange ex, Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
        String key = p.get("key"), policy = p.getOrDefault("policy", "");
        String decoded = new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8);
        // Only the signature, the key's presence in the decoded policy and a file part are checked
        // here; OSS itself also checks the access key id and rejects a policy that has no
        // expiration.
        if (key == null || !sign(policy).equals(p.get("signature")) || !decoded.contains("\"" + key + "\"")
                || uploads.get("file") == null) {
            send(ex, 403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>");
            return;
        }
        files.put(key, uploads.get("file"));
        // Any integer status is sent back as given with an empty body. OSS itself answers 204 for
        // values other than 200, 201 and 204, and returns an XML body for 201.
        send(ex, Integer.parseInt(p.getOrDefault("success_action_status", "204")), "text/plain", "");
    }

    private String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(mOssSecret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }

    private JSONObject user(User u) {
        return info("id", u.id, "user_nicename", u.nick, "avatar", url() + "img/avatar_" + u.id + ".png",
                "age", u.age, "sex", u.sex);
    }

    private static JSONObject info(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static Map<String, Object> ok(String msg, JSONObject info) {
        return envelope(0, msg, info == null ? new Object[0] : new Object[]{info});
    }

    private static Map<String, Object> fail(int code, String msg) {
        return envelope(code, msg, new Object[0]);
    }

    private static Map<String, Object> envelope(int code, String msg, Object[] info) {
        return info("ret", 200, "data", info("code", code, "msg", msg, "info", info), "msg", "");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String ext(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).toLowerCase();
    }

    private static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> out) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> uploads) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String headers = part.substring(0, split);
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            int fileAt = headers.indexOf("filename=\"");
            if (fileAt >= 0) {
                uploads.put(name, content);
                p.put(name + ".name", headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10)));
            } else {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (body instanceof String ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
