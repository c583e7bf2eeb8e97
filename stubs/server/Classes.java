/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * Small classes: create, apply/join, sign-in, quit, rename, edit, tags, the lists (newest,
 * popular, top, by tag, search), "my class" and its boss's blood (the boss game). Punch counts come
 * from the members' clock-in dates; a class's score is its members' total punches.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.ApiServer.fail;
import static server.ApiServer.o;
import static server.ApiServer.ok;

final class Classes {
    private Classes() {
    }

    static void install(ApiServer s) {
        s.on("POST class/create", r -> {
            Db.User u = r.user();
            String name = r.str("name").trim();
            if (name.isEmpty()) return fail("name_empty");
            if (u.classId >= 0) return fail("in_another_class");
            for (JsonObject c : r.db.classes.values()) if (c.get("name").getAsString().equals(name)) return fail("name_exists");
            long id = 501 + r.db.classes.size();
            while (r.db.classes.containsKey(id)) id++;
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("name", name);
            c.addProperty("description", r.str("description"));
            c.addProperty("logoUrl", r.str("pic"));
            c.addProperty("memberMax", 50);
            c.addProperty("hxid", "g" + id);
            c.addProperty("schoolId", u.schoolId);
            c.addProperty("gmtCreate", System.currentTimeMillis());
            JsonArray tags = new JsonArray();
            for (String t : (r.str("tagIds") + "," + r.str("schoolTagId")).split(",")) {
                JsonObject tag = tag(r.db, t.trim());
                if (tag != null) tags.add(tag.get("tagName").getAsString());
            }
            c.add("tags", tags);
            c.add("members", new JsonArray());
            r.db.classes.put(id, c);
            join(u, c, 1, 2);
            return ok("id", id);
        });
        s.on("POST class/apply", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            Db.User u = r.db.users.get((int) r.num("studentId", -1));
            if (c == null || u == null) return fail("no_such_class");
            if (u.classId >= 0) return fail("in_another_class");
            if (c.getAsJsonArray("members").size() >= c.get("memberMax").getAsInt()) return fail("get to class max");
            join(u, c, 0, 1);
            return ok();
        });
        s.on("POST class/join", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            Db.User u = r.db.users.get((int) r.num("studentId", -1));
            if (c == null || u == null) return fail("no_such_class");
            if (u.classId == c.get("id").getAsLong() && member(c, u).get("status").getAsInt() == 2) return fail("already_in_class");
            if (u.classId >= 0 && u.classId != c.get("id").getAsLong()) return fail("in_another_class");
            if (u.classId < 0) join(u, c, 0, 2);
            member(c, u).addProperty("status", 2);
            member(c, u).addProperty("realName", r.str("realName"));
            return ok("teacherName", owner(r.db, c));
        });
        s.on("POST class/sign", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            Db.User u = r.db.users.get((int) r.num("userId", -1));
            if (c == null || u == null || member(c, u) == null) return fail("not_in_class");
            JsonObject m = member(c, u);
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (today.equals(m.has("signDate") ? m.get("signDate").getAsString() : "")) return fail("already earned");
            m.addProperty("signDate", today);
            m.addProperty("signCount", m.get("signCount").getAsInt() + 1);
            return ok();
        });
        s.on("POST class/quit", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            Db.User u = r.db.users.get((int) r.num("userId", -1));
            if (c == null || u == null || member(c, u) == null) return fail("not_in_class");
            JsonObject m = member(c, u);
            c.getAsJsonArray("members").remove(m);
            u.classId = -1;
            JsonArray rest = c.getAsJsonArray("members");
            if (rest.size() == 0) {
                r.db.classes.remove(c.get("id").getAsLong());
                return o("success", true, "message", "-1");
            }
            if (m.get("role").getAsInt() != 1) return ok();
            JsonObject next = rest.get(0).getAsJsonObject();
            next.addProperty("role", 1);
            return o("success", true, "message", next.get("uid").getAsString());
        });
        s.on("POST class/name", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            if (c == null) return fail("no_such_class");
            for (JsonObject other : r.db.classes.values()) if (other != c && other.get("name").getAsString().equals(r.str("name"))) return fail("class name already");
            c.addProperty("name", r.str("name"));
            return ok();
        });
        s.on("POST class/info", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            if (c == null) return fail("no_such_class");
            if (!r.str("field").matches("description|rule|logoUrl")) return fail("field_invalid");
            c.addProperty(r.str("field"), r.str("value"));
            if (r.str("field").equals("rule")) c.addProperty("ruleGmtModified", System.currentTimeMillis());
            return ok();
        });
        s.on("POST class/tag", r -> {
            int type = (int) r.num("type", 1);
            String name = type == 2 ? r.db.schoolName((int) r.num("schoolId", 0)) : r.str(r.p.containsKey("tagName") ? "tagName" : "name").trim();
            if (name.isEmpty()) return fail(type == 2 ? "no_such_school" : "name_empty");
            if (name.length() > 15) return fail("too_long_tagname");
            JsonObject tag = tag(r.db, name);
            if (tag == null) {
                tag = new JsonObject();
                tag.addProperty("id", r.db.tags.size() + 1);
                tag.addProperty("tagName", name);
                tag.addProperty("type", type);
                tag.addProperty("schoolId", type == 2 ? r.num("schoolId", 0) : 0);
                tag.addProperty("gmtCreate", System.currentTimeMillis());
                r.db.tags.add(tag);
            }
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            if (c != null && !c.getAsJsonArray("tags").contains(tag.get("tagName"))) c.getAsJsonArray("tags").add(name);
            return o("success", true, "message", o("id", tag.get("id").getAsInt(), "schoolRank", c == null ? 0 : rank(r.db, c)), "tag", tagView(r.db, tag));
        });
        s.on("POST class/tag/delete", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            JsonObject tag = tag(r.db, r.str("tagId"));
            if (c == null || tag == null || !c.getAsJsonArray("tags").remove(tag.get("tagName"))) return fail("no_such_tag");
            return ok();
        });
        s.on("GET tags/hot", r -> hotTags(r));
        s.on("GET tags/hot/page", r -> hotTags(r));
        s.on("GET classes/newest", r -> ok("newest", json(sorted(r.db, "gmtCreate", r.num("count", 10)))));
        s.on("GET classes/newest/page", r -> ok("newest_page", json(page(sorted(r.db, "gmtCreate", 10_000), r))));
        s.on("GET classes/ranked", r -> ok(r.num("type", 1) == 2 ? "pop" : "top", json(sorted(r.db, r.num("type", 1) == 2 ? "members" : "punch", 10))));
        s.on("GET classes/popular", r -> ok("pop_page", json(page(sorted(r.db, "members", 10_000), r))));
        s.on("GET classes/top", r -> ok("top_page", json(page(sorted(r.db, "punch", 10_000), r))));
        s.on("GET classes/by-tag", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject c : r.db.classes.values()) if (c.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(r.str("tag")))) list.add(intro(r.db, c));
            return ok("class_page", json(page(list, r)));
        });
        s.on("GET classes/search", r -> {
            List<Object> list = new ArrayList<>();
            String cond = r.str("cond");
            for (JsonObject c : r.db.classes.values()) {
                boolean hit = r.num("type", 1) == 2 ? c.getAsJsonArray("tags").toString().contains(cond) : c.get("name").getAsString().contains(cond) || c.get("id").getAsString().equals(cond);
                if (!cond.isEmpty() && hit) list.add(intro(r.db, c));
            }
            return ok("page", json(page(list, r)));
        });
        s.on("GET class/mine", r -> {
            Db.User u = r.user();
            JsonObject c = r.db.classes.get(r.num("classId", u.classId));
            if (c == null) return fail("no_such_class");
            return mine(r.db, c, u);
        });
        s.on("GET class/members", r -> {
            Db.User u = r.user();
            JsonObject c = r.db.classes.get(r.num("classId", u.classId));
            return c == null ? fail("no_such_class") : mine(r.db, c, u);
        });
        s.on("GET class/apply/list", r -> {
            Db.User u = r.user();
            JsonObject c = r.db.classes.get(r.num("classId", u.classId));
            return c == null ? fail("no_such_class") : mine(r.db, c, u);
        });
        // type 2 (or 6) accepts an applicant (status 1 -> 2), 3 refuses (the record is dropped).
        s.on("POST class/apply/handle", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            Db.User u = r.db.users.get((int) r.num("userId", -1));
            JsonObject m = c == null || u == null ? null : member(c, u);
            if (m == null || m.get("status").getAsInt() != 1) return fail("-1");
            long type = r.num("type", 0);
            if (type == 2 || type == 6) {
                if (count(c) >= c.get("memberMax").getAsInt()) return fail("member full");
                m.addProperty("status", 2);
            } else {
                c.getAsJsonArray("members").remove(m);
                u.classId = -1;
            }
            return ok();
        });
        s.on("POST class/leader/transfer", r -> {
            Db.User boss = r.user(), to = r.db.users.get((int) r.num("toUserId", -1));
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            JsonObject mb = c == null ? null : member(c, boss), mt = c == null || to == null ? null : member(c, to);
            if (mb == null || mb.get("role").getAsInt() != 1 || mt == null || mt.get("status").getAsInt() != 2) return fail("not_allowed");
            mb.addProperty("role", 2);
            mt.addProperty("role", 1);
            return ok();
        });
        s.on("POST class/member/remove", r -> {
            JsonObject c = r.db.classes.get(r.num("classId", -1));
            Db.User boss = r.db.users.get((int) r.num("bossId", -1)), u = r.db.users.get((int) r.num("userId", -1));
            JsonObject mb = c == null || boss == null ? null : member(c, boss), m = c == null || u == null ? null : member(c, u);
            if (mb == null || mb.get("role").getAsInt() != 1 || m == null || m == mb) return fail("not_allowed");
            c.getAsJsonArray("members").remove(m);
            u.classId = -1;
            return ok();
        });
        s.on("GET user/profile", r -> {
            Db.User u = r.user();
            JsonObject c = r.db.classes.get(u.classId);
            if (c == null || member(c, u).get("status").getAsInt() != 2) return fail("no_class");
            return o("success", true, "message", o("id", c.get("id").getAsLong(), "huanxinId", c.get("hxid").getAsString(),
                    "role", member(c, u).get("role").getAsInt(), "name", c.get("name").getAsString()));
        });
        // The level table: a class rises a level with each ten members (as "level" below is worked out), up to
        // the capacity class/create gives.
        s.on("GET class/levels", r -> {
            List<Object> levels = new ArrayList<>();
            for (int members = 0, max = 50; members <= max; members += 10) {
                levels.add(o("level", 1 + members / 10, "minMembers", members, "maxMembers", Math.min(members + 9, max)));
            }
            return ApiServer.api(levels);
        });
        s.on("GET class/school-rank", r -> {
            List<Object> board = new ArrayList<>();
            int i = 0;
            for (Object x : sorted(r.db, "punch", 10_000)) {
                @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) x;
                if (r.num("schoolId", 0) == 0 || ((Number) c.get("schoolId")).longValue() == r.num("schoolId", 0)) {
                    board.add(o("id", c.get("id"), "rank", ++i, "element", c.get("name"), "score", c.get("punchCount"), "self", ((Number) c.get("id")).longValue() == r.num("classId", -1)));
                }
            }
            return o("success", true, "message", json(o("rank", json(board))));
        });
        // The boss game: a member's damage comes off the blood of the class's boss; a dead boss takes no more.
        s.on("POST game/boss/damage", r -> {
            Db.User u = r.user();
            JsonObject c = r.db.classes.get(u.classId);
            if (c == null || member(c, u).get("status").getAsInt() != 2) return fail("no_class");
            int left = bossBlood(r.db, c);
            if (left == 0) return o("success", true, "message", "boss_already_dead");
            left = Math.max(0, left - (int) r.num("damage", 0));
            c.addProperty("bossBloodLeft", left);
            return ok("bloodLeft", left, "hasAward", false);
        });
    }

    /** The blood left to the boss of class c: the seed's bossBlood until a member hits it. */
    private static int bossBlood(Db db, JsonObject c) {
        return c.has("bossBloodLeft") ? c.get("bossBloodLeft").getAsInt() : db.seedInt("bossBlood", 10000);
    }

    private static String json(Object o) {
        return ApiServer.GSON.toJson(o);
    }

    private static void join(Db.User u, JsonObject c, int role, int status) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", u.id);
        m.addProperty("role", role); // 1 monitor, 0 member (2 is how the app marks a non-member)
        m.addProperty("status", status);
        m.addProperty("signCount", 0);
        m.addProperty("joined", System.currentTimeMillis());
        c.getAsJsonArray("members").add(m);
        u.classId = c.get("id").getAsLong();
    }

    private static JsonObject member(JsonObject c, Db.User u) {
        for (JsonElement m : c.getAsJsonArray("members")) if (m.getAsJsonObject().get("uid").getAsInt() == u.id) return m.getAsJsonObject();
        return null;
    }

    private static String owner(Db db, JsonObject c) {
        for (JsonElement m : c.getAsJsonArray("members")) {
            Db.User u = db.users.get(m.getAsJsonObject().get("uid").getAsInt());
            if (m.getAsJsonObject().get("role").getAsInt() == 1 && u != null) return u.nick;
        }
        return "";
    }

    /** A tag by id or by name. */
    private static JsonObject tag(Db db, String idOrName) {
        for (JsonObject t : db.tags) if (t.get("id").getAsString().equals(idOrName) || t.get("tagName").getAsString().equals(idOrName)) return t;
        return null;
    }

    private static JsonObject tagView(Db db, JsonObject tag) {
        JsonObject v = tag.deepCopy();
        int n = 0;
        for (JsonObject c : db.classes.values()) n += c.getAsJsonArray("tags").contains(tag.get("tagName")) ? 1 : 0;
        v.addProperty("relationCount", n);
        v.addProperty("weight", n);
        return v;
    }

    private static Object hotTags(ApiServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : r.db.tags) list.add(tagView(r.db, t));
        list.sort((a, b) -> b.get("relationCount").getAsInt() - a.get("relationCount").getAsInt());
        Db.User u = r.p.containsKey("token") || r.p.containsKey("t") ? r.db.byToken(r.p.containsKey("t") ? r.str("t") : r.str("token")) : null;
        JsonObject school = u == null ? null : tag(r.db, u.school), book = tag(r.db, r.str("wordbookName"));
        return ok("hotTagPage", page(list, r), "schoolTag", school == null ? null : tagView(r.db, school), "wordbookTag", book == null ? null : tagView(r.db, book));
    }

    private static int[] punches(Db db, JsonObject c) {
        int total = 0, today = 0;
        int day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        for (JsonElement m : c.getAsJsonArray("members")) {
            Db.User u = db.users.get(m.getAsJsonObject().get("uid").getAsInt());
            if (u == null || m.getAsJsonObject().get("status").getAsInt() != 2) continue;
            total += u.punches.size();
            today += u.punches.contains(day) ? 1 : 0;
        }
        return new int[]{total, today};
    }

    private static int count(JsonObject c) {
        int n = 0;
        for (JsonElement m : c.getAsJsonArray("members")) n += m.getAsJsonObject().get("status").getAsInt() == 2 ? 1 : 0;
        return n;
    }

    /** Place of c among all classes by total punches. */
    private static int rank(Db db, JsonObject c) {
        int rank = 1, mine = punches(db, c)[0];
        for (JsonObject o : db.classes.values()) rank += punches(db, o)[0] > mine ? 1 : 0;
        return rank;
    }

    /** A percentage as the app shows it (it adds the "%" itself): "87.50". */
    private static String rate(int part, int whole) {
        return String.format(java.util.Locale.ROOT, "%.2f", whole == 0 ? 0.0 : 100.0 * Math.min(part, whole) / whole);
    }

    /** A user's clock-in rate: days punched out of the days since sign-up. */
    private static String rate(Db.User x) {
        return rate(x.punches.size(), Math.max(1, (int) ((System.currentTimeMillis() - x.ctime) / 86_400_000L) + 1));
    }

    /** SmallClassIntroduction fields. */
    private static Map<String, Object> intro(Db db, JsonObject c) {
        int[] p = punches(db, c);
        int n = count(c);
        return o("id", c.get("id").getAsLong(), "name", c.get("name").getAsString(), "description", c.get("description").getAsString(),
                "logoUrl", c.has("logoUrl") ? c.get("logoUrl").getAsString() : "", "memberMax", c.get("memberMax").getAsInt(), "memberCount", n,
                "punchCount", p[0], "punchRate", n == 0 ? 0.0 : (double) p[1] / n, "level", 1 + n / 10, "totalRank", rank(db, c), "schoolRank", rank(db, c),
                "schoolId", c.get("schoolId").getAsInt(), "tagsForDisplay", String.join(",", names(c)), "rule", c.has("rule") ? c.get("rule").getAsString() : "",
                "gmtCreate", c.has("gmtCreate") ? c.get("gmtCreate").getAsLong() : 0L, "members", n);
    }

    private static List<String> names(JsonObject c) {
        List<String> l = new ArrayList<>();
        for (JsonElement t : c.getAsJsonArray("tags")) l.add(t.getAsString());
        return l;
    }

    /** Introductions of all classes, largest key first (gmtCreate, members or punch), at most n. */
    private static List<Object> sorted(Db db, String key, long n) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject c : db.classes.values()) list.add(intro(db, c));
        String field = key.equals("punch") ? "punchCount" : key.equals("members") ? "memberCount" : key;
        list.sort((a, b) -> Long.compare(((Number) b.get(field)).longValue(), ((Number) a.get(field)).longValue()));
        return new ArrayList<>(list.subList(0, (int) Math.min(n, list.size())));
    }

    private static <T> List<T> page(List<T> all, ApiServer.Req r) {
        long p = Math.max(1, r.num("p", 1)), n = Math.max(1, r.num("pSize", 10));
        int from = (int) Math.min(all.size(), (p - 1) * n), to = (int) Math.min(all.size(), from + n);
        return new ArrayList<>(all.subList(from, to));
    }

    /** MySmallClassInfo for u looking at class c. */
    private static Object mine(Db db, JsonObject c, Db.User u) {
        int[] p = punches(db, c);
        int n = count(c), day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        List<Object> members = new ArrayList<>(), fresh = new ArrayList<>(), tags = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Db.User x = db.users.get(m.get("uid").getAsInt());
            if (x == null) continue;
            Map<String, Object> v = o("id", x.id, "uid", x.id, "role", m.get("role").getAsInt(), "name", x.nick, "nickName", x.nick,
                    "punchCount", x.punches.size(), "inClassPunchCount", m.get("signCount").getAsInt(), "isPunch", x.punches.contains(day),
                    "lastPunchDate", x.punches.isEmpty() ? "" : String.valueOf(x.punches.last()), "logo", x.avatar,
                    "punchRate", rate(x));
            (m.get("status").getAsInt() == 2 ? members : fresh).add(v);
        }
        for (String t : names(c)) {
            JsonObject tag = tag(db, t);
            if (tag != null) tags.add(o("tagId", tag.get("id").getAsInt(), "tagName", t, "type", tag.get("type").getAsInt(), "weight", 0, "schoolId", tag.get("schoolId").getAsInt()));
        }
        JsonObject m = member(c, u);
        // A viewer outside the class gets a record too: role 2, status 0 (may apply).
        Map<String, Object> me = m == null ? o("role", 2, "status", 0, "signCount", 0, "inClassPunchCount", 0, "punchRate", rate(u), "isSign", false, "isPunch", u.punches.contains(day))
                : o("role", m.get("role").getAsInt(), "status", m.get("status").getAsInt(),
                "signCount", m.get("signCount").getAsInt(), "inClassPunchCount", m.get("signCount").getAsInt(), "punchRate", rate(u),
                "isSign", m.has("signDate") && m.get("signDate").getAsString().equals(String.valueOf(day)), "isPunch", u.punches.contains(day));
        Map<String, Object> info = o("cid", c.get("id").getAsLong(), "name", c.get("name").getAsString(), "totalRank", rank(db, c), "schoolRank", rank(db, c),
                "level", 1 + n / 10, "memberCount", n, "memberMax", c.get("memberMax").getAsInt(), "description", c.get("description").getAsString(),
                "hxid", c.get("hxid").getAsString(), "logoUrl", c.has("logoUrl") ? c.get("logoUrl").getAsString() : "", "punchCount", p[0],
                "punchRate", rate(p[1], n), "rule", c.has("rule") ? c.get("rule").getAsString() : "",
                "ruleGmtModified", c.has("ruleGmtModified") ? c.get("ruleGmtModified").getAsLong() : 0L,
                "bossBloodLeft", bossBlood(db, c), "bossBloodMax", db.seedInt("bossBlood", 10000));
        return ok("member", me, "classinfo", info, "members", members, "newpepole", fresh, "tags", tags,
                "bossGameAvailable", n >= db.seedInt("bossGameMembers", 5));
    }
}
