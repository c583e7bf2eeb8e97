/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * Accounts: register, login, codes by mail/SMS, password change and reset, profile fields,
 * avatar upload and cancellation. Codes are kept in Db.codes (ApiServer.sentCode reads
 * them as the mailbox or phone would).
 */
package server;

import java.util.Map;

import static server.ApiServer.api;
import static server.ApiServer.fail;
import static server.ApiServer.o;
import static server.ApiServer.ok;

final class Accounts {
    private Accounts() {
    }

    static void install(ApiServer s) {
        s.on("POST user/register", Accounts::register);
        s.on("POST user/login", r -> {
            Db.User u = r.db.byLogin(r.str("loginId"));
            if (u == null) return fail("user_not_exist");
            if (!u.password.equals(r.str("password"))) return fail("password_wrong");
            return login(r.db, u, false);
        });
        s.on("POST user/login/tel", r -> {
            Db.User u = r.db.byLogin(r.str("tel"));
            if (u == null || !u.tel.equals(r.str("tel"))) return fail("user_not_exist");
            if (!r.db.useCode(r.str("tel"), r.str("code"))) return fail("code_wrong");
            return login(r.db, u, false);
        });
        s.on("POST user/cancel", r -> {
            Db.User u = r.user();
            if (r.p.containsKey("password") && !u.password.equals(r.str("password"))) return fail("password_wrong");
            r.db.dropUser(u);
            return ok();
        });
        s.on("POST user/password", r -> {
            Db.User u = r.db.byLogin(r.str("id"));
            if (u == null || !u.password.equals(r.str("old"))) return fail("password_wrong");
            if (r.str("new").isEmpty()) return fail("password_empty");
            u.password = r.str("new");
            return ok();
        });
        s.on("POST code/email", r -> {
            if (!r.str("email").contains("@")) return fail("email_invalid");
            r.db.newCode(r.str("email"));
            return ok();
        });
        s.on("POST code/verify", r -> r.str("code").equals(r.db.codes.get(r.str("email"))) ? ok() : fail("code_wrong"));
        s.on("POST user/password/reset", r -> {
            Db.User u = r.db.byLogin(r.str("loginId"));
            if (u == null) return fail("user_not_exist");
            if (r.str("password").isEmpty()) return fail("password_empty");
            if (!r.db.useCode(r.str("loginId"), r.str("code"))) return fail("code_wrong");
            u.password = r.str("password");
            r.db.tokens.values().removeIf(id -> id == u.id);
            return ok();
        });
        // The SMS token is the send time in milliseconds (13 digits) followed by the number.
        ApiServer.Route telCode = r -> {
            String token = r.str("token");
            if (token.length() <= 13) return fail("tel_invalid");
            String tel = token.substring(13);
            r.db.codes.put(tel, r.db.newCode(tel).substring(2)); // the app's SMS code form has 4 digits
            return ok();
        };
        s.on("POST code/tel", telCode);
        s.on("POST code/tel/verify", telCode);
        s.on("POST user/tel/bind", r -> bindTel(r, r.user()));
        s.on("POST user/tel/rebind", r -> {
            Db.User u = r.user();
            return u.tel.equals(r.str("oldTel")) ? bindTel(r, u) : fail("old_tel_wrong");
        });
        s.on("POST user/nickname", r -> {
            Db.User u = r.user();
            String nick = r.str("nickname").trim();
            if (nick.isEmpty()) return fail("nickname_empty");
            Db.User other = r.db.byNick(nick);
            if (other != null && other != u) return fail("nickname_exists");
            u.nick = nick;
            return ok();
        });
        s.on("POST user/sign", r -> {
            r.user().desc = r.str("sign");
            return ok();
        });
        s.on("POST user/gender", r -> {
            long g = r.num("gender", -1);
            if (g < 0 || g > 2) return fail("gender_invalid");
            r.user().sex = (int) g;
            return ok();
        });
        s.on("POST user/school", r -> {
            Db.User u = r.user();
            String name = r.db.schoolName((int) r.num("schoolId", 0));
            if (name.isEmpty()) return fail("school_not_exist");
            u.schoolId = (int) r.num("schoolId", 0);
            u.school = name;
            int level = 0;
            for (com.google.gson.JsonElement e : r.db.arr("schools"))
                if (e.getAsJsonObject().get("id").getAsInt() == u.schoolId) level = e.getAsJsonObject().get("schoolLevel").getAsInt();
            return ok("schoolId", u.schoolId, "school", name, "level", level);
        });
        s.on("POST user/avatar", Accounts::avatar);
        // The avatar host (wordsnet.avatar.base): TOKEN_h is the avatar its user last uploaded.
        s.on("GET avatars/", r -> {
            Db.User u = r.db.byToken(r.path.substring("avatars/".length()).replaceFirst("_h$", ""));
            return u == null ? null : r.db.files.get("u" + u.id);
        });
        s.on("GET files/", r -> r.path.startsWith("files/voice-cdn/") ? Study.wordSound(r.path) : r.db.files.get(r.path.substring("files/".length())));
        s.on("GET user/info", r -> {
            Db.User u = r.p.containsKey("byUserId") ? r.db.users.get((int) r.num("byUserId", 0)) : r.user();
            if (u == null) return fail("user_not_exist");
            return o("success", true, "message", o("id", u.id, "nick_name", u.nick, "exp", String.valueOf(words(u)),
                    "access_token", "u" + u.id, "sign_count", String.valueOf(u.punches.size()),
                    "school_name", u.school.isEmpty() ? "null" : u.school, "description", u.desc.isEmpty() ? "null" : u.desc,
                    "sex", u.sex, "avatar", u.avatar, "m", u.tel, "loginId", u.loginId, "ctime", u.ctime));
        });
        s.on("GET user/config", r -> api(o("v", ApiServer.GSON.toJson(r.user().config))));
        s.on("POST user/config", r -> {
            r.user().config.put(r.str("key"), r.str("value"));
            return ok();
        });
        s.on("POST user/setting", r -> {
            r.user().setting = (int) r.num("setting", 0);
            return ok();
        });
        s.on("GET user/group", r -> {
            Db.User u = r.user();
            String g = u.config.get("groupId");
            return api(g != null ? Integer.parseInt(g) : u.id % r.db.seedInt("groups", 3));
        });
        // A device without a token of this account's gets a new one; the account is multi-device once it has two.
        s.on("POST device/register", r -> {
            Db.User u = r.user();
            String token = r.str("deviceToken");
            if (!u.devices.contains(token)) {
                token = java.util.UUID.randomUUID().toString().replace("-", "");
                u.devices.add(token);
            }
            return api(device(u, token));
        });
        s.on("GET device/token", r -> api(device(r.user(), r.str("deviceToken"))));
    }

    private static Object register(ApiServer.Req r) {
        String loginId = r.str("loginId").trim();
        if (!loginId.contains("@")) return fail("email_invalid");
        if (r.str("password").isEmpty()) return fail("password_empty");
        if (r.db.byLogin(loginId) != null) return fail("already_registered");
        Db.User u = r.db.newUser(loginId, r.str("password"));
        String nick = loginId.substring(0, loginId.indexOf('@'));
        u.nick = r.db.byNick(nick) == null ? nick : nick + u.id;
        for (com.google.gson.JsonElement e : r.db.arr("newUserCoupons")) {
            com.google.gson.JsonObject c = e.getAsJsonObject();
            u.coupons.add(o("couponId", u.id * 100 + u.coupons.size(), "endTime", u.ctime + c.get("days").getAsLong() * 86_400_000L,
                    "remark", c.get("remark").getAsString(), "status", 0, "typeName", c.get("typeName").getAsString(),
                    "value", c.get("value").getAsInt(), "productId", c.get("productId").getAsInt(), "link", c.get("link").getAsString()));
        }
        return login(r.db, u, true);
    }

    /** The LoginBean/RegisterBean fields for u, with a fresh token. */
    private static Object login(Db db, Db.User u, boolean isNew) {
        return ok("id", u.id, "t", db.issueToken(u), "n", u.nick, "desc", u.desc, "isNew", isNew,
                "schoolid", u.schoolId, "school", u.school, "ctime", u.ctime, "loginId", u.loginId, "loginType", 0,
                "exp", u.experiment, "sex", u.sex, "m", u.tel, "avatar", u.avatar);
    }

    private static Map<String, Object> bindTel(ApiServer.Req r, Db.User u) {
        String tel = r.str("tel");
        Db.User other = r.db.byLogin(tel);
        if (other != null && other != u) return fail("tel_used");
        if (!r.db.useCode(tel, r.str("code"))) return fail("code_wrong");
        u.tel = tel;
        return ok("m", tel);
    }

    /** Stores the image part; a key "TOKEN_h" names the user's own avatar, other keys name a file. */
    private static Object avatar(ApiServer.Req r) {
        byte[] image = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (image == null || image.length == 0) return fail("file_empty");
        String key = r.p.containsKey("uid") ? r.str("uid") : r.str("key");
        Db.User u = key.endsWith("_h") ? r.db.byToken(key.substring(0, key.length() - 2)) : null;
        String name = u != null ? "u" + u.id : key.replaceAll("[^A-Za-z0-9_.-]", "");
        if (name.isEmpty()) name = "f" + r.db.files.size();
        r.db.files.put(name, image);
        String url = r.db.fileUrl(name);
        if (u != null) u.avatar = url;
        return o("success", true, "message", url);
    }

    private static Object device(Db.User u, String token) {
        Map<String, String> word = u.sync.get("word");
        return o("deviceToken", token, "multiDevice", u.devices.size() > 1,
                "lastSyncTime", word == null ? 0L : Long.parseLong(word.get("time")));
    }

    /** Words the user has studied, from the last statistics upload. */
    static int words(Db.User u) {
        try {
            return Integer.parseInt(u.stat.getOrDefault("wordCount", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
