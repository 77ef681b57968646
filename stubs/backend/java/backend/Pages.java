/*
 * Renders each public page as bare HTML while holding the lock on api, and turns any Api.Fail into
 * a page that shows its message; the trade page and the fixed pages offer no actions.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static backend.Api.str;

/**
 * The few public H5 pages of the backend replacement, as plain HTML forms: a promotion's page where
 * participants sign up (/p/{id}), a template's page (/t/{id}), a friend's help page (/help/{id}), an
 * invitation page (/invite/{userId36}), the new-user gift (/gift) and a trade's page (/trade/{no}).
 */
class Pages {

    private final Api api;
    /** The fixed pages the app opens under its web host (the realm). */
    private static final Map<String, String> FIXED_PAGES = new HashMap<>();

    static {
        FIXED_PAGES.put("serviceDuty", "用户协议");
        FIXED_PAGES.put("record", "互豆明细");
        FIXED_PAGES.put("chargeconfirm", "互豆充值");
        FIXED_PAGES.put("withdraw", "提现");
        FIXED_PAGES.put("mybill", "我的账单");
        FIXED_PAGES.put("retaildetaillist", "推广明细");
    }

    Pages(Api api) {
        this.api = api;
    }

    String page(String method, String path, Map<String, String> form) {
        String[] parts = path.split("/");
        String kind = parts.length > 1 ? parts[1] : "", id = parts.length > 2 ? parts[2] : "";
        boolean post = method.equals("POST");
        try {
            synchronized (api) {
                if (kind.equals("p")) {
                    return promotion(id, post, form);
                } else if (kind.equals("t")) {
                    JsonObject t = api.template(id);
                    Object price = t.get("price").getAsDouble() == 0 ? "免费" : t.get("price").getAsString() + "互豆";
                    return html(str(t, "name"), img(str(t, "image")) + "<p>" + esc(str(t, "shareContent")) + "</p><p>价格：" + price
                            + "</p><p>使用次数：" + esc(str(t, "use")) + "</p>");
                } else if (kind.equals("help")) {
                    if (post) {
                        api.help(id, form.containsKey("name") ? form.get("name") : "");
                        return html("助力成功", "<p>感谢您的助力！</p>");
                    }
                    return html("为好友助力", "<form method='post'><input name='name' placeholder='您的昵称'><button>助力</button></form>");
                } else if (kind.equals("invite")) {
                    return invite(id, post, form);
                } else if (kind.equals("gift")) {
                    if (post) {
                        api.claimGift(form.containsKey("userId36") ? form.get("userId36") : "");
                        return html("领取成功", "<p>新人礼包已放入您的账户</p>");
                    }
                    return html("新人礼包", "<p>新用户专享" + esc(str(api.seed, "newUserCoin")) + "互豆</p>"
                            + "<form method='post'><input name='userId36' type='hidden' value='" + esc(form.containsKey("userId36") ? form.get("userId36") : "")
                            + "'><button>立即领取</button></form>");
                } else if (kind.equals("trade")) {
                    JsonObject trade = api.trades.get(id);
                    // Any trade that exists is always shown as unpaid, because trades here never
                    // get paid, and the page offers no way to pay.
                    return html("订单" + esc(id), trade == null ? "<p>订单不存在</p>" : "<p>订单未支付</p>");
                }
                // Each fixed page shows only its title, with no agreement text, balance, recharge
                // or withdrawal; any other path gets a generic title and shows the path itself.
                String title = FIXED_PAGES.get(kind);
                return html(title == null ? "页面" : title, "<p>" + esc(title == null ? path : title) + "</p>");
            }
        } catch (Api.Fail f) {
            return html("提示", "<p>" + esc(f.getMessage()) + "</p>");
        }
    }

    private String promotion(String id, boolean post, Map<String, String> form) {
        JsonObject p = api.promotions.get(id);
        if (p == null) {
            throw new Api.Fail("1", "活动不存在");
        }
        if (str(p, "promotionType").equals("1") && str(p, "state").equals("0") && !form.containsKey("edit")) {
            throw new Api.Fail("1", "活动已下架");
        }
        if (post) {
            JsonObject join = api.join(id, form);
            String hint = str(p, "promotionType").equals("3") ? "开奖后凭核销码领奖" : "到店出示核销码即可核销";
            return html("报名成功", "<p>核销码：<b>" + esc(str(join, "joinSign")) + "</b></p><p>" + hint + "</p>");
        }
        if (!form.containsKey("edit")) {
            p.addProperty("hits", String.valueOf(Api.number(str(p, "hits")).intValue() + 1));
        }
        StringBuilder body = new StringBuilder(img(api.poster(p)));
        body.append("<p>").append(esc(str(p, "proContent"))).append("</p>");
        if (!str(p, "startDate").isEmpty()) {
            body.append("<p>时间：").append(esc(str(p, "startDate"))).append(" 至 ").append(esc(str(p, "endDate"))).append("</p>");
        }
        if (!str(p, "proAddress").isEmpty()) {
            body.append("<p>地点：").append(esc(str(p, "proAddress"))).append("</p>");
        }
        for (JsonElement e : p.getAsJsonArray("prizeList")) {
            body.append("<p>奖品：").append(esc(str(e.getAsJsonObject(), "name"))).append(" × ")
                    .append(esc(str(e.getAsJsonObject(), "totalNum"))).append("</p>");
        }
        if (Api.fields(p).size() > 0) {
            body.append("<form method='post'>");
            for (JsonElement e : Api.fields(p)) {
                String name = esc(str(e.getAsJsonObject(), "name"));
                body.append("<p>").append(name).append("<input name='").append(name).append("'></p>");
            }
            body.append("<button>").append(str(p, "promotionType").equals("3") ? "立即抽奖" : "立即报名").append("</button></form>");
        }
        return html(str(p, "title"), body.toString());
    }

    private String invite(String inviterId36, boolean post, Map<String, String> form) {
        String mobile = form.containsKey("mobile") ? form.get("mobile") : "";
        if (post && form.containsKey("code")) {
            api.invited(inviterId36, mobile, form.get("code"));
            return html("注册成功", "<p>下载应用，用手机号登录即可使用</p>");
        }
        if (post) {
            api.sendSms(mobile, false);
        }
        return html("好友邀请您注册", "<form method='post'><input name='mobile' placeholder='手机号' value='" + esc(mobile) + "'>"
                + (post ? "<input name='code' placeholder='验证码'><button>注册</button>" : "<button>获取验证码</button>") + "</form>");
    }

    private static String img(String src) {
        return "<img style='max-width:100%' src='" + esc(src) + "'>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
