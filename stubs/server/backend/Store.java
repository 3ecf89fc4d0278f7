// Replacement of the app's backend for local runs and tests: its in-memory state,
// loaded from stubs/server/seed.json (or the file named by -Dyouhuo.seed).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The backend's data. Field names are the app's JSON keys; transient fields are
 * internal (read from the seed, never sent).
 */
class Store {
    static final ZoneId TZ = ZoneId.of("Asia/Shanghai");
    // ActiveState ids (the app's bean.ActiveState)
    static final int NOAPPLY = 0, APPLY = 1, MATERIALOK = 5, APPLYWORK = 6, WORKREFUSE = 7,
            WORKING = 8, APPLYWORKOVER = 9, WORKOVERREFUSE = 10, PAYING = 11;
    static final int STATUS_PUSH = 4; // ActiveStatus: open for sign-up

    /** Output: skips transient fields. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class User {
        int id, verify, level, integral, credit;
        String phone, token = "", nick, account, avatar;
        transient String password, city = "", address = "";
        transient boolean banned;
        transient double lat, lng;
    }

    static class Company {
        int id;
        String cname, scope, address, phone, intro, logo;
        transient double lat, lng; // where material is handed out
    }

    static class Job {
        int id, gid, cid, sign, quota, views, status;
        int work_time, work_over, material_time, material_over, sign_end, add_time;
        String title, cname, cicon, keyword, work_address, material_address, info, remind;
        double wage, lat, lng, material_lat, material_lng, scope = 1.0, start_scope = 0.2;
        // seed: day offset + "at" (+ next weekday), or minutes from now; duration; hours since published
        transient int day, weekday, hours;
        transient Integer min;
        transient String at;
        transient double age;
    }

    /** A user's application for a job. */
    static class Sign {
        int uid, aid, state, time;
        double age;
    }

    static class Message {
        int id, push_type, status, ctime;
        String title, content;
        transient int uid;
        transient double age;
    }

    static class Credit {
        int id, score, add_time;
        String title;
        transient int uid;
        transient double age;
    }

    static class Journal {
        int id, type, add_time;
        String title, money;
        transient int uid;
        transient double age;
    }

    static class Card {
        int id, bank_id;
        String bank_name, bank_no, real_name;
        transient int uid, city_id, branch_id;
        transient String number;
    }

    static class Cert {
        int status;
        String real_name, idcard_number, pic, cause = "";
        transient int uid;
    }

    static class Named { // Bank, City
        int id;
        String name;
    }

    static class Branch {
        int id;
        String address;
        transient int bank_id, city_id;
    }

    static class BranchSeed {
        int city_id;
        List<String> names;
    }

    static class Follow {
        int uid, cid;
    }

    // seeded
    List<Map<String, String>> banners;
    String remind, city_alert;
    List<Company> companies;
    List<Job> jobs;
    List<User> users;
    List<Sign> signs;
    List<Follow> follows;
    List<Named> banks;
    LinkedHashMap<String, List<Named>> cities;
    List<BranchSeed> branches;
    List<Card> cards;
    List<Cert> certs;
    List<Message> notices;
    List<Credit> credits;
    List<Journal> journals;
    Map<String, String> share, version;
    // built at load or by the calls
    List<Branch> branchList = new ArrayList<>();
    Map<String, String> smsCodes = new HashMap<>(); // "phone:type" -> code
    List<Map<String, Object>> feedbacks = new ArrayList<>();
    Map<String, byte[]> uploads = new HashMap<>();   // save path -> file
    int seq = 1000;                                  // next id for new records
    String pictures;                                 // folder of the seed's placeholder pictures

    static Store load() {
        String path = System.getProperty("youhuo.seed", "stubs/server/seed.json");
        try {
            // reads transient fields too
            Gson seedGson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
            Store s = seedGson.fromJson(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"), Store.class);
            s.pictures = Paths.get(path).resolveSibling("pictures").toString();
            s.init();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("cannot read seed " + path, e);
        }
    }

    /** Turns the seed's relative times into timestamps and fills derived fields. */
    private void init() {
        int now = now();
        for (Job j : jobs) {
            Company c = company(j.cid);
            j.gid = 100 + j.id;
            j.cname = c.cname;
            j.cicon = c.logo;
            j.material_address = c.address;
            j.material_lat = c.lat;
            j.material_lng = c.lng;
            j.remind = remind;
            j.work_time = startOf(j, now);
            j.work_over = j.work_time + j.hours * 3600;
            j.sign_end = j.work_time - 3600;
            // material is handed out on the day before the work, 09:00 to 18:00
            LocalDate before = Instant.ofEpochSecond(j.work_time).atZone(TZ).toLocalDate().minusDays(1);
            j.material_time = (int) before.atTime(9, 0).atZone(TZ).toEpochSecond();
            j.material_over = (int) before.atTime(18, 0).atZone(TZ).toEpochSecond();
            j.sign = (int) signs.stream().filter(s -> s.aid == j.id).count();
            j.add_time = ago(now, j.age);
        }
        for (Sign s : signs) s.time = ago(now, s.age);
        for (Message m : notices) { m.id = ++seq; m.ctime = ago(now, m.age); }
        for (Credit c : credits) { c.id = ++seq; c.add_time = ago(now, c.age); }
        for (Journal j : journals) { j.id = ++seq; j.add_time = ago(now, j.age); }
        int bid = 0;
        for (Named bank : banks)
            for (BranchSeed bs : branches)
                for (String name : bs.names) {
                    Branch b = new Branch();
                    b.id = ++bid;
                    b.bank_id = bank.id;
                    b.city_id = bs.city_id;
                    b.address = bank.name + cityName(bs.city_id) + name;
                    branchList.add(b);
                }
        for (Card c : cards) fillCard(c);
    }

    private static int startOf(Job j, int now) {
        if (j.min != null) return now + j.min * 60;
        LocalDate d = LocalDate.now(TZ).plusDays(j.day);
        while (j.weekday > 0 && d.getDayOfWeek().getValue() != j.weekday) d = d.plusDays(1);
        return (int) d.atTime(LocalTime.parse(j.at)).atZone(TZ).toEpochSecond();
    }

    static int now() {
        return (int) Instant.now().getEpochSecond();
    }

    private static int ago(int now, double hours) {
        return (int) (now - hours * 3600);
    }

    static boolean onWeekend(int time) {
        return Instant.ofEpochSecond(time).atZone(TZ).getDayOfWeek().getValue() >= 6;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // --- look-ups

    static <T> T first(List<T> list, Predicate<T> test) {
        for (T x : list) if (test.test(x)) return x;
        return null;
    }

    User userByPhone(String phone) { return first(users, u -> u.phone.equals(phone)); }

    User userByToken(String token) { return first(users, u -> !u.token.isEmpty() && u.token.equals(token)); }

    User user(int id) { return first(users, u -> u.id == id); }

    Job job(int id) { return first(jobs, j -> j.id == id); }

    Company company(int id) { return first(companies, c -> c.id == id); }

    Sign sign(int uid, int aid) { return first(signs, s -> s.uid == uid && s.aid == aid); }

    Follow follow(int uid, int cid) { return first(follows, f -> f.uid == uid && f.cid == cid); }

    Named bank(int id) { return first(banks, b -> b.id == id); }

    Branch branch(int id) { return first(branchList, b -> b.id == id); }

    Cert cert(int uid) { return first(certs, c -> c.uid == uid); }

    /** An upload at its save path, else the seed's own picture there; null when neither. */
    byte[] picture(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        Path file = Paths.get(pictures, path);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    String cityName(int id) {
        for (List<Named> group : cities.values())
            for (Named c : group) if (c.id == id) return c.name;
        return "";
    }

    // --- changes and JSON

    User addUser(String phone, String password) {
        User u = new User();
        u.id = ++seq;
        u.phone = phone;
        u.password = password;
        u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.account = "0.00";
        u.avatar = "";
        u.level = 1;
        u.credit = 100;
        users.add(u);
        return u;
    }

    /** Issues a new token and answers the User. */
    JsonObject login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return GSON.toJsonTree(u).getAsJsonObject();
    }

    /** The bank's name and the masked number, as the app shows them. */
    void fillCard(Card c) {
        c.id = ++seq;
        c.bank_name = bank(c.bank_id).name;
        c.bank_no = c.number.substring(0, 4) + " **** **** " + c.number.substring(c.number.length() - 4);
    }

    int state(User u, Job j) {
        Sign s = u == null ? null : sign(u.id, j.id);
        return s == null ? NOAPPLY : s.state;
    }

    /** A job with the caller's state and the server's time. */
    JsonObject jobJson(Job j, User u) {
        JsonObject o = GSON.toJsonTree(j).getAsJsonObject();
        o.addProperty("state", state(u, j));
        o.addProperty("servertime", now());
        return o;
    }

    JsonObject companyJson(Company c, User u) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        o.addProperty("focus", u != null && follow(u.id, c.id) != null ? 1 : 0);
        return o;
    }
}
