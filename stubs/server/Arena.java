/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * The arena game: each player's standing in one field (level, stars, season score, rank among the
 * field's players, hp/attack pivot, answer and match counts), the prize boxes (daily from level 1,
 * refreshed at 19:00; VIP while the arena VIP lasts, refreshed at 20:00; season once a player has
 * scored, refreshed Mondays 00:00), the tool inventory, the arena VIP bought with beans, a PK
 * rival and a match's result. Amounts and prices come from seed.json ("arena").
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.fail;
import static server.ApiServer.o;
import static server.ApiServer.ok;

final class Arena {
    private static final long DAY = 86_400_000L;
    private static final int MAX_LEVEL = 10;

    /** One player's arena state. */
    private static final class Player {
        int field, level, star, highestRank = -1, pivot = 100, correct, total, matchTotal, matchWin;
        long score, vipEnd, dailyTaken, vipTaken, seasonTaken;
        double speed;
        final int[] tools = new int[5];
    }

    private final Map<Integer, Player> players = new HashMap<>();
    private final JsonObject conf;

    private Arena(JsonObject conf) {
        this.conf = conf;
    }

    static void install(ApiServer s) {
        Arena a = new Arena(s.db.seed.has("arena") ? s.db.seed.getAsJsonObject("arena") : new JsonObject());
        s.on("POST game/arena/profile", r -> a.answer(a.user(r), a.player(a.user(r), (int) r.num("field", 3))));
        s.on("POST game/arena/field", r -> {
            Db.User u = a.user(r);
            int field = (int) r.num("field", -1);
            if (field < 1 || field > 5) return fail("field_invalid");
            Player p = a.player(u, field);
            // a new field starts over: level, stars, score and rank of the old one are gone
            p.field = field;
            p.level = 0;
            p.star = 0;
            p.score = 0;
            p.highestRank = -1;
            return a.answer(u, p);
        });
        s.on("POST game/arena/pivot", r -> {
            Player p = a.player(a.user(r), 3);
            p.pivot = (int) Math.max(50, Math.min(150, r.num("pivot", p.pivot)));
            return ok("pivot", p.pivot);
        });
        s.on("POST game/arena/inventory", r -> {
            Player p = a.player(a.user(r), 3);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < 5; i++) list.add(o("id", 901 + i, "amount", p.tools[i], "price", a.conf.getAsJsonArray("toolPrices").get(i).getAsInt()));
            return ok("list", list);
        });
        s.on("POST game/arena/box/open", r -> a.openBox(a.user(r), (int) r.num("type", 0)));
        s.on("POST game/arena/match", r -> a.rival(r.db, a.user(r)));
        s.on("POST game/arena/vip/open", r -> {
            Db.User u = r.user();
            int price = a.conf.get("vipPrice").getAsInt();
            if (u.wealth < price) return fail("zmd_not_enough");
            u.wealth -= price;
            u.expense.add(0, o("price", "-" + price, "name", "竞技场VIP", "time", System.currentTimeMillis()));
            Player p = a.player(u, 3);
            p.vipEnd = Math.max(p.vipEnd, System.currentTimeMillis()) + a.conf.get("vipDays").getAsInt() * DAY;
            return ok("zmd", u.wealth, "vipEnd", p.vipEnd);
        });
        s.on("POST game/arena/settlement", r -> a.settle(r, a.user(r)));
    }

    /** The player named by "t": a token, or the user id that the arena screen sends. */
    private Db.User user(ApiServer.Req r) {
        Db.User u = r.db.byToken(r.str("t"));
        if (u == null) {
            try {
                u = r.db.users.get(Integer.parseInt(r.str("t").trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (u == null) throw new ApiServer.Refusal("token_invalid");
        return u;
    }

    /** The user's arena state; a first visit enters the given field. */
    private Player player(Db.User u, int field) {
        return players.computeIfAbsent(u.id, id -> {
            Player p = new Player();
            p.field = field < 1 || field > 5 ? 3 : field;
            return p;
        });
    }

    private int hp(Player p) {
        return conf.get("baseHp").getAsInt() + p.level * conf.get("hpPerLevel").getAsInt();
    }

    private int atk(Player p) {
        return conf.get("baseAtk").getAsInt() + p.level * conf.get("atkPerLevel").getAsInt();
    }

    /** 1-based place by score among the field's players who have scored, or -1. */
    private int rank(Player p) {
        if (p.score <= 0) return -1;
        int rank = 1;
        for (Player other : players.values()) if (other != p && other.field == p.field && other.score > p.score) rank++;
        return rank;
    }

    /** The latest moment of the day at that hour that has passed. */
    private static long lastAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() > System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    /** This season's start: the last Monday 00:00. */
    private static long seasonStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastAt(0));
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    private boolean vip(Player p) {
        return p.vipEnd > System.currentTimeMillis();
    }

    /** 1: can be taken, 0: taken, waiting for the refresh, -1: out of reach. */
    private int box(int type, Player p) {
        switch (type) {
            case 1:
                return p.level < 1 ? -1 : p.dailyTaken >= lastAt(19) ? 0 : 1;
            case 2:
                return !vip(p) ? -1 : p.vipTaken >= lastAt(20) ? 0 : 1;
            case 3:
                return p.score <= 0 ? -1 : p.seasonTaken >= seasonStart() ? 0 : 1;
            default:
                return -1;
        }
    }

    private Map<String, Object> answer(Db.User u, Player p) {
        int rank = rank(p);
        if (rank > 0 && (p.highestRank < 0 || rank < p.highestRank)) p.highestRank = rank;
        Map<String, Object> out = ok("vip", vip(p), "vip_price", conf.get("vipPrice").getAsInt(),
                "season_time_left", seasonStart() + 7 * DAY - System.currentTimeMillis(), "enroll_need", conf.get("enrollNeed").getAsInt(),
                "price_daily", box(1, p), "price_vip", box(2, p), "price_season", box(3, p));
        out.put("data", o("field", p.field, "id", u.id, "level", p.level, "score", p.score, "rank", rank, "highestRank", p.highestRank,
                "hpAtkPivot", p.pivot, "star", p.star, "aModelCorrectCount", p.correct, "aModelTotalCount", p.total,
                "aModelSpeedPerSec", p.speed, "matchCountTotal", p.matchTotal, "matchCountWin", p.matchWin, "hp", hp(p), "atk", atk(p)));
        return out;
    }

    private Map<String, Object> openBox(Db.User u, int type) {
        Player p = player(u, 3);
        if (box(type, p) != 1) return fail("box_not_available");
        String key = type == 1 ? "daily" : type == 2 ? "vip" : "season";
        long now = System.currentTimeMillis();
        if (type == 1) p.dailyTaken = now;
        else if (type == 2) p.vipTaken = now;
        else p.seasonTaken = now;
        String weapons = conf.getAsJsonObject("boxTools").get(key).getAsString();
        String[] counts = weapons.split(",");
        for (int i = 0; i < 5 && i < counts.length; i++) p.tools[i] += Integer.parseInt(counts[i].trim());
        int zmd = conf.getAsJsonObject("boxZmd").get(key).getAsInt() * Math.max(1, p.level);
        if (zmd > 0) {
            u.wealth += zmd;
            u.income.add(0, o("price", "+" + zmd, "name", "竞技场宝箱", "time", now));
        }
        return ok("data_weapon", weapons, "data_zmd", zmd);
    }

    /** The PK rival: of the other accounts, the one whose score in this field is nearest. */
    private Map<String, Object> rival(Db db, Db.User u) {
        Player me = player(u, 3);
        Db.User best = null;
        Player bestP = null;
        for (Db.User other : db.users.values()) {
            if (other.id == u.id) continue;
            Player p = player(other, me.field);
            if (p.field != me.field) continue;
            if (bestP == null || Math.abs(p.score - me.score) < Math.abs(bestP.score - me.score)) {
                best = other;
                bestP = p;
            }
        }
        if (best == null) return fail("no_rival");
        double shift = (bestP.pivot - 100) * 0.01;
        return ok("data", o("nick", best.nick.isEmpty() ? best.loginId : best.nick, "sex", best.sex,
                "hp", (int) (hp(bestP) * (1 - shift)), "atk", (int) (atk(bestP) * (1 + shift)),
                "aModelCorrectCount", bestP.correct, "aModelTotalCount", bestP.total, "aModelSpeedPerSec", bestP.speed));
    }

    /** A match's result: stars and score move, a won promotion match raises the level, tools change as used. */
    private Map<String, Object> settle(ApiServer.Req r, Db.User u) {
        Player p = player(u, 3);
        boolean win = "true".equals(r.str("win"));
        boolean promotion = "true".equals(r.str("isLevelUp"));
        p.matchTotal++;
        if (win) p.matchWin++;
        p.correct += (int) r.num("correct_count", 0);
        p.total += (int) r.num("total_count", 0);
        try {
            p.speed = Double.parseDouble(r.str("speed_per_sec"));
        } catch (NumberFormatException ignored) {
        }
        if (promotion) {
            if (win) {
                p.level = Math.min(MAX_LEVEL, p.level + 1);
                p.star = 0;
            }
        } else if (win) {
            p.star = Math.min(3, p.star + 1);
            p.score += conf.get("winScore").getAsInt() * (p.level + 1);
        } else {
            p.star = Math.max(0, p.star - 1);
        }
        String[] change = r.str("weaponsChange").split(",");
        for (int i = 0; i < 5 && i < change.length; i++) {
            try {
                p.tools[i] = Math.max(0, p.tools[i] + Integer.parseInt(change[i].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return answer(u, p);
    }
}
