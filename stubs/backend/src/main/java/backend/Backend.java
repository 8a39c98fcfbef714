// Stand-in for the app's backend (its real host does not exist here): a small HTTP server on
// loopback answering every endpoint that com.hx.app.utils.NetworkUtils calls. Replies use the
// app's envelope {status, response, msg}; each is computed from the request, the state kept per
// account while the server runs, and the catalogue in catalogue.json beside this class.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    private static final Gson GSON = new Gson();
    private static final long DAY = 86_400_000L;
    private static final Set<String> ACCOUNT_ENDPOINTS = Set.of("get_all_notification", "remove_notification",
            "request_consultation", "save_condition", "image_uploaded", "add_address", "place_order", "place_lab_order",
            "view_lab_reports", "add_data", "edit_data", "fetch_data", "get_prescriptions", "get_prescription_details",
            "get_prescription_dosage", "get_all_prescription", "get_available_slot", "get_user_regid", "refer_friend",
            "fetch_aermed_point");

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject catalogue, settings;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Account> byMobile = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();          // mobile -> {code, expiry}
    private final Map<String, String> lastOtp = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();            // uploaded pages by id
    private final Map<String, byte[]> pngs = new HashMap<>();             // generated images
    private int seq;
    private volatile boolean down;

    /** One account: what it signed up with, and what it did since that later replies depend on. */
    static final class Account {
        String id, mobile, name = "", email = "", referralCode, referredBy;
        long created;
        boolean signedUp, premium, credited, bonus, rxWithdrawn;
        int points, addressSeq = 100;
        final List<String> conditions = new ArrayList<>();
        final List<Map<String, Object>> addresses = new ArrayList<>(), notifications = new ArrayList<>(),
                referrals = new ArrayList<>(), labOrders = new ArrayList<>(), uploads = new ArrayList<>();
        final Map<String, List<Map<String, Object>>> charts = new LinkedHashMap<>();
        final Map<String, Integer> orderedUnits = new HashMap<>();
    }

    /** A parsed request: params from the query and a form or multipart body; files; session. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<byte[]> files = new ArrayList<>();
        Account acc;
        String base, sid, setCookie;
        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    static final class Reply {
        int code = 200;
        boolean status;
        Object response;
        String msg;
    }

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        settings = catalogue.getAsJsonObject("settings");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", ex -> { try { handle(ex); } finally { ex.close(); } });
    }

    /** Starts the server on 127.0.0.1 at port (0 = a free port). */
    public static Backend start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend(port);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }
    /** The one-time password last issued for that number (the server also logs it, as the SMS). */
    public String lastOtp(String mobile) { return lastOtp.get(digits(mobile)); }
    /** While down, every request fails with 503, as a server that is out of service. */
    public void down(boolean d) { down = d; }
    /** Sets the lowest app version that needs no update; returns the one it replaces. */
    public synchronized String minVersion(String v) { String old = s(settings, "min_version"); settings.addProperty("min_version", v); return old; }
    /** What the account of that number signed up with and chose (name, email, conditions), or null. */
    public synchronized Map<String, Object> accountOf(String mobile) {
        Account a = byMobile.get(digits(mobile));
        return a == null ? null : m("name", a.name, "email", a.email, "conditions", new ArrayList<>(a.conditions));
    }
    /** The pharmacy's side: takes the account's prescriptions off its list, leaving it none. */
    public synchronized void withdrawPrescriptions(String mobile) { byMobile.get(digits(mobile)).rxWithdrawn = true; }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + b.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        try {
            if (down) { send(ex, 503, "text/plain", "Service unavailable".getBytes(UTF_8)); return; }
            if (name.startsWith("img/") || name.startsWith("files/")) { serveFile(ex, name); return; }
            Req q = parse(ex);
            Reply r;
            synchronized (this) {
                q.acc = q.sid == null ? null : sessions.get(q.sid);
                r = route(name, q);
            }
            if (r == null) { r = fail("Unknown endpoint /" + name + "/"); r.code = 404; }
            Map<String, Object> env = m("status", r.status, "response", r.response, "msg", r.msg);
            if (q.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", q.setCookie);
            System.out.println("[backend] " + ex.getRequestMethod() + " /" + name + "/ -> " + r.code + " " + r.status + " " + r.msg);
            send(ex, r.code, "application/json; charset=utf-8", GSON.toJson(env).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(m("status", false, "msg", "Server error: " + e)).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        String id = name.substring(name.indexOf('/') + 1).replaceAll("\\.(png|jpg)$", "");
        byte[] b;
        synchronized (this) { b = name.startsWith("img/") ? png(id) : files.get(id); }
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(ex, 200, name.startsWith("img/") ? "image/png" : "image/jpeg", b);
    }

    /** A solid PNG whose colour follows from the name, with a lighter band across it. */
    private byte[] png(String name) throws IOException {
        byte[] cached = pngs.get(name);
        if (cached != null) return cached;
        int w = 480, h = 320;
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f), l = c.brighter();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, Math.abs(x - y - 80) < 40 ? l.getRGB() : c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngs.put(name, out.toByteArray());
        return out.toByteArray();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), q);
        else form(new String(body, UTF_8), q.p);
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : c.split(";"))
                if (part.trim().startsWith("sid=")) q.sid = part.trim().substring(4);
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        return q;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename are files, the others are params. */
    private static void multipart(byte[] body, String type, Req q) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String field = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.toLowerCase(Locale.ROOT).contains("filename=")) q.files.add(content);
                else q.p.put(field, new String(content, UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- endpoints

    private Reply route(String name, Req q) {
        switch (name) {
            case "login": return login(q);
            case "login_with_otp": return loginWithOtp(q);
            case "firewall_test": return firewall(q);
            case "get_all_tests": return allTests(q);
            case "get_labs": return labs(q);
            case "get_lab_tests": return labTests(q);
            case "get_post": return post(q);
            case "get_post_list": return ok(m("postLists", posts(q.base), "points", q.acc == null ? 0 : q.acc.points,
                    "notifications", q.acc == null ? 0 : q.acc.notifications.stream().filter(n -> (int) n.get("status") == 0).count()),
                    q.acc == null ? "Posts" : "Posts, points and unread notifications");
            default:
        }
        Account a = q.acc;
        if (a == null) {
            if (!ACCOUNT_ENDPOINTS.contains(name)) return null;
            Reply r = fail("Your session has expired. Please sign in again");
            r.code = 401;
            return r;
        }
        switch (name) {
            case "get_all_notification": return notifications(a, q);
            case "remove_notification": {
                String id = q.get("id");
                if (!a.notifications.removeIf(n -> n.get("id").equals(id))) return fail("Notification not found");
                return ok(null, "Notification removed");
            }
            case "request_consultation": return consultation(a, q);
            case "save_condition": return saveCondition(a, q);
            case "image_uploaded": return ok(null, "Image noted");
            case "add_address": return addAddress(a, q);
            case "place_order": return q.files.isEmpty() && q.p.containsKey("pid") ? medicineOrder(a, q) : uploadOrder(a, q, false);
            case "place_lab_order": return q.files.isEmpty() && !"prescription".equals(q.get("type")) ? labOrder(a, q) : uploadOrder(a, q, true);
            case "view_lab_reports": return reports(a, q);
            case "add_data": return addData(a, q);
            case "edit_data": return editData(a, q);
            case "fetch_data": {
                List<Object> out = new ArrayList<>();
                a.charts.forEach((t, pts) -> out.add(m("type", t, "data", pts)));
                return ok(out, out.size() + " charts");
            }
            case "get_prescriptions": {
                List<Object> out = new ArrayList<>();
                if (!a.rxWithdrawn) for (JsonObject rx : list(catalogue, "prescriptions")) out.add(rx(a, rx));
                return ok(out, out.size() + " prescriptions");
            }
            case "get_prescription_details": {
                JsonObject rx = find(list(catalogue, "prescriptions"), q.get("pid"));
                return rx == null ? fail("Prescription not found") : ok(rx(a, rx), "Prescription " + s(rx, "id"));
            }
            case "get_prescription_dosage": return dosage(a, q);
            case "get_all_prescription": {
                List<Object> out = new ArrayList<>();
                for (int i = a.uploads.size() - 1; i >= 0; i--) {
                    Map<String, Object> u = a.uploads.get(i);
                    List<String> urls = new ArrayList<>();
                    for (Object f : (List<?>) u.get("pages")) urls.add(q.base + "/files/" + f + ".jpg");
                    out.add(m("docname", u.get("docname"), "prescription", urls, "date", date((long) u.get("time"))));
                }
                return ok(out, out.size() + " stored prescriptions");
            }
            case "get_available_slot": return slots(a, q);
            case "get_user_regid": {
                String t = q.get("regid");
                if (t.isEmpty()) return fail("No push token given");
                return ok(null, "Push token saved");
            }
            case "refer_friend": return referFriend(a, q);
            case "fetch_aermed_point": return points(a, q);
            default: return null;
        }
    }

    private Reply login(Req q) {
        String n = digits(q.get("number"));
        if (n.length() != 10) return fail("Please enter a valid 10-digit mobile number");
        String code = String.format("%04d", rnd.nextInt(10000));
        int minutes = i(settings, "otp_minutes");
        otps.put(n, new String[]{code, "" + (System.currentTimeMillis() + minutes * 60_000L)});
        lastOtp.put(n, code);
        System.out.println("[backend] SMS to +91 " + n + ": " + code + " is your one-time password");
        return ok(m("otp", "sent"), "One-time password sent to +91 " + n);
    }

    private Reply loginWithOtp(Req q) {
        String n = digits(q.get("number")), code = q.get("code");
        String[] o = otps.get(n);
        if (o == null || Long.parseLong(o[1]) < System.currentTimeMillis()) return fail("The code has expired. Please tap Re-send");
        if (!o[0].equals(code)) return fail("Wrong code. Please check the SMS and try again");
        otps.remove(n);
        Account a = byMobile.get(n);
        boolean created = a == null;
        if (created) a = newAccount(n);
        String sid = token(32);
        sessions.put(sid, a);
        q.setCookie = "sid=" + sid + "; Path=/; HttpOnly";
        return ok(m("new_account", !a.signedUp, "premium", a.premium, "address", a.addresses,
                "msg", created ? "Account created" : "Signed in", "referral_code", a.referralCode, "id", a.id,
                "mobile", a.mobile, "condition", !a.conditions.isEmpty()), created ? "Welcome! Your account is ready" : "Welcome back");
    }

    private Account newAccount(String mobile) {
        Account a = new Account();
        a.id = token(24);
        a.mobile = mobile;
        a.created = System.currentTimeMillis();
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder sb = new StringBuilder("HX");
            for (int k = 0; k < 5; k++) sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
            code = sb.toString();
        } while (account(code) != null);
        a.referralCode = code;
        for (Account o : byMobile.values())
            for (Map<String, Object> r : o.referrals)
                if (a.referredBy == null && mobile.equals(r.get("mobile"))) a.referredBy = o.id;
        byMobile.put(mobile, a);
        notify(a, "welcome", "Welcome", "Your number +91 " + mobile + " is verified. Share code " + code + " with friends to earn cash.");
        for (JsonObject rx : list(catalogue, "prescriptions")) {
            Map<String, Object> p = rx(a, rx);
            List<String> morning = new ArrayList<>();
            for (Object med : (List<?>) p.get("medicines")) {
                Map<?, ?> md = (Map<?, ?>) med;
                if (!(boolean) md.get("expired") && !"0".equals(((List<?>) md.get("timing")).get(0))) morning.add((String) md.get("name"));
            }
            if (!morning.isEmpty()) notify(a, "medicine_reminder", "Time for your morning medicines", String.join(", ", morning));
        }
        for (JsonObject r : list(catalogue, "reports"))
            notify(a, "health_record", "Lab report ready", s(r, "testname") + " from " + s(r, "labname") + " is in your health records.");
        return a;
    }

    private Reply firewall(Req q) {
        Account a = q.acc;
        List<Object> addresses = a == null ? List.of() : new ArrayList<>(a.addresses);
        return ok(m("session", a != null, "update", compareVersions(q.get("version"), s(settings, "min_version")) < 0,
                "premium", a != null && a.premium, "address", addresses, "delivery_charges", i(settings, "delivery_charges"),
                "min_referral_order", i(settings, "min_referral_order"), "refer_point", i(settings, "refer_point"),
                "discount", settings.get("discount").getAsFloat(), "referral_code", a == null ? "" : a.referralCode,
                "express_time", "Within " + i(settings, "express_hours") + " hours", "batch_time", batchTime(),
                "chat_receiver", s(settings, "chat_receiver")), a == null ? "No valid session" : "Session valid");
    }

    private Reply allTests(Req q) {
        String term = q.get("q").toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject t : list(catalogue, "tests")) {
            boolean match = s(t, "name").toLowerCase(Locale.ROOT).contains(term);
            for (JsonElement e : t.getAsJsonArray("secondary_name")) match |= e.getAsString().toLowerCase(Locale.ROOT).contains(term);
            if (match) hits.add(t);
        }
        if (term.isEmpty()) {   // the default list: most often booked first
            Map<String, Integer> booked = new HashMap<>();
            for (Account a : byMobile.values())
                for (Map<String, Object> o : a.labOrders) for (Object id : (List<?>) o.get("tests")) booked.merge((String) id, 1, Integer::sum);
            hits.sort(Comparator.comparing(t -> -booked.getOrDefault(s(t, "id"), 0)));
        }
        List<Object> out = new ArrayList<>();
        for (JsonObject t : hits) {
            int min = Integer.MAX_VALUE, max = 0;
            for (JsonObject lab : list(catalogue, "labs")) if (offers(lab, s(t, "id"))) {
                min = Math.min(min, price(lab, s(t, "id")));
                max = Math.max(max, price(lab, s(t, "id")));
            }
            out.add(m("id", s(t, "id"), "name", s(t, "name"), "secondary_name", GSON.fromJson(t.get("secondary_name"), List.class),
                    "desc", s(t, "desc"), "type", s(t, "type"), "min", max == 0 ? 0 : min, "max", max));
        }
        return ok(out, out.isEmpty() ? "No test matches \"" + term + "\"" : out.size() + " tests");
    }

    private Reply labs(Req q) {
        List<String> ids = ids(q.get("tests"));
        if (ids.isEmpty()) return fail("Please choose a test");
        List<String> home = new ArrayList<>(), lab = new ArrayList<>();
        for (String id : ids) {
            JsonObject t = find(list(catalogue, "tests"), id);
            if (t != null) (s(t, "type").equals("home") ? home : lab).add(id);
        }
        List<Object> homeLabs = labsOffering(home, true, q.base);
        if (homeLabs.isEmpty()) { lab.addAll(0, home); home.clear(); }   // no home collection for all: visit a lab
        List<Object> labLabs = labsOffering(lab, false, q.base);
        if (homeLabs.isEmpty() && labLabs.isEmpty()) return fail("No single lab offers all the chosen tests. Please book them separately");
        return ok(m("lab_tests_ids", lab, "lab_test", labLabs, "home_tests_ids", home, "home_test", homeLabs),
                homeLabs.size() + " labs collect at home, " + labLabs.size() + " labs for a visit");
    }

    private List<Object> labsOffering(List<String> tests, boolean homeOnly, String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (tests.isEmpty()) return new ArrayList<>();
        for (JsonObject lab : list(catalogue, "labs")) {
            if (homeOnly && !lab.get("home").getAsBoolean() || !tests.stream().allMatch(t -> offers(lab, t))) continue;
            int price = 0, mrp = 0;
            for (String t : tests) { price += price(lab, t); mrp += mrp(lab, t); }
            out.add(m("id", s(lab, "id"), "name", s(lab, "name"), "add", s(lab, "add"), "discount", Math.round((mrp - price) * 100f / mrp),
                    "rating", lab.get("rating").getAsFloat(), "price", price, "mrp", mrp, "logo", s(lab, "logo").isEmpty() ? "" : base + "/img/" + s(lab, "logo") + ".png"));
        }
        out.sort(Comparator.comparing(l -> (int) l.get("price")));
        return new ArrayList<>(out);
    }

    private Reply labTests(Req q) {
        JsonObject lab = find(list(catalogue, "labs"), q.get("lab"));
        if (lab == null) return fail("Please choose a lab");
        List<Object> out = new ArrayList<>();
        for (String t : ids(q.get("tests")))
            if (offers(lab, t)) out.add(m("labName", s(lab, "name"), "name", s(find(list(catalogue, "tests"), t), "name"),
                    "price", "" + price(lab, t), "mrp", "" + mrp(lab, t), "discount", i(lab, "discount")));
        return out.isEmpty() ? fail(s(lab, "name") + " does not offer the chosen tests") : ok(out, out.size() + " tests at " + s(lab, "name"));
    }

    private Reply post(Req q) {
        String id = q.get("id");
        for (Map<String, Object> p : posts(q.base)) if (p.get("id").equals(id)) return ok(p, (String) p.get("title"));
        return fail("Post not found");
    }

    private List<Map<String, Object>> posts(String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject p : list(catalogue, "posts")) {
            JsonObject d = p.getAsJsonObject("doctor");
            out.add(m("id", s(p, "id"), "img_url", base + "/img/" + s(p, "img") + ".png", "title", s(p, "title"), "desc", s(p, "desc"),
                    "content", s(p, "content"), "likes_count", i(p, "likes_count"),
                    "doctor", m("id", s(d, "id"), "name", s(d, "name"), "qualification", s(d, "qualification"),
                            "display_picture", base + "/img/" + s(d, "display_picture") + ".png", "address", s(d, "address"))));
        }
        return out;
    }

    private Reply notifications(Account a, Req q) {
        String type = q.get("type");
        List<Object> out = new ArrayList<>();
        for (int k = a.notifications.size() - 1; k >= 0; k--) {   // newest first
            Map<String, Object> n = a.notifications.get(k);
            if (!type.isEmpty() && !type.equals(n.get("type"))) continue;
            out.add(new LinkedHashMap<>(n));
            n.put("status", 1);   // shown once: now read
        }
        return ok(out, out.size() + " notifications");
    }

    private Reply consultation(Account a, Req q) {
        JsonObject doctor = null;
        String id = q.get("doctor");
        for (JsonObject p : list(catalogue, "posts")) {
            JsonObject d = p.getAsJsonObject("doctor");
            if (s(d, "id").equals(id)) doctor = d;
        }
        if (doctor == null) return fail("Please choose a doctor");
        notify(a, "doctor", "Consultation requested", s(doctor, "name") + " will call you on +91 " + a.mobile + " within a day.");
        return ok(null, "Consultation requested with " + s(doctor, "name"));
    }

    private Reply saveCondition(Account a, Req q) {
        if (q.p.containsKey("condition")) {
            String c = q.get("condition");
            if (c.isEmpty()) return fail("Please choose a condition");
            if (!a.conditions.contains(c)) a.conditions.add(c);
            return ok(null, "Condition saved");
        }
        String mobile = digits(q.get("mobile")), name = q.get("username"), email = q.get("email"), code = q.get("referral");
        if (!mobile.isEmpty() && !mobile.equals(a.mobile)) return fail("This number does not match your account");
        if (name.isEmpty()) return fail("Please enter your name");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address");
        Account ref = code.isEmpty() ? null : account(code.toUpperCase(Locale.ROOT));
        if (!code.isEmpty() && (ref == null || ref == a)) return fail("Invalid referral code");
        a.name = name;
        a.email = email;
        a.signedUp = true;
        if (ref != null && !a.bonus && !a.credited) {
            a.referredBy = ref.id;
            a.bonus = true;
            a.points += i(settings, "refer_point");
            notify(a, "refer_earn", "Rs. " + i(settings, "refer_point") + " added to your wallet", "For joining with " + (ref.name.isEmpty() ? "your friend" : ref.name) + "'s code " + ref.referralCode + ".");
        }
        return ok(null, "Welcome, " + a.name);
    }

    private Reply addAddress(Account a, Req q) {
        String add1 = q.get("add1"), city = q.get("city"), pin = q.get("pincode");
        if (add1.isEmpty()) return fail("Please enter the address");
        if (city.isEmpty()) return fail("Please enter the city");
        if (!pin.matches("\\d{6}")) return fail("Please enter a 6-digit pincode");
        Map<String, Object> ad = m("add1", add1, "add2", q.get("add2"), "city", city, "pincode", Integer.parseInt(pin), "id", ++a.addressSeq);
        a.addresses.add(ad);
        return ok(ad, "Address saved");
    }

    /** The address param: the id of one of the account's addresses. */
    private static Map<String, Object> address(Account a, String s) {
        int v;
        try { v = Integer.parseInt(s.trim()); } catch (RuntimeException e) { return null; }
        for (Map<String, Object> ad : a.addresses) if ((int) ad.get("id") == v) return ad;
        return null;
    }

    private Reply medicineOrder(Account a, Req q) {
        Map<String, Object> ad = address(a, q.get("address"));
        if (ad == null) return fail("Please choose a delivery address");
        JsonObject rx = find(list(catalogue, "prescriptions"), q.get("pid"));
        if (rx == null) return fail("Prescription not found");
        List<Object> items = new ArrayList<>();
        float total = 0;
        for (JsonElement e : JsonParser.parseString(q.get("medicines").isEmpty() ? "[]" : q.get("medicines")).getAsJsonArray()) {
            JsonObject it = e.getAsJsonObject();
            int qty = it.has("quantity") ? it.get("quantity").getAsInt() : 0;
            if (qty <= 0) continue;
            JsonObject med = find(list(rx, "medicines"), s(it, "id"));
            float price = med != null ? unitPrice(med) : it.get("price").getAsFloat();
            total += qty * price;
            if (med != null) a.orderedUnits.merge(s(rx, "id") + ":" + s(med, "id"), qty, Integer::sum);
            items.add(m("id", s(it, "id"), "name", med != null ? s(med, "name") : s(it, "name"), "quantity", qty, "price", price));
        }
        if (items.isEmpty()) return fail("Please add at least one medicine");
        String speed = q.get("delivery");
        float discount = settings.get("discount").getAsFloat();
        int charge = i(settings, "delivery_charges") + ("Express".equalsIgnoreCase(speed) ? i(settings, "express_charge") : 0);
        long due = Math.round(total * (1 - discount)) + charge;
        String id = "o" + (++seq), when = deliveryText(ad);
        creditReferrer(a, total);
        notify(a, "refill", "Order placed", "Order " + id + ": " + items.size() + " medicines, Rs. " + due + ", delivery " + when + ".");
        return ok(null, "Order placed");
    }

    /** An order sent as photographed prescription pages (medicines, or lab tests when lab). */
    private Reply uploadOrder(Account a, Req q, boolean lab) {
        Map<String, Object> ad = address(a, q.get("address"));
        if (ad == null) return fail("Please choose an address");
        if (q.files.isEmpty()) return fail("Please attach a prescription");
        long appt = lab ? millis(q.get("appointment")) : 0;
        if (lab && appt <= System.currentTimeMillis()) return fail("Please pick an appointment time in the future");
        if (lab && taken(a, appt)) return fail("That slot is already booked. Please pick another");
        String id = (lab ? "l" : "o") + (++seq);
        List<String> pages = new ArrayList<>();
        for (byte[] f : q.files) { String fid = "f" + (++seq); files.put(fid, f); pages.add(fid); }
        a.uploads.add(m("docname", (lab ? "Lab prescription, booking " : "Prescription, order ") + id, "pages", pages, "time", System.currentTimeMillis()));
        if (lab) {
            a.labOrders.add(m("id", id, "lab", "", "tests", List.of(), "appointment", appt));
            notify(a, "labtest_reminder", "Lab test booked", "Booking " + id + " from your prescription, sample pickup " + dateTime(appt) + ".");
            return ok(null, "Lab test booked");
        }
        String when = deliveryText(ad);
        notify(a, "refill", "Prescription received", "Order " + id + " (" + pages.size() + " pages): our pharmacist will confirm the medicines; delivery " + when + ".");
        return ok(m("order_id", id), "Order placed");
    }

    private Reply labOrder(Account a, Req q) {
        JsonObject lab = find(list(catalogue, "labs"), q.get("lab"));
        if (lab == null) return fail("Please choose a lab");
        List<String> tests = new ArrayList<>();
        for (String t : ids(q.get("tests"))) if (offers(lab, t)) tests.add(t);
        if (tests.isEmpty()) return fail(s(lab, "name") + " does not offer the chosen tests");
        Map<String, Object> ad = address(a, q.get("address"));
        if (ad == null) return fail("Please choose an address");
        long appt = millis(q.get("appointment"));
        if (appt <= System.currentTimeMillis()) return fail("Please pick an appointment time in the future");
        if (taken(a, appt)) return fail("That slot is already booked. Please pick another");
        int total = 0;
        for (String t : tests) total += price(lab, t);
        int due = total + (total <= i(settings, "lab_min") ? i(settings, "pickup_charge") : 0);
        String id = "l" + (++seq);
        a.labOrders.add(m("id", id, "lab", s(lab, "id"), "tests", tests, "appointment", appt));
        creditReferrer(a, total);
        notify(a, "labtest_reminder", "Lab test booked", tests.size() + " tests with " + s(lab, "name") + ", sample pickup " + dateTime(appt) + ", Rs. " + due + ".");
        return ok(null, "Lab test booked");
    }

    private static boolean taken(Account a, long appt) {
        for (Map<String, Object> o : a.labOrders) if ((long) o.get("appointment") / 60_000 == appt / 60_000) return true;
        return false;
    }

    private Reply slots(Account a, Req q) {
        long day;
        try { day = Long.parseLong(q.get("date")); } catch (RuntimeException e) { return fail("Please choose a date"); }
        List<Object> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("slots")) {
            String[] hm = e.getAsString().split(":");
            int h = Integer.parseInt(hm[0]), min = Integer.parseInt(hm[1]);
            long ts = day + h * 3600L + min * 60L;
            if (ts * 1000 <= System.currentTimeMillis() || taken(a, ts * 1000)) continue;
            out.add(m("timestamp", ts, "text", String.format("%d:%02d %s", (h + 11) % 12 + 1, min, h < 12 ? "AM" : "PM"), "hour", h, "minute", min));
        }
        return ok(out, out.isEmpty() ? "No slot available on this day" : out.size() + " slots free");
    }

    private Reply reports(Account a, Req q) {
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int k = a.labOrders.size() - 1; k >= 0; k--) {   // booked tests whose sample was taken
            Map<String, Object> o = a.labOrders.get(k);
            if ((long) o.get("appointment") > now) continue;
            JsonObject lab = find(list(catalogue, "labs"), (String) o.get("lab"));
            List<String> names = new ArrayList<>();
            for (Object t : (List<?>) o.get("tests")) names.add(s(find(list(catalogue, "tests"), (String) t), "name"));
            out.add(m("labname", lab == null ? "Partner lab" : s(lab, "name"), "report", List.of(q.base + "/img/report-" + o.get("id") + ".png"),
                    "pdf", false, "testname", names.isEmpty() ? "Tests from your prescription" : String.join(", ", names),
                    "date", date((long) o.get("appointment"))));
        }
        int k = 0;
        for (JsonObject r : list(catalogue, "reports")) {
            List<String> pages = new ArrayList<>();
            k++;
            for (int pg = 1; pg <= i(r, "pages"); pg++) pages.add(q.base + "/img/report-" + k + "-" + pg + ".png");
            out.add(m("labname", s(r, "labname"), "report", pages, "pdf", false, "testname", s(r, "testname"),
                    "date", date(a.created - i(r, "days_ago") * DAY)));
        }
        return ok(out, out.size() + " reports");
    }

    private Reply addData(Account a, Req q) {
        String type = q.get("type");
        if (type.isEmpty()) return fail("Please name the chart");
        float y;
        try { y = Float.parseFloat(q.get("data")); } catch (RuntimeException e) { return fail("Please enter a number"); }
        long x = millis(q.get("timestamp")) / 1000;
        Map<String, Object> pt = m("id", "pt" + (++seq), "x", x, "y", y);
        List<Map<String, Object>> pts = a.charts.computeIfAbsent(type, t -> new ArrayList<>());
        pts.add(pt);
        pts.sort(Comparator.comparing(p -> (long) p.get("x")));
        return ok(m("data", pt), "Saved " + y + " to " + type);
    }

    private Reply editData(Account a, Req q) {
        String id = q.get("id");
        for (List<Map<String, Object>> pts : a.charts.values())
            for (Map<String, Object> pt : pts) {
                if (!pt.get("id").equals(id)) continue;
                try {
                    if (!q.get("data").isEmpty()) pt.put("y", Float.parseFloat(q.get("data")));
                } catch (RuntimeException e) { return fail("Please enter a number"); }
                return ok(null, "Reading updated");
            }
        return fail("Reading not found");
    }

    /** A prescription as the account sees it today: dates, validity and days left follow its start. */
    private Map<String, Object> rx(Account a, JsonObject rx) {
        long start = a.created - i(rx, "days_ago") * DAY;
        int elapsed = (int) ((System.currentTimeMillis() - start) / DAY), validity = Math.max(0, i(rx, "validity_days") - elapsed);
        List<Object> meds = new ArrayList<>();
        for (JsonObject md : list(rx, "medicines")) {
            int remaining = Math.max(0, i(md, "days") - elapsed);
            List<String> timing = new ArrayList<>();
            float perDay = 0;
            for (JsonElement t : md.getAsJsonArray("timing")) { timing.add(t.getAsString()); perDay += Float.parseFloat(t.getAsString()); }
            boolean liquid = s(md, "type").equalsIgnoreCase("ml") || s(md, "type").equalsIgnoreCase("vial");
            float left = remaining * perDay;
            int ordered = a.orderedUnits.getOrDefault(s(rx, "id") + ":" + s(md, "id"), 0);
            meds.add(m("id", s(md, "id"), "name", s(md, "name"), "type", s(md, "type"), "pack_size", i(md, "pack_size"),
                    "pack_price", md.get("pack_price").getAsFloat(), "price", unitPrice(md),
                    "packs", liquid ? (int) Math.ceil(Math.min(validity, 10) / 7.0) : 0, "remaining", remaining, "count", 0,
                    "num_of_days", i(md, "days"), "timing", timing, "med_remaining", left,
                    "med_remaining_count", Math.max(0, (int) Math.ceil(left) - ordered), "expired", remaining == 0));
        }
        return m("id", s(rx, "id"), "date", date(start), "medicines", meds, "name", s(rx, "name"),
                "prescription_expired", validity == 0, "max_validity", validity);
    }

    private Reply dosage(Account a, Req q) {
        JsonObject rx = find(list(catalogue, "prescriptions"), q.get("pid"));
        if (rx == null) return fail("Prescription not found");
        String[] keys = {"Morning", "Afternoon", "Night"};
        Map<String, Object> out = new LinkedHashMap<>();
        for (int k = 0; k < 3; k++) {
            List<Object> meds = new ArrayList<>();
            for (Object o : (List<?>) rx(a, rx).get("medicines")) {
                Map<?, ?> md = (Map<?, ?>) o;
                if (!(boolean) md.get("expired") && !"0".equals(((List<?>) md.get("timing")).get(k))) meds.add(md);
            }
            out.put(keys[k], meds);
        }
        return ok(out, "Dosage for " + s(rx, "name"));
    }

    private Reply referFriend(Account a, Req q) {
        String name = q.get("name"), mobile = digits(q.get("mobile"));
        if (name.isEmpty()) return fail("Please enter your friend's name");
        if (mobile.length() != 10) return fail("Please enter a valid 10-digit mobile number");
        if (mobile.equals(a.mobile)) return fail("You cannot refer yourself");
        if (byMobile.containsKey(mobile)) return fail(name + " already uses the app");
        for (Map<String, Object> r : a.referrals) if (mobile.equals(r.get("mobile"))) return fail("You have already referred " + r.get("name"));
        a.referrals.add(m("name", name, "mobile", mobile));
        return ok(null, "Invitation sent to " + name);
    }

    private Reply points(Account a, Req q) {
        Map<String, Object> ad = address(a, q.get("address"));
        int best = 0;
        for (JsonObject lab : list(catalogue, "labs")) best = Math.max(best, i(lab, "discount"));
        float discount = settings.get("discount").getAsFloat();
        return ok(m("discount", discount, "lab_min", i(settings, "lab_min"), "points", "" + a.points,
                "discount_message", Math.round(discount * 100) + "% off on MRP", "discount_labs", "Up to " + best + "%",
                "delivery", ad == null ? "Choose an address" : deliveryText(ad), "pickup_charge", i(settings, "pickup_charge")),
                ad == null ? "Address not found" : "Cash and offers for " + ad.get("city"));
    }

    /** The referrer earns refer_point once, when the friend's first order reaches min_referral_order. */
    private void creditReferrer(Account a, float total) {
        if (a.credited || a.referredBy == null || total < i(settings, "min_referral_order")) return;
        for (Account ref : byMobile.values())
            if (ref.id.equals(a.referredBy)) {
                ref.points += i(settings, "refer_point");
                a.credited = true;
                notify(ref, "refer_earn", "You earned Rs. " + i(settings, "refer_point"), (a.name.isEmpty() ? "+91 " + a.mobile : a.name) + " placed their first order.");
            }
    }

    private void notify(Account a, String type, String title, String message) {
        a.notifications.add(m("id", "n" + (++seq), "status", 0, "data", m("title", title, "message", message), "type", type));
    }

    // ---------------------------------------------------------------- helpers

    private static Reply ok(Object response, String msg) { Reply r = new Reply(); r.status = true; r.response = response; r.msg = msg; return r; }
    private static Reply fail(String msg) { Reply r = new Reply(); r.msg = msg; return r; }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static String s(JsonObject o, String k) { return o == null || !o.has(k) ? "" : o.get(k).getAsString(); }
    private static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }
    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }
    private static JsonObject find(List<JsonObject> l, String id) {
        for (JsonObject o : l) if (s(o, "id").equals(id)) return o;
        return null;
    }

    private static boolean offers(JsonObject lab, String test) { return lab.getAsJsonObject("mrp").has(test); }
    private static int mrp(JsonObject lab, String test) { return lab.getAsJsonObject("mrp").get(test).getAsInt(); }
    private static int price(JsonObject lab, String test) { return Math.round(mrp(lab, test) * (100 - i(lab, "discount")) / 100f); }
    private static float unitPrice(JsonObject med) { return Math.round(med.get("pack_price").getAsFloat() / i(med, "pack_size") * 100) / 100f; }

    /** Test ids from a JSON array string (["t01","t02"]). */
    private static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        if (s.startsWith("[")) for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    private Account account(String referralCode) {
        for (Account a : byMobile.values()) if (a.referralCode.equals(referralCode)) return a;
        return null;
    }

    private static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        if (d.length() == 12 && d.startsWith("91")) d = d.substring(2);
        if (d.length() == 11 && d.startsWith("0")) d = d.substring(1);
        return d;
    }

    private String token(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) sb.append(Integer.toHexString(rnd.nextInt(16)));
        return sb.toString();
    }

    /** A time sent in milliseconds or seconds, as milliseconds (0 when absent or not a number). */
    private static long millis(String s) {
        try {
            long v = Long.parseLong(s.trim());
            return v < 100_000_000_000L ? v * 1000 : v;
        } catch (RuntimeException e) { return 0; }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int u = k < x.length && x[k].matches("\\d+") ? Integer.parseInt(x[k]) : 0, v = k < y.length && y[k].matches("\\d+") ? Integer.parseInt(y[k]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static String date(long t) { return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(t)); }
    private static String dateTime(long t) { return new SimpleDateFormat("EEE, d MMM 'at' h:mm a", Locale.ENGLISH).format(new Date(t)); }

    private String deliveryText(Map<String, Object> ad) {
        JsonObject days = settings.getAsJsonObject("delivery_days");
        String city = String.valueOf(ad.get("city")).trim().toLowerCase(Locale.ROOT);
        int d = days.has(city) ? days.get(city).getAsInt() : i(settings, "default_delivery_days");
        return "by " + new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + d * DAY));
    }

    private String batchTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        List<Integer> batches = new ArrayList<>();
        for (JsonElement e : settings.getAsJsonArray("batch_hours")) batches.add(e.getAsInt());
        for (int h : batches) if (h > hour) return "Today, " + ((h + 11) % 12 + 1) + (h < 12 ? " AM" : " PM");
        int h = batches.get(0);
        return "Tomorrow, " + ((h + 11) % 12 + 1) + (h < 12 ? " AM" : " PM");
    }
}
