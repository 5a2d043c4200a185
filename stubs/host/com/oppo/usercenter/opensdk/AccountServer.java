/*
 * Stand-in for the account server of the account screens (login, captcha, register by mobile,
 * one-key register, find password), on 127.0.0.1. The code's fixed hosts reach it through the
 * JVM's http.proxyHost/http.proxyPort; it holds its own RSA key pair, and install() points
 * UCURLProvider.Key at its public key until uninstall(). Its "SMS" to a phone is kept for the
 * caller to read (smsTo); texts a phone sends to it come in through receiveSms. Installed while
 * another stand-in holds the proxy, it passes that one every request for a host not in
 * UCURLProvider, and uninstall() hands the proxy back. userOf tells whose token it signed in.
 */
package com.oppo.usercenter.opensdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import sts.game.LocalProxy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.json.JSONObject;

public class AccountServer {
    /** The number one-key registration texts its code to. */
    private static final String SERVICE_NUMBER = "10690000";

    static class Account {
        String name, mobile, md5, question, answer;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsOut = new HashMap<>();
    private final Map<String, String> smsIn = new HashMap<>();
    private final Map<String, String[]> tickets = new HashMap<>();
    private final Map<String, String> oneKeyCodes = new HashMap<>();
    private final Map<String, String> oneKeyMobiles = new HashMap<>();
    private final Map<String, String> signedIn = new HashMap<>();
    private final Random random = new Random();
    private final String appKey, appSecret;
    private final KeyPair keys;
    private HttpServer server;
    private LocalProxy proxy;
    private Proxy other;
    private String clientKey;
    private int requests;
    /** When set, one-key registration is closed on both cards. */
    public volatile boolean oneKeyClosed;
    /** When set, logins fail with a server error. */
    public volatile boolean loginDown;

    public AccountServer(String appKey, String appSecret) throws Exception {
        this.appKey = appKey;
        this.appSecret = appSecret;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
    }

    public synchronized void addAccount(String name, String mobile, String password, String question,
            String answer) throws Exception {
        Account a = new Account();
        a.name = name;
        a.mobile = mobile;
        a.md5 = DigestUtils.md5Hex(password);
        a.question = question;
        a.answer = answer;
        accounts.put(name, a);
    }

    public synchronized boolean passwordIs(String account, String password) throws Exception {
        Account a = find(account);
        return a != null && a.md5.equals(DigestUtils.md5Hex(password));
    }

    public synchronized int requests() {
        return requests;
    }

    public synchronized String smsTo(String mobile) {
        return smsOut.get(mobile);
    }

    public synchronized String captchaFor(String loginName) {
        return captchas.get(loginName);
    }

    /** The account name a login token was given to, or null. */
    public synchronized String userOf(String token) {
        return signedIn.get(token);
    }

    /** A text from a phone to one of the server's numbers. */
    public synchronized void receiveSms(String fromMobile, String to, String text) {
        if (SERVICE_NUMBER.equals(to)) {
            smsIn.put(text, fromMobile);
        }
    }

    public void install() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        proxy = LocalProxy.take(server.getAddress().getPort());
        other = proxy.previous();
        clientKey = UCURLProvider.Key;
        UCURLProvider.Key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public void uninstall() {
        if (proxy != null) {
            proxy.restore();
            UCURLProvider.Key = clientKey;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestURI().getHost();
        if (other != null && !URI.create(UCURLProvider.URL_ACCOUNT_LOGIN).getHost().equals(host)
                && !URI.create(UCURLProvider.URL_CHECK_PHONE_NUMBER).getHost().equals(host)) {
            forward(ex);
            return;
        }
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply;
        try {
            String body = read(ex.getRequestBody());
            synchronized (this) {
                requests++;
                reply = answer(op, body, ex.getRequestHeaders().getFirst("Ext-USER"))
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(200, reply.length);
        } catch (Exception e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(e instanceof IllegalArgumentException ? 404 : 500, reply.length);
        }
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    private void forward(HttpExchange ex) throws IOException {
        HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(other);
        c.setRequestMethod(ex.getRequestMethod());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            for (String v : h.getValue()) {
                c.addRequestProperty(h.getKey(), v);
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] reply = in == null ? new byte[0] : in.readAllBytes();
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    private String answer(String op, String body, String device) throws Exception {
        switch (op) {
        case "loging":
            return login(new JSONObject(body)).toString();
        case "verifyCode": {
            JSONObject in = new JSONObject(body);
            return result("resultCode", 1001).put("verifyCodeImage", newCaptcha(in.optString("loginName")))
                    .put("verifyCodeLen", 4).toString();
        }
        case "OneKeyRegControl": {
            String code = String.valueOf(100000 + random.nextInt(900000));
            oneKeyCodes.put(code, device);
            return result("result", 1001).put("imsi1", oneKeyClosed ? "close" : SERVICE_NUMBER).put("imsi2", "close")
                    .put("randCode", code).toString();
        }
        case "OneKeyCheck": {
            String code = decrypt(body).optString("sendMsg");
            String mobile = smsIn.get(code);
            if (mobile == null) {
                return result("result", 1002).toString();
            }
            Account a = find(mobile);
            if (a != null) {
                return result("result", 3004).put("mobile", mobile).put("userName", a.name)
                        .put("token", token(a)).toString();
            }
            oneKeyMobiles.put(oneKeyCodes.get(code), mobile);
            return result("result", 1001).put("mobile", mobile).toString();
        }
        default:
            return signed(secured(op, decrypt(body), device));
        }
    }

    private JSONObject login(JSONObject in) throws Exception {
        String name = in.optString("loginName");
        String pwd = in.optString("passWord");
        if (loginDown) {
            return result("resultCode", 5001);
        }
        if (appSecret != null && !new HmacUtils(HmacAlgorithms.HMAC_MD5, appSecret).hmacHex(appKey + name + pwd)
                .equals(in.optString("sign"))) {
            return result("resultCode", 1400);
        }
        Account a = find(name);
        if (a == null) {
            return result("resultCode", 3005);
        }
        if (captchas.containsKey(name)
                && !captchas.get(name).equalsIgnoreCase(in.optString("verifyCode"))) {
            return result("resultCode", 3043);
        }
        if (!a.md5.equals(pwd)) {
            int n = failures.merge(name, 1, Integer::sum);
            JSONObject r = result("resultCode", 3008).put("isVerifyCode", n >= 2 ? 1 : 2);
            if (n >= 2) {
                r.put("verifyCode", newCaptcha(name)).put("verifyCodeLen", 4);
            }
            return r;
        }
        failures.remove(name);
        captchas.remove(name);
        return result("resultCode", 1001).put("userName", a.name).put("token", token(a));
    }

    private JSONObject secured(String op, JSONObject in, String device) throws Exception {
        switch (op) {
        case "NearMeRegReqCode": {
            String mobile = in.optString("account");
            if (!mobile.matches("1[0-9]{10}")) {
                return result("result", 1503);
            }
            if (find(mobile) != null) {
                return result("result", 3004);
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            smsOut.put(mobile, code);
            return result("result", 1001).put("verifyCode", ticket(mobile, code)).put("deadline", 300)
                    .put("codeLen", 6);
        }
        case "CheckRegisterAutoCode": {
            String[] t = tickets.get(in.optString("verifyCode"));
            if (t == null || !t[1].equals(in.optString("authCode"))) {
                return result("result", 3014);
            }
            return result("result", 1001).put("verifyCode", ticket(t[0], null));
        }
        case "NearMeRegUser": {
            String[] t = tickets.remove(in.optString("verifyCode"));
            String mobile = in.optString("mobile");
            if (t == null || !t[0].equals(mobile)) {
                return result("result", 3014);
            }
            Account a = newAccount(mobile, decryptPwd(mobile, in.optString("password")));
            return result("result", 1001).put("username", a.name).put("mobile", mobile)
                    .put("ssoid", String.valueOf(accounts.size())).put("verifyCode", ticket(mobile, null));
        }
        case "OneKeyReg": {
            String mobile = oneKeyMobiles.remove(device);
            if (mobile == null) {
                return result("result", 3040);
            }
            newAccount(mobile, decryptPwd(mobile, in.optString("password")));
            return result("result", 1001);
        }
        case "GetUserSecurityStatus": {
            Account a = find(in.optString("account"));
            if (a == null) {
                return result("result", 3005).put("throwQuestion", 1).put("throwEmail", 1).put("throwMobile", 1);
            }
            return result("result", 1001).put("verifyCode", ticket(a.name, null))
                    .put("throwQuestion", a.question == null ? 1 : 0).put("throwEmail", 1)
                    .put("throwMobile", a.mobile == null ? 1 : 0).put("question", a.question)
                    .put("mobile", a.mobile);
        }
        case "SendConfirmMsg": {
            String[] t = tickets.get(in.optString("verifyCode"));
            if (t == null) {
                return result("result", 3009);
            }
            Account a = accounts.get(t[0]);
            int channel = in.optInt("channel");
            String code = null;
            if (channel == 1) {
                // the find-password screen takes a 4-digit code; a resent one differs from the last
                do {
                    code = String.valueOf(1000 + random.nextInt(9000));
                } while (code.equals(smsOut.get(a.mobile)));
                smsOut.put(a.mobile, code);
            }
            return result("result", 1001).put("verifyCode", ticket(a.name, code)).put("channel", channel)
                    .put("question", a.question);
        }
        case "CheckAutoCode": {
            String[] t = tickets.get(in.optString("verifyCode"));
            if (t == null) {
                return result("result", 3009);
            }
            if (!in.optString("authCode").equals(t[1])) {
                return result("result", 3014);
            }
            return result("result", 1001).put("verifyCode", ticket(t[0], null));
        }
        case "CheckSecurityQuestion": {
            String[] t = tickets.get(in.optString("verifyCode"));
            if (t == null) {
                return result("result", 3009);
            }
            if (!accounts.get(t[0]).answer.equals(in.optString("answer"))) {
                return result("result", 3102);
            }
            return result("result", 1001).put("verifyCode", ticket(t[0], null));
        }
        case "TjorZjIfwLygYxvWeb": {
            String ticketId = in.optString("verifyCode");
            String[] t = tickets.remove(ticketId);
            if (t == null) {
                return result("result", 3040);
            }
            accounts.get(t[0]).md5 = DigestUtils.md5Hex(decryptPwd(ticketId, in.optString("password")));
            return result("result", 1001);
        }
        default:
            throw new IllegalArgumentException(op);
        }
    }

    private Account newAccount(String mobile, String password) throws Exception {
        Account a = new Account();
        a.name = "NM" + mobile;
        a.mobile = mobile;
        a.md5 = DigestUtils.md5Hex(password);
        accounts.put(a.name, a);
        return a;
    }

    private Account find(String account) {
        for (Account a : accounts.values()) {
            if (account.equalsIgnoreCase(a.name) || account.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private String ticket(String who, String code) {
        String t = UUID.randomUUID().toString();
        tickets.put(t, new String[] {who, code});
        return t;
    }

    private String token(Account a) {
        String t = "TOKEN-" + a.name + "-" + UUID.randomUUID();
        signedIn.put(t, a.name);
        return t;
    }

    private static JSONObject result(String key, int code) throws Exception {
        return new JSONObject().put(key, code).put("resultMsg", code == 1001 ? "ok" : "error " + code);
    }

    private String signed(JSONObject reply) throws Exception {
        String response = Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8));
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(response.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("response", response)
                .put("sign", Base64.getEncoder().encodeToString(s.sign())).toString();
    }

    private JSONObject decrypt(String body) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(body);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += 128) {
            out.write(c.doFinal(in, i, Math.min(128, in.length - i)));
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The password cipher the client's MyCoder uses, keyed by the MD5 of the mobile or ticket. */
    private static String decryptPwd(String keySource, String encrypted) throws Exception {
        byte[] k = DigestUtils.md5(keySource);
        for (int i = 0; i < k.length; i += 2) {
            byte b = k[i];
            k[i] = (byte) ~k[i + 1];
            k[i + 1] = (byte) ~b;
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private String newCaptcha(String name) throws Exception {
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(name, code);
        // Seven-segment digits, drawn without fonts.
        int[] segs = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8},
                {2, 10, 8, 2}};
        BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            int on = segs[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((on & (1 << s)) != 0) {
                    for (int x = 0; x < rects[s][2]; x++) {
                        for (int y = 0; y < rects[s][3]; y++) {
                            img.setRGB(2 + i * 16 + rects[s][0] + x, 1 + rects[s][1] + y, 0xffffff);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
