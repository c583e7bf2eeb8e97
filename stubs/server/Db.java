/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * The stand-in server's state, in memory: accounts, tokens, sent codes, uploaded files, orders
 * and what each user synced. Catalogue, essays, schools and prices come from seed.json (beside
 * this file; read from the class path, else from stubs/server/seed.json in the working dir or above).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

final class Db {
    static final class User {
        int id, sex, schoolId, experiment, wealth, currentBook = -1, setting, invitedBy, clickUploads;
        String loginId, password, nick, desc = "", tel = "", school = "", avatar = "";
        long ctime, bookTrialStart, classId = -1;
        int rewardOne, rewardTwo, cards;                               // punch rewards, supplement cards
        long rewardOneTime, rewardTwoTime;
        String essayLogs = "null", essayConfig, mnemonicIds;           // as last uploaded
        final TreeSet<Integer> punches = new TreeSet<>();              // yyyyMMdd
        final List<String> supplements = new ArrayList<>();           // dates punched with a card
        final Map<String, Map<String, String>> sync = new HashMap<>(); // "word"/"phrase" -> last upload
        final Map<String, String> stat = new HashMap<>();              // last stat/upload params
        final Map<Integer, long[]> vip = new HashMap<>();              // type -> {start, end, trial 1/0}
        final Map<String, String> config = new HashMap<>();
        final Map<Integer, String> notes = new HashMap<>();
        final Map<String, Long> earned = new HashMap<>();              // wealth type -> day earned
        final List<Map<String, Object>> coupons = new ArrayList<>(), exchanges = new ArrayList<>();
        final List<Map<String, Object>> income = new ArrayList<>(), expense = new ArrayList<>(); // BalanceBean
        final java.util.Set<String> activities = new java.util.HashSet<>(); // exchange activities used
        final List<String> errorReports = new ArrayList<>();
        final List<String> devices = new ArrayList<>();                // device tokens issued
        final Map<Integer, Map<String, Object>> camps = new HashMap<>(); // word camps joined: courseId -> state
        final java.util.Set<String> readMessages = new java.util.HashSet<>(); // popup message ids read
        boolean praisePopup, praiseReceived;                           // give-praise popup shown, reward received
    }

    final JsonObject seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    final Map<Long, JsonObject> classes = new LinkedHashMap<>();
    final List<JsonObject> tags = new ArrayList<>();
    final Map<Integer, Integer> bookUse = new HashMap<>();
    final Map<Long, Integer> essayClicks = new HashMap<>();
    final Map<String, Integer> codeUses = new HashMap<>();
    final Random random = new Random();
    String baseUrl = "";
    int nextUserId = 10001;
    long nextOrder = 1;

    private Db(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : arr("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = newUser(s.get("loginId").getAsString(), s.get("password").getAsString());
            u.nick = s.get("nick").getAsString();
            u.schoolId = s.get("schoolId").getAsInt();
            u.school = schoolName(u.schoolId);
            for (JsonElement d : s.getAsJsonArray("punches")) u.punches.add(d.getAsInt());
            u.stat.put("wordCount", s.get("wordCount").getAsString());
        }
        for (JsonElement e : arr("classes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.add("members", new JsonArray());
            classes.put(c.get("id").getAsLong(), c);
            for (JsonElement t : c.getAsJsonArray("tags")) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", tags.size() + 1);
                tag.addProperty("tagName", t.getAsString());
                tag.addProperty("type", 1);
                tag.addProperty("schoolId", 0);
                tags.add(tag);
            }
        }
    }

    static Db seeded() throws IOException {
        InputStream in = Db.class.getResourceAsStream("seed.json");
        // Not on the class path (stubs/ is a source root): look for stubs/server/seed.json from
        // the working directory upwards.
        java.nio.file.Path dir = Paths.get("").toAbsolutePath();
        while (in == null && dir != null) {
            java.nio.file.Path p = dir.resolve("stubs/server/seed.json");
            if (Files.exists(p)) in = Files.newInputStream(p);
            dir = dir.getParent();
        }
        if (in == null) throw new IOException("seed.json not found (stubs/server/seed.json)");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Db(new JsonParser().parse(r).getAsJsonObject());
        }
    }

    JsonArray arr(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    int seedInt(String key, int def) {
        return seed.has(key) ? seed.get(key).getAsInt() : def;
    }

    User newUser(String loginId, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.loginId = loginId;
        u.password = password;
        u.nick = "";
        u.ctime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    User byLogin(String loginId) {
        for (User u : users.values()) if (u.loginId.equalsIgnoreCase(loginId) || (!u.tel.isEmpty() && u.tel.equals(loginId))) return u;
        return null;
    }

    User byNick(String nick) {
        for (User u : users.values()) if (u.nick.equals(nick)) return u;
        return null;
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    void dropUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
    }

    String newCode(String address) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(address, code);
        return code;
    }

    /** Checks and uses up the code last sent to address. */
    boolean useCode(String address, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(address))) return false;
        codes.remove(address);
        return true;
    }

    String schoolName(int id) {
        for (JsonElement e : arr("schools")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().get("schoolName").getAsString();
        return "";
    }

    JsonObject book(int bookId) {
        for (JsonElement e : arr("books")) if (e.getAsJsonObject().get("bookId").getAsInt() == bookId) return e.getAsJsonObject();
        return null;
    }

    List<Map<String, Object>> ordersOf(User u, boolean paidOnly) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            if (((Number) o.get("userId")).intValue() == u.id && (!paidOnly || ((Number) o.get("tradeStatus")).intValue() == 1)) list.add(o);
        }
        return list;
    }

    /** Records an order; tradeStatus 1 only for an order actually paid. */
    Map<String, Object> addOrder(User u, JsonObject product, int tradeStatus, int payChannel) {
        long now = System.currentTimeMillis();
        long id = nextOrder++;
        Map<String, Object> o = ApiServer.o("id", id, "orderId", "ZM" + now + id, "buyerId", u.id, "userId", u.id,
                "orderAmount", product.get("price").getAsDouble(), "gmtCreate", now, "gmtModified", now, "orderTime", now,
                "displayName", product.get("product_name").getAsString(), "displayPrice", product.get("price").getAsString(),
                "platform", 1, "payChannel", payChannel, "productType", product.get("product_type").getAsInt(),
                "productId", product.get("id").getAsInt(), "transfered", 0, "tradeStatus", tradeStatus);
        orders.add(o);
        return o;
    }

    JsonObject product(int id) {
        for (JsonElement e : arr("products")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    String fileUrl(String key) {
        return baseUrl + "files/" + key;
    }
}
