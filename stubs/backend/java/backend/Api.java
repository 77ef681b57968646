/*
 * Serves the app's API codes from an in-memory store. call() looks up a handler by code, checks
 * the request's sign against the caller's session secrets, runs the handler and wraps its result
 * or Fail in a state/result/error envelope. Users, sessions, promotions, sign-ups, notices, trades
 * and files live only in this object's maps and lists, so nothing survives the process, unlike a
 * server with a database. Catalogue data (templates, industries, ads, places) is read from the
 * seed JSON given to the constructor.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend's method table ({@code code -> handler}) and its in-memory store. Every request is
 * checked against its sign the way app.api.config.RequestSigner computes it (keys sorted, each
 * non-empty key+value appended between two copies of the secret, MD5 lowercase hex), with the secret of
 * the logged-in user's session, or "" when userId36 is empty.
 */
class Api {

    interface Handler {
        Object handle(Call c);
    }

    /** A refused request: state 1 with error.code and error.errorDescribe. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String describe) {
            super(describe);
            this.code = code;
        }
    }

    static class Call {
        Map<String, String> p;
        User user;
        Session session;

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        User user() {
            if (user == null) {
                throw new Fail("116", "请先登录");
            }
            return user;
        }
    }

    static class User {
        String id36, mobile = "", password = "", wechatOpenid = "", nickName = "", head = "";
        int coinRecharge, coinGift;
        boolean giftReceived;
        final List<Session> sessions = new ArrayList<>();
        final Set<String> collected = new LinkedHashSet<>();
        final Set<String> purchased = new LinkedHashSet<>();
    }

    static class Session {
        String secret, loginSign;
    }

    static class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final BackendServer server;
    private final String realm;
    final JsonObject seed;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, JsonObject> promotions = new LinkedHashMap<>();
    final List<JsonObject> joins = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> rewards = new ArrayList<>();
    final List<JsonObject> helpCampaigns = new ArrayList<>();
    final Map<String, JsonObject> trades = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();

    Api(BackendServer server, JsonObject seed) {
        this.server = server;
        this.realm = server.realm();
        this.seed = seed;
        register();
    }

    // ---------------------------------------------------------------- method table

    private void register() {
        // 账号
        handlers.put("2106", this::sendSmsCode);
        handlers.put("2103", this::loginWithCode);
        handlers.put("2100", this::loginWithPassword);
        handlers.put("2110", this::resetPassword);
        handlers.put("", this::accountSecurity);
        handlers.put("2101", this::publishUser);
        handlers.put("2111", c -> wechatLogin(c.p("code")));
        handlers.put("2112", c -> bindWechat(c, c.p("code")));
        handlers.put("2113", c -> bindPhone(c, c.p("mobile"), c.p("code")));
        handlers.put("2114", c -> changePassword(c, c.p("type"), c.p("newPassword"), c.p("oldPassword")));
        handlers.put("2115", c -> verifyCode(c.p("mobile"), c.p("code")));
        handlers.put("2116", c -> updateUserInfo(c, c.p("nickName"), c.p("head")));
        handlers.put("2117", c -> upload(c.p("fileName"), c.p("image")));
        handlers.put("2118", c -> pushBinding(c, c.p("type")));
        handlers.put("2119", this::wealth);
        handlers.put("2120", this::shareStats);
        // 活动
        handlers.put("2208", this::submitParty);
        handlers.put("2209", this::newPartyDefaults);
        handlers.put("2504", c -> signUpDetail(c, c.p("joinPromotionId")));
        handlers.put("2505", c -> scanTicket(c, c.p("content")));
        handlers.put("2506", c -> writeOff(c, c.p("joinSign")));
        handlers.put("2803", c -> templateDetails(c.p("templateId")));
        // 表单活动、推广（无页面启动的旧界面）
        handlers.put("2210", c -> o("elementTypeList", seed.get("formElements")));
        handlers.put("2211", this::submitParty);
        handlers.put("2212", this::submitParty);
        handlers.put("2518", c -> {
            JsonObject r = (JsonObject) signUps(c);
            r.add("list", r.remove("joinList"));
            return r;
        });
        handlers.put("2519", this::generalizeInfo);
        handlers.put("2520", this::generalizeList);
        handlers.put("2523", c -> realm + "/files/subscribe-qrcode.png");
        handlers.put("2204", c -> partyDetail(c, mine(c, c.p("promotionId36"))));
        handlers.put("2310", c -> c.p("templateId").isEmpty() ? blankForm() : templateParty(template(c.p("templateId"))));
        handlers.put("2205", this::saveShare);
        handlers.put("2206", this::readShare);
        handlers.put("2500", this::myPromotions);
        handlers.put("2501", this::promotionState);
        handlers.put("2502", this::deletePromotion);
        // 报名数据
        handlers.put("2503", this::signUps);
        handlers.put("2507", c -> export(c, false));
        handlers.put("2508", c -> export(c, true));
        handlers.put("2521", c -> export(c, true));
        handlers.put("2522", c -> export(c, false));
        // 收藏、通知、模板
        handlers.put("2509", this::collections);
        handlers.put("2510", this::collect);
        handlers.put("2511", this::uncollect);
        handlers.put("2516", c -> o("isCollect", c.user != null && c.user.collected.contains(c.p("templateId")) ? "1" : "0"));
        handlers.put("2512", this::redCount);
        handlers.put("2513", this::noticeList);
        handlers.put("2514", this::readNotice);
        handlers.put("2515", this::readNotice);
        handlers.put("2517", this::purchased);
        // 目录（种子数据）
        handlers.put("2207", c -> seed.get("fields"));
        handlers.put("2300", c -> o("data", seed.get("industries")));
        handlers.put("2607", this::exampleIndustries);
        handlers.put("2601", c -> o("adItemList", seed.getAsJsonObject("ads").has(c.p("adCode"))
                ? seed.getAsJsonObject("ads").get(c.p("adCode")) : new JsonArray()));
        handlers.put("2602", c -> o("promotionTypes", seed.get("promotionTypes")));
        handlers.put("2603", this::example);
        handlers.put("2604", this::templateList);
        handlers.put("2606", this::templateList);
        handlers.put("2605", c -> o("tagList", seed.get("tags")));
        handlers.put("2608", c -> seed.get("splash"));
        handlers.put("2610", this::versionCheck);
        handlers.put("2612", c -> seed.get("copywriter"));
        handlers.put("2611", c -> o("code", "1", "picVersion", "1", "picUrl", str(seed.getAsJsonObject("splash"), "img"),
                "openTypeValue", str(seed.getAsJsonObject("splash"), "clickUrl"), "openType", str(seed.getAsJsonObject("splash"), "type"),
                "endTime", str(seed.getAsJsonObject("splash"), "endTime"), "areaId", ""));
        // 日志（收下即可）
        handlers.put("2609", c -> null);
        handlers.put("2613", c -> null);
        handlers.put("2614", c -> null);
        // 支付（只建单，始终未支付）
        handlers.put("2708", this::alipayOrder);
        handlers.put("2709", this::wechatPayOrder);
        // 助力、邀请、奖励、礼包
        handlers.put("2800", this::helpShare);
        handlers.put("2801", this::startHelp);
        handlers.put("2802", c -> o("hasReceiveGift", c.user().giftReceived ? "1" : "0"));
        handlers.put("2805", this::inviteShare);
        handlers.put("2806", this::helpCampaignList);
        handlers.put("2807", this::rewardList);
    }

    /** Runs one API call and wraps its result (or refusal) in the app's envelope. */
    synchronized JsonObject call(String code, Map<String, String> params) {
        Handler handler = handlers.get(code);
        if (handler == null) {
            return failure("404", "未知接口：" + code);
        }
        try {
            Call c = new Call();
            c.p = params;
            checkSign(c);
            Object result = handler.handle(c);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("state", 0);
            envelope.add("result", result == null ? new JsonObject() : toJson(result));
            envelope.addProperty("serverTime", now());
            envelope.addProperty("clientId", c.p("clientId").isEmpty() ? "c" + newId() + token().substring(0, 8) : c.p("clientId"));
            return envelope;
        } catch (Fail f) {
            return failure(f.code, f.getMessage());
        }
    }

    static JsonObject failure(String code, String describe) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", 1);
        envelope.add("error", o("code", code, "errorDescribe", describe));
        envelope.addProperty("serverTime", now());
        return envelope;
    }

    // ---------------------------------------------------------------- sign and session

    /** RequestSigner.buildSign with ParamCodec.isSignable and SignHasher.hash of the app. */
    static String sign(Map<String, String> params, String secret) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder(secret);
        for (String key : keys) {
            String value = params.get(key);
            if (!key.equals("sign") && key.length() > 0 && value != null && value.length() > 0) {
                query.append(key).append(value);
            }
        }
        query.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(query.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkSign(Call c) {
        String userId36 = c.p("userId36");
        if (userId36.trim().isEmpty()) {
            if (!sign(c.p, "").equals(c.p("sign"))) {
                throw new Fail("101", "签名错误");
            }
            return;
        }
        User user = users.get(userId36);
        if (user != null) {
            for (Session s : user.sessions) {
                if (sign(c.p, s.secret).equals(c.p("sign"))) {
                    c.user = user;
                    c.session = s;
                    return;
                }
            }
        }
        throw new Fail("116", "登录已失效，请重新登录");
    }

    private JsonObject openSession(User user) {
        Session s = new Session();
        s.secret = token();
        s.loginSign = token();
        user.sessions.add(s);
        return o("loginUserId36", user.id36, "secret", s.secret, "loginSign", s.loginSign, "loginUserName", user.nickName);
    }

    // ---------------------------------------------------------------- accounts

    private Object sendSmsCode(Call c) {
        sendSms(c.p("mobile"), c.p("isUser").equals("1"));
        return null;
    }

    /** Makes and keeps a code for the mobile and prints it (there is no SMS gateway). */
    synchronized void sendSms(String mobile, boolean mustBeUser) {
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("1", "请输入正确的手机号");
        }
        if (mustBeUser && userByMobile(mobile) == null) {
            throw new Fail("1", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        server.log("SMS " + mobile + " 验证码 " + code);
    }

    private void checkSmsCode(String mobile, String code, boolean consume) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new Fail("1", "验证码错误");
        }
        if (consume) {
            smsCodes.remove(mobile);
        }
    }

    private Object loginWithCode(Call c) {
        String mobile = c.p("loginName");
        checkSmsCode(mobile, c.p("loginCode"), true);
        User user = userByMobile(mobile);
        if (user == null) {
            user = newUser(mobile, "");
        }
        return openSession(user);
    }

    private Object loginWithPassword(Call c) {
        User user = userByMobile(c.p("loginName"));
        if (user == null || user.password.isEmpty() || !user.password.equals(c.p("loginPassword"))) {
            throw new Fail("1", "账号或密码错误");
        }
        return openSession(user);
    }

    private Object resetPassword(Call c) {
        String mobile = c.p("loginMobile");
        checkSmsCode(mobile, c.p("code"), true);
        User user = userByMobile(mobile);
        if (user == null) {
            throw new Fail("1", "该手机号未注册");
        }
        user.password = c.p("loginPass");
        user.sessions.clear();
        return null;
    }

    Object verifyCode(String mobile, String code) {
        checkSmsCode(mobile, code, false);
        return null;
    }

    Object bindPhone(Call c, String mobile, String code) {
        User user = c.user();
        checkSmsCode(mobile, code, true);
        User other = userByMobile(mobile);
        if (other != null && other != user) {
            throw new Fail("1", "该手机号已被其他账号绑定");
        }
        user.mobile = mobile;
        c.session.secret = token();
        c.session.loginSign = token();
        return o("secret", c.session.secret, "loginSign", c.session.loginSign);
    }

    Object changePassword(Call c, String type, String newPassword, String oldPassword) {
        User user = c.user();
        if (type.equals("1") && !user.password.equals(oldPassword)) {
            throw new Fail("1", "原密码错误");
        }
        if (newPassword.isEmpty()) {
            throw new Fail("1", "请输入新密码");
        }
        user.password = newPassword;
        user.sessions.clear();
        return null;
    }

    /**
     * The authorization code is taken as the WeChat openid itself, with no exchange through
     * WeChat's OAuth access_token endpoint; sending the same code again logs in the same user.
     * Real WeChat codes are single-use and must be exchanged for an openid.
     */
    Object wechatLogin(String code) {
        if (code.isEmpty()) {
            throw new Fail("1", "微信授权失败");
        }
        for (User u : users.values()) {
            if (u.wechatOpenid.equals(code)) {
                return openSession(u);
            }
        }
        User user = newUser("", code);
        return openSession(user);
    }

    Object bindWechat(Call c, String code) {
        User user = c.user();
        for (User u : users.values()) {
            if (u != user && u.wechatOpenid.equals(code)) {
                throw new Fail("1", "该微信已绑定其他账号");
            }
        }
        user.wechatOpenid = code;
        return o("nickName", user.nickName);
    }

    Object updateUserInfo(Call c, String nickName, String head) {
        User user = c.user();
        if (!nickName.isEmpty()) {
            user.nickName = nickName;
        }
        if (!head.isEmpty()) {
            user.head = head;
        }
        return null;
    }

    /** Push binding: types 1 and 2 (keep the device's push id, bind it to the user) need nothing here; 3 ends the session. */
    Object pushBinding(Call c, String type) {
        if (type.equals("3") && c.user != null) {
            c.user.sessions.remove(c.session);
        }
        return null;
    }

    private Object accountSecurity(Call c) {
        User user = c.user();
        return o("loginMobile", user.mobile, "isPass", user.password.isEmpty() ? "0" : "1",
                "isBindWeixin", user.wechatOpenid.isEmpty() ? "0" : "1");
    }

    private Object publishUser(Call c) {
        User user = users.get(c.p("publishUserId36"));
        if (user == null) {
            throw new Fail("1", "用户不存在");
        }
        return o("shopName", user.nickName, "shopLogo", user.head, "authState", "0", "authType", "",
                "applyValidateState", "0");
    }

    Object wealth(Call c) {
        User user = c.user();
        return o("coinTotal", String.valueOf(user.coinRecharge + user.coinGift), "coinRecharge", String.valueOf(user.coinRecharge),
                "coinGift", String.valueOf(user.coinGift), "moneyConfirm", "0", "moneyTotal", "0", "moneyWithdraw", "0");
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String mobile, String wechatOpenid) {
        User user = new User();
        user.id36 = Long.toString(46656L + newId(), 36);
        user.mobile = mobile;
        user.wechatOpenid = wechatOpenid;
        user.nickName = mobile.length() >= 4 ? "用户" + mobile.substring(mobile.length() - 4) : "微信用户";
        user.head = realm + "/files/head-" + user.id36 + ".png";
        users.put(user.id36, user);
        notice(user.id36, "欢迎加入", "欢迎使用！选择模板即可发布您的第一个营销活动。", "", "");
        return user;
    }

    // ---------------------------------------------------------------- promotions

    /** Creates or updates a promotion from the editor's entity (CreationPartyEntity fields). */
    Object submitParty(Call c) {
        User user = c.user();
        JsonObject entity = new JsonObject();
        for (Map.Entry<String, String> e : c.p.entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                entity.addProperty(e.getKey(), e.getValue());
            }
        }
        for (String key : new String[]{"entity", "data", "json"}) {
            if (c.p(key).startsWith("{")) {
                entity.remove(key);
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.p(key)).getAsJsonObject().entrySet()) {
                    entity.add(e.getKey(), e.getValue());
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : entity.entrySet()) {
            if (e.getKey().endsWith("List") && e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("[")) {
                e.setValue(JsonParser.parseString(e.getValue().getAsString()));
            }
        }
        for (String key : new String[]{"propertyList", "prizeList"}) {
            if (!entity.has(key) || !entity.get(key).isJsonArray()) {
                entity.add(key, new JsonArray());
            }
        }
        for (String key : new String[]{"proLat", "proLng"}) {
            entity.addProperty(key, number(str(entity, key)));
        }
        String id = str(entity, "promotionId36");
        JsonObject p;
        if (id.isEmpty()) {
            p = new JsonObject();
            id = Long.toString(1679616L + newId(), 36);
            p.addProperty("promotionId36", id);
            p.addProperty("owner", user.id36);
            p.addProperty("createDate", now());
            p.addProperty("hits", "0");
            p.addProperty("share", "0");
            p.addProperty("state", "1");
            p.addProperty("status", "1");
            p.addProperty("cause", "");
            promotions.put(id, p);
        } else {
            p = mine(c, id);
        }
        for (Map.Entry<String, JsonElement> e : entity.entrySet()) {
            if (!e.getKey().equals("promotionId36") && !e.getKey().equals("join")) {
                p.add(e.getKey(), e.getValue());
            }
        }
        if (str(p, "promotionType").isEmpty()) {
            String className = str(p, "className");
            p.addProperty("promotionType", className.startsWith("prize") ? "3" : className.startsWith("pt") ? "5" : "2");
        }
        if (!str(entity, "isPreview").equals("1")) {
            p.addProperty("status", "4");
        }
        drawIfDue(p);
        return o("promotionId36", id, "title", str(p, "title"), "posterImage", poster(p), "desc", shareDesc(p),
                "promotionUrl", promotionUrl(p));
    }

    private static final Set<String> COMMON = new LinkedHashSet<>(Arrays.asList(
            "timestamp", "appKey", "version", "clientId", "userId36", "sign"));

    /** The promotion with that id, if the caller owns it. */
    JsonObject mine(Call c, String id) {
        User user = c.user();
        JsonObject p = promotions.get(id);
        if (p == null || !str(p, "owner").equals(user.id36)) {
            throw new Fail("1", "活动不存在");
        }
        return p;
    }

    private Object partyDetail(Call c, JsonObject p) {
        JsonObject copy = p.deepCopy();
        copy.addProperty("join", String.valueOf(joinsOf(str(p, "promotionId36")).size()));
        return copy;
    }

    /** The editor's defaults for a new promotion: the shop section of the user's last one. */
    Object newPartyDefaults(Call c) {
        User user = c.user();
        JsonObject defaults = new JsonObject();
        defaults.addProperty("shopName", user.nickName);
        defaults.addProperty("shopMobile", user.mobile);
        List<JsonObject> list = new ArrayList<>(promotions.values());
        Collections.reverse(list);
        for (JsonObject p : list) {
            if (str(p, "owner").equals(user.id36)) {
                for (String key : new String[]{"shopName", "shopMobile", "shopWechat", "shopDesc", "shopImages", "shopAddress",
                        "shopDistrictCode", "shopLat", "shopLng", "shopQrCode", "isShowShopInfo"}) {
                    if (p.has(key)) {
                        defaults.add(key, p.get(key));
                    }
                }
                break;
            }
        }
        JsonArray properties = new JsonArray();
        properties.add(o("id", 1, "name", "姓名", "type", "1", "placeholder", "请输入姓名", "inputType", "text", "isNull", "1", "value", "", "optionList", new JsonArray()));
        properties.add(o("id", 2, "name", "手机", "type", "1", "placeholder", "请输入手机号", "inputType", "text", "isNull", "1", "value", "", "optionList", new JsonArray()));
        defaults.add("propertyList", properties);
        return defaults;
    }

    private Object saveShare(Call c) {
        JsonObject p = mine(c, c.p("promotionId36"));
        p.addProperty("shareTitle", c.p("shareTitle"));
        p.addProperty("shareDesc", c.p("shareDesc"));
        p.addProperty("shareImage", c.p("shareImage"));
        return null;
    }

    private Object readShare(Call c) {
        JsonObject p = mine(c, c.p("promotionId36"));
        return o("shareTitle", str(p, "shareTitle").isEmpty() ? str(p, "title") : str(p, "shareTitle"),
                "shareDesc", shareDesc(p), "shareImage", str(p, "shareImage").isEmpty() ? poster(p) : str(p, "shareImage"),
                "shareUrl", promotionUrl(p), "shareLeadMsg", "长按识别二维码，立即参与");
    }

    private Object myPromotions(Call c) {
        User user = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : promotions.values()) {
            if (str(p, "owner").equals(user.id36) && str(p, "promotionType").equals(c.p("promotionType"))) {
                drawIfDue(p);
                String status = status(p);
                list.add(o("promotionId36", str(p, "promotionId36"), "title", str(p, "title"), "posterImage", poster(p),
                        "hits", str(p, "hits"), "join", String.valueOf(joinsOf(str(p, "promotionId36")).size()),
                        "date", str(p, "createDate"), "status", status, "statusText", STATUS_TEXT.get(status),
                        "cause", str(p, "cause"), "state", str(p, "state"), "promotionUrl", promotionUrl(p),
                        "editUrl", promotionUrl(p) + "?edit=1"));
            }
        }
        Collections.reverse(list);
        return paged(list, c.num("pageNum", 1), 10, "promotionList");
    }

    private static final Map<String, String> STATUS_TEXT = new HashMap<>();

    static {
        STATUS_TEXT.put("1", "草稿");
        STATUS_TEXT.put("2", "审核未通过");
        STATUS_TEXT.put("3", "已结束");
        STATUS_TEXT.put("4", "进行中");
        STATUS_TEXT.put("8", "已下架");
    }

    /** Stored status, with a published promotion past its end date shown as ended ("3"). */
    private String status(JsonObject p) {
        String status = str(p, "status");
        Date end = date(str(p, "endDate"));
        return status.equals("4") && end != null && end.before(new Date()) ? "3" : status;
    }

    private Object promotionState(Call c) {
        mine(c, c.p("promotionId36")).addProperty("state", c.p("state").equals("0") ? "0" : "1");
        return null;
    }

    private Object deletePromotion(Call c) {
        JsonObject p = mine(c, c.p("promotionId36"));
        promotions.remove(str(p, "promotionId36"));
        joins.removeAll(joinsOf(str(p, "promotionId36")));
        return null;
    }

    Object shareStats(Call c) {
        User user = c.user();
        int hits = 0, share = 0, join = 0;
        for (JsonObject p : promotions.values()) {
            if (str(p, "owner").equals(user.id36)) {
                hits += number(str(p, "hits")).intValue();
                share += number(str(p, "share")).intValue();
                join += joinsOf(str(p, "promotionId36")).size();
            }
        }
        return o("hits", String.valueOf(hits), "share", String.valueOf(share), "join", String.valueOf(join));
    }

    /** Promotion ("推广") totals of the orphan generalize screen: no commission is ever earned here. */
    private Object generalizeInfo(Call c) {
        int invited = 0;
        for (JsonObject r : rewards) {
            if (str(r, "userId36").equals(c.user().id36)) {
                invited++;
            }
        }
        return o("moneyConfirm", "0", "moneyTotal", "0", "join", String.valueOf(invited));
    }

    private Object generalizeList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : promotions.values()) {
            if (str(p, "owner").equals(c.user().id36) && str(p, "status").equals("4")) {
                list.add(o("url", promotionUrl(p), "title", str(p, "title")));
            }
        }
        Collections.reverse(list);
        return paged(list, c.num("pageNum", 1), 10, "list");
    }

    String promotionUrl(JsonObject p) {
        return realm + "/p/" + str(p, "promotionId36");
    }

    private static String shareDesc(JsonObject p) {
        String desc = str(p, "shareDesc").isEmpty() ? str(p, "proContent") : str(p, "shareDesc");
        return desc.length() > 40 ? desc.substring(0, 40) : desc;
    }

    /** The first of the promotion's carousel images, else its template's image. */
    String poster(JsonObject p) {
        String images = str(p, "carouselImages");
        if (images.startsWith("[")) {
            JsonArray array = JsonParser.parseString(images).getAsJsonArray();
            if (array.size() > 0) {
                return array.get(0).getAsString();
            }
        }
        JsonObject t = templateOrNull(str(p, "templateId"));
        return t != null ? str(t, "image") : realm + "/files/poster-" + str(p, "promotionId36") + ".png";
    }

    // ---------------------------------------------------------------- sign-ups, draw, write-off

    /** A participant's sign-up from the public page; values keyed by property name. */
    synchronized JsonObject join(String promotionId36, Map<String, String> values) {
        JsonObject p = promotions.get(promotionId36);
        if (p == null || !str(p, "status").equals("4")) {
            throw new Fail("1", "活动不存在或未发布");
        }
        if (!str(p, "state").equals("1") || status(p).equals("3")) {
            throw new Fail("1", "报名已关闭");
        }
        if (str(p, "drawn").equals("1")) {
            throw new Fail("1", "活动已开奖");
        }
        int limit = number(str(p, "personLimit")).intValue();
        if (limit > 0 && joinsOf(promotionId36).size() >= limit) {
            throw new Fail("1", "报名人数已满");
        }
        JsonArray valueList = new JsonArray();
        String name = "", mobile = "";
        for (JsonElement e : fields(p)) {
            JsonObject property = e.getAsJsonObject();
            String propertyName = str(property, "name");
            String value = values.containsKey(propertyName) ? values.get(propertyName).trim() : "";
            if (value.isEmpty() && str(property, "isNull").equals("1")) {
                throw new Fail("1", "请填写" + propertyName);
            }
            if (propertyName.contains("姓名") && name.isEmpty()) {
                name = value;
            }
            if (propertyName.contains("手机") && mobile.isEmpty()) {
                mobile = value;
            }
            valueList.add(o("propertyName", propertyName, "propertyValue", value, "inputType", str(property, "inputType")));
        }
        String id = String.valueOf(newId());
        JsonObject join = o("joinId", id, "joinPromotionId", id, "promotionId36", promotionId36, "name", name,
                "mobile", mobile, "userHead", realm + "/files/head-join-" + id + ".png", "values", valueList,
                "date", now(), "isVerify", "0", "verifyDate", "", "joinSign", String.format("%08d", random.nextInt(100000000)),
                "rewardState", "0", "prizeName", "", "rewardDesc", "");
        joins.add(join);
        notice(str(p, "owner"), "新的报名", (name.isEmpty() ? "有人" : name) + "报名了您的活动「" + str(p, "title") + "」",
                promotionUrl(p), "查看活动");
        drawIfDue(p);
        return join;
    }

    /**
     * What a participant fills in: the sign-up options (propertyList), or for a form party (2212) its
     * form elements other than rich text ("1"), image ("2") and the submit button ("12").
     */
    static JsonArray fields(JsonObject p) {
        JsonArray fields = p.getAsJsonArray("propertyList");
        if (fields.size() == 0 && p.has("formElementList") && p.get("formElementList").isJsonArray()) {
            fields = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("formElementList")) {
                if (!Arrays.asList("1", "2", "12").contains(str(e.getAsJsonObject(), "type"))) {
                    fields.add(e);
                }
            }
        }
        return fields;
    }

    List<JsonObject> joinsOf(String promotionId36) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : joins) {
            if (str(j, "promotionId36").equals(promotionId36)) {
                list.add(j);
            }
        }
        return list;
    }

    private static boolean isLottery(JsonObject p) {
        return str(p, "promotionType").equals("3");
    }

    /** Draws a lottery once its time ("1") or its number of participants ("2") has come. */
    void drawIfDue(JsonObject p) {
        if (!isLottery(p) || !str(p, "status").equals("4") || str(p, "drawn").equals("1")) {
            return;
        }
        List<JsonObject> list = joinsOf(str(p, "promotionId36"));
        Date openDate = date(str(p, "openDate"));
        boolean due = str(p, "openWay").equals("2") ? !list.isEmpty() && list.size() >= number(str(p, "openLimit")).intValue()
                : openDate != null && !openDate.after(new Date());
        if (!due) {
            return;
        }
        p.addProperty("drawn", "1");
        Collections.shuffle(list, random);
        Iterator<JsonObject> it = list.iterator();
        for (JsonElement e : p.getAsJsonArray("prizeList")) {
            JsonObject prize = e.getAsJsonObject();
            for (int i = number(str(prize, "totalNum")).intValue(); i > 0 && it.hasNext(); i--) {
                JsonObject j = it.next();
                j.addProperty("rewardState", "1");
                j.addProperty("prizeName", str(prize, "name"));
                j.addProperty("rewardDesc", str(prize, "sendWay").equals("3") ? "请联系商家领取" : "请到店领取");
            }
        }
        while (it.hasNext()) {
            it.next().addProperty("rewardState", "2");
        }
        notice(str(p, "owner"), "抽奖已开奖", "您的活动「" + str(p, "title") + "」已开奖", promotionUrl(p), "查看活动");
    }

    private String joinStatusText(JsonObject p, JsonObject j) {
        if (str(j, "isVerify").equals("1")) {
            return "已核销";
        }
        if (isLottery(p)) {
            String reward = str(j, "rewardState");
            return reward.equals("1") ? "已中奖" : reward.equals("2") ? "未中奖" : "待开奖";
        }
        return "已报名";
    }

    private Object signUps(Call c) {
        JsonObject p = mine(c, c.p("promotionId36"));
        drawIfDue(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : filteredJoins(p, c)) {
            JsonArray values = new JsonArray();
            for (JsonElement v : j.getAsJsonArray("values")) {
                values.add(str(v.getAsJsonObject(), "propertyValue"));
            }
            list.add(o("joinId", str(j, "joinId"), "joinPromotionId", str(j, "joinId"), "name", str(j, "name"),
                    "mobile", str(j, "mobile"), "userHead", str(j, "userHead"), "statusText", joinStatusText(p, j),
                    "isVerify", str(j, "isVerify"), "rewardState", str(j, "rewardState"), "joinValueList", values));
        }
        JsonObject result = paged(list, c.num("pageNum", 1), 10, "joinList");
        JsonArray names = new JsonArray();
        for (JsonElement e : fields(p)) {
            names.add(str(e.getAsJsonObject(), "name"));
        }
        result.add("propertyNameList", names);
        result.addProperty("totalCount", String.valueOf(joinsOf(str(p, "promotionId36")).size()));
        // group buy: nothing is ever paid, so no group forms and every ticket not written off waits for payment
        int noPay = 0;
        for (JsonObject j : joinsOf(str(p, "promotionId36"))) {
            noPay += ptState(j).equals("1") ? 1 : 0;
        }
        result.addProperty("noPayCount", String.valueOf(noPay));
        result.addProperty("noFinishCount", "0");
        return result;
    }

    private List<JsonObject> filteredJoins(JsonObject p, Call c) {
        String rewardState = c.p("rewardState"), isVerify = c.p("isVerify"), word = c.p("searchWord");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : joinsOf(str(p, "promotionId36"))) {
            // a group buy's status filter (1 待支付 … 4 已核销) comes as rewardState too
            String state = isGroupBuy(p) ? ptState(j) : str(j, "rewardState");
            if ((rewardState.isEmpty() || rewardState.equals("-1") || rewardState.equals(state))
                    && (isVerify.isEmpty() || isVerify.equals("-1") || isVerify.equals(str(j, "isVerify")))
                    && (word.isEmpty() || str(j, "name").contains(word) || str(j, "mobile").contains(word))) {
                list.add(j);
            }
        }
        Collections.reverse(list);
        return list;
    }

    Object signUpDetail(Call c, String joinId) {
        JsonObject j = joinOf(c, "joinId", joinId);
        JsonObject p = promotions.get(str(j, "promotionId36"));
        drawIfDue(p);
        boolean canWriteOff = str(j, "isVerify").equals("0") && (!isLottery(p) || str(j, "rewardState").equals("1"));
        return o("date", str(j, "date"), "promotionType", str(p, "promotionType"), "statusText", joinStatusText(p, j),
                "isShowButton", canWriteOff ? "1" : "0", "joinValueList", j.get("values"), "joinSign", str(j, "joinSign"),
                "verifyDate", str(j, "verifyDate"),
                "ptState", ptState(j), "payMoney", str(p, "priceGroup"), "payDate", "", "finishDate", "");
    }

    private static boolean isGroupBuy(JsonObject p) {
        return str(p, "promotionType").equals("5");
    }

    /** A group-buy ticket's state: nothing is ever paid here, so it waits for payment ("1") until written off ("4"). */
    private static String ptState(JsonObject j) {
        return str(j, "isVerify").equals("1") ? "4" : "1";
    }

    /** The sign-up with that key on one of the caller's promotions. */
    private JsonObject joinOf(Call c, String key, String value) {
        User user = c.user();
        for (JsonObject j : joins) {
            if (!value.isEmpty() && str(j, key).equals(value)) {
                if (!str(promotions.get(str(j, "promotionId36")), "owner").equals(user.id36)) {
                    throw new Fail("1", "不是您发布的活动，无法核销");
                }
                return j;
            }
        }
        throw new Fail("1", "无效的核销码");
    }

    /** Ticket lookup by scanned QR text (type 1) or typed redeem code (type 2); nothing is written off yet. */
    Object scanTicket(Call c, String text) {
        String code = text.contains("joinSign=") ? text.substring(text.indexOf("joinSign=") + 9).split("&")[0] : text.trim();
        JsonObject j = joinOf(c, "joinSign", code);
        if (str(j, "isVerify").equals("1")) {
            throw new Fail("1", "该核销码已核销");
        }
        JsonObject p = promotions.get(str(j, "promotionId36"));
        drawIfDue(p);
        if (isLottery(p)) {
            if (!str(j, "rewardState").equals("1")) {
                throw new Fail("1", str(j, "rewardState").equals("2") ? "该用户未中奖" : "活动尚未开奖");
            }
            return o("promotionType", "3", "joinSign", str(j, "joinSign"), "rewardDesc", str(j, "rewardDesc"), "name", str(j, "name"),
                    "mobile", str(j, "mobile"), "prizeName", str(j, "prizeName"), "title", str(p, "title"));
        }
        String partyDate = str(p, "startDate") + (str(p, "endDate").isEmpty() ? "" : " 至 " + str(p, "endDate"));
        JsonObject ticket = o("promotionType", str(p, "promotionType"), "partyDate", partyDate, "joinSign", str(j, "joinSign"),
                "price", str(p, "price").isEmpty() ? "0" : str(p, "price"), "name", str(j, "name"), "mobile", str(j, "mobile"),
                "partyLocation", str(p, "proAddress"), "title", str(p, "title"));
        if (isGroupBuy(p)) {
            // no one joins another's group here (nothing is paid): each holder opened his own, commanderType "1"
            ticket.addProperty("ptDate", partyDate);
            ticket.addProperty("payMoney", str(p, "priceGroup"));
            ticket.addProperty("commanderType", "1");
        }
        return ticket;
    }

    Object writeOff(Call c, String joinSign) {
        JsonObject j = joinOf(c, "joinSign", joinSign);
        if (str(j, "isVerify").equals("1")) {
            throw new Fail("1", "该核销码已核销");
        }
        j.addProperty("isVerify", "1");
        j.addProperty("verifyDate", now());
        return null;
    }

    /** Exports the filtered sign-ups as a CSV file: a link (exportUrl), or "sent" to an e-mail address. */
    private Object export(Call c, boolean byMail) {
        JsonObject p = mine(c, c.p("promotionId36"));
        StringBuilder csv = new StringBuilder("\uFEFF");
        for (JsonElement e : fields(p)) {
            csv.append(csvCell(str(e.getAsJsonObject(), "name"))).append(',');
        }
        csv.append("报名时间,状态,核销码\r\n");
        for (JsonObject j : filteredJoins(p, c)) {
            for (JsonElement v : j.getAsJsonArray("values")) {
                csv.append(csvCell(str(v.getAsJsonObject(), "propertyValue"))).append(',');
            }
            csv.append(str(j, "date")).append(',').append(joinStatusText(p, j)).append(',').append(str(j, "joinSign")).append("\r\n");
        }
        String name = "export-" + newId() + ".csv";
        files.put(name, new StoredFile("text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8)));
        String url = realm + "/files/" + name;
        if (byMail) {
            if (!c.p("email").contains("@")) {
                throw new Fail("1", "请输入正确的邮箱");
            }
            server.log("mail to " + c.p("email") + ": " + url);
            return null;
        }
        return o("exportUrl", url);
    }

    private static String csvCell(String s) {
        return s.contains(",") || s.contains("\"") || s.contains("\n") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    // ---------------------------------------------------------------- uploads

    /** Keeps an uploaded file (Base64 of its bytes) and returns its address in path and url. */
    Object upload(String fileName, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Fail("1", "图片格式错误");
        }
        if (bytes.length == 0) {
            throw new Fail("1", "请选择图片");
        }
        return o("path", storeFile(fileName, bytes), "url", realm + "/files/" + lastStored);
    }

    private String lastStored;

    String storeFile(String fileName, byte[] bytes) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 && fileName.length() - dot <= 5 ? fileName.substring(dot).toLowerCase() : ".jpg";
        lastStored = "upload-" + newId() + ext;
        files.put(lastStored, new StoredFile(ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg", bytes));
        return realm + "/files/" + lastStored;
    }

    // ---------------------------------------------------------------- templates and catalogue

    JsonObject templateOrNull(String id) {
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject template(String id) {
        JsonObject t = templateOrNull(id);
        if (t == null) {
            throw new Fail("1", "模板不存在");
        }
        return t;
    }

    private String templateUrl(JsonObject t) {
        return realm + "/t/" + str(t, "id");
    }

    /** The template's default promotion (2310), with the template* fields filled from the template. */
    private Object templateParty(JsonObject t) {
        JsonObject party = t.getAsJsonObject("party").deepCopy();
        party.addProperty("templateId", str(t, "id"));
        party.addProperty("promotionId36", "");
        party.addProperty("join", "0");
        party.addProperty("templateDesignerHead", str(t, "designerHead"));
        party.addProperty("templateIsHelp", str(t, "isHelp"));
        party.addProperty("templatePosterImage", str(t, "image"));
        party.addProperty("templatePrice", str(t, "price"));
        party.addProperty("templateShareContent", str(t, "shareContent"));
        party.addProperty("templateShareUrl", templateUrl(t));
        party.addProperty("templateTitle", str(t, "name"));
        // the sign-up form screen reads only formElementList: the options as one-line text (13) or single choice (15), then submit
        JsonArray elements = new JsonArray();
        for (JsonElement e : party.getAsJsonArray("propertyList")) {
            JsonObject property = e.getAsJsonObject();
            boolean vote = str(property, "inputType").equals("single_vote");
            JsonArray options = new JsonArray();
            for (JsonElement option : property.getAsJsonArray("optionList")) {
                options.add(o("id", str(option.getAsJsonObject(), "id"), "content", str(option.getAsJsonObject(), "name"), "isExtra", "0"));
            }
            elements.add(o("type", vote ? "15" : "13", "name", str(property, "name"), "placeholder", str(property, "placeholder"), "isEdit", "0",
                    "isShow", "0", "isNull", str(property, "isNull"), "maxChoice", vote ? "1" : "", "optionList", options));
        }
        elements.add(o("type", "12", "name", "提交", "placeholder", "", "isEdit", "1", "isShow", "0", "isNull", "0", "optionList", new JsonArray()));
        party.add("formElementList", elements);
        return party;
    }

    /** 2310 without a template: the blank sign-up form a new one starts from (name, phone, submit). */
    private Object blankForm() {
        JsonArray elements = new JsonArray();
        elements.add(o("type", "13", "name", "姓名", "placeholder", "请填写姓名", "isEdit", "0", "isShow", "0", "isNull", "1", "optionList", new JsonArray()));
        elements.add(o("type", "13", "name", "手机", "placeholder", "请填写手机号", "isEdit", "0", "isShow", "0", "isNull", "1", "optionList", new JsonArray()));
        elements.add(o("type", "12", "name", "提交", "placeholder", "", "isEdit", "1", "isShow", "0", "isNull", "0", "optionList", new JsonArray()));
        String title = str(seed.getAsJsonArray("promotionTypes").get(1).getAsJsonObject(), "title");
        return o("templateId", "", "promotionId36", "", "title", title, "formElementList", elements);
    }

    Object templateDetails(String templateId) {
        JsonObject t = template(templateId);
        return o("templateDesignerHead", str(t, "designerHead"), "templateTitle", str(t, "name"),
                "templateShareContent", str(t, "shareContent"), "templateShareUrl", templateUrl(t),
                "templatePosterImage", str(t, "image"), "promotionType", str(t, "promotiontype"));
    }

    private JsonObject templateItem(JsonObject t) {
        return o("id", str(t, "id"), "dataId", str(t, "id"), "dataType", "2", "name", str(t, "name"), "image", str(t, "image"),
                "price", t.get("price"), "promotiontype", str(t, "promotiontype"), "use", str(t, "use"), "appUrl", templateUrl(t));
    }

    /** 2604/2606: templates filtered by industry (or one of its sub-industries), tag, example and type. */
    private Object templateList(Call c) {
        String categoryId = c.p("categoryId"), tagId = c.p("tagId"), exampleId = c.p("exampleId"), type = c.p("promotionType");
        Set<String> categories = new LinkedHashSet<>();
        if (!categoryId.isEmpty()) {
            categories.add(categoryId);
            for (JsonElement e : seed.getAsJsonArray("industries")) {
                if (str(e.getAsJsonObject(), "id").equals(categoryId)) {
                    for (JsonElement child : e.getAsJsonObject().getAsJsonArray("children")) {
                        categories.add(str(child.getAsJsonObject(), "id"));
                    }
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            if ((categories.isEmpty() || intersects(t.getAsJsonArray("categoryIds"), categories))
                    && (tagId.isEmpty() || intersects(t.getAsJsonArray("tagIds"), Collections.singleton(tagId)))
                    && (exampleId.isEmpty() || intersects(t.getAsJsonArray("exampleIds"), Collections.singleton(exampleId)))
                    && (type.isEmpty() || type.equals(str(t, "promotiontype")))) {
                list.add(templateItem(t));
            }
        }
        return c.p("pageNum").isEmpty() ? o("hasNextPage", "0", "templateList", toJson(list))
                : paged(list, c.num("pageNum", 1), 10, "templateList");
    }

    private static boolean intersects(JsonArray ids, Set<String> wanted) {
        for (JsonElement id : ids) {
            if (wanted.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject example(String id) {
        for (JsonElement e : seed.getAsJsonArray("examples")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("1", "案例不存在");
    }

    private Object example(Call c) {
        JsonObject e = example(c.p("exampleId"));
        return o("title", str(e, "title"), "content", str(e, "content"), "posterImage", str(e, "posterImage"), "video", str(e, "video"));
    }

    /** 2607: the industries (with only the sub-industries) one example covers. */
    private Object exampleIndustries(Call c) {
        if (c.p("exampleId").isEmpty()) {
            return o("data", seed.get("industries"));
        }
        Set<String> covered = new LinkedHashSet<>();
        for (JsonElement id : example(c.p("exampleId")).getAsJsonArray("categoryIds")) {
            covered.add(id.getAsString());
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("industries")) {
            JsonObject industry = e.getAsJsonObject().deepCopy();
            JsonArray children = new JsonArray();
            for (JsonElement child : industry.getAsJsonArray("children")) {
                if (covered.contains(str(child.getAsJsonObject(), "id"))) {
                    children.add(child);
                }
            }
            if (children.size() > 0 || covered.contains(str(industry, "id"))) {
                industry.add("children", children);
                data.add(industry);
            }
        }
        return o("data", data);
    }

    // ---------------------------------------------------------------- collections, purchases

    private Object collections(Call c) {
        User user = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (String id : user.collected) {
            JsonObject t = templateOrNull(id);
            if (t != null && str(t, "promotiontype").equals(c.p("promotionType"))) {
                list.add(o("id", id, "title", str(t, "name"), "posterImage", str(t, "image"), "url", templateUrl(t)));
            }
        }
        Collections.reverse(list);
        return paged(list, c.num("pageNum", 1), c.num("pageSize", 10), "list");
    }

    private Object collect(Call c) {
        c.user().collected.add(template(c.p("templateId")).get("id").getAsString());
        return null;
    }

    private Object uncollect(Call c) {
        c.user().collected.removeAll(Arrays.asList(c.p("templateIds").split(",")));
        return null;
    }

    private Object purchased(Call c) {
        User user = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (String id : user.purchased) {
            JsonObject t = templateOrNull(id);
            if (t != null && str(t, "promotiontype").equals(c.p("promotionType"))) {
                list.add(o("id", id, "title", str(t, "name"), "posterImage", str(t, "image"), "use", str(t, "use"), "temUrl", templateUrl(t)));
            }
        }
        Collections.reverse(list);
        return paged(list, c.num("pageNum", 1), 10, "templateList");
    }

    // ---------------------------------------------------------------- notices

    void notice(String userId36, String title, String content, String linkUrl, String linkText) {
        notices.add(o("noticeId", String.valueOf(newId()), "userId36", userId36, "title", title, "content", content,
                "createDate", now(), "linkUrl", linkUrl, "linkText", linkText, "isRead", "0"));
    }

    private Object redCount(Call c) {
        int count = 0;
        for (JsonObject n : notices) {
            if (str(n, "userId36").equals(c.user().id36) && str(n, "isRead").equals("0")) {
                count++;
            }
        }
        return o("redCount", String.valueOf(count));
    }

    private Object noticeList(Call c) {
        long last = number(c.p("lastNoticeId")).longValue();
        List<JsonObject> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            JsonObject n = notices.get(i);
            if (str(n, "userId36").equals(c.user().id36) && (last <= 0 || Long.parseLong(str(n, "noticeId")) < last)) {
                list.add(n);
            }
        }
        return paged(list, 1, 10, "noticeList");
    }

    /** 2514 marks one notice read, 2515 (userNoticeId "") all of them. */
    private Object readNotice(Call c) {
        for (JsonObject n : notices) {
            if (str(n, "userId36").equals(c.user().id36) && (c.p("userNoticeId").isEmpty() || c.p("userNoticeId").equals(str(n, "noticeId")))) {
                n.addProperty("isRead", "1");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- help campaigns, invitations, gift

    /** The caller's help campaign for a template, started when there is none yet. */
    JsonObject campaign(User user, String templateId) {
        JsonObject t = template(templateId);
        for (JsonObject h : helpCampaigns) {
            if (str(h, "userId36").equals(user.id36) && str(h, "templateId").equals(templateId)) {
                return h;
            }
        }
        JsonObject h = o("id", String.valueOf(newId()), "userId36", user.id36, "templateId", templateId, "needNum", str(t, "needNum"),
                "state", "0", "helpers", new JsonArray());
        helpCampaigns.add(h);
        return h;
    }

    private Object startHelp(Call c) {
        JsonObject t = template(c.p("templateId"));
        if (!str(t, "isHelp").equals("1")) {
            return o("isShare", "0", "needNum", "0", "helpNum", "0", "userHelpList", new JsonArray());
        }
        JsonObject h = campaign(c.user(), str(t, "id"));
        return o("isShare", "1", "needNum", str(h, "needNum"), "helpNum", String.valueOf(h.getAsJsonArray("helpers").size()),
                "userHelpList", h.get("helpers"));
    }

    private Object helpShare(Call c) {
        User user = c.user();
        JsonObject t = template(c.p("templateId"));
        JsonObject h = campaign(user, str(t, "id"));
        return o("title", user.nickName + "邀请您助力，免费领取「" + str(t, "name") + "」", "desc", "只需" + str(h, "needNum") + "位好友助力即可免费使用",
                "image", str(t, "image"), "redirectUrl", realm + "/help/" + str(h, "id"), "shareImage", str(t, "image"),
                "shopLogo", user.head, "slogan", "长按识别二维码，为我助力");
    }

    /** The latest release; hasNewVersion "1" when it is newer than the version the app sends. */
    private Object versionCheck(Call c) {
        JsonObject latest = seed.getAsJsonObject("version").deepCopy();
        latest.addProperty("hasNewVersion", compareVersions(str(latest, "appVersionMax"), c.p("version")) > 0 ? "1" : "0");
        return latest;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i]).intValue() : 0, i < y.length ? number(y[i]).intValue() : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Object helpCampaignList(Call c) {
        if (c.user == null) {
            // the Me tab asks on every resume, logged in or not
            return o("templateHelpList", new JsonArray());
        }
        User user = c.user();
        String state = c.p("state");
        JsonArray list = new JsonArray();
        for (JsonObject h : helpCampaigns) {
            if (user != null && str(h, "userId36").equals(user.id36) && (state.isEmpty() || state.equals("-1") || state.equals(str(h, "state")))) {
                JsonObject t = template(str(h, "templateId"));
                list.add(o("id", str(t, "id"), "url", templateUrl(t), "title", str(t, "name"), "posterImage", str(t, "image"),
                        "state", str(h, "state"), "helpNum", String.valueOf(h.getAsJsonArray("helpers").size()),
                        "needNum", str(h, "needNum"), "userHelpList", h.get("helpers")));
            }
        }
        return o("templateHelpList", list);
    }

    /** A friend's help from the public help page; the template is the user's once enough friends helped. */
    synchronized void help(String campaignId, String name) {
        for (JsonObject h : helpCampaigns) {
            if (str(h, "id").equals(campaignId)) {
                if (!str(h, "state").equals("0")) {
                    throw new Fail("1", "助力已完成");
                }
                JsonArray helpers = h.getAsJsonArray("helpers");
                helpers.add(o("name", name.isEmpty() ? "好友" : name, "head", realm + "/files/head-help-" + newId() + ".png"));
                if (helpers.size() >= number(str(h, "needNum")).intValue()) {
                    h.addProperty("state", "1");
                    users.get(str(h, "userId36")).purchased.add(str(h, "templateId"));
                    notice(str(h, "userId36"), "助力成功", "好友助力已完成，模板已放入已购模板", "", "");
                }
                return;
            }
        }
        throw new Fail("1", "助力活动不存在");
    }

    private Object inviteShare(Call c) {
        User user = c.user();
        return o("title", user.nickName + "邀请您一起做营销活动", "desc", "注册即送" + str(seed, "inviteCoin") + "互豆，海量模板免费用",
                "redirectUrl", realm + "/invite/" + user.id36, "image", user.head, "shareImage", realm + "/files/invite-bg.png",
                "shopLogo", user.head, "slogan", "长按识别二维码，注册领互豆");
    }

    /** A new user registered through an invitation link; the inviter earns coins. */
    synchronized User invited(String inviterId36, String mobile, String code) {
        User inviter = users.get(inviterId36);
        if (inviter == null) {
            throw new Fail("1", "邀请链接无效");
        }
        checkSmsCode(mobile, code, true);
        if (userByMobile(mobile) != null) {
            throw new Fail("1", "该手机号已注册");
        }
        User user = newUser(mobile, "");
        int coin = number(str(seed, "inviteCoin")).intValue();
        inviter.coinGift += coin;
        rewards.add(o("userId36", inviterId36, "name", user.nickName, "head", user.head, "coin", String.valueOf(coin)));
        notice(inviterId36, "邀请奖励", user.nickName + "接受了您的邀请，奖励" + coin + "互豆", "", "");
        return user;
    }

    private Object rewardList(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rewards) {
            if (str(r, "userId36").equals(c.user().id36)) {
                list.add(o("name", str(r, "name"), "head", str(r, "head"), "coin", str(r, "coin")));
            }
        }
        Collections.reverse(list);
        return paged(list, c.num("pageNum", 1), 10, "userRewards");
    }

    /** The new-user gift, claimed once on the gift page. */
    synchronized void claimGift(String userId36) {
        User user = users.get(userId36);
        if (user == null) {
            throw new Fail("1", "请先登录");
        }
        if (user.giftReceived) {
            throw new Fail("1", "您已领取过新人礼包");
        }
        user.giftReceived = true;
        user.coinGift += number(str(seed, "newUserCoin")).intValue();
    }

    // ---------------------------------------------------------------- trades (never paid)

    private JsonObject trade(Call c) {
        User user = c.user();
        String tradeNum = c.p("tradeNum");
        if (tradeNum.isEmpty()) {
            throw new Fail("1", "订单不存在");
        }
        JsonObject trade = trades.get(tradeNum);
        if (trade == null) {
            trade = o("tradeNum", tradeNum, "userId36", user.id36, "status", "0", "createDate", now());
            trades.put(tradeNum, trade);
        }
        return trade;
    }

    private Object alipayOrder(Call c) {
        JsonObject trade = trade(c);
        // This order string carries only app_id, method and out_trade_no, with no biz_content,
        // charset, timestamp or sign, so the Alipay SDK cannot turn it into a payable order. No
        // handler here ever changes a trade's status from "0".
        return o("orderString", "app_id=" + c.p("appId") + "&method=alipay.trade.app.pay&out_trade_no=" + str(trade, "tradeNum"),
                "returnUrl", realm + "/trade/" + str(trade, "tradeNum"));
    }

    private Object wechatPayOrder(Call c) {
        JsonObject trade = trade(c);
        // partnerid and sign are empty strings here. A real WeChat Pay app request must carry the
        // merchant id and the merchant's signature, or the WeChat client refuses it.
        return o("appid", c.p("appId"), "partnerid", "", "prepayid", "wx" + str(trade, "tradeNum"), "package", "Sign=WXPay",
                "noncestr", token().substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "",
                "returnUrl", realm + "/trade/" + str(trade, "tradeNum"));
    }

    // ---------------------------------------------------------------- places (AMap search stand-ins)

    /**
     * POST /amap/{regeo|poi|tips} of the AMap search stand-ins (com.amap.api.services.core.PlaceService),
     * answered from the seed's places in the shape of AMap's web service; null for another kind.
     */
    JsonObject places(String kind, Map<String, String> params) {
        Call c = new Call();
        c.p = params;
        double[] at = lonLat(c.p("location"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("places")) {
            found.add(e.getAsJsonObject());
        }
        if (kind.equals("regeo")) {
            if (at == null) {
                return o("status", 1200, "info", "请求参数非法");
            }
            found.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
            JsonObject n = found.get(0);
            // A municipality's city is empty in AMap's answer: the province names it.
            String city = str(n, "cityname").equals(str(n, "pname")) ? "" : str(n, "cityname");
            return o("status", 1000, "regeocode", o("formatted_address", str(n, "pname") + city + str(n, "adname") + str(n, "township")
                            + str(n, "address") + str(n, "name"), "country", "中国", "province", str(n, "pname"), "city", city,
                    "citycode", str(n, "citycode"), "district", str(n, "adname"), "adcode", str(n, "adcode"), "township", str(n, "township")));
        }
        String keywords = c.p("keywords"), city = c.p("city");
        found.removeIf(n -> !(city.isEmpty() || str(n, "cityname").startsWith(city) || str(n, "pname").startsWith(city)
                || city.equals(str(n, "citycode")))
                || !(keywords.isEmpty() || str(n, "name").contains(keywords) || str(n, "address").contains(keywords)
                || str(n, "type").contains(keywords)));
        if (kind.equals("tips")) {
            JsonArray tips = new JsonArray();
            for (JsonObject n : found) {
                String district = str(n, "pname") + (str(n, "cityname").equals(str(n, "pname")) ? "" : str(n, "cityname")) + str(n, "adname");
                tips.add(o("id", str(n, "id"), "name", str(n, "name"), "district", district, "adcode", str(n, "adcode"),
                        "address", str(n, "address"), "location", str(n, "location")));
            }
            return o("status", 1000, "tips", tips);
        }
        if (!kind.equals("poi")) {
            return null;
        }
        // types: "|"-separated categories, any of which the place's type names
        found.removeIf(n -> !c.p("types").isEmpty() && Arrays.stream(c.p("types").split("\\|")).noneMatch(t -> str(n, "type").contains(t)));
        if (at != null) {
            found.removeIf(n -> distance(at, n) > c.num("radius", 3000));
            found.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
        }
        int offset = c.num("offset", 20) > 0 ? c.num("offset", 20) : 20;
        int from = Math.min(Math.max(c.num("page", 1) - 1, 0) * offset, found.size()), to = Math.min(from + offset, found.size());
        JsonArray pois = new JsonArray();
        for (JsonObject n : found.subList(from, to)) {
            pois.add(o("id", str(n, "id"), "name", str(n, "name"), "address", str(n, "address"), "location", str(n, "location"),
                    "pcode", str(n, "pcode"), "pname", str(n, "pname"), "citycode", str(n, "citycode"), "cityname", str(n, "cityname"),
                    "adcode", str(n, "adcode"), "adname", str(n, "adname"), "type", str(n, "type"),
                    "distance", at == null ? "" : String.valueOf(Math.round(distance(at, n)))));
        }
        return o("status", 1000, "count", found.size(), "pois", pois);
    }

    /** "lon,lat" → {lon, lat}, null when it is none. */
    private static double[] lonLat(String location) {
        String[] parts = location.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres from a point to a place (great circle). */
    private static double distance(double[] at, JsonObject place) {
        double[] to = lonLat(str(place, "location"));
        double dLat = Math.toRadians(to[1] - at[1]), dLon = Math.toRadians(to[0] - at[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[1])) * Math.cos(Math.toRadians(to[1])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- helpers

    private synchronized int newId() {
        return nextId++;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static Date date(String s) {
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(s.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    static Number number(String s) {
        try {
            return s.contains(".") ? (Number) Double.parseDouble(s.trim()) : (Number) Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject paged(List<JsonObject> all, int pageNum, int size, String key) {
        int from = Math.min(Math.max(pageNum - 1, 0) * size, all.size()), to = Math.min(from + size, all.size());
        return o("hasNextPage", to < all.size() ? "1" : "0", key, toJson(all.subList(from, to)));
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], toJson(kv[i + 1]));
        }
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) v) {
                array.add(toJson(item));
            }
            return array;
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
