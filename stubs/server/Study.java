/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * Study data: server time, word/phrase/essay/statistics sync (kept per user as uploaded, handed
 * back to a device that is behind), clock-in (punch) dates and rewards, VIP state per user (trial
 * once per user and type, otherwise only what was granted) and ranks computed from stored data.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.api;
import static server.ApiServer.fail;
import static server.ApiServer.o;
import static server.ApiServer.ok;

final class Study {
    private static final long DAY = 86_400_000L;

    private Study() {
    }

    static void install(ApiServer s) {
        s.on("GET time", r -> ok("time", System.currentTimeMillis()));
        s.on("POST sync/word", r -> sync(r, "word"));
        s.on("POST sync/phrase", r -> sync(r, "phrase"));
        s.on("POST sync/click", r -> {
            r.user().clickUploads++;
            return ok();
        });
        s.on("POST sync/essay/logs", r -> {
            Db.User u = r.user();
            String data = r.str("data");
            boolean down = data.isEmpty() || data.equals("null");
            if (!down) u.essayLogs = data;
            return ok("message", ApiServer.GSON.toJson(o("data", down ? u.essayLogs : "null", "sync", down ? "down" : "up")));
        });
        s.on("POST sync/essay/config", r -> {
            Db.User u = r.user();
            if ("true".equals(r.str("down"))) return api(u.essayConfig == null ? null : ApiServer.GSON.fromJson(u.essayConfig, Object.class));
            if (!r.str("data").isEmpty()) u.essayConfig = r.str("data");
            return api(null);
        });
        s.on("GET sync/mnemonic", r -> api(mnemonics(r, r.user().mnemonicIds)));
        s.on("POST sync/mnemonic", r -> {
            Db.User u = r.db.byToken(r.str("t"));
            if (u != null) u.mnemonicIds = r.str("ids");
            return api(mnemonics(r, r.str("ids")));
        });
        s.on("POST stat/upload", r -> {
            Db.User u = r.user();
            String blob = r.str("statSyncTfData");
            Map<String, String> keep = new HashMap<>(r.p);
            keep.remove("t");
            if (blob.isEmpty()) keep.put("statSyncTfData", u.stat.getOrDefault("statSyncTfData", ""));
            u.stat.putAll(keep);
            return api(u.stat.get("statSyncTfData"));
        });
        s.on("POST stat/experience", r -> {
            r.user().experiment = (int) r.num("exp", 0);
            return ok();
        });

        s.on("GET punch", r -> {
            Db.User u = r.user();
            StringBuilder b = new StringBuilder();
            for (int d : u.punches) b.append(b.length() > 0 ? "," : "").append(d % 1_000_000);
            return ok("signData", b.toString(), "signCount", u.punches.size());
        });
        s.on("POST punch", Study::punch);
        s.on("GET punch/reward-status", r -> {
            Db.User u = r.user();
            return api(o("id", u.id, "rewardOne", u.rewardOne, "rewardOneGetTime", u.rewardOneTime,
                    "rewardTwo", u.rewardTwo, "rewardTwoGetTime", u.rewardTwoTime, "rewardTwoIsUse", u.rewardTwo > 0 && u.cards == 0 ? 1 : 0));
        });
        s.on("GET punch/supplement-card", r -> {
            Db.User u = r.user();
            List<Object> detail = new ArrayList<>();
            for (String d : u.supplements) detail.add(o("dateId", d));
            return api(o("cardCount", u.cards, "supplementDetail", detail));
        });
        s.on("POST punch/reward", r -> {
            Db.User u = r.user();
            int days = (int) r.num("days", 0), date = fullDate((int) r.num("date", 0));
            if (days != 15 && days != 25) return fail("days_invalid");
            if ((days == 15 ? u.rewardOne : u.rewardTwo) > 0) return fail("already_rewarded");
            if (streak(u, date) < days) return fail("days_not_enough");
            if (days == 15) {
                u.rewardOne = 1;
                u.rewardOneTime = System.currentTimeMillis();
            } else {
                u.rewardTwo = 1;
                u.rewardTwoTime = System.currentTimeMillis();
                u.cards++;
            }
            return ok();
        });
        s.on("GET punch/stats", r -> {
            int today = today(), users = 0, days = 0;
            for (Db.User u : r.db.users.values()) {
                users += u.punches.contains(today) ? 1 : 0;
                days += u.punches.size();
            }
            return ok("users", users, "days", days);
        });

        // The punch courses (seed.json) shown under the user's punch calendar; with current=true only those running now.
        s.on("GET punch/courses", r -> {
            r.user();
            long now = System.currentTimeMillis();
            List<Object> list = new ArrayList<>();
            for (JsonElement e : r.db.arr("punchCourses")) {
                JsonObject x = e.getAsJsonObject();
                if (!"true".equals(r.p.get("current")) || x.get("gmtStart").getAsLong() <= now && now < x.get("gmtEnd").getAsLong()) {
                    list.add(o("name", x.get("name").getAsString(), "skipUrl", x.get("skipUrl").getAsString(), "punchPicUrl", r.db.baseUrl + x.get("punchPicUrl").getAsString()));
                }
            }
            return api(list);
        });

        s.on("POST vip/info", r -> {
            Db.User u = r.user();
            Map<String, Object> out = ok();
            for (String type : r.str("type").split(",")) if (!type.trim().isEmpty()) out.put(type.trim(), ApiServer.GSON.toJson(vip(r.db, u, Integer.parseInt(type.trim()))));
            return out;
        });
        s.on("GET vip/free", r -> api(r.db.arr("vipFree")));
        s.on("POST vip/try", r -> {
            Db.User u = r.user();
            long now = System.currentTimeMillis();
            List<Object> granted = new ArrayList<>();
            for (String type : r.str("types").split(",")) {
                if (type.trim().isEmpty()) continue;
                int t = Integer.parseInt(type.trim());
                if (u.vip.containsKey(t)) return fail("already_tried");
                granted.add(t);
            }
            if (granted.isEmpty()) return fail("types_empty");
            List<Object> detail = new ArrayList<>();
            for (Object t : granted) {
                long end = now + r.db.seedInt("vipTrialDays", 3) * DAY;
                u.vip.put((Integer) t, new long[]{now, end, 1});
                detail.add(o("type", t, "vipStart", now, "vipEnd", end));
            }
            return api(o("current", now, "vip", detail));
        });

        s.on("GET resource/info", r -> {
            // The packs of a resource type, grouped into the lists the app parses (each list as JSON text).
            Map<String, Object> out = ok();
            Map<String, List<Object>> lists = new HashMap<>();
            for (String list : new String[]{"uk_voice", "us_voice", "pics", "mnemonic_pics"}) lists.put(list, new ArrayList<>());
            for (JsonElement e : r.db.arr("resourcePacks")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("type").getAsLong() != r.num("type", 1)) continue;
                // A pack the server holds sounds for is served as a zip (built on first ask); its listing gives that zip's
                // md5 and size. A pack without sounds keeps its catalogue entry, and its download finds nothing (404).
                String zipName = p.get("packname").getAsString() + ".zip";
                if (p.has("words") && !r.db.files.containsKey(zipName)) r.db.files.put(zipName, packZip(p));
                byte[] zip = r.db.files.get(zipName);
                lists.get(p.get("list").getAsString()).add(o("packname", p.get("packname").getAsString(), "md5", zip != null ? md5(zip) : p.get("md5").getAsString(),
                        "showName", p.get("showName").getAsString(), "showDescription", p.get("showDescription").getAsString(),
                        "fileSize", zip != null ? zip.length : p.get("fileSize").getAsLong(), "downloadUrl", r.db.fileUrl(zipName)));
            }
            for (Map.Entry<String, List<Object>> l : lists.entrySet()) out.put(l.getKey(), ApiServer.GSON.toJson(l.getValue()));
            return out;
        });

        s.on("GET voice", r -> {
            // The sound of a word or sentence a voice pack holds (UK packs for voice "uk", else US), served as a file;
            // any other text is answered as the word-voice CDN answers a word: its tone, at a path worked out from the text.
            String text = r.str("sentence").trim(), slug = text.toLowerCase().replaceAll("[^a-z0-9]+", "-");
            for (JsonElement e : r.db.arr("resourcePacks")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("packname").getAsString().endsWith("_uk") != r.str("voice").equals("uk")) continue;
                for (String list : new String[]{"words", "sentences"}) {
                    if (!p.has(list)) continue;
                    for (JsonElement w : p.getAsJsonArray(list)) {
                        if (!w.getAsString().equalsIgnoreCase(text)) continue;
                        String name = p.get("packname").getAsString() + "/" + slug + ".wav";
                        r.db.files.putIfAbsent(name, wav(text.length() * 40 + 220));
                        return api(r.db.fileUrl(name));
                    }
                }
            }
            String host = r.db.seed.getAsJsonObject("findPage").get(r.str("voice").equals("uk") ? "word_voice_uk_cdn_host" : "word_voice_us_cdn_host").getAsString();
            return text.isEmpty() ? null : api(r.db.baseUrl + host + slug + ".mp3");
        });

        s.on("GET find-page", r -> {
            // The app's settings page (seed.json); its word-voice CDN hosts are paths on this server.
            JsonObject page = r.db.seed.getAsJsonObject("findPage").deepCopy();
            for (String k : new String[]{"word_voice_us_cdn_host", "word_voice_uk_cdn_host"}) page.addProperty(k, r.db.baseUrl + page.get(k).getAsString());
            return page;
        });

        s.on("GET ranks/checkin", r -> ranks(r, u -> u.punches.size()));
        s.on("GET ranks/exp", r -> ranks(r, Accounts::words));
        s.on("POST ranks/nicks", r -> {
            JsonObject nicks = ApiServer.GSON.fromJson(r.str("nicks"), JsonObject.class);
            Map<String, String> ids = new HashMap<>(), pics = new HashMap<>(), inClass = new HashMap<>();
            Db.User me = r.p.containsKey("t") ? r.db.byToken(r.str("t")) : null;
            for (JsonElement n : nicks.getAsJsonArray("nicknames")) {
                Db.User u = r.db.byNick(n.getAsString());
                if (u == null) continue;
                ids.put(u.nick, String.valueOf(u.id));
                pics.put(u.nick, u.avatar);
                if (me != null && me.classId >= 0 && me.classId == u.classId) inClass.put(u.nick, "1");
            }
            // The asked users found, as the clock-in board lists them: "nickname:days", most days first.
            List<Db.User> found = new ArrayList<>();
            for (String nick : ids.keySet()) found.add(r.db.byNick(nick));
            found.sort((a, b) -> b.punches.size() - a.punches.size());
            List<String> board = new ArrayList<>();
            for (Db.User u : found) board.add(u.nick + ":" + u.punches.size());
            return ok("board", board, "idMap", ids, "inClassMap", inClass, "picMap", pics);
        });
        s.on("GET ranks/school", r -> {
            Db.User me = r.user();
            Map<String, Integer> bySchool = new HashMap<>();
            for (Db.User u : r.db.users.values()) if (!u.school.isEmpty()) bySchool.merge(u.school, Accounts.words(u), Integer::sum);
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(bySchool.entrySet());
            sorted.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> top = new ArrayList<>(), near = new ArrayList<>();
            int mine = 0;
            for (int i = 0; i < sorted.size(); i++) if (sorted.get(i).getKey().equals(me.school)) mine = i + 1;
            for (int i = 0; i < sorted.size(); i++) {
                Map<String, Object> item = o("rank", i + 1, "element", sorted.get(i).getKey(), "score", sorted.get(i).getValue(), "self", i + 1 == mine);
                if (i < 10) top.add(item);
                if (mine > 0 && Math.abs(i + 1 - mine) <= 5) near.add(item);
            }
            Map<String, Object> out = ok("myschool", me.school, "myschoolrank", mine, "top10", top);
            if (mine > 0) out.put("near10", near);
            return out;
        });
    }

    /**
     * A device whose version (vc) is behind the stored one, or that has no words while the stored
     * copy has, gets the stored copy (isUpload false); otherwise its upload is kept.
     */
    private static Object sync(ApiServer.Req r, String kind) {
        Db.User u = r.user();
        Map<String, String> stored = u.sync.get(kind);
        long vc = r.num("vc", 0), now = System.currentTimeMillis();
        boolean force = "true".equals(r.str("force_upload"));
        if (stored != null && !force && (Long.parseLong(stored.get("vc")) > vc
                || (r.num("wc", 0) == 0 && Long.parseLong(stored.get("wc")) > 0))) {
            return ok("isUpload", false, "vc", Long.parseLong(stored.get("vc")), "time", Long.parseLong(stored.get("time")),
                    "data", stored.get("data"), "exp", (int) Long.parseLong(stored.getOrDefault("exp", "0")),
                    "wordReviewType", (int) Long.parseLong(stored.getOrDefault("wordReviewType", "0")), "status", stored.get("status"));
        }
        Map<String, String> keep = new HashMap<>(r.p);
        keep.remove("t");
        keep.put("vc", String.valueOf(vc));
        keep.put("wc", String.valueOf(r.num("wc", 0)));
        keep.put("time", String.valueOf(now));
        u.sync.put(kind, keep);
        return ok("isUpload", true, "vc", vc, "time", now);
    }

    /** Mnemonics from the seed with the given comma-separated ids. */
    private static List<Object> mnemonics(ApiServer.Req r, String ids) {
        List<Object> list = new ArrayList<>();
        if (ids == null) return list;
        for (JsonElement m : r.db.arr("mnemonics")) {
            for (String id : ids.split(",")) if (id.trim().equals(m.getAsJsonObject().get("id").getAsString())) list.add(m);
        }
        return list;
    }

    /**
     * A punch for a date (the part of "time" before T, yyMMdd as the app sends it, or yyyyMMdd);
     * rewardType 1 spends a supplement card on a past day. Dates go back to the app as yyMMdd.
     */
    private static Object punch(ApiServer.Req r) {
        Db.User u = r.user();
        String time = r.str("time");
        int date;
        try {
            date = fullDate(Integer.parseInt(time.split("T")[0]));
        } catch (NumberFormatException e) {
            return fail("time_invalid");
        }
        int today = today();
        if (date > today) return fail("time_adjusted");
        if (u.punches.contains(date)) return fail("already_punched");
        if (date < today) {
            if (r.num("rewardType", 0) != 1 && date < yesterday()) return fail("time_adjusted");
            if (r.num("rewardType", 0) == 1) {
                if (u.cards <= 0) return fail("no_supplement_card");
                u.cards--;
                u.supplements.add(date % 1_000_000 + "T0000");
            }
        }
        u.punches.add(date);
        return ok("time", date % 1_000_000 + "T" + new SimpleDateFormat("HHmm").format(new Date()));
    }

    private static int today() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    private static int yesterday() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - DAY)));
    }

    private static int fullDate(int d) {
        return d < 1_000_000 ? d + 20_000_000 : d;
    }

    /** Consecutive punched days ending at date (yyyyMMdd). */
    private static int streak(Db.User u, int date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        int n = 0;
        try {
            long t = f.parse(String.valueOf(date)).getTime() + DAY / 2;
            while (u.punches.contains(Integer.parseInt(f.format(new Date(t - n * DAY))))) n++;
        } catch (java.text.ParseException e) {
            return 0;
        }
        return n;
    }

    /** One VIP type's state as AbstractVip.parseVipJson reads it. */
    static Map<String, Object> vip(Db db, Db.User u, int type) {
        long now = System.currentTimeMillis();
        long[] v = u.vip.get(type);
        if (v == null) return ok("valid", false, "canTry", true, "current", now);
        boolean valid = now >= v[0] && now <= v[1];
        return ok("valid", valid, "isTrying", v[2] == 1, "canTry", false, "current", now, "vipstart", v[0], "vipend", v[1]);
    }

    /** Grants VIP of a type for some days (what a completed VIP order does). */
    static void grantVip(Db.User u, int type, int days) {
        long now = System.currentTimeMillis();
        long[] v = u.vip.get(type);
        long start = v != null && v[2] == 0 && v[1] > now ? v[0] : now;
        long from = v != null && v[2] == 0 && v[1] > now ? v[1] : now;
        u.vip.put(type, new long[]{start, from + days * DAY, 0});
    }

    interface Score {
        int of(Db.User u);
    }

    /** Board entries "nickname:score", best first, users with a nickname and a score only. */
    private static Object ranks(ApiServer.Req r, Score score) {
        r.user();
        List<Db.User> list = new ArrayList<>();
        for (Db.User u : r.db.users.values()) if (!u.nick.isEmpty() && score.of(u) > 0) list.add(u);
        list.sort((a, b) -> score.of(b) - score.of(a));
        List<String> board = new ArrayList<>();
        for (Db.User u : list) board.add(u.nick + ":" + score.of(u));
        return ok("board", board, "idMap", new HashMap<>(), "inClassMap", new HashMap<>(), "picMap", new HashMap<>());
    }

    /**
     * A voice pack as the app unzips it into its files dir: "voice/" (US) or "voice_uk/" (UK), one sound per word
     * under its first letter ("voice/l/library.voc", a short WAV tone), and the pack's marker file ".packname".
     */
    static byte[] packZip(JsonObject pack) throws java.io.IOException {
        String name = pack.get("packname").getAsString();
        String dir = name.endsWith("_uk") ? "voice_uk/" : "voice/";
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(buf)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(dir + "." + name));
            zip.write(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (JsonElement w : pack.getAsJsonArray("words")) {
                String word = w.getAsString();
                zip.putNextEntry(new java.util.zip.ZipEntry(dir + word.substring(0, 1).toLowerCase() + "/" + word + ".voc"));
                zip.write(wav(word.length() * 40 + 220));
            }
        }
        return buf.toByteArray();
    }

    /** A word's sound as the voice CDN serves it (files/voice-cdn/<accent>/<lemma>.mp3): the word's tone. */
    static byte[] wordSound(String path) {
        return wav(path.substring(path.lastIndexOf('/') + 1).replace(".mp3", "").length() * 40 + 220);
    }

    /** 0.25 s of a sine tone, 8 kHz 8-bit mono WAV. */
    private static byte[] wav(int hz) {
        int n = 2000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return b.array();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x & 0xff));
        return hex.toString();
    }
}
