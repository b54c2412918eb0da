// Back-end stand-in for the library's tests and the example app. It is NOT the real service:
// it only answers the calls the library makes, from a plain data file and in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * All endpoints and the state behind them. Answers are HTTP 200 with the envelope
 * {result, result_code, result_msg, result_message, error_code, error_message, result_data}.
 * Result codes: 0000 ok; 9000 missing or bad field (error_code 400); 9401 no or unknown token
 * (401); 9403 member not signed up (403); 9992 no more data / bad statistic range; 4 (error_code)
 * sign-up of a registered member; 1312 (error_code) blocked member or bad cipher_text; 2001 stale
 * mission id; 2002 no mission ticket to open; 2208 money box used up; 2209 money box not
 * open now; 1701 benefit closed; 1702 no such benefit; 1703 outside play window; 1707 not enough
 * points; 1708 no ticket; 1709 ticket limit reached; 1710 daily play limit reached.
 * Dates are days in the data file's time_zone (default: the JVM's zone).
 */
final class Backend {
    static final String IMAGE_PREFIX = "/images/";

    record Route(String family, String name, boolean member) {}

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static void r(String family, String path, String name) {
        ROUTES.put(path, new Route(family, name, path.startsWith("/api/v2/member/")));
    }
    static {
        r("rewardapp", "/api/v2/user/auth/login", "login");
        r("benefits", "/api/v2/user/auth/signup", "signup");
        r("benefits", "/api/v2/member/home/main", "home");
        r("rewardapp", "/api/v2/member/step/update", "step");
        r("rewardapp", "/api/v2/member/step/updateList", "stepList");
        r("rewardapp", "/api/v2/member/mission/detail", "mission");
        r("rewardapp", "/api/v2/member/mission/ticketIssue", "missionIssue");
        r("rewardapp", "/api/v2/member/mission/ticketConfirm", "missionConfirm");
        r("rewardapp", "/api/v2/member/moneybox/detail", "moneybox");
        r("rewardapp", "/api/v2/member/moneybox/confirm", "moneyboxConfirm");
        r("rewardapp", "/api/v2/member/mypage/myPoint/summary", "points");
        r("benefits", "/api/v2/member/benefit/list", "benefitList");
        r("benefits", "/api/v2/member/benefit/detail", "benefitDetail");
        r("benefits", "/api/v2/member/benefit/detailByLocation", "benefitByLocation");
        r("rewardhub", "/api/v2/member/benefit/ticketIssue", "benefitTicket");
        r("benefits", "/api/v2/member/benefit/confirm", "benefitConfirm");
        r("benefits", "/api/v2/member/statistic/list", "statistic");
        r("rewardapp", "/api/v2/member/notice/pagingList", "notices");
        r("rewardapp", "/api/v2/member/popup/noticePopupList", "popups");
        r("rewardapp", "/api/v2/member/home/inspection", "inspection");
        r("rewards", "/api/v2/member/ui/list", "uiList");
        r("benefits", "/api/v2/member/advertisement/mediation/list", "mediation");
        r("benefits", "/api/v2/user/advertisement/mediation/list", "mediation");
    }

    static Route route(String path) {
        return ROUTES.get(path);
    }

    /** A failure answered as an app-level error; thrown by handlers, turned into the envelope. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final int errorCode;
        final Object data;
        Fail(String code, int errorCode, String msg, Object data) {
            super(msg, null, false, false);
            this.code = code;
            this.errorCode = errorCode;
            this.data = data;
        }
    }

    // ---- data file -----------------------------------------------------------------------------

    static final class Data {
        String time_zone;
        Long seed;
        int app_version;
        String admob_type = "";
        JsonObject login = new JsonObject();
        JsonObject sdk = new JsonObject();
        JsonObject inspection = new JsonObject();
        List<JsonObject> popups = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        Mission mission;
        MoneyBox moneybox;
        List<Benefit> benefits = new ArrayList<>();
        Map<String, List<JsonObject>> ui_list = new HashMap<>();
        JsonObject mediation = new JsonObject();
        List<String> blocked_members = new ArrayList<>();
    }
    static final class Notice {
        int notice_id;
        String type = "N", notice_title = "", notice_content = "", position_yn = "N", popup_yn = "N", reg_date = "";
    }
    static final class Mission {
        int mission_id, target_step, ticket_limit;
        List<Schedule> schedule_list = new ArrayList<>();
    }
    static final class Schedule {
        int mission_schedule_id, step_count_duration, win_point;
        String advertisement_yn = "N", custom_display_text = "";
    }
    static final class MoneyBox {
        int moneybox_id, participation_limit;
        String title = "", display_description = "", image_url = "";
        List<BoxSlot> schedules = new ArrayList<>();
    }
    static final class BoxSlot {
        int moneybox_schedule_id, win_point;
        String start_time = "00:00", end_time = "24:00";
    }
    static final class Benefit {
        int benefit_id, trial_point, max_point, ticket_limit, participation_count;
        String benefit_type = "R", title_upper = "", title_lower = "", user_type = "A", ticket_limit_yn = "N";
        String start_time = "", end_time = "";
        boolean open = true;
        List<String> locations = List.of("CW", "CG");
        Map<String, String> images = new HashMap<>();
        List<Slice> slices = new ArrayList<>();
        List<Slice> prizes = new ArrayList<>();
    }
    static final class Slice {
        int roulette_id, prize_point, start_angle, end_angle;
        int weight = 1;
    }

    // ---- state ---------------------------------------------------------------------------------

    static final class Member {
        final String code;
        String token, gaid = "", packageCode = "", dataGatheringId = "", nickname = "", email = "", birth = "", gender = "";
        int userId, age, height, weight;
        boolean registered;
        final TreeMap<LocalDate, int[]> steps = new TreeMap<>();          // date -> {step, duration}
        final List<Integer> ledger = new ArrayList<>();                   // amounts
        final Map<LocalDate, int[]> mission = new HashMap<>();            // date -> {issued, used}
        final Map<String, Integer> boxUse = new HashMap<>();              // date|box -> count
        final Map<String, int[]> play = new HashMap<>();                  // date|benefit -> {tickets, used, todayPoint, plays}
        final Map<Integer, Slice> pending = new HashMap<>();              // benefit -> next draw
        final Set<String> nonces = new HashSet<>();
        Integer currentBenefit;
        int listCalls;
        Member(String code) { this.code = code; }
    }

    private final Data data;
    private final ZoneId zone;
    private final Random random;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, Member> tokens = new HashMap<>();
    private int nextUserId = 1001;

    Backend(Path file) throws Exception {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        if (data == null) throw new IllegalArgumentException("empty data file " + file);
        zone = data.time_zone == null || data.time_zone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(data.time_zone);
        random = data.seed == null ? new Random() : new Random(data.seed);
        validate();
    }

    private void validate() {
        if (data.mission == null || data.mission.mission_id == 0) throw new IllegalArgumentException("data: mission.mission_id must be set and not 0");
        data.mission.schedule_list.sort(Comparator.comparingInt(s -> s.step_count_duration));
        if (data.moneybox == null || data.moneybox.schedules.isEmpty()) throw new IllegalArgumentException("data: moneybox.schedules is empty");
        for (Benefit b : data.benefits) {
            List<Slice> table = b.benefit_type.equals("L") ? b.prizes : b.slices;
            if (table.isEmpty()) throw new IllegalArgumentException("data: benefit " + b.benefit_id + " has no slices/prizes");
            if (!b.benefit_type.equals("L")) {
                for (Slice s : b.slices) {
                    int width = s.end_angle >= s.start_angle ? s.end_angle - s.start_angle : 360 - s.start_angle + s.end_angle;
                    if (width < 1) throw new IllegalArgumentException("data: benefit " + b.benefit_id + " slice " + s.roulette_id + " has no width");
                }
            }
        }
    }

    // ---- dispatch ------------------------------------------------------------------------------

    synchronized Map<String, Object> handle(Route route, Map<String, String> p, String token) {
        try {
            Member m = null;
            if (route.member()) {
                m = token == null ? null : tokens.get(token);
                if (m == null) throw new Fail("9401", 401, "unauthorized", null);
                if (!m.registered) throw new Fail("9403", 403, "member is not signed up", null);
            }
            switch (route.name()) {
                case "login": return ok(login(p));
                case "signup": return ok(signup(p));
                case "home": return ok(home(m, p));
                case "step": return ok(step(m, p));
                case "stepList": return ok(stepList(m, p));
                case "mission": return ok(mission(m, null));
                case "missionIssue": return ok(missionIssue(m, p));
                case "missionConfirm": return ok(missionConfirm(m, p, token));
                case "moneybox": return ok(moneybox(m, slotNow(), null));
                case "moneyboxConfirm": return ok(moneyboxConfirm(m, p, token));
                case "points": return ok(points(m));
                case "benefitList": return ok(benefitList(m, p));
                case "benefitDetail": return ok(benefitDetail(m, p));
                case "benefitByLocation": return ok(benefitByLocation(m, p));
                case "benefitTicket": return ok(benefitTicket(m, p));
                case "benefitConfirm": return ok(benefitConfirm(m, p, token));
                case "statistic": return statistic(m, p);
                case "notices": return ok(notices(p));
                case "popups": return ok(popups());
                case "inspection": return ok(inspection());
                case "uiList": return ok(uiList(m, p));
                case "mediation": return ok(data.mediation);
                default: throw new Fail("9404", 404, "not found", null);
            }
        } catch (Fail f) {
            Map<String, Object> out = fail(f.code, f.errorCode, f.getMessage());
            if (f.data != null) out.put("result_data", f.data);
            return out;
        }
    }

    static Map<String, Object> ok(Object resultData) {
        Map<String, Object> m = envelope(true, "0000", 0, "ok");
        m.put("error_message", "");
        if (resultData != null) m.put("result_data", resultData);
        return m;
    }

    static Map<String, Object> fail(String code, int errorCode, String msg) {
        Map<String, Object> m = envelope(false, code, errorCode, msg);
        m.put("error_message", msg);
        return m;
    }

    private static Map<String, Object> envelope(boolean result, String code, int errorCode, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("result_code", code);
        m.put("result_msg", msg);
        m.put("result_message", msg);
        m.put("error_code", errorCode);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- request fields ------------------------------------------------------------------------

    private static String str(Map<String, String> p, String key, boolean required) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            if (required) throw new Fail("9000", 400, "missing field: " + key, null);
            return null;
        }
        return v;
    }

    private static Integer num(Map<String, String> p, String key, boolean required) {
        String v = str(p, key, required);
        if (v == null) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("9000", 400, "not a number: " + key, null);
        }
    }

    private static LocalDate date(String v, String key) {
        try {
            return LocalDate.parse(v.trim());
        } catch (DateTimeParseException e) {
            throw new Fail("9000", 400, "not a yyyy-MM-dd date: " + key, null);
        }
    }

    private LocalDate today() {
        return LocalDate.now(zone);
    }

    private int nowMinutes() {
        ZonedDateTime now = ZonedDateTime.now(zone);
        return now.getHour() * 60 + now.getMinute();
    }

    private static int minutes(String hhmm) {
        if (hhmm == null || hhmm.isEmpty()) return -1;
        String[] a = hhmm.split(":");
        return Integer.parseInt(a[0].trim()) * 60 + (a.length > 1 ? Integer.parseInt(a[1].trim()) : 0);
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** cipher_text = sha256(prefix + nonce + user id + token); user id may be the text "null". */
    private void checkCipher(Member m, String prefix, Map<String, String> p, String token) {
        if (data.blocked_members.contains(m.code)) throw new Fail("1312", 1312, "This account is blocked.", null);
        String nonce = str(p, "reward_client_id", true);
        String cipher = str(p, "cipher_text", true).toLowerCase();
        String t = token == null ? "" : token;
        boolean good = cipher.equals(sha256(prefix + nonce + m.userId + t)) || cipher.equals(sha256(prefix + nonce + "null" + t));
        if (!good || !m.nonces.add(nonce)) throw new Fail("1312", 1312, "Request check failed.", null);
    }

    // ---- members -------------------------------------------------------------------------------

    private Member member(String code) {
        Member m = members.computeIfAbsent(code, Member::new);
        if (m.token == null) {
            m.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(m.token, m);
        }
        return m;
    }

    private Map<String, Object> loginData(Member m) {
        String dg = m.dataGatheringId.isEmpty() ? text(data.login, "data_gathering_id") : m.dataGatheringId;
        return obj("token", m.token, "data_gathering_id", dg, "data_gathering_name", text(data.login, "data_gathering_name"),
                "is_registered", m.registered, "auth_level", text(data.login, "auth_level"), "guide_url", text(data.login, "guide_url"));
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Object login(Map<String, String> p) {
        Member m = member(str(p, "member_code", true));
        String gaid = str(p, "gaid", false);
        if (gaid != null) m.gaid = gaid;
        return loginData(m);
    }

    private Object signup(Map<String, String> p) {
        Member m = member(str(p, "member_code", true));
        if (m.registered) throw new Fail("4", 4, "This member is already signed up.", loginData(m));
        int height = orZero(num(p, "height", false)), weight = orZero(num(p, "weight", false)), age = orZero(num(p, "age", false));
        String gender = p.getOrDefault("gender", "");
        if (!gender.isEmpty() && !gender.equals("0") && !gender.equals("1")) throw new Fail("9000", 400, "gender must be 0 or 1", null);
        m.packageCode = p.getOrDefault("package_code", "");
        if (str(p, "gaid", false) != null) m.gaid = p.get("gaid");
        m.dataGatheringId = p.getOrDefault("data_gathering_id", "");
        m.nickname = p.getOrDefault("nickname", "");
        m.email = p.getOrDefault("email", "");
        m.birth = p.getOrDefault("birth", "");
        m.gender = gender;
        m.age = age;
        m.height = height;
        m.weight = weight;
        m.registered = true;
        m.userId = nextUserId++;
        return loginData(m);
    }

    private static int orZero(Integer i) {
        return i == null ? 0 : i;
    }

    private int balance(Member m) {
        int sum = 0;
        for (int e : m.ledger) sum += e;
        return sum;
    }

    private Object home(Member m, Map<String, String> p) {
        if (p.containsKey("step") && p.containsKey("target_date")) step(m, p);
        String birthYear = m.birth.length() >= 4 ? m.birth.substring(0, 4) : m.age > 0 ? String.valueOf(today().getYear() - m.age) : "";
        Map<String, Object> user = obj("id", m.userId, "nickname", m.nickname, "height", m.height, "weight", m.weight,
                "point", balance(m), "phone", "", "birth_year", birthYear, "gender", m.gender);
        int[] steps = m.steps.getOrDefault(today(), new int[2]);
        int[] ms = m.mission.getOrDefault(today(), new int[2]);
        Map<String, Object> todayMission = obj("is_earn_point", ms[1] > 0, "is_mission_card_opened", ms[0] > 0,
                "is_success", steps[0] >= data.mission.target_step, "point", missionPoints(ms[1]), "target", data.mission.target_step);
        return obj("user", user, "sdk", data.sdk, "today_mission", todayMission, "popup", List.of(), "ad_popup", List.of(),
                "app_version", data.app_version, "admob_type", data.admob_type);
    }

    // ---- steps ---------------------------------------------------------------------------------

    private Object step(Member m, Map<String, String> p) {
        int step = num(p, "step", true);
        LocalDate d = date(str(p, "target_date", true), "target_date");
        Integer duration = num(p, "duration", false);
        if (step < 0 || (duration != null && duration < 0)) throw new Fail("9000", 400, "step and duration must not be negative", null);
        if (d.isAfter(today().plusDays(1))) throw new Fail("9000", 400, "target_date is in the future", null);
        m.steps.put(d, new int[] {step, duration != null ? duration : Math.round(step * 0.76f)});
        return null;
    }

    private Object stepList(Member m, Map<String, String> p) {
        String text = str(p, "step_list", true);
        JsonArray rows;
        try {
            rows = JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("9000", 400, "step_list must be a JSON array", null);
        }
        if (rows.size() > 1000) throw new Fail("9000", 400, "step_list has more than 1000 rows", null);
        Map<LocalDate, Integer> in = new TreeMap<>();
        for (JsonElement e : rows) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (!o.has("step_date") || !o.has("step_count")) throw new Fail("9000", 400, "each row needs step_date and step_count", null);
            int count;
            try {
                count = o.get("step_count").getAsInt();
            } catch (RuntimeException ex) {
                throw new Fail("9000", 400, "step_count must be a number", null);
            }
            if (count < 0) throw new Fail("9000", 400, "step_count must not be negative", null);
            in.put(date(o.get("step_date").getAsString(), "step_date"), count);
        }
        in.forEach((d, count) -> {
            int[] old = m.steps.get(d);
            m.steps.put(d, new int[] {count, old != null && old[1] > 0 ? old[1] : Math.round(count * 0.76f)});
        });
        return null;
    }

    private Map<String, Object> statistic(Member m, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.isEmpty() && !type.equals("day")) return fail("9992", 9992, "Only daily statistics are available.");
        LocalDate end, start;
        try {
            end = p.containsKey("end_date") && !p.get("end_date").isEmpty() ? LocalDate.parse(p.get("end_date").trim()) : today().minusDays(1);
            start = p.containsKey("start_date") && !p.get("start_date").isEmpty() ? LocalDate.parse(p.get("start_date").trim()) : end.minusDays(20);
        } catch (DateTimeParseException e) {
            return fail("9992", 9992, "The dates must look like 2024-05-01.");
        }
        if (start.isAfter(end) || ChronoUnit.DAYS.between(start, end) > 366) return fail("9992", 9992, "The date range is not valid.");
        List<Object> items = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            int[] s = m.steps.getOrDefault(d, new int[2]);
            items.add(obj("date", d.atStartOfDay(zone).toInstant().toEpochMilli(), "step", s[0], "duration", s[1]));
        }
        Map<String, Object> out = ok(null);
        out.put("height", m.height > 0 ? m.height : 175);
        out.put("weight", m.weight > 0 ? m.weight : 70);
        out.put("items", items);
        return out;
    }

    // ---- missions ------------------------------------------------------------------------------

    private int ticketLimit() {
        Mission ms = data.mission;
        return Math.min(ms.ticket_limit > 0 ? ms.ticket_limit : ms.schedule_list.size(), ms.schedule_list.size());
    }

    private int missionPoints(int used) {
        int sum = 0;
        for (int i = 0; i < used && i < data.mission.schedule_list.size(); i++) sum += data.mission.schedule_list.get(i).win_point;
        return sum;
    }

    private Map<String, Object> mission(Member m, Integer won) {
        Mission ms = data.mission;
        int[] st = m.mission.computeIfAbsent(today(), d -> new int[2]);
        int[] steps = m.steps.getOrDefault(today(), new int[2]);
        List<Object> list = new ArrayList<>();
        for (Schedule s : ms.schedule_list) {
            list.add(obj("mission_schedule_id", s.mission_schedule_id, "step_count_duration", s.step_count_duration,
                    "advertisement_yn", s.advertisement_yn, "custom_display_text", s.custom_display_text));
        }
        int next = st[1] < ms.schedule_list.size() ? ms.schedule_list.get(st[1]).win_point : 0;
        return obj("mission_id", ms.mission_id, "target_step", ms.target_step, "step_count", steps[0], "second", steps[1],
                "ticket_count", st[0], "ticket_use_count", st[1], "ticket_limit", ticketLimit(),
                "win_point", won != null ? won : next, "schedule_list", list);
    }

    private Object missionIssue(Member m, Map<String, String> p) {
        int id = num(p, "mission_id", true);
        if (id != data.mission.mission_id) throw new Fail("2001", 2001, "The mission has changed.", mission(m, null));
        Integer step = num(p, "step", false);
        if (step != null && step >= 0) {
            int[] old = m.steps.get(today());
            if (old == null || old[0] < step) m.steps.put(today(), new int[] {step, Math.max(old == null ? 0 : old[1], Math.round(step * 0.76f))});
        }
        int steps = m.steps.getOrDefault(today(), new int[2])[0];
        int reached = 0;
        for (Schedule s : data.mission.schedule_list) if (s.step_count_duration <= steps) reached++;
        int[] st = m.mission.computeIfAbsent(today(), d -> new int[2]);
        // A sync of today's steps: it answers the mission whether or not a ticket is new.
        st[0] = Math.max(st[0], Math.min(ticketLimit(), reached));
        return mission(m, null);
    }

    private Object missionConfirm(Member m, Map<String, String> p, String token) {
        int id = num(p, "mission_id", true);
        checkCipher(m, String.valueOf(id), p, token);
        if (id != data.mission.mission_id) throw new Fail("2001", 2001, "The mission has changed.", mission(m, null));
        int[] st = m.mission.computeIfAbsent(today(), d -> new int[2]);
        if (st[0] - st[1] <= 0) throw new Fail("2002", 2002, "No ticket to open yet.", mission(m, null));
        int won = data.mission.schedule_list.get(st[1]).win_point;
        st[1]++;
        m.ledger.add(won);
        return mission(m, won);
    }

    // ---- money box -----------------------------------------------------------------------------

    /** The slot open now, else the next one today, else the first. */
    private BoxSlot slotNow() {
        int now = nowMinutes();
        BoxSlot next = null;
        for (BoxSlot s : data.moneybox.schedules) {
            if (minutes(s.start_time) <= now && now < minutes(s.end_time)) return s;
            if (next == null && minutes(s.start_time) > now) next = s;
        }
        return next != null ? next : data.moneybox.schedules.get(0);
    }

    private Object moneybox(Member m, BoxSlot slot, Integer won) {
        MoneyBox b = data.moneybox;
        return obj("title", b.title, "display_description", b.display_description, "image_url", b.image_url,
                "moneybox_id", b.moneybox_id, "moneybox_schedule_id", slot.moneybox_schedule_id,
                "start_time", slot.start_time, "end_time", slot.end_time,
                "participation_count", m.boxUse.getOrDefault(today() + "|" + b.moneybox_id, 0),
                "participation_limit", b.participation_limit, "win_point", won != null ? won : slot.win_point);
    }

    private Object moneyboxConfirm(Member m, Map<String, String> p, String token) {
        int boxId = num(p, "moneybox_id", true), slotId = num(p, "moneybox_schedule_id", true);
        checkCipher(m, "" + boxId + slotId, p, token);
        BoxSlot slot = null;
        for (BoxSlot s : data.moneybox.schedules) if (s.moneybox_schedule_id == slotId) slot = s;
        if (boxId != data.moneybox.moneybox_id || slot == null) throw new Fail("9000", 400, "unknown money box or schedule", null);
        int now = nowMinutes();
        if (now < minutes(slot.start_time) || now >= minutes(slot.end_time)) throw new Fail("2209", 2209, "The money box is not open now.", moneybox(m, slot, null));
        String key = today() + "|" + boxId;
        int used = m.boxUse.getOrDefault(key, 0);
        if (used >= data.moneybox.participation_limit) throw new Fail("2208", 2208, "The money box is empty for today.", moneybox(m, slot, null));
        m.boxUse.put(key, used + 1);
        m.ledger.add(slot.win_point);
        return moneybox(m, slot, slot.win_point);
    }

    private Object points(Member m) {
        int earned = 0, used = 0;
        for (int e : m.ledger) {
            if (e > 0) earned += e; else used -= e;
        }
        return obj("all_earned_point", earned, "all_used_point", used, "current_point", earned - used,
                "last_month_expired_point", 0, "this_month_expire_point", 0);
    }

    // ---- benefits (roulette R, lottery L) ------------------------------------------------------

    private Benefit benefit(int id) {
        for (Benefit b : data.benefits) if (b.benefit_id == id) return b;
        throw new Fail("1702", 1702, "No such game.", null);
    }

    private int[] play(Member m, Benefit b) {
        return m.play.computeIfAbsent(today() + "|" + b.benefit_id, k -> new int[4]);
    }

    private Object benefitList(Member m, Map<String, String> p) {
        String type = str(p, "benefit_type", false);
        if (type == null) type = m.listCalls++ % 2 == 0 ? "R" : "L"; // shipped client sends no body: R then L
        List<Object> list = new ArrayList<>();
        for (Benefit b : data.benefits) {
            if (!b.benefit_type.equals(type) || !b.locations.contains("CW")) continue;
            list.add(obj("benefit_id", b.benefit_id, "benefit_type", b.benefit_type, "title_upper", b.title_upper,
                    "title_lower", b.title_lower, "participation_count", b.participation_count,
                    "participation_payment", Math.max(0, b.trial_point), "user_type", b.user_type,
                    "member_participation_count", play(m, b)[3], "start_time", b.start_time, "end_time", b.end_time));
        }
        return obj("data_list", list);
    }

    private Slice draw(Member m, Benefit b) {
        List<Slice> table = b.benefit_type.equals("L") ? b.prizes : b.slices;
        int left = b.max_point > 0 ? b.max_point - play(m, b)[2] : Integer.MAX_VALUE;
        List<Slice> fit = new ArrayList<>();
        for (Slice s : table) if (s.prize_point <= left) fit.add(s);
        if (fit.isEmpty()) {
            fit.add(table.stream().min(Comparator.comparingInt(s -> s.prize_point)).orElseThrow());
        }
        int total = 0;
        for (Slice s : fit) total += Math.max(0, s.weight);
        int pick = total > 0 ? random.nextInt(total) : 0;
        for (Slice s : fit) {
            pick -= Math.max(0, s.weight);
            if (pick < 0) return s;
        }
        return fit.get(fit.size() - 1);
    }

    private Map<String, Object> game(Member m, Benefit b, Slice shown) {
        int[] pl = play(m, b);
        List<Object> slices = new ArrayList<>();
        if (!b.benefit_type.equals("L")) {
            for (Slice s : b.slices) slices.add(obj("roulette_id", s.roulette_id, "prize_point", s.prize_point, "start_angle", s.start_angle, "end_angle", s.end_angle));
        }
        Map<String, Object> g = obj("benefit_id", b.benefit_id, "benefit_type", b.benefit_type,
                "win_roulette_id", b.benefit_type.equals("L") ? 0 : shown.roulette_id, "win_point", shown.prize_point,
                "trial_point", b.trial_point, "max_point", b.max_point, "today_point", pl[2], "member_participation_count", pl[3],
                "ticket_count", pl[0], "ticket_use_count", pl[1], "ticket_limit", b.ticket_limit, "ticket_limit_yn", b.ticket_limit_yn,
                "data_list", slices, "start_time", b.start_time, "end_time", b.end_time);
        for (String k : new String[] {"background_image_url", "roulette_image_url", "roulette_arrow_image_url",
                "roulette_text_image_url", "lottery_text_image_url", "lottery_scratch_image_url"}) {
            g.put(k, b.images.getOrDefault(k, IMAGE_PREFIX + "benefit/" + b.benefit_id + "/" + k.replace("_url", "") + ".png"));
        }
        return g;
    }

    private Object open(Member m, Benefit b) {
        if (!b.open) throw new Fail("1701", 1701, "This game is closed.", null);
        m.currentBenefit = b.benefit_id;
        return game(m, b, m.pending.computeIfAbsent(b.benefit_id, k -> draw(m, b)));
    }

    private Object benefitDetail(Member m, Map<String, String> p) {
        Integer id = num(p, "benefit_id", false);
        if (id == null) id = m.currentBenefit; // shipped client sends no body
        if (id == null) {
            for (Benefit b : data.benefits) if (b.open && b.locations.contains("CW")) { id = b.benefit_id; break; }
        }
        if (id == null) throw new Fail("1702", 1702, "No game is available.", null);
        return open(m, benefit(id));
    }

    private Object benefitByLocation(Member m, Map<String, String> p) {
        String type = str(p, "benefit_type", true);
        String location = p.getOrDefault("location", "");
        if (location.isEmpty()) location = "CG";
        Benefit found = null;
        for (Benefit b : data.benefits) {
            if (b.benefit_type.equals(type) && b.locations.contains(location) && (found == null || (!found.open && b.open))) found = b;
        }
        if (found == null) throw new Fail("1702", 1702, "No game for this place.", null);
        return open(m, found);
    }

    private Object benefitTicket(Member m, Map<String, String> p) {
        Benefit b = benefit(num(p, "benefit_id", true));
        if (!b.open) throw new Fail("1701", 1701, "This game is closed.", null);
        m.currentBenefit = b.benefit_id;
        int[] pl = play(m, b);
        Slice pending = m.pending.computeIfAbsent(b.benefit_id, k -> draw(m, b));
        if (!"Y".equals(b.ticket_limit_yn) && pl[0] >= b.ticket_limit) throw new Fail("1709", 1709, "No more tickets today.", game(m, b, pending));
        pl[0]++;
        return game(m, b, pending);
    }

    private Object benefitConfirm(Member m, Map<String, String> p, String token) {
        Integer id = num(p, "benefit_id", false);
        if (id == null) id = m.currentBenefit; // shipped client sends no body
        if (id == null) throw new Fail("9000", 400, "missing field: benefit_id", null);
        Benefit b = benefit(id);
        if (data.blocked_members.contains(m.code)) throw new Fail("1312", 1312, "This account is blocked.", null);
        if (p.containsKey("cipher_text")) checkCipher(m, String.valueOf(id), p, token);
        if (!b.open) throw new Fail("1701", 1701, "This game is closed.", null);
        int hour = ZonedDateTime.now(zone).getHour();
        if (!b.start_time.isEmpty() && !b.end_time.isEmpty() && (hour < minutes(b.start_time) / 60 || hour >= minutes(b.end_time) / 60)) {
            throw new Fail("1703", 1703, "This game opens at " + b.start_time + ".", null);
        }
        int[] pl = play(m, b);
        if (b.participation_count > 0 && pl[3] >= b.participation_count) throw new Fail("1710", 1710, "You have played all your turns today.", null);
        if (b.trial_point > 0) {
            if (balance(m) < b.trial_point) throw new Fail("1707", 1707, "Not enough points.", null);
        } else if (pl[0] - pl[1] <= 0) {
            if (!"Y".equals(b.ticket_limit_yn)) throw new Fail("1708", 1708, "Get a ticket first.", null);
            pl[0]++;
        }
        Slice won = m.pending.remove(b.benefit_id);
        int left = b.max_point > 0 ? b.max_point - pl[2] : Integer.MAX_VALUE;
        if (won == null || won.prize_point > left) won = draw(m, b);
        if (b.trial_point > 0) m.ledger.add(-b.trial_point);
        else pl[1]++;
        m.ledger.add(won.prize_point);
        pl[2] += won.prize_point;
        pl[3]++;
        m.currentBenefit = b.benefit_id;
        Map<String, Object> g = game(m, b, won);
        m.pending.put(b.benefit_id, draw(m, b));
        return g;
    }

    // ---- notices, popup, inspection, ui order --------------------------------------------------

    private Object notices(Map<String, String> p) {
        String type = str(p, "type", true);
        if (!type.equals("N") && !type.equals("F") && !type.equals("P")) throw new Fail("9000", 400, "type must be N, F or P", null);
        Integer page = num(p, "page", false), size = num(p, "size", false);
        int pg = page == null ? 1 : page, sz = size == null ? 20 : size;
        if (pg < 1 || sz < 1 || sz > 100) throw new Fail("9000", 400, "page must be 1 or more and size 1 to 100", null);
        List<Notice> all = new ArrayList<>();
        for (Notice n : data.notices) if (n.type.equals(type)) all.add(n);
        all.sort(Comparator.comparing((Notice n) -> !"Y".equals(n.position_yn))
                .thenComparing((Notice n) -> n.reg_date, Comparator.reverseOrder())
                .thenComparing((Notice n) -> -n.notice_id));
        int from = (pg - 1) * sz;
        if (from >= all.size()) throw new Fail("9992", 9992, "No more items.", obj("total_count", all.size(), "notice_list", List.of()));
        List<Object> out = new ArrayList<>();
        for (Notice n : all.subList(from, Math.min(all.size(), from + sz))) {
            out.add(obj("notice_id", n.notice_id, "notice_title", n.notice_title, "notice_content", n.notice_content,
                    "position_yn", n.position_yn, "popup_yn", n.popup_yn, "reg_date", n.reg_date));
        }
        return obj("total_count", all.size(), "notice_list", out);
    }

    private Object popups() {
        List<Object> out = new ArrayList<>();
        for (JsonObject o : data.popups) {
            if (o.has("active") && !o.get("active").getAsBoolean()) continue;
            JsonObject c = o.deepCopy();
            c.remove("active");
            out.add(c);
        }
        return obj("popup_list", out);
    }

    private Object inspection() {
        boolean on = "Y".equals(text(data.inspection, "inspection_yn"));
        JsonElement id = data.inspection.get("inspection_id");
        return obj("inspection_id", id == null ? 0 : id.getAsInt(), "description", on ? text(data.inspection, "description") : "",
                "inspection_yn", on ? "Y" : "N", "version", text(data.inspection, "version"));
    }

    private Object uiList(Member m, Map<String, String> p) {
        String location = str(p, "location", true);
        m.listCalls = 0; // the home list asks benefit/list for R, then L, after this call
        List<JsonObject> list = new ArrayList<>(data.ui_list.getOrDefault(location, List.of()));
        list.sort(Comparator.comparingInt(o -> o.has("display_order") ? o.get("display_order").getAsInt() : 0));
        return obj("location", location, "banner_list", list);
    }
}
