// Stands in for the app's REST server: every endpoint of com.velveto.net.service.*, on seeded data.
package com.velveto.standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final int PASS_SCORE = 60;

    /** The live data: the seed plus everything stored since (tests may read it). */
    public final JsonObject db;
    private final HttpServer http;
    private final String base, md5;
    private final Path uploads;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    public StandInServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            db = new JsonParser().parse(new String(res("seed.json"), UTF_8).replace("{base}", base)).getAsJsonObject();
            uploads = Files.createTempDirectory("standin");
            md5 = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(res("static/update.apk"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static void main(String[] args) {
        System.out.println(new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code issued for this mobile (any type), or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The latest app version and how /other/update-version offers it (1 optional, 2 forced). */
    public synchronized void setLatestVersion(String version, int updateCode) {
        db.getAsJsonObject("version").addProperty("version", version);
        db.getAsJsonObject("version").addProperty("update_code", updateCode);
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static Fail no(String msg) {
        return new Fail(0, msg);
    }

    private static byte[] res(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        int status = 200;
        if (path.matches("/(static|upload)/\\w[\\w.-]*")) {
            String name = path.substring(8);
            Path f = uploads.resolve(name);
            out = path.startsWith("/static/") ? res("static/" + name) : Files.exists(f) ? Files.readAllBytes(f) : null;
            type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png" : "image/jpeg";
            if (out == null) status = 404;
        } else {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            String ct = ex.getRequestHeaders().getFirst("Content-Type"), cookie = ex.getRequestHeaders().getFirst("Cookie");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
            else p.putAll(form(new String(body, UTF_8)));
            Matcher m = Pattern.compile("AIWEI_SESSION=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
            JsonObject res;
            try {
                JsonElement data = handle(path, p, files, m.find() ? m.group(1) : p.get("AIWEI_SESSION"));
                res = obj("code", 1, "msg", "成功", "data", data == null ? JsonNull.INSTANCE : data);
            } catch (RuntimeException e) {
                // any other failure comes from malformed input
                Fail f = e instanceof Fail ? (Fail) e : no("参数错误");
                status = f.code == 404 ? 404 : 200;
                res = obj("code", f.code, "msg", f.getMessage(), "data", JsonNull.INSTANCE);
            }
            out = res.toString().getBytes(UTF_8);
        }
        if (out == null) out = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Map<String, String> form(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    // Text parts go into p, file parts into files (their file name into p).
    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            boolean file = f.find();
            if (file) files.put(n.group(1), val.getBytes(ISO_8859_1));
            p.put(n.group(1), file ? f.group(1) : new String(val.getBytes(ISO_8859_1), UTF_8));
        }
    }

    // ---- helpers over the JSON data ----

    private List<JsonObject> all(String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String arr, String key, Object v) {
        for (JsonObject o : all(arr)) if (str(o, key).equals(String.valueOf(v))) return o;
        return null;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int i(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    private static int num(Map<String, String> p, String k) {
        return Integer.parseInt(p.get(k).trim());
    }

    private static String mobile(String m) {
        if (m == null || !m.matches("1\\d{10}")) throw no("请输入正确的手机号");
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else o.addProperty((String) kv[k], (String) v);
        }
        return o;
    }

    private static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    private void add(String arr, JsonObject o) {
        db.getAsJsonArray(arr).add(o);
    }

    private String issue(String type, String mobile) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(type + ":" + mobile, c);
        lastCodes.put(mobile, c);
        return c;
    }

    // A code issued for this type and mobile is used up once it matches.
    private void check(String type, String mobile, String code, String msg) {
        if (code == null || !code.equals(codes.get(type + ":" + mobile))) throw no(msg);
        codes.remove(type + ":" + mobile);
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy(), org = find("orgs", "id", str(u, "company_id"));
        o.remove("passwd");
        o.add("company", org != null ? org : obj("id", 0, "name", "未绑定机构"));
        return o;
    }

    private static boolean idOk(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int s = 0;
        for (int k = 0; k < 17; k++) s += (id.charAt(k) - '0') * ((1 << (17 - k)) % 11);
        return "10X98765432".charAt(s % 11) == id.charAt(17);
    }

    private static void needId(JsonObject u) {
        if (str(u, "name").isEmpty() || str(u, "idcard").isEmpty()) throw no("请先填写姓名和身份证号");
    }

    private boolean open(JsonObject course, JsonObject u) {
        if (u != null) for (JsonElement o : course.getAsJsonArray("orgs")) if (o.getAsString().equals(str(u, "company_id"))) return true;
        return false;
    }

    // count, best score, passed, last time of one user's results for an exam or a lesson
    private long[] stats(String kind, int id, int uid) {
        long[] s = new long[4];
        for (JsonObject r : all("results")) {
            if (str(r, "kind").equals(kind) && i(r, "id") == id && i(r, "uid") == uid) {
                s[0]++;
                s[1] = Math.max(s[1], i(r, "score"));
                s[2] = Math.max(s[2], i(r, "pass"));
                s[3] = Math.max(s[3], r.get("time").getAsLong());
            }
        }
        return s;
    }

    private JsonObject course(int id) {
        JsonObject c = find("courses", "id", id);
        if (c == null) throw no("课程不存在");
        return c;
    }

    private List<JsonObject> lessons(int courseId) {
        List<JsonObject> l = all("lessons");
        l.removeIf(o -> i(o, "course_id") != courseId);
        return l;
    }

    // A lesson as a Catalog/Course entry.
    private JsonObject lessonOut(JsonObject l, JsonObject u) {
        Set<Integer> passed = new HashSet<>();
        for (JsonObject r : all("results")) if (str(r, "kind").equals("item") && i(r, "id") == i(l, "id") && i(r, "pass") == 1) passed.add(i(r, "uid"));
        JsonObject c = course(i(l, "course_id")), o = copy(l, "id", "title", "free", "learn");
        o.addProperty("image_list", base + "static/lesson.png");
        o.addProperty("summary", str(c, "title") + " " + str(l, "title"));
        o.addProperty("passNum", passed.size());
        o.addProperty("userPass", u != null && passed.contains(i(u, "uid")) ? 1 : 0);
        o.addProperty("isOpen", open(c, u) ? 1 : 0);
        return o;
    }

    private JsonArray courseList() {
        JsonArray a = new JsonArray();
        for (JsonObject c : all("courses")) {
            String img = base + "static/course" + i(c, "id") + ".png";
            a.add(obj("id", i(c, "id"), "title", str(c, "title"), "summary", str(c, "summary"), "icon", img, "image_list", img,
                    "count", lessons(i(c, "id")).size()));
        }
        return a;
    }

    // A lesson the user may study: free ones for anyone, others only in a course open to the user.
    private JsonObject lesson(Map<String, String> p, JsonObject u) {
        JsonObject l = find("lessons", "id", num(p, "id"));
        if (l == null) throw no("课程不存在");
        if (i(l, "free") == 1) return l;
        if (u == null) throw new Fail(-103, "登录已失效，请重新登录");
        if (!open(course(i(l, "course_id")), u)) throw new Fail(-2, "该课程尚未对您开放");
        needId(u);
        return l;
    }

    // An exam of the user's organisation; one to take must be open and not passed yet.
    private JsonObject exam(Map<String, String> p, JsonObject u, boolean toTake) {
        JsonObject e = find("exams", "id", num(p, "id"));
        if (e == null || !str(e, "org").equals(str(u, "company_id"))) throw no("考试不存在");
        long t = e.get("opentime").getAsLong();
        if (toTake && (t == 0 || t > now())) throw no("考试尚未开放");
        if (toTake && stats("exam", i(e, "id"), i(u, "uid"))[2] == 1) throw no("您已通过该考试");
        if (toTake) needId(u);
        return e;
    }

    private JsonObject rules(String title, int minutes, int count) {
        return obj("title", title, "rules", new Gson().toJsonTree(new String[]{"考试时长" + minutes + "分钟，时间到自动交卷",
                "共" + count + "题，题型包括单选题、多选题和判断题", "满分100分，" + PASS_SCORE + "分及格"}));
    }

    private JsonObject paper(JsonArray ids, int minutes) {
        JsonArray qs = new JsonArray();
        for (JsonElement id : ids) qs.add(copy(find("questions", "id", id), "id", "type", "title", "options"));
        return obj("begin_time", now(), "finish_time", now() + minutes * 60L, "questions", qs);
    }

    // Grades answers [{"q":"id","a":"optionId,optionId"}]: a question is right when the chosen set equals the right set.
    private JsonObject grade(String kind, int id, JsonArray ids, String answers, JsonObject u) {
        Map<String, Set<String>> given = new HashMap<>();
        for (JsonElement e : new JsonParser().parse(answers).getAsJsonArray()) {
            Set<String> s = new HashSet<>(Arrays.asList(str(e.getAsJsonObject(), "a").split(",")));
            s.remove("");
            given.put(str(e.getAsJsonObject(), "q"), s);
        }
        int rights = 0;
        for (JsonElement q : ids) {
            Set<String> want = new HashSet<>();
            for (JsonElement a : find("questions", "id", q).getAsJsonArray("answer")) want.add(a.getAsString());
            if (want.equals(given.get(q.getAsString()))) rights++;
        }
        int score = ids.size() == 0 ? 0 : Math.round(rights * 100f / ids.size()), pass = score >= PASS_SCORE ? 1 : 0;
        if (u != null) add("results", obj("uid", i(u, "uid"), "kind", kind, "id", id, "score", score, "pass", pass, "time", now()));
        return obj("rights", rights, "is_pass", pass, "score", score);
    }

    private JsonArray page(List<JsonObject> all, Map<String, String> p) {
        int page = num(p, "page"), limit = num(p, "limit");
        if (page < 1 || limit < 1) throw no("参数错误");
        JsonArray a = new JsonArray();
        for (int k = (page - 1) * limit; k < Math.min(all.size(), page * limit); k++) a.add(all.get(k));
        return a;
    }

    private static int[] version(String v) {
        return Arrays.stream(v.split("\\.")).mapToInt(x -> Integer.parseInt("0" + x.replaceAll("\\D", ""))).toArray();
    }

    private JsonObject login(JsonObject u) {
        if (u == null) throw no("该手机号未注册");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, i(u, "uid"));
        return obj("token", token, "user", userOut(u));
    }

    private JsonObject collected(JsonObject u, String type, int id) {
        for (JsonObject c : all("collections")) if (u != null && i(c, "uid") == i(u, "uid") && str(c, "type").equals(type) && i(c, "id") == id) return c;
        return null;
    }

    // ---- the endpoints ----

    private synchronized JsonElement handle(String path, Map<String, String> p, Map<String, byte[]> files, String token) throws IOException {
        Integer uid = token == null ? null : sessions.get(token);
        JsonObject u = uid == null ? null : find("users", "uid", uid);
        if (u == null && path.matches("/(user|mine|collection|exam|site)/.*|/login/out|/other/feedback")) throw new Fail(-103, "登录已失效，请重新登录");
        String mine = u == null ? "" : str(u, "mobile"), company = u == null ? "0" : str(u, "company_id");
        switch (path) {
            case "/login/code" -> {
                String m = mobile(p.get("mobile"));
                if (find("users", "mobile", m) == null) throw no("该手机号未注册");
                issue("login", m);
                return null;
            }
            case "/login/mobile" -> {
                String m = mobile(p.get("mobile"));
                check("login", m, p.get("code"), "验证码错误");
                return login(find("users", "mobile", m));
            }
            case "/login/idcard" -> {
                String id = p.getOrDefault("idcard", "").trim().toUpperCase();
                JsonObject user = id.isEmpty() ? null : find("users", "idcard", id);
                if (user == null || !str(user, "passwd").equals(p.get("passwd"))) throw no("身份证号或密码错误");
                return login(user);
            }
            case "/login/out" -> {
                sessions.remove(token);
                return null;
            }
            case "/site/sms" -> {
                String type = String.valueOf(p.get("type")), m = type.equals("bound") ? mobile(p.get("mobile")) : mine;
                if (!type.matches("bound|unbound|resetPasswd")) throw no("参数错误");
                if (type.equals("bound") && m.equals(mine)) throw no("新手机号不能与原手机号相同");
                if (type.equals("bound") && find("users", "mobile", m) != null) throw no("该手机号已被注册");
                issue(type, m);
                return null;
            }
            case "/site/upload" -> {
                byte[] f = files.get("file");
                if (f == null || f.length == 0) throw no("请选择要上传的图片");
                String name = "u" + uid + "_" + System.nanoTime() + p.get("file").replaceAll(".*?(\\.\\w+)?$", "$1");
                Files.write(uploads.resolve(name), f);
                return obj("url", base, "path", "upload/" + name);
            }
            case "/user/edit" -> {
                JsonObject f = new JsonParser().parse(p.get("form")).getAsJsonObject();
                if (f.has("idcard")) f.addProperty("idcard", str(f, "idcard").trim().toUpperCase());
                JsonObject other = find("users", "idcard", str(f, "idcard"));
                // name and ID card change only while never edited
                for (String k : new String[]{"name", "idcard"}) {
                    if (f.has(k) && !str(f, k).equals(str(u, k)) && !"0".equals(str(u, k + "_edittime")))
                        throw no((k.equals("name") ? "姓名" : "身份证号") + "只能修改一次");
                }
                if (f.has("name") && str(f, "name").trim().isEmpty()) throw no("姓名不能为空");
                if (f.has("idcard") && !idOk(str(f, "idcard"))) throw no("身份证号格式不正确");
                if (f.has("idcard") && other != null && other != u) throw no("该身份证号已被使用");
                if (f.has("gender") && !str(f, "gender").matches("[012]")) throw no("性别参数错误");
                for (String k : new String[]{"name", "idcard"}) {
                    if (f.has(k) && !str(f, k).equals(str(u, k))) u.addProperty(k + "_edittime", String.valueOf(now()));
                }
                for (String k : new String[]{"name", "idcard", "gender", "address", "qq", "wx", "avatar"}) if (f.has(k)) u.addProperty(k, str(f, k));
                return null;
            }
            case "/user/info" -> {
                if (num(p, "uid") != uid) throw no("用户不存在");
                return userOut(u);
            }
            case "/user/company" -> {
                JsonObject org = find("orgs", "id", company);
                if (org == null) throw new Fail(-1, "您还没有绑定培训机构");
                return org;
            }
            case "/user/get-company-info" -> {
                String code = p.getOrDefault("code", "").trim();
                if (code.isEmpty()) throw no("请输入机构码");
                for (JsonObject o : all("orgs")) if (str(o, "code").equalsIgnoreCase(code)) return o;
                throw no("机构码不存在，请核对后重新输入");
            }
            case "/user/bind-company" -> {
                JsonObject org = find("orgs", "id", num(p, "id"));
                if (org == null) throw no("机构不存在");
                if (num(p, "from") != 1 && num(p, "from") != 2) throw no("参数错误");
                if (str(org, "id").equals(company)) throw no("您已绑定该机构");
                u.addProperty("company_id", str(org, "id"));
                return null;
            }
            case "/user/rebound" -> {
                String m = mobile(p.get("mobile"));
                if (find("users", "mobile", m) != null) throw no("该手机号已被注册");
                if (!String.valueOf(p.get("oldcode")).equals(codes.get("unbound:" + mine))) throw no("原手机号验证码错误");
                check("bound", m, p.get("newcode"), "新手机号验证码错误");
                codes.remove("unbound:" + mine);
                u.addProperty("mobile", m);
                return null;
            }
            case "/user/reset-passwd" -> {
                String pw = p.get("passwd");
                if (pw == null || pw.trim().length() < 6) throw no("密码长度不能少于6位");
                check("resetPasswd", mine, p.get("code"), "验证码错误");
                u.addProperty("passwd", pw);
                return null;
            }
            case "/mine/course-list" -> {
                JsonArray a = new JsonArray();
                for (JsonObject c : all("courses")) {
                    long count = 0, last = 0;
                    // progress: the lessons whose skill check the user passed
                    for (JsonObject l : lessons(i(c, "id"))) {
                        long[] s = stats("item", i(l, "id"), uid);
                        count += s[2];
                        last = Math.max(last, s[3]);
                    }
                    if (open(c, u)) a.add(obj("id", i(c, "id"), "icon", base + "static/course" + i(c, "id") + ".png", "title", str(c, "title"),
                            "items_count", lessons(i(c, "id")).size(), "learned_count", count, "learned_time", last, "opentime", c.get("opentime"),
                            "company_id", Integer.valueOf(company), "company_name", str(find("orgs", "id", company), "name")));
                }
                return a;
            }
            case "/mine/exam-list", "/exam/list" -> {
                JsonArray a = new JsonArray();
                boolean scores = path.startsWith("/mine");
                String[] k = scores ? new String[]{"theory_count", "theory_score", "theory_pass", "theory_time"} : new String[]{"counts", "score", "is_pass", "timeline"};
                for (JsonObject e : all("exams")) {
                    long[] s = stats("exam", i(e, "id"), uid);
                    if (scores ? s[0] == 0 : !str(e, "org").equals(company)) continue;
                    JsonObject o = copy(e, "id", "title", "image_list", "opentime");
                    o.addProperty("company_name", str(find("orgs", "id", str(e, "org")), "name"));
                    o.addProperty("company_id", i(e, "org"));
                    for (int n = 0; n < 4; n++) o.addProperty(k[n], s[n]);
                    a.add(o);
                }
                return scores ? a : obj("user", userOut(u), "exams", a);
            }
            case "/exam/detail" -> {
                JsonObject e = exam(p, u, false);
                return rules(str(e, "title"), i(e, "minutes"), e.getAsJsonArray("questions").size());
            }
            case "/exam/questions", "/exam/post" -> {
                JsonObject e = exam(p, u, true);
                if (path.endsWith("questions")) return paper(e.getAsJsonArray("questions"), i(e, "minutes"));
                return grade("exam", i(e, "id"), e.getAsJsonArray("questions"), String.valueOf(p.get("answers")), u);
            }
            case "/collection/add", "/collection/del" -> {
                String type = String.valueOf(p.get("type"));
                int id = num(p, "id");
                if (!type.matches("course|book")) throw no("参数错误");
                if (find(type.equals("course") ? "lessons" : "books", "id", id) == null) throw no("收藏的内容不存在");
                JsonObject c = collected(u, type, id);
                if (path.endsWith("add") && c != null) throw no("已经收藏过了");
                if (path.endsWith("del") && c == null) throw no("尚未收藏");
                if (c == null) add("collections", obj("uid", uid, "type", type, "id", id, "time", now()));
                else db.getAsJsonArray("collections").remove(c);
                return null;
            }
            case "/collection/book-list", "/collection/course-list" -> {
                boolean books = path.contains("book");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : all("collections")) {
                    if (i(c, "uid") != uid || !str(c, "type").equals(books ? "book" : "course")) continue;
                    JsonObject item = find(books ? "books" : "lessons", "id", i(c, "id"));
                    list.add(0, books ? item : lessonOut(item, u));
                }
                return obj("total", list.size(), "bind_company", "0".equals(company) ? 0 : 1, "list", page(list, p));
            }
            case "/course/free-items" -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject l : all("lessons")) if (i(l, "free") == 1) list.add(lessonOut(l, u));
                return page(list, p);
            }
            case "/course/list" -> {
                return courseList();
            }
            case "/course/detail" -> {
                JsonObject c = course(num(p, "id"));
                return obj("title", str(c, "title"), "summary", str(c, "summary"), "banner", base + "static/course" + i(c, "id") + ".png");
            }
            case "/course/items" -> {
                JsonObject c = course(num(p, "id"));
                JsonArray a = new JsonArray();
                for (JsonObject l : lessons(i(c, "id"))) a.add(lessonOut(l, u));
                return obj("isOpen", open(c, u) ? 1 : 0, "bind_company", "0".equals(company) ? 0 : 1, "list", a);
            }
            case "/course/item-detail" -> {
                JsonObject l = lesson(p, u);
                int id = i(l, "id");
                l.addProperty("learn", i(l, "learn") + 1);
                String title = str(l, "title");
                JsonArray props = new JsonArray();
                props.add(obj("name", "所属课程", "value", str(course(i(l, "course_id")), "title")));
                props.add(obj("name", "技能考核", "value", l.getAsJsonArray("questions").size() + "题"));
                props.add(obj("name", "学习人数", "value", i(l, "learn") + "人"));
                return obj("item", obj("title", title, "course_id", i(l, "course_id"), "is_collection", collected(u, "course", id) == null ? 0 : 1,
                        "video_id", base + "static/lesson" + id + ".mp4", "video_name", title,
                        "step", "1. 观看视频《" + title + "》\n2. 学习操作步骤与资料\n3. 完成技能考核"), "props", props);
            }
            case "/course/item-exam-detail", "/course/item-exam-questions", "/course/item-exam-post" -> {
                JsonObject l = lesson(p, u);
                JsonArray qs = l.getAsJsonArray("questions");
                if (qs.size() == 0) throw no("该课程暂无技能考核");
                if (path.endsWith("detail")) return rules(str(l, "title") + "技能考核", 10, qs.size());
                if (path.endsWith("questions")) return paper(qs, 10);
                return grade("item", i(l, "id"), qs, String.valueOf(p.get("answers")), u);
            }
            case "/other/home" -> {
                return obj("course", courseList(), "banner", db.get("home"), "ad", db.get("ad"));
            }
            case "/banner/home", "/banner/boot", "/other/about", "/other/reasons", "/book/directory" -> {
                return db.get(path.substring(path.lastIndexOf('/') + 1));
            }
            case "/other/feedback" -> {
                String text = p.getOrDefault("contents", "").trim();
                if (text.isEmpty()) throw no("请输入反馈内容");
                if (find("reasons", "id", num(p, "type_id")) == null) throw no("请选择反馈类型");
                add("feedback", obj("uid", uid, "type_id", num(p, "type_id"), "contents", text, "time", now()));
                return null;
            }
            case "/other/update-version" -> {
                String v = p.get("appVersion");
                JsonObject latest = db.getAsJsonObject("version"), o = copy(latest, "update_code", "title", "content");
                if (v == null || v.trim().isEmpty()) throw no("缺少版本号");
                if (Arrays.compare(version(v), version(str(latest, "version"))) >= 0) o.addProperty("update_code", 0);
                o.addProperty("download_url", base + "static/" + str(latest, "file"));
                o.addProperty("md5", md5);
                return o;
            }
            case "/book/list" -> {
                int id = num(p, "id");
                Set<String> dirs = new HashSet<>();
                for (JsonObject d : all("directory")) {
                    for (JsonElement c : d.getAsJsonArray("childs")) {
                        if (i(c.getAsJsonObject(), "id") == id || i(d, "id") == id) dirs.add(str(c.getAsJsonObject(), "id"));
                    }
                }
                if (dirs.isEmpty()) throw no("分类不存在");
                JsonArray a = new JsonArray();
                for (JsonObject b : all("books")) if (dirs.contains(str(b, "dir"))) a.add(b);
                return a;
            }
            case "/book/search" -> {
                String kw = p.getOrDefault("keyword", "").trim().toLowerCase();
                if (kw.isEmpty()) throw no("请输入搜索关键字");
                JsonArray a = new JsonArray();
                for (JsonObject b : all("books")) if (str(b, "title").toLowerCase().contains(kw)) a.add(b);
                return a;
            }
            case "/book/read", "/book/detail" -> {
                JsonObject b = find("books", "id", num(p, "id"));
                if (b == null) throw no("图书不存在");
                if (path.endsWith("read")) b.addProperty("views", i(b, "views") + 1);
                if (path.endsWith("read")) return null;
                return obj("is_collection", collected(u, "book", i(b, "id")) == null ? 0 : 1, "share", obj("url", "https://books.example/html/article.html?aid=" + i(b, "id"),
                        "title", str(b, "title"), "content", str(b, "summary"), "imgurl", str(b, "image")));
            }
            default -> throw new Fail(404, "接口不存在");
        }
    }
}
