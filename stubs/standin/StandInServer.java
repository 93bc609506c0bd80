/*
 * Stand-in for the game company's servers: the account server (XML-RPC overseamid.*), the pay servers
 * (MyCard orders and report, Taiwan Mobile product ids and checks) and the crash-log upload server.
 * One JDK HttpServer on 127.0.0.1:18080, all data in memory (public static, readable by tests).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    public static final int PORT = 18080;
    // 支付签名用的密钥（和客户端一致）
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** 账号：游客 / 正式账号 / 第三方账号 */
    public static class Account {
        public String name, credential, device, token = "", boundTo = "", thirdId = "";
        public boolean visitor;
        public int state; // 游客：0 未绑定，1 已绑定
    }

    public static final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    public static final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    public static final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public static final Map<String, String> uploads = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    // 游戏商品id -> 台湾大哥大商品id
    public static final Map<String, String> products = Collections.synchronizedMap(new HashMap<String, String>());
    static {
        products.put("hero_gem_60", "TWM_GEM_60");
        products.put("hero_gem_300", "TWM_GEM_300");
        products.put("hero_gem_980", "TWM_GEM_980");
    }

    private static HttpServer server;
    private static SecretKeySpec aesKey;
    private static final SecureRandom random = new SecureRandom();
    private static int seq = 100000;

    public static synchronized void start(String appKey) {
        if (server != null) {
            return;
        }
        aesKey = new SecretKeySpec(md5Bytes(appKey), "AES");
        final XmlRpcServer xmlRpc = new XmlRpcServer();
        xmlRpc.addHandler("overseamid", new XmlRpcHandler() {
            public Object execute(String method, Vector params) throws Exception {
                return account(method.substring(method.lastIndexOf('.') + 1), params);
            }
        });
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.out.println("StandInServer: port " + PORT + " already in use, keeping the running server");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                String out;
                if (path.equals("/overseamid/xmlRpcServerServlet")) {
                    byte[] res;
                    synchronized (StandInServer.class) {
                        res = xmlRpc.execute(new java.io.ByteArrayInputStream(body));
                    }
                    exchange.getResponseHeaders().set("Content-Type", "text/xml");
                    send(exchange, 200, res);
                    return;
                } else if (path.equals("/pay/getId")) {
                    Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
                    String twm = products.get(q.get("pid"));
                    out = "dgd".equals(q.get("channel_name")) && twm != null
                            ? new JSONObject().put("code", "1").put("msg", twm).toString() : code("0");
                } else if (path.startsWith("/pay/")) {
                    String data = form(new String(body, "UTF-8")).get("data");
                    JSONObject js = new JSONObject(new String(Base64.getMimeDecoder().decode(data == null ? "" : data), "UTF-8"));
                    out = pay(path.substring(5), js);
                } else if (path.equals("/log/upload")) {
                    upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    out = "ok";
                } else {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                send(exchange, 200, out.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
            }
        });
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---------------- 账号服务器 overseamid.* ----------------

    private static synchronized String account(String method, Vector p) throws Exception {
        // 末尾的 key 必须能还原成第一个参数（账号或设备id）
        if (!String.valueOf(p.get(0)).equals(open(p.lastElement()))) {
            return result("-100");
        }
        String first = (String) p.get(0);
        Account a = accounts.get(first);
        if (method.equals("registerUser")) {
            if (p.size() == 8) {
                // 第三方：[第三方id, token, 密码, 类型(10 Google / 11 Facebook), appId, 设备, ip, key]
                String type = String.valueOf(p.get(3));
                for (Account t : accounts.values()) {
                    if (t.thirdId.equals(type + ":" + first)) {
                        return info("-1407", t.name);
                    }
                }
                Account t = add((type.equals("10") ? "google" : "fb") + (++seq), open(p.get(2)), (String) p.get(5), false);
                t.thirdId = type + ":" + first;
                return info("1", t.name);
            }
            int type = (Integer) p.get(2);
            if (type == 2) {
                String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                Account v = add("guest" + (++seq), password, (String) p.get(4), true);
                return new JSONObject().put("result", "1").put("info", new JSONObject().put("passportName", v.name)
                        .put("password", Base64.getEncoder().encodeToString(password.getBytes("UTF-8")))).toString();
            }
            if (type != 1 || !isEmail(first)) {
                return result("-100");
            }
            if (a != null) {
                return result("-1407");
            }
            return info("1", add(first, open(p.get(1)), (String) p.get(4), false).name);
        } else if (method.equals("login")) {
            if (a == null) {
                return result("-1201");
            }
            if (!a.credential.equals(open(p.get(1)))) {
                return result("-1402");
            }
            a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            return new JSONObject().put("result", "1").put("token", a.token).toString();
        } else if (method.equals("getAccountById")) {
            JSONArray list = new JSONArray();
            for (Account d : device(first)) {
                list.put(new JSONObject().put("passportName", d.name).put("password", d.visitor ? d.credential : "")
                        .put("state", d.visitor ? d.state : 1));
            }
            return new JSONObject().put("result", list).toString();
        } else if (method.equals("bindPassportName")) {
            String name = (String) p.get(1);
            if (a == null || !a.visitor) {
                return result("-1201");
            }
            if (!isEmail(name)) {
                return result("-100");
            }
            if (accounts.containsKey(name)) {
                return result("-1406");
            }
            add(name, open(p.get(2)), (String) p.get(4), false);
            a.state = 1;
            a.boundTo = name;
            return result("1");
        } else if (method.equals("getBindPassportById")) {
            String bound = "";
            for (Account d : device(first)) {
                if (d.visitor && bound.isEmpty()) {
                    bound = d.boundTo;
                }
            }
            return new JSONObject().put("result", "1").put("bindPassportName", bound).toString();
        } else if (method.equals("sendMailUpdatePwd")) {
            if (a == null || a.visitor) {
                return result("-1201");
            }
            String mail = "To: " + first + "\nSubject: 重設密碼\n您好，請用驗證碼 " + (100000 + random.nextInt(900000))
                    + " 重設帳號 " + first + " 的密碼。";
            outbox.add(mail);
            System.out.println("StandInServer mail:\n" + mail);
            return result("1");
        }
        return result("-100");
    }

    private static Account add(String name, String credential, String device, boolean visitor) {
        Account a = new Account();
        a.name = name;
        a.credential = credential;
        a.device = device;
        a.visitor = visitor;
        accounts.put(name, a);
        return a;
    }

    // 设备上的账号，游客在前
    private static List<Account> device(String deviceId) {
        List<Account> list = new ArrayList<Account>();
        synchronized (accounts) {
            for (int pass = 0; pass < 2; pass++) {
                for (Account a : accounts.values()) {
                    if (deviceId.equals(a.device) && a.visitor == (pass == 0)) {
                        list.add(a);
                    }
                }
            }
        }
        return list;
    }

    private static boolean isEmail(String s) {
        return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    // Crypto.generateKey 的逆运算：Base64 -> AES/ECB -> "value\ntime" -> value
    private static String open(Object sealed) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, aesKey);
            String s = new String(c.doFinal(Base64.getMimeDecoder().decode((String) sealed)), "UTF-8");
            return s.substring(0, s.lastIndexOf('\n'));
        } catch (Exception e) {
            return null;
        }
    }

    private static String result(String code) {
        return "{\"result\":\"" + code + "\"}";
    }

    private static String info(String code, String name) throws Exception {
        return new JSONObject().put("result", code).put("info", new JSONObject().put("passportName", name)).toString();
    }

    // ---------------- 支付服务器 ----------------

    private static synchronized String pay(String what, JSONObject js) throws Exception {
        if (what.equals("dgd")) {
            // 台湾大哥大：校验 userName productId uid transId 的签名
            if (!signed(js, "userName", "productId", "uid", "transId")) {
                return code("0");
            }
            orders.put(js.optString("transId"), js.put("channel", "dgd"));
            return code("1");
        } else if (what.equals("mycard")) {
            String orderId = js.optString("orderidClient");
            if (!signed(js, "userName", "orderidClient", "requestId", "chargeMoney") || orderId.isEmpty()
                    || orders.containsKey(orderId)) {
                return code("0");
            }
            String auth = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
            orders.put(orderId, js.put("channel", "mycard").put("authCode", auth).put("reported", false));
            return new JSONObject().put("code", "1").put("message", auth).toString();
        } else if (what.equals("mycardCallback")) {
            JSONObject order = orders.get(js.optString("orderidClient"));
            if (order == null || !signed(js, "orderidClient")) {
                return code("0");
            }
            order.put("reported", true);
            return code("1");
        }
        return code("0");
    }

    private static boolean signed(JSONObject js, String... fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(js.optString(f));
        }
        return md5Hex(sb.append(SIGN_KEY).toString()).equals(js.optString("sign"));
    }

    private static String code(String code) {
        return "{\"code\":\"" + code + "\"}";
    }

    // ---------------- 日志服务器：multipart/form-data ----------------

    private static void upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, "ISO-8859-1").split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (end > 0 && m.find() && m.start() < end) {
                String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = new String(m.group(1).getBytes("ISO-8859-1"), "UTF-8");
                uploads.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
                System.out.println("StandInServer upload: " + name);
            }
        }
    }

    // ---------------- 工具 ----------------

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String kv : (s == null ? "" : s).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(s)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
