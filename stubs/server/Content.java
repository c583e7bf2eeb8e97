/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * Shared content and the rest: essays (seed.json) filtered by category, tag and the user's synced
 * read state; app version support; word notes and error reports; coupons; invitations; schools;
 * ads, pop-up messages, the translation plan, shares and the bean shop.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.api;
import static server.ApiServer.fail;
import static server.ApiServer.o;
import static server.ApiServer.ok;

final class Content {
    private Content() {
    }

    static void install(ApiServer s) {
        s.on("GET essay/categories", r -> api(r.db.arr("essayCategories")));
        s.on("GET essay/page", r -> api(page(essays(r, null), r.num("p", 1), r.num("pSize", 10))));
        s.on("GET essay/page/read-state", r -> api(page(essays(r, r.user()), r.num("p", 1), r.num("pSize", 10))));
        s.on("GET essay/list/read-state", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            long before = r.num("before", 0);
            for (Map<String, Object> e : essays(r, r.user())) if (before <= 0 || (Long) e.get("updateTime") < before) list.add(e);
            return api(page(list, 1, r.num("pSize", 10)));
        });
        s.on("GET essay/tags", r -> {
            Map<String, List<Long>> tags = new java.util.LinkedHashMap<>();
            for (JsonElement e : r.db.arr("essays")) {
                JsonObject x = e.getAsJsonObject();
                if (x.get("categoryId").getAsLong() == r.num("categoryId", -1)) tags.computeIfAbsent(x.get("tag").getAsString(), k -> new ArrayList<>()).add(x.get("id").getAsLong());
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Long>> t : tags.entrySet()) list.add(o("name", t.getKey(), "essayIds", t.getValue(), "nodes", new ArrayList<>()));
            return api(list);
        });
        s.on("GET essay", r -> {
            for (Map<String, Object> e : essays(r, null)) if (String.valueOf(e.get("id")).equals(r.str("essayId"))) return api(java.util.Collections.singletonList(e));
            return fail("essay_not_exist");
        });
        // One essay's text for the reader (EssayDetailBean), from the seed essays.
        s.on("GET essay/detail", r -> {
            for (JsonElement e : r.db.arr("essays")) {
                JsonObject x = e.getAsJsonObject();
                if (x.get("id").getAsLong() == r.num("essayId", -1)) {
                    String content = x.get("content").getAsString();
                    return o("id", x.get("id").getAsLong(), "title", x.get("title").getAsString(), "content", content, "wordCount", content.split("\\s+").length);
                }
            }
            return fail("essay_not_exist");
        });
        s.on("GET essay/statistics", r -> {
            // Words of every essay that the user's synced logs mark as read; the essay must be one of them.
            Db.User u = r.user();
            List<Long> read = new ArrayList<>();
            if (u.essayLogs.startsWith("[")) {
                for (JsonElement l : ApiServer.GSON.fromJson(u.essayLogs, JsonArray.class)) {
                    if (l.getAsJsonObject().get("status").getAsInt() == 2) read.add(l.getAsJsonObject().get("id").getAsLong());
                }
            }
            long total = 0;
            for (JsonElement e : r.db.arr("essays")) {
                if (read.contains(e.getAsJsonObject().get("id").getAsLong())) total += e.getAsJsonObject().get("content").getAsString().split("\\s+").length;
            }
            boolean found = read.contains(r.num("essayId", -1));
            return found ? ok("wordsCount", total) : fail("essay_not_read");
        });
        s.on("POST essay/refresh", r -> {
            long id = r.num("essayId", -1);
            for (JsonElement e : r.db.arr("essays")) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) return ok("clickCount", r.db.essayClicks.merge(id, 1, Integer::sum));
            }
            return fail("essay_not_exist");
        });

        s.on("GET note", r -> {
            Db.User u = r.user();
            int wordId = (int) r.num("wordId", 0);
            String note = u.notes.get(wordId);
            return note == null ? fail("note_not_exist") : api(o("id", u.id * 100_000 + wordId, "wordId", wordId, "noteContent", note));
        });
        s.on("POST note", r -> {
            if (r.str("note").trim().isEmpty()) return fail("note_empty");
            r.user().notes.put((int) r.num("wordId", 0), r.str("note"));
            return ok();
        });
        s.on("POST note/delete", r -> r.user().notes.remove((int) r.num("wordId", 0)) == null ? fail("note_not_exist") : ok());

        s.on("GET coupons", r -> api(coupons(r.user(), false)));
        s.on("GET coupons/popup", r -> api(coupons(r.user(), true)));

        s.on("GET praise", r -> {
            Db.User u = r.user();
            return api(o("isPopup", u.praisePopup, "isReceive", u.praiseReceived, "pic", r.db.baseUrl + r.db.seed.get("praisePic").getAsString(), "rewardAmout", r.db.seedInt("praiseZmd", 100)));
        });
        // A praise reward is paid once per user; later requests only record the popup state.
        s.on("POST praise", r -> {
            Db.User u = r.user();
            u.praisePopup |= "true".equals(r.str("popup"));
            if (!"true".equals(r.str("receive")) || u.praiseReceived) return api(o("rewardAmout", null));
            int zmd = r.db.seedInt("praiseZmd", 100);
            u.praiseReceived = true;
            u.wealth += zmd;
            u.income.add(0, o("price", "+" + zmd, "name", "好评奖励", "time", System.currentTimeMillis()));
            return api(o("rewardAmout", zmd));
        });

        s.on("GET app/version-support", r -> api(r.db.seed.get("appVersion")));
        s.on("POST word/error", r -> {
            Db.User u = r.p.containsKey("t") ? r.db.byToken(r.str("t")) : null;
            if (r.p.isEmpty()) return fail("empty_report");
            if (u != null) u.errorReports.add(ApiServer.GSON.toJson(r.p));
            return ok();
        });
        s.on("GET invite/info", r -> {
            Db.User u = r.user();
            List<Object> mine = new ArrayList<>();
            for (Db.User x : r.db.users.values()) if (x.invitedBy == u.id) mine.add(invitation(r.db, x));
            Db.User by = r.db.users.get(u.invitedBy);
            return ok("beInvited", u.invitedBy != 0, "canbeInvited", canBeInvited(r.db, u), "invitor", by == null ? null : invitation(r.db, by), "invitations", mine);
        });
        s.on("GET invite/available", r -> api(canBeInvited(r.db, r.user())));
        s.on("POST invite/use", r -> {
            Db.User u = r.user(), by = r.db.users.get((int) r.num("invitor", -1));
            if (by == null) return fail("code_wrong");
            if (by == u) return fail("invitor_equal_me");
            if (!canBeInvited(r.db, u)) return fail(u.invitedBy != 0 ? "code_wrong" : "time_limit");
            int count = 0;
            for (Db.User x : r.db.users.values()) count += x.invitedBy == by.id ? 1 : 0;
            if (count >= r.db.seedInt("inviteLimit", 10)) return fail("invite_count_limit");
            u.invitedBy = by.id;
            int zmd = r.db.seedInt("inviteZmd", 50);
            u.wealth += zmd;
            by.wealth += zmd;
            u.income.add(0, o("price", "+" + zmd, "name", "邀请奖励", "time", System.currentTimeMillis()));
            by.income.add(0, o("price", "+" + zmd, "name", "邀请奖励", "time", System.currentTimeMillis()));
            return ok("zmd", zmd, "invitor", o("nickName", by.nick));
        });

        s.on("GET share/documents", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.db.arr("shareDocuments")) {
                JsonObject x = e.getAsJsonObject().deepCopy();
                if (x.get("from").getAsLong() != r.num("from", -1)) continue;
                for (String k : new String[]{"topUrl", "bottomUrl"}) x.addProperty(k, r.db.baseUrl + x.get(k).getAsString());
                list.add(x);
            }
            return api(list);
        });
        // The share card's pictures: a plain PNG of the asked size and colour.
        s.on("GET share/picture", r -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage((int) r.num("w", 300), (int) r.num("h", 300), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color((int) Long.parseLong(r.p.getOrDefault("c", "6A9FC8"), 16)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        });

        // Ads (seed.json) of the level group and app asked for.
        s.on("GET ads", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.db.arr("ads")) {
                JsonObject x = e.getAsJsonObject();
                if (x.get("groupId").getAsLong() == r.num("groupId", -1) && x.get("appId").getAsLong() == r.num("appId", -1)) list.add(x);
            }
            return api(list);
        });
        // Home pop-up messages (seed.json) for the level, type, platform and app version asked, running now and not yet read.
        s.on("GET messages", r -> {
            Db.User u = r.user();
            long now = System.currentTimeMillis();
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.db.arr("messages")) {
                JsonObject x = e.getAsJsonObject();
                boolean fits = true;
                for (String k : new String[]{"level", "type", "platform"}) fits &= x.get(k).getAsLong() == 0 || x.get(k).getAsLong() == r.num(k, -1);
                if (fits && x.get("minVersion").getAsLong() <= r.num("productId", 0) && x.get("gmtStart").getAsLong() <= now && now < x.get("gmtEnd").getAsLong()
                        && !u.readMessages.contains(x.get("id").getAsString())) list.add(x);
            }
            return api(list);
        });
        s.on("POST messages/read", r -> {
            Db.User u = r.user();
            boolean known = false;
            for (JsonElement e : r.db.arr("messages")) known |= e.getAsJsonObject().get("id").getAsString().equals(r.str("id"));
            if (!known) return fail("message_not_exist");
            if (r.num("status", 0) == 1) u.readMessages.add(r.str("id"));
            return ok();
        });
        // The translation plan (seed.json): begun while now lies within its dates.
        s.on("GET translate-plan", r -> {
            r.user();
            JsonObject x = r.db.seed.getAsJsonObject("translatePlan");
            long now = System.currentTimeMillis();
            return api(o("isBegin", x.get("gmtStart").getAsLong() <= now && now < x.get("gmtEnd").getAsLong(),
                    "url", x.get("url").getAsString(), "picUrl", r.db.baseUrl + x.get("picUrl").getAsString()));
        });
        // The user's story record: nothing in the app records one, so there is none to give.
        s.on("GET story", r -> {
            r.user();
            return api(null);
        });
        // What a share sends (seed.json, by where it is shared from): its link carries the user's invite code.
        s.on("GET share/info", r -> {
            Db.User u = r.user();
            for (JsonElement e : r.db.arr("shareInfo")) {
                JsonObject x = e.getAsJsonObject().deepCopy();
                if (x.get("from").getAsLong() != 0 && x.get("from").getAsLong() != r.num("from", -1)) continue;
                x.addProperty("url", r.db.baseUrl + x.get("url").getAsString() + "11" + u.id);
                return ok("message", ApiServer.GSON.toJson(x));
            }
            return fail("share_not_exist");
        });
        // The bean shop's address for a student, and the page itself: the student's beans.
        s.on("GET dybook/last", r -> r.db.users.containsKey((int) r.num("studentId", -1)) ? r.db.baseUrl + "shop?studentId=" + r.num("studentId", -1) : null);
        s.on("GET shop", r -> {
            Db.User u = r.db.users.get((int) r.num("studentId", -1));
            return u == null ? null : "<html><body><h3>积分商城</h3><p>" + u.nick + "：" + u.wealth + " 知米豆</p></body></html>";
        });
        s.on("GET schools/university", r -> schools(r, 1));
        s.on("GET schools/high", r -> schools(r, 2));
        s.on("GET schools/vocational", r -> schools(r, 3));
        s.on("GET schools/junior-high", r -> schools(r, 4));
    }

    /** Not yet invited and registered within the seed's invite window (days). */
    private static boolean canBeInvited(Db db, Db.User u) {
        return u.invitedBy == 0 && System.currentTimeMillis() - u.ctime < db.seedInt("inviteDays", 7) * 86_400_000L;
    }

    private static Object invitation(Db db, Db.User x) {
        int zmd = db.seedInt("inviteZmd", 50);
        return o("relativeUser", o("accessToken", "u" + x.id, "nickName", x.nick), "invitorGainZmd", zmd, "beInvitedGainZmd", zmd, "gainedPunchcount", x.punches.size());
    }

    /** Seed essays of the requested category and tag; with a user, filtered by readState from the synced logs. */
    private static List<Map<String, Object>> essays(ApiServer.Req r, Db.User u) {
        Map<Long, JsonObject> logs = new HashMap<>();
        if (u != null && u.essayLogs.startsWith("[")) {
            for (JsonElement l : ApiServer.GSON.fromJson(u.essayLogs, JsonArray.class)) logs.put(l.getAsJsonObject().get("id").getAsLong(), l.getAsJsonObject());
        }
        long category = r.num("categoryId", -1), state = r.num("readState", 0);
        String tag = r.str("tag");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : r.db.arr("essays")) {
            JsonObject x = e.getAsJsonObject();
            long id = x.get("id").getAsLong();
            JsonObject log = logs.get(id);
            boolean read = log != null && log.get("status").getAsInt() == 2, collected = log != null && log.has("isCollect") && log.get("isCollect").getAsInt() == 1;
            if (category >= 0 && r.p.containsKey("categoryId") && x.get("categoryId").getAsLong() != category) continue;
            if (!tag.isEmpty() && !(x.get("tag").getAsString() + ",").startsWith(tag + ",")) continue;
            if (u != null && ((state == 1 && !read) || (state == 2 && read) || (state == 3 && !collected))) continue;
            String content = x.get("content").getAsString();
            list.add(o("id", id, "title", x.get("title").getAsString(), "digest", content.substring(0, Math.min(80, content.length())),
                    "clickCount", r.db.essayClicks.getOrDefault(id, 0), "source", x.get("source").getAsString(),
                    "wordCount", content.split("\\s+").length, "categoryId", x.get("categoryId").getAsInt(), "tag", x.get("tag").getAsString(),
                    "type", 0, "content", content, "updateTime", x.get("updateTime").getAsLong()));
        }
        return list;
    }

    /** Page p (1-based) of size n. */
    private static <T> List<T> page(List<T> all, long p, long n) {
        int from = (int) Math.max(0, (p - 1) * n), to = (int) Math.min(all.size(), from + Math.max(n, 1));
        return from >= to ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
    }

    /** The user's coupons with their current status; for a popup, only usable ones not shown before. */
    private static List<Object> coupons(Db.User u, boolean popup) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> c : u.coupons) {
            if ((Integer) c.get("status") == 0 && (Long) c.get("endTime") < now) c.put("status", 2);
            if (popup && ((Integer) c.get("status") != 0 || c.containsKey("shown"))) continue;
            if (popup) c.put("shown", true);
            list.add(o("couponId", c.get("couponId"), "endTime", c.get("endTime"), "remark", c.get("remark"), "status", c.get("status"),
                    "typeName", c.get("typeName"), "value", c.get("value"), "productId", c.get("productId"), "link", c.get("link")));
        }
        return list;
    }

    /** Seed schools of a level whose province, city or region is parentId (all of the level for 0). */
    private static Object schools(ApiServer.Req r, int level) {
        long parent = r.num("parentId", 0);
        List<Object> list = new ArrayList<>();
        for (JsonElement e : r.db.arr("schools")) {
            JsonObject x = e.getAsJsonObject();
            if (x.get("schoolLevel").getAsInt() != level) continue;
            if (parent == 0 || x.get("provinceId").getAsLong() == parent || x.get("cityId").getAsLong() == parent || x.get("regionId").getAsLong() == parent) {
                int count = 0;
                for (Db.User u : r.db.users.values()) count += u.schoolId == x.get("id").getAsInt() ? 1 : 0;
                JsonObject copy = x.deepCopy();
                copy.addProperty("studentCount", count);
                list.add(copy);
            }
        }
        return ok("schoollist", list);
    }
}
