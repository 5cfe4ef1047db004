/*
 * Stand-in for the app's server, which is not part of the project: every `index.php?r=<route>` the
 * SDK requests (accounts, SMS codes, phone binding, Kubi, orders, gifts, messages, game info,
 * exchange rates, forced update, statistics), tips.html, and the images, pages and files whose
 * URLs it hands out. Compiled with the tests only, for the tests and the start. One HTTP server on
 * 127.0.0.1 with its state in memory; start() points the app at it through the system property
 * kgsdk.server, which KGHttpClient puts in place of each URL's scheme, host and port. It checks no
 * signature (their keys live in the absent native library).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers {"response":{"code","message","message_cn","prompt"},"result":...} with every scalar as
 * a JSON string; code "0" is success. Request parameter names are read in lower case.
 */
public class AppServer {

    public static final String PROPERTY = "kgsdk.server";

    private static final String COIN = "元宝";
    /** Game coins for one yuan or one Kubi. */
    private static final int RATIO = 10;
    private static final String EMPTY_MD5 = md5("");
    private static final Charset GBK = Charset.forName("GBK");
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
            + "AAAAFklEQVR42mN40aVHEmIY1TCqYfhqAADiY6AQQ+IJOQAAAABJRU5ErkJggg==");
    /**
     * A few ASCII bytes, not an installable Android package like the ones a real update serves.
     */
    private static final byte[] APK = "stand-in package".getBytes(StandardCharsets.US_ASCII);

    private static class Account {
        String id, name, pwd, uid, kgToken, phone = "", ticket;
        boolean guest;
        float kubi;
        final Set<Integer> read = new HashSet<>(), deleted = new HashSet<>();
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    private static class Gift {
        long id;
        String name, content;
        final LinkedList<String> left = new LinkedList<>();
        final Map<Account, String> claimed = new LinkedHashMap<>();
    }

    private static class Order {
        String id, outId;
        Account account;
        int money, chargeType, direct;
        boolean paid;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> pushMessages = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Object files = new Object();
    private boolean filesHeld;
    private final Set<String> heldRoutes = new HashSet<>();
    private int serial = 100000;
    private int updateVersion;
    private String updateContent;
    private int bonus;
    private boolean noRates;
    private final Map<String, String> refused = new HashMap<>();

    private AppServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on a free port of 127.0.0.1 and sets kgsdk.server to its base URL. */
    public static AppServer start() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService e = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            });
            AppServer app = new AppServer(s, e);
            s.createContext("/", app::handle);
            s.setExecutor(e);
            s.start();
            System.setProperty(PROPERTY, app.baseUrl());
            return app;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl().equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** For example http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A registered account; phone is its bound phone, or null for none. */
    public synchronized void addAccount(String name, String password, String phone) {
        newAccount(name, md5(password), false).phone = phone == null ? "" : phone;
    }

    /** The code last sent to the phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void setKubi(String name, float kubi) {
        accounts.get(name).kubi = kubi;
    }

    /** A payment the account made outside the game (a top-up on the web), as its charge history lists it. */
    public synchronized void addPayment(String name, String type, String money, String option) {
        record(accounts.get(name), type, money, option);
    }

    /** The server's id of the last order, or null. */
    public synchronized String lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1).id;
    }

    /** Marks the order (the server's id or the game's OutOrderId) paid; a Kubi top-up is credited. */
    public synchronized void markPaid(String orderId) {
        Order o = order(orderId);
        if (o == null || o.paid) {
            return;
        }
        o.paid = true;
        if (o.direct == 0) {
            o.account.kubi += o.money / 100f;
        }
        String type = o.chargeType == 29 ? "支付宝" : o.chargeType == 34 ? "银联" : o.chargeType == 28 ? "手机充值卡" : "其他";
        record(o.account, type, fmt(o.money / 100f), o.direct == 0 ? "充值酷币" : "充值");
    }

    /** A gift of the game whose codes are handed out in order; returns its id. */
    public synchronized long addGift(String name, String content, String... codes) {
        Gift g = new Gift();
        g.id = gifts.size() + 1;
        g.name = name;
        g.content = content;
        for (String c : codes) {
            g.left.add(c);
        }
        gifts.add(g);
        return g.id;
    }

    /** A message to every account's inbox; returns its id. */
    public synchronized int addMessage(String title, String content) {
        int id = messages.size() + 1;
        messages.add(map("classid", 1, "is_encrypted", 0, "content", content, "messageid", id, "title", title,
                "inserttime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date())));
        return id;
    }

    /**
     * A push message: the fields the poll sends (type "1" to "4", title, content, extend1,
     * downloadurl, imageurl, packagename; lists and maps are sent as JSON); returns its messageid.
     */
    public synchronized int addPushMessage(Map<String, ?> fields) {
        int id = pushMessages.size() + 1;
        Map<String, Object> m = map("downloadurl", "", "content", "", "imageurl", "", "packagename", "",
                "title", "", "type", "1");
        m.putAll(fields);
        m.put("messageid", id);
        pushMessages.add(m);
        return id;
    }

    /** The Kubi that Game/Exchange (charge_999) offers on top of a top-up, 0 unless set. */
    public synchronized void setBonus(int kubi) {
        bonus = kubi;
    }

    /** Game/Exchange lists no rates, so the app asks Game/GameInfo for each amount's coins. */
    public synchronized void withoutRates() {
        noRates = true;
    }

    /** The route (compared without case) answers a failure with the prompt; null answers it again. */
    public synchronized void refuse(String route, String prompt) {
        refused.put(route.toLowerCase(Locale.ROOT), prompt);
    }

    /** Offers a forced update to the given version code. */
    public synchronized void setForceUpdate(int versionCode, String content) {
        updateVersion = versionCode;
        updateContent = content;
    }

    /**
     * While held, a package download sends half of what it is asked for and waits, as over a slow
     * connection; released, that answer breaks off there, as a dropped connection does.
     */
    public void holdFiles(boolean hold) {
        synchronized (files) {
            filesHeld = hold;
            files.notifyAll();
        }
    }

    /**
     * While held, requests to the route (compared without case) are recorded as they come and
     * answered once it is released, as over a slow connection.
     */
    public void hold(String route, boolean hold) {
        synchronized (heldRoutes) {
            if (hold) {
                heldRoutes.add(route.toLowerCase(Locale.ROOT));
            } else {
                heldRoutes.remove(route.toLowerCase(Locale.ROOT));
            }
            heldRoutes.notifyAll();
        }
    }

    /**
     * The parameters (names in lower case) of each request to the route, in order; the route is
     * compared without case; a non-API request is recorded with its path as "r"; null gives all.
     */
    public synchronized List<Map<String, String>> requests(String route) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : requests) {
            if (route == null || route.equalsIgnoreCase(p.get("r"))) {
                list.add(p);
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), p);
            }
            String path = ex.getRequestURI().getPath();
            boolean api = p.containsKey("r");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) {
                p.put("range", range);
            }
            if (!api) {
                p.put("r", path);
            }
            String body;
            synchronized (this) {
                requests.add(p);
                String refusal = api ? refused.get(p.get("r").toLowerCase(Locale.ROOT)) : null;
                body = refusal != null ? fail("1", refusal) : api ? route(p.get("r").toLowerCase(Locale.ROOT), p) : null;
            }
            synchronized (heldRoutes) {
                while (heldRoutes.contains(p.get("r").toLowerCase(Locale.ROOT))) {
                    heldRoutes.wait();
                }
            }
            if (body != null) {
                send(ex, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("tips.html")) {
                send(ex, "application/json; charset=utf-8", json(map("newgames", 0)).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                send(ex, "image/png", PNG);
            } else if (path.endsWith(".apk")) {
                // A range "bytes=N-" is answered with the rest of the package.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
                OutputStream out = ex.getResponseBody();
                synchronized (files) {
                    if (filesHeld) {
                        out.write(APK, from, (APK.length - from) / 2);
                        out.flush();
                        while (filesHeld) {
                            files.wait();
                        }
                        return;
                    }
                }
                out.write(APK, from, APK.length - from);
                out.close();
            } else {
                send(ex, "text/html; charset=utf-8", ("<html><body><p>" + path + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            send(ex, "application/json; charset=utf-8", fail("1", "参数错误").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String route(String r, Map<String, String> p) {
        switch (r) {
            case "user/distributeaccount":
                return ok(user(newAccount(null, EMPTY_MD5, true)));
            case "newsdkkugou/login":
                return login(p);
            case "newsdkkugou/registerv2":
                return register(p);
            case "newsdkkugou/modifypwd":
                return modifyPassword(p);
            case "newsdkkugou/resetpwdv2":
                return resetPassword(p);
            case "sms/send":
                return sendSms(p);
            case "mobile/checkbindedmobile":
            case "mobile/bindmobile":
            case "mobile/cancelbindmobile":
                return phone(r, p);
            case "mobile/checkboundmobile":
                return boundPhone(p);
            case "newsdkkugou/getuserinfo":
                return userInfo(p);
            case "consume/consumerecords":
                return records(p);
            case "message/messageslist":
            case "message/messageinfo":
                return inbox(r, p);
            case "newsdkvendor/messageaction":
                return messageAction(p);
            case "message/pushmessagelist":
                return pushMessages(p);
            case "game/gameinfo":
                return gameInfo(p);
            case "game/exchange":
                return exchange();
            case "game/forceupdate":
                return forceUpdate(p);
            case "recharge/recharge":
                return recharge(p);
            case "recharge/rechargestatus":
                return rechargeStatus(p);
            case "newsdkkugou/querykb":
            case "newsdkkugou/kbtocoin":
                return kubi(r, p);
            case "gift/giftslist":
            case "gift/usergiftslist":
                return giftList(r, p);
            case "gift/giftsreceive":
            case "gift/taohao":
                return claimGift(r, p);
            case "game/gamerolelevel":
            case "game/stat":
            case "game/enterstat":
            case "stat/index":
            case "sdkregister/registerstat":
            case "newsdkkugou/stat":
            case "recharge/cancelpay":
            case "game/rechargestatesuccess":
            case "gamecenterv2/index":
            case "gamecenter/index":
                return ok(map());
            default:
                return fail("1", "未知接口");
        }
    }

    private String login(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        if (!authorized(a, p)) {
            return fail("2", "1".equals(p.get("source")) ? "登录已失效，请重新登录" : "密码错误");
        }
        return ok(user(a));
    }

    /** Regtype 1 account, 2 phone (with CheckCode), 3 a generated account, -1 (source 1) token binding. */
    private String register(Map<String, String> p) {
        String name = str(p.get("username"));
        String password = p.get("password");
        Account temp = accounts.get(p.get("tempname"));
        if (temp != null && !temp.guest) {
            temp = null;
        }
        if (!"0".equals(str(p.get("source"), "0"))) {
            Account a = accounts.get(name);
            if (a == null || !a.kgToken.equals(password)) {
                return fail("1", "登录已失效，请重新登录");
            }
            return ok(user(adopt(temp, a)));
        }
        if (name.isEmpty() && "3".equals(p.get("regtype"))) {
            do {
                name = "hd" + (100000 + random.nextInt(900000));
            } while (accounts.containsKey(name));
        }
        if (name.isEmpty()) {
            return fail("1", "请输入账号");
        }
        if (accounts.containsKey(name)) {
            List<String> names = new ArrayList<>();
            for (int i = 1; names.size() < 3; i++) {
                if (!accounts.containsKey(name + i)) {
                    names.add(name + i);
                }
            }
            return fail("19", "该用户名已注册", map("recommendusernames", names));
        }
        String code = p.get("checkcode");
        if (code != null) {
            if (phoneOwner(name) != null) {
                return fail("44", "该手机号已注册");
            }
            if (!takeCode(name, code)) {
                return fail("42", "验证码错误");
            }
        }
        // A registration without a password gets a generated one; it is not returned, since the
        // app decrypts the returned password with the absent native key.
        if (password == null || password.isEmpty() || password.equalsIgnoreCase(EMPTY_MD5)) {
            password = md5(hex(4));
        }
        Account a = newAccount(name, password.toLowerCase(Locale.ROOT), false);
        if (code != null) {
            a.phone = name;
        }
        return ok(user(adopt(temp, a)));
    }

    private String modifyPassword(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        if (!a.pwd.equalsIgnoreCase(p.get("oldpassword"))) {
            return fail("2", "原密码错误");
        }
        a.pwd = p.get("newpassword").toLowerCase(Locale.ROOT);
        return ok(map());
    }

    private String resetPassword(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        if (a.ticket == null || !a.ticket.equals(p.get("unixtime") + " " + p.get("token"))) {
            return fail("1", "验证已失效，请重新获取验证码");
        }
        a.ticket = null;
        a.pwd = p.get("password").toLowerCase(Locale.ROOT);
        return ok(map());
    }

    /** RegType 2 is phone registration, refused with "44" for a registered phone. */
    private String sendSms(Map<String, String> p) {
        String phone = str(p.get("mobile"));
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "请输入正确的手机号码");
        }
        if ("2".equals(p.get("regtype"))) {
            if (phoneOwner(phone) != null) {
                return fail("44", "该手机号已注册");
            }
        } else if (!accounts.containsKey(p.get("username"))) {
            return fail("1", "账号不存在");
        }
        // Only stores the code for smsCode to read back; the app's real server texts it to the
        // phone.
        smsCodes.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return ok(map());
    }

    /** Checking a bound phone for a password reset, binding and unbinding, each with an SMS code. */
    private String phone(String r, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        String phone = str(p.get("mobile"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        boolean bind = r.equals("mobile/bindmobile");
        if (bind && !a.phone.isEmpty()) {
            return fail("1", "该账号已绑定手机");
        }
        if (bind && phoneOwner(phone) != null) {
            return fail("1", "该手机号已绑定其他账号");
        }
        if (!bind && !phone.equals(a.phone)) {
            return fail("1", "手机号码与账号未绑定");
        }
        if (!takeCode(phone, p.get("smscheckcode"))) {
            return fail("42", "验证码错误");
        }
        if (bind) {
            a.phone = phone;
            return ok(map("code", 0, "message_cn", "绑定成功", "prompt", "绑定成功"));
        }
        if (r.equals("mobile/cancelbindmobile")) {
            a.phone = "";
            return ok(map());
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String token = hex(16);
        a.ticket = time + " " + token;
        return ok(map("unixtime", time, "token", token));
    }

    /** Success when no phone is bound; code "23" with result.mobile when one is. */
    private String boundPhone(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        return a.phone.isEmpty() ? ok(map()) : fail("23", "该账号已绑定手机", map("mobile", a.phone));
    }

    private String userInfo(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null || !authorized(a, p)) {
            return fail("1", "登录已失效，请重新登录");
        }
        return ok(map("kugouid", a.uid, "username", a.name, "signature", "", "sex", "", "birthday", "", "age", "",
                "province", "", "city", "", "unreadmails", unread(a)));
    }

    private String records(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        return a == null ? fail("1", "账号不存在") : ok(a.records);
    }

    private String inbox(String r, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = new LinkedHashMap<>(messages.get(i));
            m.put("isread", a.read.contains(i + 1) ? 1 : 0);
            if (!a.deleted.contains(i + 1)) {
                list.add(m);
            }
        }
        if (r.equals("message/messageslist")) {
            return ok(page(list, p));
        }
        String id = str(p.get("messageid"));
        for (Map<String, Object> m : list) {
            if (id.equals(String.valueOf(m.get("messageid")))) {
                return ok(m);
            }
        }
        return fail("1", "消息不存在");
    }

    private String messageAction(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null || !authorized(a, p)) {
            return fail("1", "登录已失效，请重新登录");
        }
        Set<Integer> set = "delmessage".equals(p.get("action")) ? a.deleted
                : "readmessage".equals(p.get("action")) ? a.read : null;
        if (set == null) {
            return fail("1", "未知操作");
        }
        for (String id : str(p.get("messageids")).split(",")) {
            set.add(Integer.valueOf(id.trim()));
        }
        return ok(map());
    }

    /** The push messages after the version the app last saw, and the new version. */
    private String pushMessages(Map<String, String> p) {
        int seen = Integer.parseInt(str(p.get("mesversionid"), "0"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = Math.max(seen, 0); i < pushMessages.size(); i++) {
            list.add(pushMessages.get(i));
        }
        return ok(map("mesversionid", Math.max(seen, pushMessages.size()), "list", list));
    }

    /** game/gameInfo (the forum link) and Game/GameInfo (the coins a payment gives), one answer. */
    private String gameInfo(Map<String, String> p) {
        int coins = p.containsKey("kubinum") ? Integer.parseInt(p.get("kubinum")) * RATIO
                : Integer.parseInt(str(p.get("money"), "0")) * RATIO / 100;
        String game = str(p.get("gameid"), "0");
        return ok(map("adapt", "", "coinname", COIN, "company", "", "date", "", "exchangeratio", RATIO,
                "gameid", game, "gamename", "hundou", "installpath", "", "introduce", "", "kubitocoin", coins + COIN,
                "lang", "", "money", coins + COIN, "packagename", "", "recommend", 0, "size", 0, "thumbnail", "",
                "type", "", "version", "", "screenshot", "", "bbsurlonmobile", baseUrl() + "/bbs/?gameid=" + game));
    }

    private String exchange() {
        List<Object> one = new ArrayList<>();
        if (!noRates) {
            one.add(map("min", 0, "max", -1, "percent", 1));
        }
        List<Object> game = new ArrayList<>();
        game.add(map("min", 0, "max", -1, "percent", RATIO));
        List<Object> bonus = new ArrayList<>();
        bonus.add(map("min", 0, "max", -1, "percent", this.bonus));
        return ok(map("charge_28", one, "charge_29", one, "charge_34", one, "charge_0", one, "charge_999", bonus,
                "game", game, "describe", "酷币", "coinname", COIN));
    }

    private String forceUpdate(Map<String, String> p) {
        boolean on = updateVersion > 0;
        return ok(map("versioncode", updateVersion, "isupdate", on,
                "packageaddress", on ? baseUrl() + "/files/update.apk" : "", "updatecontent", str(updateContent),
                "bannertitle", on ? "版本更新" : "", "bannerurl", on ? baseUrl() + "/img/banner.png" : "",
                "appname", on ? "hundou" : "", "packagename", str(p.get("packagename")),
                "filesize", on ? APK.length : 0, "linkurl", on ? baseUrl() + "/m/update.html?from=banner" : ""));
    }

    /** An unpaid order: UnionPay (ChargeType 34) needs tn, Alipay (29) msg, phone card (28) orderid. */
    private String recharge(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        Order o = new Order();
        o.account = a;
        o.outId = p.get("outorderid");
        o.money = Integer.parseInt(str(p.get("money"), "0"));
        o.chargeType = Integer.parseInt(str(p.get("chargetype"), "0"));
        o.direct = Integer.parseInt(str(p.get("directcharge"), "1"));
        if (o.money <= 0) {
            return fail("1", "充值金额错误");
        }
        if (o.chargeType == 28 && (str(p.get("phonecardid")).isEmpty() || str(p.get("phonecardpwd")).isEmpty())) {
            return fail("1", "请输入充值卡卡号和密码");
        }
        // No payment provider is contacted, and tn is just this order id, not a transaction number
        // issued by UnionPay. markPaid plays the part of the provider's payment notice.
        o.id = System.currentTimeMillis() / 1000 + String.valueOf(++serial);
        orders.add(o);
        String pay = "out_trade_no=\"" + o.id + "\"&subject=\"" + COIN + "\"&total_fee=\"" + fmt(o.money / 100f) + "\"";
        return ok(map("tn", o.id, "code", 0, "msg", pay, "orderid", o.id));
    }

    /** Result code "1" paid, "0" not yet. */
    private String rechargeStatus(Map<String, String> p) {
        Order o = order(p.get("orderid"));
        if (o == null) {
            return fail("1", "订单不存在");
        }
        String text = o.paid ? "充值成功" : "订单处理中";
        return ok(map("code", o.paid ? 1 : 0, "message_cn", text, "prompt", text));
    }

    /** The balance, or a payment with Kubi: result code "1" paid, "2" refused. */
    private String kubi(String r, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null || !authorized(a, p)) {
            return fail("1", "登录已失效，请重新登录");
        }
        if (r.equals("newsdkkugou/querykb")) {
            return ok(map("kbleft", fmt(a.kubi)));
        }
        int n = Integer.parseInt(str(p.get("kubinum"), "0"));
        if (n <= 0 || n > a.kubi) {
            return ok(map("code", 2, "message", n <= 0 ? "支付金额错误" : "酷币余额不足", "kbleft", fmt(a.kubi)));
        }
        a.kubi -= n;
        record(a, "酷币", String.valueOf(n), "消费");
        return ok(map("code", 1, "message", "支付成功", "kbleft", fmt(a.kubi)));
    }

    /** The game's gifts, or those the user has claimed; extstatus 0 claim, 1 none left, 2 淘号. */
    private String giftList(String r, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : gifts) {
            String code = a == null ? null : g.claimed.get(a);
            if (code == null && r.equals("gift/usergiftslist")) {
                continue;
            }
            list.add(map("id", g.id, "giftname", g.name, "giftcontent", g.content,
                    "totalnumber", g.left.size() + g.claimed.size(), "leftnumber", g.left.size(),
                    "extstatus", status(g, a), "img85x85", baseUrl() + "/img/gift" + g.id + ".png",
                    "existscardnumber", str(code)));
        }
        return ok(page(list, p));
    }

    /** Claims a code of the gift, or (淘号) hands out one already claimed. */
    private String claimGift(String r, Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null || a.guest) {
            return fail("1", "注册用户才能领取礼包");
        }
        long id = Long.parseLong(str(p.get("giftid"), "0"));
        Gift g = id > 0 && id <= gifts.size() ? gifts.get((int) id - 1) : null;
        if (g == null) {
            return fail("1", "礼包不存在");
        }
        if (r.equals("gift/taohao")) {
            if (g.claimed.isEmpty()) {
                return fail("1", "暂时没有可淘的号");
            }
            List<String> codes = new ArrayList<>(g.claimed.values());
            return ok(map("extstatus", 2, "existscardnumber", codes.get(random.nextInt(codes.size())), "status", 1));
        }
        String code = g.claimed.get(a);
        if (code == null) {
            if (g.left.isEmpty()) {
                return fail("1", "礼包已领完");
            }
            code = g.left.removeFirst();
            g.claimed.put(a, code);
        }
        return ok(map("extstatus", status(g, a), "existscardnumber", code, "status", 1));
    }

    private int status(Gift g, Account a) {
        if (a != null && g.claimed.containsKey(a)) {
            return g.left.isEmpty() ? 1 : 0;
        }
        return !g.left.isEmpty() ? 0 : g.claimed.isEmpty() ? 1 : 2;
    }

    /** The account's fields that login, registration and guest accounts answer with. */
    private Map<String, Object> user(Account a) {
        int canGet = 0;
        for (Gift g : gifts) {
            if (!g.left.isEmpty() && !g.claimed.containsKey(a)) {
                canGet = 1;
            }
        }
        return map("username", a.id, "nickname", a.name, "unixtime", System.currentTimeMillis() / 1000,
                "token", hex(16), "kg_token", a.kgToken, "kg_userid", a.uid, "tempaccount", a.guest ? 1 : 0,
                "bindedphone", a.phone, "hasgift", gifts.isEmpty() ? 0 : 1, "cangetgift", canGet,
                "kubinum", fmt(a.kubi), "unreadmails", unread(a));
    }

    /** A guest's id and name are the same 32 hex digits (the app hides such names from its lists). */
    private Account newAccount(String name, String pwd, boolean guest) {
        Account a = new Account();
        a.uid = String.valueOf(++serial);
        a.id = guest ? hex(16) : a.uid;
        a.name = guest ? a.id : name;
        a.pwd = pwd;
        a.guest = guest;
        a.kgToken = hex(16);
        accounts.put(a.name, a);
        return a;
    }

    /** The guest account registered under a name becomes the new account, its Kubi with it. */
    private Account adopt(Account guest, Account a) {
        if (guest != null && guest != a) {
            a.kubi += guest.kubi;
            accounts.remove(guest.name);
        }
        return a;
    }

    /** Source 0: Password is the MD5 hex of the password; source 1: the account's token. */
    private static boolean authorized(Account a, Map<String, String> p) {
        String given = p.get("password");
        return "1".equals(p.get("source")) ? a.kgToken.equals(given) : a.pwd.equalsIgnoreCase(given);
    }

    private Account phoneOwner(String phone) {
        for (Account a : accounts.values()) {
            if (a.name.equals(phone) || a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private boolean takeCode(String phone, String code) {
        boolean ok = code != null && code.equals(smsCodes.get(phone));
        if (ok) {
            smsCodes.remove(phone);
        }
        return ok;
    }

    private Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id) || (o.outId != null && o.outId.equals(id))) {
                return o;
            }
        }
        return null;
    }

    private int unread(Account a) {
        int n = 0;
        for (int id = 1; id <= messages.size(); id++) {
            if (!a.read.contains(id) && !a.deleted.contains(id)) {
                n++;
            }
        }
        return n;
    }

    private static void record(Account a, String type, String money, String option) {
        a.records.add(0, map("PayType", type, "Money", money, "PayOption", option,
                "PayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())));
    }

    /** The page of the list that the page (from 1) and pagesize parameters name. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int size = Integer.parseInt(str(p.get("pagesize"), "20"));
        int from = Math.max(Integer.parseInt(str(p.get("page"), "1")) - 1, 0) * size;
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format(Locale.ROOT, "%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fmt(float f) {
        return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String str(String s, String absent) {
        return s == null || s.isEmpty() ? absent : s;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String ok(Object result) {
        return answer("0", "ok", "成功", result);
    }

    private static String fail(String code, String prompt) {
        return answer(code, "error", prompt, null);
    }

    private static String fail(String code, String prompt, Object result) {
        return answer(code, "error", prompt, result);
    }

    private static String answer(String code, String message, String prompt, Object result) {
        Map<String, Object> m = map("response", map("code", code, "message", message, "message_cn", prompt,
                "prompt", prompt));
        if (result != null) {
            m.put("result", result);
        }
        return json(m);
    }

    /** JSON with maps, lists and every other value as a string; non-ASCII escaped. */
    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        json(sb, v);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            sb.append(isMap ? '{' : '[');
            int n = 0;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                if (n++ > 0) {
                    sb.append(',');
                }
                if (isMap) {
                    json(sb, ((Map.Entry<?, ?>) o).getKey());
                    sb.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                json(sb, o);
            }
            sb.append(isMap ? '}' : ']');
            return;
        }
        sb.append('"');
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private static void parse(String query, Map<String, String> p) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT),
                        eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Percent escapes are read as GBK and '+' as a space; raw characters are kept. */
    private static String decode(String s) {
        StringBuilder out = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
                continue;
            }
            out.append(new String(bytes.toByteArray(), GBK)).append(c == '+' ? ' ' : c);
            bytes.reset();
        }
        return out.append(new String(bytes.toByteArray(), GBK)).toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
