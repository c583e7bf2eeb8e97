/*
 * Part of the stand-in for the app's API server (stubs/server; see ApiServer).
 * Word camps: a course from the seed that an account joined (joinCamp, as a camp order would), its
 * stage (not started, opened, oath, guide, finished) as the app moves it on, the per-day task
 * records the app uploads, and the contract money returned for the days finished.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.ApiServer.api;
import static server.ApiServer.o;
import static server.ApiServer.ok;

final class Camps {
    private static final int OPEN = 1, FINISH = 4;

    private Camps() {
    }

    static void install(ApiServer s) {
        s.on("GET camp/detail", r -> {
            Map<String, Object> camp = camp(r);
            JsonObject c = course(r.db, (Integer) camp.get("courseId"));
            long start = (Long) camp.get("startTime");
            List<String> days = days(start, c.get("days").getAsInt());
            return api(o("courseId", camp.get("courseId"), "startTime", start, "endTime", endOf(start, days.size()),
                    "bookId", c.get("bookId").getAsInt(), "status", camp.get("status"), "oath", c.get("oath").getAsString(),
                    "guidance", c.get("guidance").getAsString(), "tips", c.get("tips").getAsString(), "task", c.get("task"),
                    "statics", new ArrayList<>(statics(camp).values()), "wechat", c.get("wechat").getAsString()));
        });
        s.on("POST camp/status", r -> {
            Map<String, Object> camp = camp(r);
            int status = (int) r.num("status", -1);
            if (status < OPEN || status > FINISH) throw new ApiServer.Refusal("bad_status");
            // The stage only moves forward; a repeated request for a passed stage changes nothing.
            if (status > (Integer) camp.get("status")) camp.put("status", status);
            return ok();
        });
        s.on("POST camp/statistics", r -> {
            Map<String, Object> camp = camp(r);
            JsonObject c = course(r.db, (Integer) camp.get("courseId"));
            String dateId = r.str("dateId");
            if (!days((Long) camp.get("startTime"), c.get("days").getAsInt()).contains(dateId)) {
                throw new ApiServer.Refusal("not_a_course_day");
            }
            Map<String, Object> day = statics(camp).computeIfAbsent(dateId, k -> o("courseId", camp.get("courseId"),
                    "dateId", Integer.parseInt(k), "haveFinish", false));
            day.put("content", ApiServer.GSON.fromJson(r.str("content"), Object.class));
            if ("true".equals(r.str("finish"))) day.put("haveFinish", true);
            return ok();
        });
        s.on("GET camp/return-money", r -> {
            Map<String, Object> camp = camp(r);
            JsonObject c = course(r.db, (Integer) camp.get("courseId"));
            int finished = finishedDays(camp);
            int total = c.get("days").getAsInt();
            return api(o("finishCount", finished, "returnPrice", returnPrice(c, finished), "bookPrice", c.get("bookPrice").getAsInt(),
                    "vip1_price", c.get("vip1_price").getAsInt(), "vip2_price", c.get("vip2_price").getAsInt(),
                    "vip1_month", c.get("vip1_month").getAsInt(), "vip2_month", c.get("vip2_month").getAsInt(),
                    "totalDay", total, "totalContractMoney", c.get("contractMoney").getAsDouble()));
        });
        s.on("POST camp/refund", r -> {
            Map<String, Object> camp = camp(r);
            if (camp.containsKey("returned")) throw new ApiServer.Refusal("already_returned");
            camp.put("returned", returnPrice(course(r.db, (Integer) camp.get("courseId")), finishedDays(camp)));
            camp.put("status", FINISH);
            return ok();
        });
    }

    static void join(Db db, Db.User u, int courseId, long startTime) {
        course(db, courseId);
        u.camps.put(courseId, o("courseId", courseId, "startTime", startTime, "status", 0, "statics", new TreeMap<String, Map<String, Object>>()));
    }

    private static Map<String, Object> camp(ApiServer.Req r) {
        Map<String, Object> camp = r.user().camps.get((int) r.num("courseId", -1));
        if (camp == null) throw new ApiServer.Refusal("not_joined");
        return camp;
    }

    private static JsonObject course(Db db, int courseId) {
        for (JsonElement e : db.seed.getAsJsonArray("camps")) {
            if (e.getAsJsonObject().get("courseId").getAsInt() == courseId) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no camp " + courseId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> statics(Map<String, Object> camp) {
        return (Map<String, Map<String, Object>>) camp.get("statics");
    }

    private static int finishedDays(Map<String, Object> camp) {
        int n = 0;
        for (Map<String, Object> day : statics(camp).values()) if (Boolean.TRUE.equals(day.get("haveFinish"))) n++;
        return n;
    }

    /** The contract money in proportion to the days finished, to the cent: all days return all of it. */
    private static double returnPrice(JsonObject c, int finished) {
        return Math.round(c.get("contractMoney").getAsDouble() * finished / c.get("days").getAsInt() * 100) / 100.0;
    }

    /** The yyyyMMdd ids of the course's days, from the start day on. */
    private static List<String> days(long start, int count) {
        List<String> out = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < count; i++) {
            out.add(f.format(day.getTime()));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return out;
    }

    /** The last moment of the course's last day. */
    private static long endOf(long start, int count) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.add(Calendar.DAY_OF_YEAR, count - 1);
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        return day.getTimeInMillis();
    }
}
