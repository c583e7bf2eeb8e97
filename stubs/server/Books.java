/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * Book catalogue (levels -> publishers -> classifies -> books, from seed.json, matching the
 * bundled words database), book detail and choice, the user's book authority (from paid orders
 * and the book trial), products, orders paid with the user's beans (zmd) and bean earnings.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static server.ApiServer.api;
import static server.ApiServer.fail;
import static server.ApiServer.o;
import static server.ApiServer.ok;

/**
 * Registers book, product, order and bean routes on the ApiServer; each handler reads request
 * parameters, looks up seed data through Db, changes the requesting Db.User and answers with ok,
 * fail or api maps. Bean balance (wealth) is the shared state: product and VIP purchases, exchange
 * codes and daily earnings move it, and each move except the order-only pay-channel routes is
 * logged newest-first in the user's income or expense list. Paid orders from Db.addOrder feed both
 * the book authority and VIP pricing, so a first purchase changes the next price from firstPrice
 * to salePrice or price. authority derives the trial state from bookTrialStart, and book/update
 * reads it before starting that trial.
 */
final class Books {
    private static final long DAY = 86_400_000L;

    private Books() {
    }

    static void install(ApiServer s) {
        s.on("GET book/levels", r -> api(levels(r.db, Arrays.asList(r.str("types").split(",")))));
        s.on("GET book/words", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.db.arr("books")) {
                if (Arrays.asList(r.str("levels").split(",")).contains(e.getAsJsonObject().get("type").getAsString())) list.add(book(r.db, e.getAsJsonObject()));
            }
            return api(list);
        });
        s.on("GET book/detail", r -> {
            JsonObject b = r.db.book((int) r.num("bookId", -1));
            return b == null ? fail("book_not_exist") : api(book(r.db, b));
        });
        s.on("POST book/update", r -> {
            Db.User u = r.user();
            int id = (int) r.num("bookId", -1);
            if (r.db.book(id) == null) return fail("book_not_exist");
            // The paid book, not bought: choosing it starts the user's one trial, and is refused once that has ended.
            Map<String, Object> a = authority(r.db, u);
            if (r.db.book(id).get("price").getAsInt() > 0 && Integer.valueOf(4).equals(a.get("bookAuthority"))) return fail("try_ended");
            if (r.db.book(id).get("price").getAsInt() > 0 && Integer.valueOf(2).equals(a.get("bookAuthority"))) u.bookTrialStart = System.currentTimeMillis();
            if (u.currentBook != id) r.db.bookUse.merge(id, 1, Integer::sum);
            u.currentBook = id;
            return ok();
        });
        // The user's own custom books (catalogue classifies of source 1) and those shared with them (source 2).
        s.on("GET book/custom", r -> {
            if (r.db.byToken(r.str("access")) == null) return fail("token_invalid");
            List<Object> own = new ArrayList<>(), shared = new ArrayList<>();
            for (JsonElement l : r.db.arr("levels")) {
                for (JsonElement p : l.getAsJsonObject().getAsJsonArray("publishers")) {
                    for (JsonElement c : p.getAsJsonObject().getAsJsonArray("classifies")) {
                        int source = c.getAsJsonObject().get("sourceType").getAsInt();
                        for (JsonElement id : c.getAsJsonObject().getAsJsonArray("books")) {
                            JsonObject b = r.db.book(id.getAsInt());
                            if (b != null && source > 0) (source == 1 ? own : shared).add(o("id", id.getAsLong(), "bookname", b.get("name").getAsString(),
                                    "effectivewordcount", b.get("wordCount").getAsInt()));
                        }
                    }
                }
            }
            return ok("classBooks", shared, "userBooks", own);
        });
        s.on("GET book/authority", r -> api(authority(r.db, r.user())));
        s.on("GET commodities", r -> ok("list", r.db.arr("products")));
        s.on("GET user/bought", r -> {
            Db.User u = r.user();
            return ok("uid", u.id, "boughtAll", r.db.ordersOf(u, true));
        });
        s.on("GET user/zmd", r -> ok("zmd", r.user().wealth));
        s.on("POST product/buy", r -> {
            Db.User u = r.user();
            JsonObject p = r.db.product((int) r.num("productId", -1));
            if (p == null) return fail("product_not_exist");
            // Books (type 1) cost zmWealth beans; the study packs (word pictures 11, mnemonics 13) cost their sale price and
            // open that VIP type for zmWealth months (240 and more: for good), renewed on each purchase.
            int kind = p.get("product_type").getAsInt();
            if (kind != 1 && kind != 11 && kind != 13) return fail("product_not_for_zmd");
            if (kind == 1 && bought(r.db, u, p.get("id").getAsInt()) > 0 && !"true".equals(r.str("repurchase"))) return fail("already_bought");
            int cost = kind == 1 ? p.get("zmWealth").getAsInt() : p.get("salePrice").getAsInt();
            if (u.wealth < cost) return fail("zmd_not_enough");
            u.wealth -= cost;
            r.db.addOrder(u, p, 1, 0);
            int months = p.get("zmWealth").getAsInt();
            if (kind != 1) Study.grantVip(u, kind, months >= 240 ? 7440 : months * 31);
            u.expense.add(0, o("price", "-" + cost, "name", p.get("product_name").getAsString(), "time", System.currentTimeMillis()));
            return ok("zmd", u.wealth, "bought", ApiServer.GSON.toJson(r.db.ordersOf(u, true)));
        });
        s.on("GET vip/commodities", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.db.arr("vipCommodities")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.remove("products");
                list.add(c);
            }
            return api(list);
        });
        s.on("GET vip/commodity/products", r -> {
            Db.User u = r.db.users.get((int) r.num("userId", -1));
            if (u == null) return fail("user_not_exist");
            for (JsonElement e : r.db.arr("vipCommodities")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("commodityId").getAsLong() != r.num("commodityId", -1)) continue;
                List<Object> products = new ArrayList<>();
                for (JsonElement pe : c.getAsJsonArray("products")) {
                    JsonObject p = pe.getAsJsonObject();
                    int id = p.get("productId").getAsInt();
                    List<Object> coupons = new ArrayList<>();
                    for (Map<String, Object> k : u.coupons) {
                        if (usable(k, id)) {
                            coupons.add(o("couponId", k.get("couponId"), "couponKey", "C" + k.get("couponId"), "couponTypeId", 1, "productId", id, "value", k.get("value")));
                        }
                    }
                    products.add(o("productId", id, "name", p.get("name").getAsString(), "price", p.get("price").getAsInt(), "salePrice", p.get("salePrice").getAsInt(),
                            "firstPrice", p.get("firstPrice").getAsInt(), "isFirst", bought(r.db, u, id) == 0, "couponList", coupons, "moneyOnly", false,
                            "description", p.get("days").getAsInt() + "天", "des2", p.get("zmWealth").getAsInt() + "知米豆"));
                }
                return api(java.util.Collections.singletonList(o("name", c.get("name").getAsString(), "products", products)));
            }
            return fail("commodity_not_exist");
        });
        // Opening a VIP product with beans: a paid order and the product's days of VIP.
        s.on("POST vip/commodity/open", r -> {
            Db.User u = r.db.users.get((int) r.num("userId", -1));
            JsonObject p = vipProduct(r.db, (int) r.num("type", -1));
            if (u == null || p == null) return fail(u == null ? "user_not_exist" : "product_not_exist");
            int cost = vipPrice(r.db, u, p);
            if (u.wealth < cost) return fail("zmd_not_enough");
            u.wealth -= cost;
            p.addProperty("price", cost / 100.0);
            r.db.addOrder(u, p, 1, 0);
            u.expense.add(0, o("price", "-" + cost, "name", p.get("product_name").getAsString(), "time", System.currentTimeMillis()));
            for (JsonElement t : p.getAsJsonArray("types")) Study.grantVip(u, t.getAsInt(), p.get("days").getAsInt());
            return ok();
        });
        // Orders for payment by a pay channel: recorded as created (0); no payment completes one here.
        ApiServer.Route payOrder = r -> {
            Db.User u = r.p.containsKey("userId") ? r.db.users.get((int) r.num("userId", -1)) : r.user();
            JsonObject p = r.p.containsKey("userId") ? vipProduct(r.db, (int) r.num("type", -1)) : r.db.product((int) r.num("productId", -1));
            if (u == null || p == null) return fail(u == null ? "user_not_exist" : "product_not_exist");
            if (r.p.containsKey("userId")) {
                // Priced as vip/commodity/products reports it, less the value of the user's usable coupon sent for it.
                double price = vipPrice(r.db, u, p) / 100.0;
                for (Map<String, Object> k : u.coupons) {
                    if (k.get("couponId").equals((int) r.num("couponId", -1)) && usable(k, p.get("id").getAsInt())) price -= (Integer) k.get("value");
                }
                p.addProperty("price", Math.max(0, price));
            }
            Map<String, Object> order = r.db.addOrder(u, p, 0, r.path.contains("alipay") ? 1 : r.path.contains("wx") ? 2 : 3);
            return ok("order", ApiServer.GSON.toJson(order), "data", "orderId=" + order.get("orderId") + "&amount=" + order.get("orderAmount"));
        };
        for (String path : new String[]{"order/alipay", "order/wx", "order/qq", "vip/order/alipay", "vip/order/wx"}) s.on("POST " + path, payOrder);
        s.on("POST exchange", Books::exchange);
        s.on("GET exchange/records", r -> ok("records", r.user().exchanges));
        s.on("GET wealth/income", r -> {
            List<Map<String, Object>> all = r.user().income;
            long p = Math.max(1, r.num("p", 1)), n = Math.max(1, r.num("pSize", 20));
            int from = (int) Math.min(all.size(), (p - 1) * n);
            return api(new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + n))));
        });
        s.on("GET wealth/expense", r -> api(r.user().expense));
        s.on("GET order", r -> {
            Db.User u = r.user();
            for (Map<String, Object> o : r.db.ordersOf(u, false)) if (o.get("orderId").equals(r.str("orderId"))) return api(o);
            return fail("order_not_exist");
        });
        s.on("POST wealth/earn", r -> {
            Db.User u = r.user();
            JsonObject amounts = r.db.seed.getAsJsonObject("wealthEarn");
            String type = r.str("type");
            if (!amounts.has(type)) return fail("type_invalid");
            long today = System.currentTimeMillis() / DAY;
            int earned = 0;
            if (!Long.valueOf(today).equals(u.earned.get(type))) {
                earned = amounts.getAsJsonObject(type).get("amount").getAsInt();
                u.earned.put(type, today);
                u.wealth += earned;
                u.income.add(0, o("price", "+" + earned, "name", amounts.getAsJsonObject(type).get("name").getAsString(), "time", System.currentTimeMillis()));
            }
            return ok("zmd", earned, "wealth", u.wealth);
        });
    }

    /** Paid orders of the user for a product. */
    private static int bought(Db db, Db.User u, int productId) {
        int n = 0;
        for (Map<String, Object> o : db.ordersOf(u, true)) n += ((Number) o.get("productId")).intValue() == productId ? 1 : 0;
        return n;
    }

    /** A coupon of the user, unused and unexpired, for the product. */
    private static boolean usable(Map<String, Object> coupon, int productId) {
        return (Integer) coupon.get("status") == 0 && (Long) coupon.get("endTime") > System.currentTimeMillis() && coupon.get("productId").equals(productId);
    }

    /** A VIP product's price in beans, as the app reads the products route: first purchase, else sale price, else price. */
    private static int vipPrice(Db db, Db.User u, JsonObject p) {
        return bought(db, u, p.get("id").getAsInt()) == 0 ? p.get("firstPrice").getAsInt()
                : p.get("salePrice").getAsInt() > 0 ? p.get("salePrice").getAsInt() : p.get("price").getAsInt();
    }

    /** A VIP product of the seed's commodities, in the shape Db.addOrder takes, with its VIP types. */
    private static JsonObject vipProduct(Db db, int productId) {
        for (JsonElement e : db.arr("vipCommodities")) {
            for (JsonElement pe : e.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject p = pe.getAsJsonObject();
                if (p.get("productId").getAsInt() != productId) continue;
                JsonObject v = p.deepCopy();
                v.addProperty("id", productId);
                v.addProperty("product_name", p.get("name").getAsString());
                v.addProperty("product_type", 3);
                // Commodity prices are in beans (100 to the yuan, as the app shows them); orders are in yuan, set per user (vipPrice).
                v.add("types", e.getAsJsonObject().get("types"));
                return v;
            }
        }
        return null;
    }

    /** Redeems an exchange code from the seed for beans: once per user and activity, within the code's uses. */
    private static Object exchange(ApiServer.Req r) {
        Db.User u = r.user();
        for (JsonElement e : r.db.arr("exchangeCodes")) {
            JsonObject c = e.getAsJsonObject();
            String code = c.get("code").getAsString(), activity = c.get("activity").getAsString();
            if (!code.equals(r.str("c"))) continue;
            int uses = r.db.codeUses.getOrDefault(code, 0), max = c.get("uses").getAsInt();
            if (uses >= max) return fail(max == 1 ? "code_used" : "code_has_used_all");
            if (!u.activities.add(activity)) return fail("duplicate_in_one_activity");
            r.db.codeUses.put(code, uses + 1);
            int prize = c.get("prize").getAsInt();
            u.wealth += prize;
            long now = System.currentTimeMillis();
            u.income.add(0, o("price", "+" + prize, "name", c.get("name").getAsString(), "time", now));
            u.exchanges.add(o("value", prize, "gmtModified", now)); // oldest first: the app shows them reversed
            return ok("prize", prize, "zmd", u.wealth);
        }
        return fail("no_such_code");
    }

    /** The catalogue tree holding only books of the given types; empty branches are left out. */
    private static List<Object> levels(Db db, List<String> types) {
        List<Object> levels = new ArrayList<>();
        for (JsonElement l : db.arr("levels")) {
            List<Object> publishers = new ArrayList<>();
            for (JsonElement p : l.getAsJsonObject().getAsJsonArray("publishers")) {
                List<Object> classifies = new ArrayList<>();
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("classifies")) {
                    List<Object> books = new ArrayList<>();
                    for (JsonElement id : c.getAsJsonObject().getAsJsonArray("books")) {
                        JsonObject b = db.book(id.getAsInt());
                        if (b != null && types.contains(b.get("type").getAsString())) books.add(book(db, b));
                    }
                    if (!books.isEmpty()) classifies.add(o("name", name(c), "itemList", books, "sourceType", c.getAsJsonObject().get("sourceType").getAsInt()));
                }
                if (!classifies.isEmpty()) publishers.add(o("name", name(p), "itemList", classifies));
            }
            if (!publishers.isEmpty()) levels.add(o("name", name(l), "itemList", publishers));
        }
        return levels;
    }

    private static String name(JsonElement e) {
        return e.getAsJsonObject().get("name").getAsString();
    }

    private static Map<String, Object> book(Db db, JsonObject b) {
        int id = b.get("bookId").getAsInt();
        return o("name", b.get("name").getAsString(), "wordCount", b.get("wordCount").getAsInt(),
                "price", b.get("price").getAsInt(), "pid", b.get("pid").getAsInt(), "ind", b.get("ind").getAsInt(), "bookId", id,
                "type", b.get("type").getAsInt(), "content", o("use_count", db.bookUse.getOrDefault(id, 0),
                        "groupId", b.get("groupId").getAsInt(), "new_des", b.get("desc").getAsString()));
    }

    /**
     * 1 (enrolled) with a paid order for the paid book, else the book trial: 2 can try, 3 trying,
     * 4 ended; 0 when the catalogue sells no book.
     */
    static Map<String, Object> authority(Db db, Db.User u) {
        JsonObject paid = null;
        for (JsonElement e : db.arr("books")) if (e.getAsJsonObject().get("price").getAsInt() > 0) paid = e.getAsJsonObject();
        if (paid == null) return o("bookAuthority", 0);
        int days = db.seedInt("bookTrialDays", 3);
        long start = u.bookTrialStart, end = start + days * DAY, now = System.currentTimeMillis();
        int state = start == 0 ? 2 : now < end ? 3 : 4;
        for (Map<String, Object> o : db.ordersOf(u, true)) if (((Number) o.get("productId")).intValue() == paid.get("pid").getAsInt()) state = 1;
        return o("bookAuthority", state, "content", o("freeTryTime", days, "bookId", paid.get("bookId").getAsInt(),
                "startTime", start, "endTime", start == 0 ? 0 : end));
    }
}
