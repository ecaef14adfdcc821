/*
 * 应用后台服务器的替身（仅测试用，不进 App）：回答代码里写到的每个 URL，回答都由请求算出；拒绝也回 HTTP 200，由 App 读的字段说明。
 * 订单只在测试自己 POST 微信支付结果通知（带 out_trade_no）后才算已支付。
 * 主机名由 -Djdk.net.hosts.file=target/test-classes/hosts 指到 127.0.0.1；http 在 80，https 在 443 和 8878，
 * 证书取自 javax.net.ssl.trustStore（PKCS12，别名 backend，密码 changeit）。
 * 自己解析 HTTP：签名请求把未编码的中文和空格直接放进 URL，JDK 的 HttpServer 会拒收。
 */
package com.example.backend;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.regex.*;
import javax.net.ssl.*;

/**
 * Each accepted socket is handled by exchange. It parses one request into a map of JDK types,
 * records it, hands it to route for an answer computed only from the request and the shared maps,
 * and closes the connection after that single reply. Orders come into being only through
 * unifiedOrder, become paid only through the two notify endpoints, and are then reported by
 * /api/order/status. Tests read everything through the public accessors, which return the live
 * shared collections rather than copies.
 */
public final class Backend {
    /** 商户签名密钥（getSignResult、WxSign.aspx、unifiedorder 共用） */
    public static final String SIGN_KEY = "backend-merchant-key";
    /** CC 视频接口校验 hash 的 salt，与 App 里的一致 */
    public static final String CC_SALT = "YOUR_CC_API_SALT";
    public static final String FILES_URL = "https://upload.example/files/";
    /**
     * The initial value of frontVersion and what reset() restores; /ver.js answers "android:"
     * followed by the current value.
     */
    public static final String DEFAULT_FRONT_VERSION = "20170325";

    /** 收到的一个请求（放在 JDK 类型的 Map 里，别的类加载器也能读） */
    public static final class Request {
        /**
         * The map holds method, path, query, headers, body, fields, files and fileNames, and gains
         * status and reply once the request has been answered.
         */
        private final Map<String, Object> m;

        Request(Map<String, Object> m) { this.m = m; }
        /**
         * Unchecked cast: an absent key yields null, and a wrong type only fails where the caller
         * uses the value.
         */
        @SuppressWarnings("unchecked") private <T> T v(String k) { return (T) m.get(k); }
        public String method() { return v("method"); }
        /**
         * exchange stores header names in lower case, so "host" finds the Host header whatever
         * case the client sent.
         */
        public String host() { return headers().get("host"); }
        public String path() { return v("path"); }
        public String query() { return v("query"); }
        public byte[] body() { return v("body"); }
        public Map<String, String> headers() { return v("headers"); }
        /** query 与 body（表单、JSON、XML、multipart 文本段）里的字段 */
        public Map<String, String> fields() { return v("fields"); }
        /** multipart 的文件段：字段名 -> 内容、字段名 -> 文件名 */
        public Map<String, byte[]> files() { return v("files"); }
        public Map<String, String> fileNames() { return v("fileNames"); }
        /**
         * 0 while the request is still being routed, because exchange records the map before
         * calling route.
         */
        public int status() { return (int) m.getOrDefault("status", 0); }
        /**
         * Null for /files/ downloads, whose bodies are never stored as text.
         */
        public String reply() { return v("reply"); }
        /**
         * Looks only at fields; because the body is parsed after the query, a body field overrides
         * a query field of the same name.
         */
        public String get(String name) { return fields().get(name); }
        @Override public String toString() { return method() + " " + host() + path() + " " + fields() + " -> " + status(); }
    }

    /**
     * Static per class loader, so each Robolectric sandbox builds its own instance once; sharing
     * happens through the map in System properties.
     */
    private static Backend instance;
    /**
     * One thread per listening socket blocks in accept, and every connection gets its own thread;
     * daemon threads let the JVM exit while they are blocked.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final List<Map<String, Object>> requests;
    private final Map<String, String> heads, bindings, orders;
    private final Set<String> paid;
    private final Map<String, Integer> starts;
    private final List<Map<String, String>> reports;
    private final Map<String, byte[]> files;
    private final Map<String, List<String>> ccVideos;
    private final AtomicInteger seq;
    private final AtomicReference<String> frontVersion;
    /**
     * The map published in System properties; every collection above is an entry in it looked up
     * by name, so instances built over the same map share every list, map and counter.
     */
    private final Map<String, Object> state;

    // 状态都是 JDK 类型，放在 JVM 共用的 System 属性里：Robolectric 每个沙箱有自己的类加载器，端口却只能开一次
    private Backend(Map<String, Object> st) {
        state = st;
        // get creates an entry the first time and returns the existing one afterwards, so a later
        // sandbox reuses the first sandbox's collections and the order of these lines does not
        // matter.
        requests = get(st, "requests", CopyOnWriteArrayList::new);
        heads = get(st, "heads", ConcurrentHashMap::new);
        bindings = get(st, "bindings", ConcurrentHashMap::new);
        orders = get(st, "orders", ConcurrentHashMap::new);
        paid = get(st, "paid", ConcurrentHashMap::newKeySet);
        starts = get(st, "starts", ConcurrentHashMap::new);
        reports = get(st, "reports", CopyOnWriteArrayList::new);
        files = get(st, "files", ConcurrentHashMap::new);
        ccVideos = get(st, "ccVideos", ConcurrentHashMap::new);
        seq = get(st, "seq", AtomicInteger::new);
        frontVersion = get(st, "frontVersion", () -> new AtomicReference<>(DEFAULT_FRONT_VERSION));
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Map<String, Object> st, String key, java.util.function.Supplier<T> init) {
        // computeIfAbsent on the ConcurrentHashMap creates each entry atomically, even when two
        // threads ask for it at once.
        return (T) st.computeIfAbsent(key, k -> init.get());
    }

    /** 每个 JVM 只启动一次（各沙箱的实例共用同一份状态），线程都是守护线程 */
    @SuppressWarnings("unchecked")
    public static synchronized Backend start() {
        if (instance == null) {
            // Properties is loaded by the bootstrap loader, so this lock is the same object in
            // every sandbox (unlike Backend.class); two sandboxes cannot both find no shared state
            // and both try to bind the ports.
            synchronized (Properties.class) {
                Object shared = System.getProperties().get(Backend.class.getName());
                Backend b = new Backend(shared != null ? (Map<String, Object>) shared : new ConcurrentHashMap<>());
                // Only the first builder binds the ports; later instances just wrap the existing
                // state.
                if (shared == null) {
                    try {
                        b.listen();
                    } catch (Exception e) {
                        // A failed bind throws before the state is published, so nothing is left
                        // in System properties and instance stays null.
                        throw new IllegalStateException("backend could not start: " + e, e);
                    }
                    System.getProperties().put(Backend.class.getName(), b.state);
                }
                instance = b;
            }
        }
        return instance;
    }

    private void listen() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The same PKCS12 file serves as the server's key store, so a client using the JDK default
        // trust store trusts the certificate presented; without the property it falls back to
        // target/backend.jks.
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress lo = InetAddress.getLoopbackAddress();
        // All three sockets listen on loopback only, with a backlog of 50: plain HTTP on 80, TLS
        // on 443 and 8878.
        for (ServerSocket ss : new ServerSocket[] {new ServerSocket(80, 50, lo),
                ssl.getServerSocketFactory().createServerSocket(443, 50, lo), ssl.getServerSocketFactory().createServerSocket(8878, 50, lo)}) {
            pool.execute(() -> {
                // The loop never ends; a failed accept is printed and the next one is tried.
                while (true) {
                    try {
                        Socket s = ss.accept();
                        pool.execute(() -> exchange(s));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // ---------------- 测试用的读写 ----------------

    public List<Request> requests() { return requests.stream().map(Request::new).toList(); }

    /** 路径含 pathPart 的最后一个请求，没有则 null */
    public Request last(String pathPart) {
        List<Request> all = requests();
        // Scans newest first and matches pathPart anywhere in the path, so
        // "/sns/oauth2/access_token" finds the latest token request under any prefix.
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).path().contains(pathPart)) return all.get(i);
        return null;
    }

    /** 清空请求记录和全部状态，前端版本回到默认 */
    public void reset() {
        // seq is left as it is, so upload names keep increasing across resets; start() never calls
        // reset, so without it state persists for the whole JVM.
        requests.clear(); heads.clear(); bindings.clear(); orders.clear(); paid.clear(); starts.clear();
        reports.clear(); files.clear(); ccVideos.clear(); frontVersion.set(DEFAULT_FRONT_VERSION);
    }

    public String frontVersion() { return frontVersion.get(); }
    public void setFrontVersion(String version) { frontVersion.set(version); }
    /** guid -> userHeadID */
    public Map<String, String> heads() { return heads; }
    /** guid -> openID */
    public Map<String, String> bindings() { return bindings; }
    /** deviceNO -> 启动次数 */
    public Map<String, Integer> starts() { return starts; }
    /** 每次视频上报的字段 */
    public List<Map<String, String>> reports() { return reports; }
    /** 保存的文件：名字 -> 内容，GET FILES_URL + 名字（任一主机 /files/名字）取回 */
    public Map<String, byte[]> files() { return files; }
    /** 统一下单建的订单：out_trade_no -> prepay_id */
    public Map<String, String> orders() { return orders; }

    /** 放一个文件供下载，返回它的 URL */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return FILES_URL + name;
    }

    /** 登记 CC 视频；第 i 个地址的 quality 为 10*(i+1)（多于一个时 App 选 "20"） */
    public void addCCVideo(String videoId, String... playUrls) { ccVideos.put(videoId, List.of(playUrls)); }

    /** 微信式签名：去掉 sign、key、AgentNo 和空值，按名排序拼 k=v&...&key=SIGN_KEY，MD5 大写 */
    public static String sign(Map<String, String> params) {
        // TreeMap orders the keys in natural String order. For {b=2, a=1, sign=X, c=""} the text
        // is "a=1&b=2&key=backend-merchant-key", whose MD5 is returned in upper-case hex.
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(params).forEach((k, v) -> {
            if (!List.of("sign", "key", "AgentNo").contains(k) && v != null && !v.isEmpty()) sb.append(k).append('=').append(v).append('&');
        });
        return md5(sb.append("key=").append(SIGN_KEY).toString()).toUpperCase();
    }

    /**
     * "o" plus the first 27 hex characters, 28 in all; deterministic, so a test can predict the
     * openid from the code.
     */
    public static String openIdFor(String code) { return "o" + md5("openid:" + code).substring(0, 27); }

    /**
     * "wx" plus 30 hex characters; unifiedOrder and the tests derive the same id from the same
     * out_trade_no.
     */
    public static String prepayIdFor(String outTradeNo) { return "wx" + md5("prepay:" + outTradeNo).substring(0, 30); }

    static String md5(String s) {
        try {
            // The 16-byte digest as 32 lower-case hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------- HTTP ----------------

    private record Reply(int status, String type, byte[] body, String extraHeaders) {}

    private void exchange(Socket s) {
        try (s) {
            // A client that stalls for 30 seconds ends in the catch below instead of holding the
            // thread forever.
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] lines = readHead(in).split("\r\n");
            // Splitting at the first and the last space keeps raw spaces inside the target: "GET
            // /p?q=a b HTTP/1.1" gives GET and "/p?q=a b".
            int sp1 = lines[0].indexOf(' '), sp2 = lines[0].lastIndexOf(' ');
            String method = lines[0].substring(0, sp1), target = lines[0].substring(sp1 + 1, sp2); // 目标里可能有空格
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                // Lines without a colon are skipped, and a repeated header keeps its last value.
                if (c > 0) headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? readChunked(in)
                    : in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            int q = target.indexOf('?');
            // Map.of rejects nulls, and every value here is non-null; copying into a
            // ConcurrentHashMap lets status and reply be added after routing.
            Map<String, Object> m = new ConcurrentHashMap<>(Map.of("method", method, "path", q < 0 ? target : target.substring(0, q),
                    "query", q < 0 ? "" : target.substring(q + 1), "headers", headers, "body", body,
                    "fields", new LinkedHashMap<>(), "files", new LinkedHashMap<>(), "fileNames", new LinkedHashMap<>()));
            Request r = new Request(m);
            // The query is parsed before the body so that body fields win.
            parseForm(r.query(), r.fields());
            parseBody(r);
            // Recorded before routing, so a request whose handler throws is still visible to
            // tests.
            requests.add(m);
            Reply reply;
            try {
                reply = route(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // A handler exception becomes HTTP 500 carrying the exception text, and that
                // status is recorded.
                reply = json(500, "status", 500, "msg", String.valueOf(e));
            }
            m.put("status", reply.status);
            if (!r.path().startsWith("/files/")) m.put("reply", new String(reply.body, StandardCharsets.UTF_8));
            // Connection: close matches the single exchange per socket; extraHeaders must already
            // end every line with CRLF, because the blank line follows it directly.
            out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Error") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n" + reply.extraHeaders + "\r\n").getBytes(StandardCharsets.UTF_8));
            // 名为 cut-* 的文件只发一半，随后重置连接（下载中途断开；用 http 取，https 关闭时会先发 close_notify）
            boolean cut = r.path().startsWith("/files/cut-");
            // HEAD gets the headers, including the full Content-Length, but no body; a cut
            // 1000-byte file sends only 500 bytes.
            if (!method.equals("HEAD")) out.write(reply.body, 0, cut ? reply.body.length / 2 : reply.body.length);
            out.flush();
            // A linger time of 0 makes close reset the TCP connection instead of ending it
            // normally, so the client sees the download break.
            if (cut) s.setSoLinger(true, 0);
        } catch (Exception e) {
            System.err.println("backend: " + e);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Stops after four CR or LF bytes in a row; any other byte resets the count, so "\r\n\r\n"
        // ends the head and a single line break does not. End of stream before that throws.
        for (int c, n = 0; n < 4; b.write(c)) {
            if ((c = in.read()) < 0) throw new IOException("connection closed");
            n = (c == '\r' || c == '\n') ? n + 1 : 0;
        }
        return b.toString(StandardCharsets.UTF_8).trim(); // 未编码的中文按 UTF-8 收
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            StringBuilder line = new StringBuilder();
            // Reads one size line up to LF and drops CR; the empty line after each chunk's data is
            // skipped by the next step.
            for (int c; (c = in.read()) != '\n'; ) if (c < 0) throw new IOException("connection closed"); else if (c != '\r') line.append((char) c);
            if (line.length() == 0) continue;
            // Chunk extensions after ";" are ignored and the size is hex, so "1a" reads 26 bytes;
            // the zero-size chunk ends the body.
            int n = Integer.parseInt(line.toString().split(";")[0].trim(), 16);
            if (n == 0) return b.toByteArray();
            b.write(in.readNBytes(n));
        }
    }

    // ---------------- 各接口 ----------------

    private Reply route(Request r) {
        String p = r.path();
        // Checks run in this order and the first match wins; most use endsWith, so any path prefix
        // works.
        if (p.endsWith("/ver.js")) return text(200, "application/javascript", "android:" + frontVersion.get());
        if (p.endsWith("/statistics/startApp")) {
            String dev = r.get("deviceNO");
            // Refusals here answer HTTP 200 and carry status 400 inside the JSON.
            if (blank(dev)) return json(200, "status", 400, "msg", "缺少 deviceNO");
            // merge counts calls per device: the first answers 1, the next 2.
            return json(200, "status", 200, "msg", "ok", "deviceNO", dev, "starts", starts.merge(dev, 1, Integer::sum));
        }
        if (p.endsWith("/user/changeUserHead")) {
            String guid = r.get("guid"), head = r.get("userHeadID");
            // userHeadID must be an integer string: "-1" is accepted, "abc" or a missing value is
            // refused.
            if (blank(guid) || head == null || !head.matches("-?\\d+")) return json(200, "status", 400, "msg", "缺少或错误的 guid/userHeadID");
            heads.put(guid, head);
            return json(200, "status", 200, "msg", "头像已修改");
        }
        if (p.endsWith("/questions/bindWeChat")) {
            String guid = r.get("guid"), openId = r.get("openID");
            if (blank(guid) || blank(openId)) return json(200, "status", 400, "msg", "缺少 guid/openID");
            bindings.put(guid, openId);
            return json(200, "status", 200, "msg", "绑定成功");
        }
        if (p.endsWith("/userpay/getSignResult")) {
            if (blank(r.get("appid"))) return json(200, "status", 400, "data", "", "msg", "缺少 appid");
            // Signs all the fields the app sent, appid included, using the same rule that sign()
            // applies.
            return json(200, "status", 200, "data", sign(r.fields()), "msg", "ok");
        }
        if (p.endsWith("/WxSign.aspx")) {
            if (blank(r.get("appid"))) return json(200, "Status", 0, "Data", "", "Msg", "缺少 appid");
            // Same signature as getSignResult, but with capitalised keys and Status 1 or 0.
            return json(200, "Status", 1, "Data", sign(r.fields()), "Msg", "ok");
        }
        if (p.endsWith("/sns/oauth2/access_token")) {
            String code = r.get("code");
            if (blank(r.get("appid")) || blank(r.get("secret")) || !"authorization_code".equals(r.get("grant_type"))) {
                // Unlike the app's own endpoints, token errors use HTTP 400, which refusedTokens
                // in the tests relies on.
                return json(400, "errcode", 40013, "errmsg", "invalid appid, secret or grant_type");
            }
            // Also refuses the literal texts "null" and "undefined", which is what a missing value
            // turns into when Java or JavaScript concatenates it into a URL.
            if (blank(code) || code.equals("null") || code.equals("undefined")) return json(400, "errcode", 40029, "errmsg", "invalid code");
            // Both tokens and the openid are derived from the code, so repeating a code gives the
            // same answer.
            return json(200, "access_token", "AT" + md5("token:" + code), "expires_in", 7200, "refresh_token", "RT" + md5("refresh:" + code),
                    "openid", openIdFor(code), "scope", "snsapi_userinfo");
        }
        if (p.endsWith("/pay/unifiedorder")) return unifiedOrder(r.fields());
        // 支付结果通知（微信支付服务器调用）：记下该订单已支付，按微信通知的格式确认
        if (p.endsWith("/questions/payQuestionResult") || p.endsWith("/WxNotify.aspx")) {
            // String.valueOf turns a missing out_trade_no into "null" before the lookup, because
            // ConcurrentHashMap.containsKey throws on null.
            if (!orders.containsKey(String.valueOf(r.get("out_trade_no")))) return xml(Map.of("return_code", "FAIL", "return_msg", "订单不存在"));
            paid.add(r.get("out_trade_no"));
            return xml(Map.of("return_code", "SUCCESS", "return_msg", "OK"));
        }
        if (p.equals("/api/mobile")) return ccVideo(r);
        if (p.endsWith("/api/order/status")) {
            String no = r.get("orderNo");
            if (blank(no)) return json(200, "success", false, "message", "缺少 orderNo");
            // An order counts with or without the "App" suffix: orderNo "A1" is paid if "A1" or
            // "A1App" was notified.
            if (paid.contains(no) || paid.contains(no + "App")) return json(200, "success", true, "message", "订单已支付", "orderNo", no);
            boolean known = orders.containsKey(no) || orders.containsKey(no + "App");
            return json(200, "success", false, "message", known ? "订单未支付" : "订单不存在", "orderNo", no);
        }
        if (p.startsWith("/api/upload/")) {
            byte[] data = r.files().get("file");
            // Only a POST with a non-empty part named "file" is stored; anything else gets HTTP
            // 400.
            if (!"POST".equals(r.method()) || data == null || data.length == 0) return json(400, "code", 1, "msg", "缺少文件 file");
            String orig = r.fileNames().get("file");
            // The name is the next seq value, a dash, then the last path segment of the upload's
            // file name with everything but letters, digits, underscore, dot and dash replaced:
            // the third upload of "dir/my pic.png" becomes "3-my_pic.png".
            return json(200, "code", 0, "url", putFile(seq.incrementAndGet() + "-" + orig.substring(orig.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_"), data));
        }
        if (p.endsWith("/api/video/report")) {
            if (r.fields().isEmpty()) return json(400, "status", 400, "msg", "没有上报内容");
            // Copied, so each report keeps its own fields.
            reports.add(new LinkedHashMap<>(r.fields()));
            return json(200, "status", 200, "msg", "ok");
        }
        // Drops the seven characters of "/files/", leaving the stored name.
        if (p.startsWith("/files/")) return file(r, p.substring(7));
        return json(404, "status", 404, "msg", "not found: " + p);
    }

    private Reply unifiedOrder(Map<String, String> f) {
        String err = null;
        // Checked in this order; only the first blank parameter is reported.
        for (String k : new String[] {"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "notify_url", "trade_type", "sign"}) {
            if (err == null && blank(f.get(k))) err = "缺少参数 " + k;
        }
        // A positive integer without leading zeros: "100" passes, while "0" and "010" are refused.
        if (err == null && !f.get("total_fee").matches("[1-9]\\d*")) err = "total_fee 错误";
        // Compared ignoring case against sign(f), which leaves out the sign field itself.
        if (err == null && !f.get("sign").equalsIgnoreCase(sign(f))) err = "签名错误";
        // 微信支付接口出错也回 200，错误在 return_code/return_msg 里
        if (err != null) return xml(Map.of("return_code", "FAIL", "return_msg", err));
        String prepayId = prepayIdFor(f.get("out_trade_no"));
        orders.put(f.get("out_trade_no"), prepayId);
        // The reply's nonce is derived from the caller's nonce, and the reply is signed over its
        // own fields with the same key.
        Map<String, String> out = new TreeMap<>(Map.of("return_code", "SUCCESS", "return_msg", "OK", "appid", f.get("appid"), "mch_id", f.get("mch_id"),
                "nonce_str", md5("nonce:" + f.get("nonce_str")), "result_code", "SUCCESS", "prepay_id", prepayId, "trade_type", f.get("trade_type")));
        // The signature is computed before sign is added, so it covers only the other fields.
        out.put("sign", sign(out));
        return xml(out);
    }

    private Reply ccVideo(Request r) {
        // The hash must be the last parameter. The MD5 is taken over the decoded query text before
        // "&hash=" followed by "&salt=" and CC_SALT.
        int h = r.query().lastIndexOf("&hash=");
        if (blank(r.get("videoid")) || blank(r.get("userid")) || blank(r.get("time")) || h < 0
                || !md5(decode(r.query().substring(0, h)) + "&salt=" + CC_SALT).equalsIgnoreCase(r.get("hash"))) {
            return json(400, "error", "INVALID_REQUEST");
        }
        List<String> urls = ccVideos.get(r.get("videoid"));
        // An unknown video is answered with HTTP 200 and an error field, unlike the 400 for a bad
        // request.
        if (urls == null) return json(200, "error", "INVALID_VIDEO_ID");
        StringBuilder sb = new StringBuilder("{\"video\":{\"id\":").append(quote(r.get("videoid"))).append(",\"copy\":[");
        for (int i = 0; i < urls.size(); i++) {
            // Quality is a string: three URLs give "10", "20" and "30".
            sb.append(i > 0 ? "," : "").append("{\"quality\":\"").append(10 * (i + 1)).append("\",\"playurl\":").append(quote(urls.get(i))).append('}');
        }
        return text(200, "application/json", sb.append("]}}").toString());
    }

    private Reply file(Request r, String name) {
        byte[] data = files.get(name);
        if (data == null) return json(404, "code", 1, "msg", "no such file: " + name);
        // A name without a dot yields the whole name as ext, which falls back to
        // application/octet-stream.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = Map.of("mp4", "video/mp4", "mp3", "audio/mpeg", "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg")
                .getOrDefault(ext, "application/octet-stream");
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(r.headers().getOrDefault("range", ""));
        // Only open-ended "bytes=N-" ranges are honoured: for a 100-byte file, "bytes=40-" returns
        // 206 with 60 bytes and "Content-Range: bytes 40-99/100". A start at or beyond the end
        // gets the whole file with 200.
        if (m.lookingAt() && Long.parseLong(m.group(1)) < data.length) { // 断点续传
            int from = Integer.parseInt(m.group(1));
            return new Reply(206, type, Arrays.copyOfRange(data, from, data.length),
                    "Accept-Ranges: bytes\r\nContent-Range: bytes " + from + "-" + (data.length - 1) + "/" + data.length + "\r\n");
        }
        return new Reply(200, type, data, "Accept-Ranges: bytes\r\n");
    }

    // ---------------- 解析与回复 ----------------

    private static void parseBody(Request r) {
        // Without a usable content type, the body's first character decides between JSON, XML and
        // form data.
        String ct = r.headers().getOrDefault("content-type", "").toLowerCase(), text = new String(r.body(), StandardCharsets.UTF_8).trim();
        if (r.body().length == 0) return;
        if (ct.startsWith("multipart/")) {
            parseMultipart(r);
        } else if (ct.contains("json") || text.startsWith("{")) {
            // Takes every "key": value pair at any depth into the same flat map, later keys
            // overwriting earlier ones; strings only have \" and \\ unescaped. {"a":1,"b":"x\"y"}
            // gives a=1 and b=x"y.
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(text);
            while (m.find()) r.fields().put(m.group(1), m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(3));
        } else if (ct.contains("xml") || text.startsWith("<")) {
            // Matches only elements whose content has no "<", so for nested XML just the leaf
            // elements are stored.
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(text);
            while (m.find()) r.fields().put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        } else {
            parseForm(text, r.fields());
        }
    }

    private static void parseMultipart(Request r) {
        // The boundary may be quoted or not; without one, no parts are read.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.headers().get("content-type"));
        if (!bm.find()) return;
        // Latin-1 maps each character of the boundary to one byte, so the byte search matches the
        // delimiter exactly.
        byte[] b = r.body(), delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes();
        // Walks from each delimiter to the next; the closing "--boundary--" has no delimiter after
        // it, so the loop stops there.
        for (int pos = indexOf(b, delim, 0), next; pos >= 0 && (next = indexOf(b, delim, pos + delim.length)) >= 0; pos = next) {
            // +2 skips the CRLF after the delimiter; a part head that runs past the next delimiter
            // stops parsing.
            int start = pos + delim.length + 2, headEnd = indexOf(b, crlf2, start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            // The content ends two bytes before the next delimiter, leaving out its leading CRLF;
            // Math.max keeps an empty part from producing a negative range.
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            // Any filename attribute, even an empty one, makes this a file part.
            if (file.find()) {
                r.files().put(name.group(1), content);
                r.fileNames().put(name.group(1), file.group(1));
            } else {
                r.fields().put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            // Plain byte-by-byte search that returns the first index at or after from, or -1.
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            // Empty pairs are skipped, a key without "=" gets "", and duplicates keep the last
            // value: "a=1&&b&a=2" gives a=2 and b="".
            if (!pair.isEmpty()) into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns "+" into a space.
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A malformed percent escape throws, and the raw text is kept: "100%" stays "100%".
            return s;
        }
    }

    /**
     * Whitespace-only counts as blank.
     */
    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String quote(String s) {
        // The backslash is escaped first, so the backslashes added for quotes and line breaks are
        // not doubled.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }

    /** 扁平 JSON，键值交替；数字和布尔原样，其余加引号 */
    private static Reply json(int status, Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // json(200, "status", 400, "msg", "x") gives {"status":400,"msg":"x"}; a null value
            // becomes the quoted text "null", and kv must have an even length.
            sb.append(i > 0 ? "," : "").append(quote(kv[i].toString())).append(':')
                    .append(v instanceof Number || v instanceof Boolean ? v.toString() : quote(String.valueOf(v)));
        }
        return text(status, "application/json", sb.append('}').toString());
    }

    private static Reply xml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        // "&" is escaped first, so the entities added for "<" and ">" are not escaped twice;
        // element order follows the map, which is sorted when a TreeMap is passed, as in
        // unifiedOrder.
        fields.forEach((k, v) -> sb.append('<').append(k).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(k).append('>'));
        return text(200, "text/xml", sb.append("</xml>").toString());
    }

    private static Reply text(int status, String type, String text) {
        // The body is UTF-8 and the content type says so; no extra headers are added.
        return new Reply(status, type + ";charset=utf-8", text.getBytes(StandardCharsets.UTF_8), "");
    }
}
