/*
 * Stand-in for the NearMe game-center server (its OAuth and account interfaces), which the SDK's
 * com.nearme.oauth.open.AccountAgent calls. It runs on 127.0.0.1 on a free port and is reached
 * through the JVM's http.proxyHost/http.proxyPort, which start() sets and stop() sets back. It keeps
 * the accounts, roles, balances, vouchers and orders it was sent; balances start at zero. A new
 * account takes the name that userNames gives its user-center token, else p<id>.
 */
package com.nearme.gamecenter.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import sts.game.LocalProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class GameCenterServer {

    public static class Role {
        public final String id;
        public final int sysId;
        public final String name;

        Role(String id, int sysId, String name) {
            this.id = id;
            this.sysId = sysId;
            this.name = name;
        }
    }

    public static class Voucher {
        public final int id, type, price, amountCondition;

        public Voucher(int id, int type, int price, int amountCondition) {
            this.id = id;
            this.type = type;
            this.price = price;
            this.amountCondition = amountCondition;
        }
    }

    public static class Account {
        public final String id, gcUid;
        public String userName, status;
        public long balance, nDou;
        public int msgCount;
        public final List<Role> roles = new ArrayList<>();
        public final List<Voucher> vouchers = new ArrayList<>();
        /** Paid orders: the request's fields, with "paid" (what left the balance). */
        public final List<Map<String, String>> orders = new ArrayList<>();
        /** What the game sent about its roles (post_user_game_info). */
        public final List<String> roleInfos = new ArrayList<>();

        Account(String id, String gcUid, String userName, String status) {
            this.id = id;
            this.gcUid = gcUid;
            this.userName = userName;
            this.status = status;
        }
    }

    private final HttpServer server;
    private LocalProxy proxy;
    private final Map<String, Account> byUcToken = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Integer> sysIds = new HashMap<>();
    private int nextId = 10001;
    /** The notice page the server hands out after login; none when null. */
    public volatile String noticeUrl;
    /** Who the account server signed in with a user-center token; null when not known. */
    public volatile Function<String, String> userNames = ucToken -> null;

    private GameCenterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static GameCenterServer start() throws IOException {
        GameCenterServer s = new GameCenterServer();
        s.proxy = LocalProxy.take(s.server.getAddress().getPort());
        return s;
    }

    public void stop() {
        proxy.restore();
        server.stop(0);
    }

    /**
     * The account a user-center token stands for, made on first sight with one role for every game
     * (system id 0).
     */
    public synchronized Account account(String ucToken) {
        Account a = byUcToken.get(ucToken);
        if (a == null) {
            int id = nextId++;
            String name = userNames.apply(ucToken);
            a = new Account(String.valueOf(id), String.valueOf(id + 10000), name != null ? name : "p" + id,
                    "Normal");
            a.roles.add(new Role(String.valueOf(id + 20000), 0, a.userName));
            byUcToken.put(ucToken, a);
        }
        return a;
    }

    private int sysId(String appKey) {
        Integer id = sysIds.get(appKey);
        if (id == null) {
            id = sysIds.size() + 1;
            sysIds.put(appKey, id);
        }
        return id;
    }

    private String newToken(Account a) {
        String token = "T" + a.id + "x" + byToken.size();
        byToken.put(token, a);
        return "oauth_token=" + token + "&oauth_token_secret=S" + token;
    }

    private void serve(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> p = form(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
            }
        } catch (JSONException e) {
            reply = "errorCode=5000&errorMsg=" + e.getMessage();
        }
        byte[] body = reply.getBytes("UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String call, Map<String, String> p) throws JSONException {
        String appKey = p.get("oauth_consumer_key");
        switch (call) {
            case "GetParam":
                return new JSONObject().put("sysId", sysId(appKey)).toString();
            case "UpdateAccessToken":
                return newToken(account(p.get("ucToken")));
            default:
        }
        Account a = byToken.get(p.get("oauth_token"));
        if (a == null) {
            return "errorCode=6001&errorMsg=token invalid";
        }
        JSONObject ok = new JSONObject().put("resultCode", "1001").put("resultMsg", "ok");
        switch (call) {
            case "CheckToken":
                return ok.toString();
            case "GetUserInfoByGame":
            case "GetUserInfoByCpClient":
                return userInfo(a);
            case "GenerateFileId": {
                Role r = new Role(String.valueOf(20000 + nextId++),
                        Integer.parseInt(p.get("gameSysID")), p.get("userFileName"));
                a.roles.add(r);
                return new JSONObject().put("resultCode", "6013").put("resultMsg", "ok")
                        .put("fileId", r.id).put("gcUid", a.gcUid).put("ssoId", a.id)
                        .put("gameSysID", String.valueOf(r.sysId)).toString();
            }
            case "GetNoticeStrategy":
                return noticeUrl == null ? ok.put("result", "0").toString()
                        : ok.put("result", "1").put("notUrl", noticeUrl).toString();
            case "GetUserMsgCount":
                return ok.put("msgCount", String.valueOf(a.msgCount)).toString();
            case "QuerBalance":
                return new JSONObject().put("gameBalance", String.valueOf(a.balance)).toString();
            case "QueryVCBalance":
                return ok.put("vcBalance", String.valueOf(a.nDou)).toString();
            case "Payment":
                a.balance += Long.parseLong(p.get("amount"));
                return ok.put("gameBalance", String.valueOf(a.balance)).toString();
            case "CreateOrder":
                return pay(a, p, Long.parseLong(p.get("price")), false);
            case "PayVoucher": {
                long price = Long.parseLong(p.get("price"));
                int voucherId = Integer.parseInt(p.get("voucherId"));
                for (Voucher v : a.vouchers) {
                    if (v.id == voucherId && price >= v.amountCondition) {
                        String r = pay(a, p, Math.max(0, price - v.price), false);
                        if (r.contains("\"1001\"")) {
                            a.vouchers.remove(v);
                        }
                        return r;
                    }
                }
                return pay(a, p, price, false);
            }
            case "Vcpayment":
                return pay(a, p, Long.parseLong(p.get("price")), true);
            case "HttpProxy":
                if (!a.id.equals(p.get("uid"))) {
                    return new JSONObject().put("resultCode", "4004").put("resultMsg", "uid").toString();
                }
                if ("post_user_game_info".equals(p.get("interface"))) {
                    a.roleInfos.add(p.get("data"));
                    return ok.toString();
                }
                if ("get_user_voucher_list".equals(p.get("interface"))) {
                    JSONArray list = new JSONArray();
                    for (Voucher v : a.vouchers) {
                        list.put(new JSONObject().put("id", v.id).put("type", v.type)
                                .put("price", v.price).put("amountCondition", v.amountCondition));
                    }
                    return ok.put("vouchers", list).toString();
                }
                return new JSONObject().put("resultCode", "4004").put("resultMsg", "interface").toString();
            default:
                return "errorCode=4004&errorMsg=unknown call " + call;
        }
    }

    private static String pay(Account a, Map<String, String> p, long amount, boolean nDou)
            throws JSONException {
        if ((nDou ? a.nDou : a.balance) < amount) {
            return new JSONObject().put("resultCode", "3001").put("resultMsg", "balance not enough").toString();
        }
        if (nDou) {
            a.nDou -= amount;
        } else {
            a.balance -= amount;
        }
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("paid", String.valueOf(amount));
        a.orders.add(order);
        return new JSONObject().put("resultCode", "1001").put("resultMsg", "ok").toString();
    }

    private static String userInfo(Account a) throws JSONException {
        StringBuilder files = new StringBuilder();
        for (Role r : a.roles) {
            files.append(files.length() > 0 ? "|" : "").append(r.id).append('_').append(r.sysId)
                    .append('_').append(r.name);
        }
        JSONObject user = new JSONObject().put("id", a.id).put("gcUid", a.gcUid)
                .put("fileIdInfo", files.toString()).put("userName", a.userName).put("mobile", "")
                .put("email", "").put("status", a.status);
        return new JSONObject().put("BriefUser", user).toString();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
