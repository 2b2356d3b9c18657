/*
 * Merges the raw query string and the form body into one parameter map for each request. It
 * answers /pay and /usercenter with small HTML pages and every other path with JSON from answer.
 * answer first checks appId and an MD5 hex sign of appId, time and appKey, then walks an ordered
 * chain of checks; the first failure becomes code 1 with msg, plus a 支付提示 detail when a price was
 * sent. Requests that pass update the account, token, order or role maps and return code 0 with
 * path-specific data; any exception becomes code 500.
 */
package com.veldanix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 替身：SDK 的服务端（登录、实名和计费），数据在内存里，绑定 127.0.0.1。
 * appKey、trueNameType（"1" 到 "4"）、payOn（支付开关）是按游戏的设置。支付页永远是未支付。
 */
public class SdkServerStub implements HttpHandler {
    public volatile String appKey;
    public volatile String trueNameType = "1";
    public volatile boolean payOn = true;
    public final Map<String, String> orders = new ConcurrentHashMap<>();
    public final Map<String, String> roles = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final String appId;
    private final HttpServer server;

    public SdkServerStub(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + (body.hasNext() ? body.next() : "")).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        String reply;
        try {
            reply = path.equals("pay") ? "<p>订单 " + params.get("order_id") + " 未支付</p>"
                    : path.equals("usercenter") ? "<p>用户中心 " + tokens.get(params.get("token")) + "</p>"
                    : answer(path, params).toString();
        } catch (Exception e) {
            reply = "{\"code\":500}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static LocalDate birth(String id) {
        try {
            return id.matches("\\d{17}[\\dX]") ? LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((appId + p.get("time") + appKey).getBytes("UTF-8"))));
        String user = p.get("username");
        JSONObject account = user == null ? null : accounts.get(user);
        LocalDate birth = path.equals("certification") ? birth(p.get("idNo")) : null;
        String price = p.get("price");
        String error = !appId.equals(p.get("appId")) || !sign.equals(p.get("sign")) ? "appId 或签名错误"
                : path.equals("register") && (user.isEmpty() || p.get("password").isEmpty()) ? "账号和密码不能为空"
                : path.equals("register") && account != null ? "账号已存在"
                : path.equals("login") && (account == null || !account.getString("password").equals(p.get("password"))) ? "账号或密码错误"
                : path.equals("tokenLogin") && !user.equals(tokens.get(p.get("token"))) ? "登录已失效"
                : !path.matches("init|register") && account == null ? "账号不存在"
                : path.equals("certification") && (birth == null || birth.isAfter(LocalDate.now()) || p.get("name").isEmpty()) ? "姓名或身份证号码不正确"
                : price != null && (!price.matches("\\d+(\\.\\d+)?") || Double.parseDouble(price) <= 0) ? "商品价格不正确"
                : path.equals("uploadGame") && p.get("roleID").isEmpty() ? "角色ID不能为空" : null;
        if (error != null) {
            JSONObject answer = new JSONObject().put("code", 1).put("msg", error);
            return price == null ? answer : answer.put("detail", new JSONObject().put("title", "支付提示"));
        }
        Object data = null;
        if (path.equals("register")) {
            account = new JSONObject().put("password", p.get("password")).put("uid", String.valueOf(accounts.size() + 1))
                    .put("uuid", UUID.randomUUID().toString()).put("trueName", false).put("adult", false);
            accounts.put(user, account);
        }
        if (path.matches("register|login|tokenLogin")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            data = new JSONObject(account, new String[]{"uid", "uuid", "trueName", "adult"})
                    .put("username", user).put("token", token).put("trueNameType", trueNameType);
        } else if (path.equals("certification")) {
            account.put("trueName", true).put("adult", !birth.plusYears(18).isAfter(LocalDate.now()));
            data = new JSONObject(account, new String[]{"trueName", "adult"});
        } else if (path.equals("checkRealName")) {
            data = account.getBoolean("trueName") && !account.getBoolean("adult") ? "1" : "0";
        } else if (path.equals("payState")) {
            data = new JSONObject().put("payState", payOn ? 1 : 0).put("payChannel", new JSONObject().put("alipay", "支付宝").put("wechat", "微信"));
        } else if (path.equals("createOrder")) {
            String orderId = "o" + (orders.size() + 1);
            orders.put(orderId, p.get("uid"));
            data = new JSONObject().put("order_id", orderId).put("pay_url", url() + "/pay?order_id=" + orderId);
        } else if (path.equals("uploadGame")) {
            roles.put(user + "/" + p.get("roleID"), p.get("type") + "/" + p.get("roleLV"));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").putOpt("data", data);
    }
}
