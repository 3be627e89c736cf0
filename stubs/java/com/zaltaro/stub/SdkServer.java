/*
 * Stand-in for the SDK maker's account and payment server (and for WeChat's OAuth calls), which
 * cannot be had here: a small HTTP server on this machine, at the port and paths of
 * WebApi.API_URLS_TEST, keeping its accounts, tokens, SMS codes and orders in memory. See README.md.
 */
package com.zaltaro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    public static final int PORT = 18765;
    /** The key that signs the SJ calls (ApiSdk.SJ_APPKEY). */
    private static final String SJ_APPKEY = "SJ_APPKEY_PLACEHOLDER";
    private static final String[] NICKNAMES = { "快乐的小熊", "勇敢的狮子", "安静的海豚", "飞翔的雄鹰", "聪明的狐狸" };

    /** An account: user type 0 account, 1 guest, 2 QQ, 3 WeChat. */
    public static class Account {
        public int openId;
        public String userName;
        public String password; // what a login sends: the MD5 password, a guest's given password
        public String userType;
        public String nickname = "";
        public String phone = "";
        public String qq = "";
        public String idCard = "";
        public String realName = "";
        public String brands = ""; // where the phone registered from
        public boolean agentBound;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> orders = new HashMap<String, String>();
    private final Map<String, String> wxTokens = new HashMap<String, String>();
    /** A bound guest's former name and password, which still log in to the account. */
    private final Map<String, String> guestPasswords = new HashMap<String, String>();
    private int nextOpenId = 10001;
    private HttpServer http;

    /** The WeChat pay provider that action 29 answers: wx, xqt, hfb or wft. */
    public volatile String wxPayType = "wx";
    /** The login ways that /api/LoginConfig answers: 0 on, any other value off. */
    public volatile int wxState, sjState, zhState, ykState;

    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to a phone number, null when none is waiting. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Account account(String userName) {
        return accounts.get(userName);
    }

    /** The amount of an order the server made, null for an unknown order id. */
    public synchronized String orderAmount(String orderId) {
        return orders.get(orderId);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            body = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), p);
            if (body == null) {
                status = 404;
                body = "not found";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String method, String path, Map<String, String> p) throws JSONException {
        boolean get = "GET".equals(method);
        if (path.equals("/api/RegisterWithUser") && !get) {
            return register(p);
        } else if (path.equals("/api/TestPlay") && !get) {
            return testPlay();
        } else if (path.equals("/api/Login") && !get) {
            return login(p);
        } else if (path.equals("/api/BindAccount") && !get) {
            return bindAccount(p);
        } else if ((path.equals("/sj/Open") || path.equals("/sj/Reg")) && get) {
            return signed(p, true, SJ_APPKEY) ? "1" : "sign error";
        } else if (path.equals("/api/UserBindInfo") && get) {
            return userBindInfo(p);
        } else if (path.equals("/api/BindAccountWithPhone") && !get) {
            return bindAccountWithPhone(p);
        } else if (path.equals("/api/BindQQ") && !get) {
            return bindQQ(p);
        } else if (path.equals("/api/AuthenDownMessage") && !get) {
            return sendCode(tokenAccount(p, "Token") == null ? null : p.get("MobileNo"));
        } else if ((path.equals("/pay/GetOrder") || path.equals("/pay/GetOrderSms")) && get) {
            return order(p, "access_token", "amount", false);
        } else if (path.equals("/pay/GetOrder2") && !get) {
            return order(p, "access_token", "Amount", true);
        } else if (path.equals("/api/PhoneLoginRegister") && get) {
            return phoneLoginRegister(p);
        } else if (path.equals("/api/RegSmsCode") && get) {
            return sendCode(p.get("mobileNo"));
        } else if (path.equals("/api/GetNickname") && get) {
            return ret(0, "成功").put("NickName", NICKNAMES[random.nextInt(NICKNAMES.length)] + random.nextInt(1000)).toString();
        } else if (path.equals("/api/ChangeNickname") && get) {
            return changeNickname(p);
        } else if (path.equals("/api/BindPhone") && !get) {
            return bindPhone(p);
        } else if (path.equals("/sns/oauth2/access_token") && get) {
            return wxToken(p);
        } else if (path.equals("/sns/userinfo") && get) {
            return wxUserInfo(p);
        } else if (path.equals("/pay/AgentGetState") && get) {
            Account account = tokenAccount(p, "access_token");
            return ret(account == null ? 2 : 0, account == null ? "token无效" : "成功")
                    .put("isBind", account != null && account.agentBound).toString();
        } else if (path.equals("/pay/AgentBindUser") && get) {
            Account account = tokenAccount(p, "access_token");
            if (account == null || isEmpty(p.get("AgentUserID"))) {
                return ret(2, account == null ? "token无效" : "代理编号不能为空").toString();
            }
            account.agentBound = true;
            return ret(0, "绑定成功").toString();
        } else if (path.equals("/pay/GetWXPayOrder") && get) {
            return wxPayOrder(p);
        } else if (path.equals("/api/LoginConfig") && get) {
            return ret(0, "成功").put("Spreader", "" + p.get("spreader")).put("Version", "" + p.get("version"))
                    .put("WXState", wxState).put("SJState", sjState).put("ZHState", zhState).put("YKState", ykState).toString();
        }
        return null;
    }

    private String register(Map<String, String> p) throws JSONException {
        String userName = p.get("UserName");
        if (isEmpty(userName) || isEmpty(p.get("Password"))) {
            return ret(1, "账号和密码不能为空").toString();
        }
        if (accounts.containsKey(userName)) {
            return ret(1, "账号已存在").toString();
        }
        Account account = newAccount(userName, p.get("Password"), "0");
        account.nickname = "" + p.get("Nickname");
        account.idCard = "" + p.get("IDCardNumber");
        account.realName = "" + p.get("Compellation");
        return ret(0, "注册成功").put("OpenID", "" + account.openId).put("Token", issueToken(account)).toString();
    }

    private String testPlay() throws JSONException {
        Account account = newAccount("guest" + nextOpenId, Utils.getRandomStr(16), "1");
        return ret(0, "成功").put("OpenID", "" + account.openId).put("UserName", account.userName)
                .put("Password", account.password).put("Token", issueToken(account)).toString();
    }

    private String login(Map<String, String> p) throws JSONException {
        String userName = p.get("UserName");
        String partner = p.get("Partner");
        Account account = accounts.get(userName);
        if (account == null && ("weixin".equals(partner) || "qq".equals(partner)) && !isEmpty(userName)) {
            account = newAccount(userName, p.get("Password"), "weixin".equals(partner) ? "3" : "2");
            account.nickname = p.containsKey("nickname") ? p.get("nickname") : "";
        }
        if (account == null) {
            return ret(1, "账号不存在").toString();
        }
        String password = guestPasswords.containsKey(userName) ? guestPasswords.get(userName) : account.password;
        if (!password.equals(p.get("Password"))) {
            return ret(2, "密码错误").toString();
        }
        return ret(0, "登录成功").put("OpenID", "" + account.openId).put("Token", issueToken(account))
                .put("UserType", account.userType).toString();
    }

    private String bindAccount(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "Token");
        if (account == null) {
            return ret(3, "token无效").toString();
        }
        String userName = p.get("UserName");
        if (accounts.containsKey(userName) && accounts.get(userName) != account) {
            return ret(1, "账号已存在").toString();
        }
        rename(account, userName);
        account.password = p.get("Password");
        account.nickname = p.get("Nickname");
        account.userType = "0";
        return ret(0, "绑定成功").toString();
    }

    private String userBindInfo(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "Token");
        if (account == null || !signed(p, true, "")) {
            return ret(3, account == null ? "token无效" : "签名错误").toString();
        }
        return ret(0, "成功").put("AuthMobileNo", account.phone).put("BindQQ", account.qq).put("EMail", "")
                .put("IDCardNumber", account.idCard).put("Compellation", account.realName).toString();
    }

    private String bindAccountWithPhone(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "token");
        if (account == null) {
            return ret(3, "token无效").toString();
        }
        String phone = p.get("mobileNo");
        if (!useCode(phone, p.get("phoneVerifyCode"))) {
            return ret(4, "验证码错误").toString();
        }
        if (accounts.containsKey(phone) && accounts.get(phone) != account) {
            return ret(1, "该手机号已绑定其他账号").toString();
        }
        String password = Utils.getRandomStr(8);
        rename(account, phone);
        account.password = SecurityUtils.getMD5Str(password);
        account.phone = phone;
        account.nickname = "" + p.get("nickName");
        account.userType = "0";
        return ret(0, "绑定成功").put("userName", account.userName).put("password", password).toString();
    }

    private String bindQQ(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "Token");
        if (account == null) {
            return ret(3, "token无效").toString();
        }
        if (!signed(p, false, "")) {
            return ret(5, "签名错误").toString();
        }
        account.qq = p.get("QQ");
        return ret(0, "绑定成功，请登录QQ邮箱" + account.qq + "@qq.com查收确认邮件").toString();
    }

    private String sendCode(String phone) throws JSONException {
        if (phone == null) {
            return ret(3, "token无效").toString();
        }
        if (!phone.matches("^1\\d{10}$")) {
            return ret(1, "手机号码格式不正确").toString();
        }
        String code = "";
        for (int i = 0; i < 6; i++) {
            code += random.nextInt(10);
        }
        smsCodes.put(phone, code);
        return ret(0, "验证码已发送").toString();
    }

    private String phoneLoginRegister(Map<String, String> p) throws JSONException {
        String phone = p.get("mobileNo");
        if (!useCode(phone, p.get("code"))) {
            return ret(4, "验证码错误或已过期").toString();
        }
        Account account = accounts.get(phone);
        if (account == null) {
            account = newAccount(phone, SecurityUtils.getMD5Str(Utils.getRandomStr(8)), "0");
            account.phone = phone;
            account.brands = "" + p.get("brands");
        }
        return ret(0, "登录成功").put("OpenID", account.openId).put("Token", issueToken(account))
                .put("userName", account.userName).put("password", account.password).toString();
    }

    private String changeNickname(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "token");
        if (account == null) {
            return ret(3, "token无效").toString();
        }
        if (isEmpty(p.get("newNickName"))) {
            return ret(1, "昵称不能为空").toString();
        }
        account.nickname = p.get("newNickName");
        return ret(0, "修改成功").toString();
    }

    private String bindPhone(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "token");
        if (account == null) {
            return ret(3, "token无效").toString();
        }
        if (!useCode(p.get("mobileNo"), p.get("phoneVerifyCode"))) {
            return ret(4, "验证码错误").toString();
        }
        account.phone = p.get("mobileNo");
        return ret(0, "绑定成功").toString();
    }

    private String order(Map<String, String> p, String tokenKey, String amountKey, boolean sdkOrder) throws JSONException {
        Account account = tokenAccount(p, tokenKey);
        String amount = p.get(amountKey);
        if (account == null || isEmpty(amount) || !amount.matches("\\d+") || Integer.parseInt(amount) <= 0) {
            return new JSONObject().put("Result", false).put("Msg", account == null ? "token无效" : "金额错误").toString();
        }
        String orderId = newOrder(amount);
        JSONObject data = new JSONObject();
        if (sdkOrder) {
            String orderInfo = "partner=\"2088000000000000\"&out_trade_no=\"" + orderId + "\"&subject=\"" + p.get("subject")
                    + "\"&total_fee=\"" + amount + "\"";
            data.put("OrderId", orderId).put("orderInfo", orderInfo).put("sign", SecurityUtils.getMD5Str(orderInfo))
                    .put("UnionTn", orderId).put("notify_url", "http://localhost:" + PORT + "/pay/Notify");
        } else {
            data.put("OrderID", orderId).put("ConfigID", "" + p.get("VoucherConfigID")).put("amount", Integer.parseInt(amount));
        }
        return new JSONObject().put("Result", true).put("Msg", "下单成功").put("Data", data).toString();
    }

    private String wxPayOrder(Map<String, String> p) throws JSONException {
        Account account = tokenAccount(p, "access_token");
        String amount = p.get("Amount");
        if (account == null || isEmpty(amount) || !amount.matches("\\d+") || Integer.parseInt(amount) <= 0) {
            return new JSONObject().put("Result", false).put("Msg", account == null ? "token无效" : "金额错误").toString();
        }
        String orderId = newOrder(amount);
        String type = wxPayType;
        JSONObject data = new JSONObject().put("paytype", type);
        if ("wx".equals(type)) {
            data.put("appid", "wx0000000000000000").put("partnerid", "1900000109").put("prepayid", "wx" + orderId)
                    .put("noncestr", Utils.getRandomStr(16)).put("timestamp", "" + System.currentTimeMillis() / 1000);
            data.put("sign", SecurityUtils.getMD5Str(data.toString()).toUpperCase());
        } else if ("xqt".equals(type)) {
            data.put("consumerid", "100000").put("orderid", orderId).put("notifyurl", "http://localhost:" + PORT + "/pay/Notify")
                    .put("sign", SecurityUtils.getMD5Str(orderId + amount)).put("querysign", SecurityUtils.getMD5Str(orderId));
        } else if ("hfb".equals(type)) {
            data.put("token_id", Utils.getRandomStr(24)).put("agent_id", "1664502").put("agent_bill_id", orderId);
        } else if ("wft".equals(type)) {
            data.put("token_id", Utils.getRandomStr(32));
        }
        return new JSONObject().put("Result", true).put("Msg", "下单成功").put("Data", data).toString();
    }

    private String wxToken(Map<String, String> p) throws JSONException {
        String code = p.get("code");
        // Any code containing a dot is accepted, as often as it comes, whereas WeChat takes each
        // OAuth code only once and only for a short time.
        if (isEmpty(code) || !code.contains(".") || isEmpty(p.get("appid")) || isEmpty(p.get("secret"))) {
            return new JSONObject().put("errcode", "40029").put("errmsg", "invalid code").toString();
        }
        String wxUser = code.substring(0, code.indexOf('.'));
        String token = Utils.getRandomStr(32);
        wxTokens.put(token, wxUser);
        // The token stays valid here for as long as the server runs, whereas WeChat's expires
        // after the given time. No path here accepts the refresh_token, which WeChat lets a caller
        // trade for a new access_token.
        return new JSONObject().put("access_token", token).put("expires_in", "7200").put("refresh_token", Utils.getRandomStr(32))
                .put("openid", "o" + SecurityUtils.getMD5Str(p.get("appid") + wxUser).substring(0, 27)).put("scope", "snsapi_userinfo")
                .put("unionid", unionId(wxUser)).toString();
    }

    private String wxUserInfo(Map<String, String> p) throws JSONException {
        String wxUser = wxTokens.get(p.get("access_token"));
        if (wxUser == null) {
            return new JSONObject().put("errcode", "40001").put("errmsg", "invalid credential, access_token is invalid").toString();
        }
        // Sex, province, city and country are the same for every user here, whereas WeChat answers
        // with the user's own profile.
        return new JSONObject().put("openid", p.get("openid")).put("nickname", "微信用户" + unionId(wxUser).substring(1, 5))
                .put("sex", 1).put("province", "Guangdong").put("city", "Shenzhen").put("country", "CN")
                .put("headimgurl", "http://localhost:" + PORT + "/head/" + unionId(wxUser) + ".png")
                .put("privilege", new JSONArray()).put("unionid", unionId(wxUser)).toString();
    }

    private String unionId(String wxUser) {
        return "u" + SecurityUtils.getMD5Str("wechat-user:" + wxUser).substring(0, 27);
    }

    private Account newAccount(String userName, String password, String userType) {
        Account account = new Account();
        account.openId = nextOpenId++;
        account.userName = userName;
        account.password = password;
        account.userType = userType;
        accounts.put(userName, account);
        return account;
    }

    private void rename(Account account, String userName) {
        if ("1".equals(account.userType)) {
            guestPasswords.put(account.userName, account.password);
        } else {
            accounts.remove(account.userName);
        }
        account.userName = userName;
        accounts.put(userName, account);
    }

    private String newOrder(String amount) {
        String orderId = "" + System.currentTimeMillis() + (100 + random.nextInt(900));
        orders.put(orderId, amount);
        return orderId;
    }

    private String issueToken(Account account) {
        String token = Utils.getRandomStr(32);
        tokens.put(token, account);
        return token;
    }

    private Account tokenAccount(Map<String, String> p, String key) {
        return p.get(key) == null ? null : tokens.get(p.get(key));
    }

    /** A code is good once: the right code is forgotten when it is used. */
    private boolean useCode(String phone, String code) {
        String expected = phone == null ? null : smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Checks Sign: the MD5 of the other values in the order of their names (and the key). */
    private boolean signed(Map<String, String> p, boolean get, String key) {
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("Sign") && !(get && e.getKey().equals("timeZ"))) {
                values.append(e.getValue());
            }
        }
        return SecurityUtils.getMD5Str(values + key).equals(p.get("Sign"));
    }

    private JSONObject ret(int code, String msg) throws JSONException {
        return new JSONObject().put("RetCode", code).put("RetMsg", msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        URI uri = exchange.getRequestURI();
        parse(uri.getRawQuery(), p);
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            parse(body.toString("UTF-8"), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws UnsupportedEncodingException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
