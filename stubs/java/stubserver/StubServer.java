/*
 * Stand-in for the app's backend server, written for local runs and tests only.
 * It answers the app's HTTP calls from a seed JSON file (stubs/seed.json) plus whatever the app
 * stores while it runs (submissions, volunteers, uploaded files). Nothing is canned: every answer
 * is computed from the request and that data. Binds to 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class StubServer {

    private static final byte[] KEY = "NMBA-wire-key-16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "NMBA-wire-iv-016".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String USER_VOLUNTEER = "2";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path seedFile;
    private final Path seedFilesDir;
    private final Path dataDir;
    private JsonObject db;

    /** Thrown by handlers to answer with a failure code and a message the app shows. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
        Fail(String message) { this("0", message); }
    }

    /** A finished answer: HTTP status, content type and body bytes. */
    private record Reply(int status, String type, byte[] body) {}

    private StubServer(int port) throws IOException {
        seedFile = Paths.get(System.getProperty("stub.seed", "stubs/seed.json"));
        seedFilesDir = Paths.get(System.getProperty("stub.files", "stubs/files"));
        dataDir = Files.createTempDirectory("stubdata");
        db = loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public synchronized void reset() {
        try { db = loadSeed(); clearDataDir(); } catch (IOException e) { throw new IllegalStateException("Cannot reset stub server", e); }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try { clearDataDir(); Files.deleteIfExists(dataDir); } catch (IOException ignored) { /* temp dir leftovers are harmless */ }
    }

    public synchronized JsonObject data() { return db; }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(System.getProperty("stub.port", "8086")));
        System.out.println("Stub server on http://127.0.0.1:" + s.port() + "/");
        try { Thread.currentThread().join(); } catch (InterruptedException e) { s.stop(); }
    }

    private JsonObject loadSeed() throws IOException {
        JsonObject o = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String k : new String[]{"users", "categories", "activities", "updates", "submissions"}) {
            if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        }
        return o;
    }

    private void clearDataDir() throws IOException {
        try (Stream<Path> files = Files.list(dataDir)) {
            for (Path p : (Iterable<Path>) files::iterator) Files.deleteIfExists(p);
        }
    }

    // ------------------------------------------------------------------ wire encryption

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }

    static String encrypt(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts one-line or line-wrapped Base64; a query value must arrive URL-encoded, as on any server. */
    static String decrypt(String text) throws Fail {
        if (text == null) throw new Fail("Missing value in request");
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(decodeBase64(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("Could not read the request");
        }
    }

    private static byte[] decodeBase64(String s) throws Fail {
        try { // line breaks of wrapped Base64 are dropped
            return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new Fail("Invalid image data");
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            reply = dispatch(ex, body);
        } catch (Exception e) {
            reply = json("0", "Server error: " + e.getMessage(), new JsonArray());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
            }
        } finally {
            ex.close();
        }
    }

    private static Reply json(String code, String message, JsonElement rows) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        o.add("rows", rows == null ? new JsonArray() : rows);
        return new Reply(200, "text/plain; charset=utf-8", encrypt(GSON.toJson(o)).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String message, JsonElement rows) { return json("1", message, rows); }

    private static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)); }

    private Reply dispatch(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        try {
            if (path.equals("FileDownload/download1")) return download(query.get("fileName"));
            String name = path;
            if (name.equals("privacypolicy")) return privacyPage();
            if (name.equals("saveActivityDetails_new")) return saveActivity(contentType, body);
            if (name.equals("saveUser")) {
                synchronized (this) { return saveUser(new String(body, StandardCharsets.UTF_8)); }
            }
            Map<String, String> in = new HashMap<>(bodyParams(body));
            in.putAll(query);
            synchronized (this) {
                switch (name) {
                    case "login_V1": return login(in);
                    case "forgotpassword_V1": return forgot(in);
                    case "abhiyaanupdates": return ok("Success", db.getAsJsonArray("updates").deepCopy());
                    case "categorylistlangUser": return categories(in);
                    case "activitylistlang": return activities(in);
                    case "masteractivitylistlang_V1": return fields(in);
                    case "getActivityCountBasedOnuserId": return counts(in);
                    case "getUserDetailsForDashboard_V1": return dashboard(in);
                    case "list": return volunteers(in);
                    case "deleteUserDetails_V1": return deleteUser(in);
                    default: return notFound();
                }
            }
        } catch (Fail f) {
            return json(f.code, f.getMessage(), new JsonArray());
        }
    }

    /** Splits the raw query on '&' and the first '=' (Base64 may contain '='), then URL-decodes. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(urlDecode(k).trim(), urlDecode(v));
        }
        return m;
    }

    private static String urlDecode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** A JSON object body as a string map (values as sent); anything else gives an empty map. */
    private static Map<String, String> bodyParams(byte[] body) {
        Map<String, String> m = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) return m;
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    String v = e.getValue().getAsString();
                    m.put(e.getKey(), v.contains("%") ? urlDecode(v) : v);
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON: no body parameters
        }
        return m;
    }

    /** The decrypted, trimmed value of a request parameter; missing or undecryptable → Fail. */
    private static String param(Map<String, String> in, String key) throws Fail {
        String v = in.get(key);
        if (v == null) throw new Fail("Missing parameter " + key);
        return decrypt(v).trim();
    }

    // ------------------------------------------------------------------ data helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e instanceof JsonNull) return "";
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static boolean sameId(String a, String b) {
        a = a.trim();
        b = b.trim();
        if (a.equals(b)) return !a.isEmpty();
        try { return Long.parseLong(a) == Long.parseLong(b); } catch (NumberFormatException e) { return false; }
    }

    /** An id as a JSON number when it is numeric, else as a string. */
    private static JsonPrimitive idValue(String s) {
        try { return new JsonPrimitive(Integer.parseInt(s.trim())); } catch (NumberFormatException e) { return new JsonPrimitive(s.trim()); }
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String key, String idField, String id) {
        for (JsonObject o : list(key)) if (sameId(str(o, idField), id)) return o;
        return null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A JSON object from key/value pairs (values: JsonElement, Number or anything else as a string). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject idName(JsonObject o) { return obj("id", o.get("id"), "name", str(o, "name")); }

    /** The user and everyone that user created (a district user's master volunteers). */
    private Set<String> userAndCreated(String userId) {
        Set<String> ids = new HashSet<>();
        ids.add(userId.trim());
        for (JsonObject u : list("users")) if (sameId(str(u, "createdBy"), userId)) ids.add(str(u, "id"));
        return ids;
    }

    private static boolean inSet(Set<String> ids, String id) {
        for (String s : ids) if (sameId(s, id)) return true;
        return false;
    }

    private JsonObject field(JsonObject activity, String fieldId) {
        for (JsonElement e : arr(activity, "fields")) if (sameId(str(e.getAsJsonObject(), "id"), fieldId)) return e.getAsJsonObject();
        return null;
    }

    private int nextId(String key, String idField) {
        int max = 0;
        for (JsonObject o : list(key)) {
            try { max = Math.max(max, Integer.parseInt(str(o, idField))); } catch (NumberFormatException ignored) { /* non-numeric id */ }
        }
        return max + 1;
    }

    private static String safeName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    // ------------------------------------------------------------------ endpoints

    private Reply login(Map<String, String> in) throws Fail {
        String user = param(in, "username");
        String pass = param(in, "password");
        for (JsonObject u : list("users")) {
            String p = str(u, "password");
            if (!user.isEmpty() && user.equals(str(u, "username")) && !p.isEmpty() && p.equals(pass)) {
                return ok("Login successful", obj("id", idValue(str(u, "id")), "usertype", str(u, "usertype")));
            }
        }
        throw new Fail("Invalid username or password");
    }

    private Reply forgot(Map<String, String> in) throws Fail {
        String user = param(in, "username");
        for (JsonObject u : list("users")) {
            if (!user.isEmpty() && user.equals(str(u, "username"))) return ok("Password reset instructions have been sent to " + str(u, "email"), new JsonArray());
        }
        throw new Fail("No user found with this username");
    }

    private static boolean typeAllowed(JsonObject category, String userType) {
        if (userType.isEmpty() || !category.has("userTypes")) return true;
        for (JsonElement t : arr(category, "userTypes")) if (sameId(t.getAsString(), userType)) return true;
        return false;
    }

    private Reply categories(Map<String, String> in) throws Fail {
        String type = param(in, "userType");
        JsonArray rows = new JsonArray();
        for (JsonObject c : list("categories")) if (typeAllowed(c, type)) rows.add(idName(c));
        return ok("Success", rows);
    }

    private Reply activities(Map<String, String> in) throws Fail {
        String cat = param(in, "catid");
        String type = in.containsKey("userType") ? param(in, "userType") : "";
        JsonObject category = find("categories", "id", cat);
        JsonArray rows = new JsonArray();
        if (category != null && typeAllowed(category, type)) {
            for (JsonObject a : list("activities")) {
                if (sameId(str(a, "categoryId"), cat) && typeAllowed(a, type)) rows.add(idName(a));
            }
        }
        return ok("Success", rows);
    }

    private Reply fields(Map<String, String> in) throws Fail {
        JsonObject activity = find("activities", "id", param(in, "actid"));
        if (activity == null) throw new Fail("No activity found with this id");
        JsonArray ui = new JsonArray();
        for (JsonElement e : arr(activity, "fields")) {
            JsonObject f = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement o : arr(f, "options")) options.add(idName(o.getAsJsonObject()));
            ui.add(obj("id", f.get("id"), "fieldname", str(f, "fieldname"), "datatypeid", f.get("datatypeid"),
                    "validationType", str(f, "validationType"),
                    "validationValue", f.has("validationValue") ? f.get("validationValue") : new JsonPrimitive(0),
                    "idnamemodelUI", options));
        }
        return ok("Success", obj("messagemodelUI", ui));
    }

    private Reply counts(Map<String, String> in) throws Fail {
        Set<String> users = userAndCreated(param(in, "userID"));
        JsonArray rows = new JsonArray();
        for (JsonObject a : list("activities")) {
            int n = 0;
            for (JsonObject s : list("submissions")) {
                if (sameId(str(s, "actid"), str(a, "id")) && inSet(users, str(s, "userId"))) n++;
            }
            if (n > 0) rows.add(obj("activity_id", idValue(str(a, "id")), "name", str(a, "name"), "image", str(a, "image"), "count", n));
        }
        if (rows.isEmpty()) throw new Fail("3", "No record found");
        return ok("Success", rows);
    }

    private static String optionNames(JsonObject field, String answer, boolean many) {
        List<String> out = new ArrayList<>();
        for (String id : many ? answer.split(",") : new String[]{answer}) {
            String name = id.trim();
            for (JsonElement o : arr(field, "options")) {
                if (sameId(str(o.getAsJsonObject(), "id"), id)) name = str(o.getAsJsonObject(), "name");
            }
            if (!name.isEmpty()) out.add(name);
        }
        return String.join(",", out);
    }

    private Reply dashboard(Map<String, String> in) throws Fail {
        Set<String> users = userAndCreated(param(in, "userid"));
        String actId = param(in, "actid");
        JsonObject activity = find("activities", "id", actId);
        JsonArray rows = new JsonArray();
        if (activity == null) return ok("Success", rows);
        for (JsonObject s : list("submissions")) {
            if (!sameId(str(s, "actid"), actId) || !inSet(users, str(s, "userId"))) continue;
            JsonObject submitter = find("users", "id", str(s, "userId"));
            for (JsonElement e : arr(s, "answers")) {
                JsonObject a = e.getAsJsonObject();
                String answer = str(a, "answer");
                JsonObject f = field(activity, str(a, "mafmid"));
                if (f == null || answer.isEmpty()) continue;
                String type = str(f, "datatypeid");
                if (sameId(type, "3")) answer = optionNames(f, answer, false);
                if (sameId(type, "4")) answer = optionNames(f, answer, true);
                rows.add(obj("adid", idValue(str(s, "adid")), "actid", idValue(str(s, "actid")),
                        "activityname", str(activity, "name"), "username", submitter == null ? "" : str(submitter, "name"),
                        "createddate", str(s, "createddate"), "mafmid", idValue(str(a, "mafmid")),
                        "datatypeid", idValue(type), "fieldname", str(f, "fieldname"), "answer", answer));
            }
        }
        return ok("Success", rows);
    }

    private Reply volunteers(Map<String, String> in) throws Fail {
        String createdBy = param(in, "createdBy");
        JsonArray rows = new JsonArray();
        for (JsonObject u : list("users")) {
            if (!sameId(str(u, "createdBy"), createdBy)) continue;
            JsonObject row = obj("id", idValue(str(u, "id")));
            for (String k : new String[]{"name", "imagepath", "gender", "mobileNo", "email", "education", "isrecovered"}) row.addProperty(k, str(u, k));
            rows.add(row);
        }
        if (rows.isEmpty()) throw new Fail("3", "No volunteer found");
        return ok("Success", rows);
    }

    private Reply saveUser(String body) throws Fail {
        JsonObject req;
        try {
            req = JsonParser.parseString(decrypt(body)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("Could not read the request");
        }
        String name = str(req, "name");
        String mobile = str(req, "mobileNo");
        String email = str(req, "email");
        if (name.isEmpty()) throw new Fail("Name is required");
        if (mobile.isEmpty()) throw new Fail("Mobile number is required");
        for (JsonObject u : list("users")) {
            if (mobile.equals(str(u, "mobileNo"))) throw new Fail("A user with this mobile number already exists");
            if (!email.isEmpty() && email.equalsIgnoreCase(str(u, "email"))) throw new Fail("A user with this email already exists");
        }
        int id = nextId("users", "id");
        String image = str(req, "image");
        String imagePath = image.isEmpty() ? "" : "user_" + id + ".jpg";
        if (!image.isEmpty()) writeFile(imagePath, decodeBase64(image));
        db.getAsJsonArray("users").add(obj("id", id, "usertype", USER_VOLUNTEER, "name", name, "email", email,
                "mobileNo", mobile, "gender", str(req, "gender"), "education", str(req, "education"),
                "isrecovered", str(req, "isrecovered"), "imagepath", imagePath, "createdBy", idValue(str(req, "createdBy"))));
        return ok("Master volunteer added successfully", obj("id", id));
    }

    private Reply deleteUser(Map<String, String> in) throws Fail {
        String id = param(in, "id");
        JsonArray users = db.getAsJsonArray("users");
        for (int i = 0; i < users.size(); i++) {
            JsonObject u = users.get(i).getAsJsonObject();
            if (sameId(str(u, "id"), id) && USER_VOLUNTEER.equals(str(u, "usertype"))) {
                users.remove(i);
                return ok("Master volunteer deleted successfully", new JsonArray());
            }
        }
        throw new Fail("No volunteer found with this id");
    }

    // ------------------------------------------------------------------ activity upload (multipart)

    private record Part(String name, String filename, byte[] data) {}

    private Reply saveActivity(String contentType, byte[] body) throws Fail {
        List<Part> parts = parseMultipart(contentType, body);
        String userJson = null;
        List<Part> files = new ArrayList<>();
        for (Part p : parts) {
            if ("user".equals(p.name) && p.filename == null) userJson = new String(p.data, StandardCharsets.UTF_8).trim();
            else if (p.filename != null) files.add(p);
        }
        if (userJson == null) throw new Fail("Missing activity details");
        JsonArray details;
        try { details = arr(JsonParser.parseString(userJson).getAsJsonObject(), "details"); } catch (RuntimeException e) { throw new Fail("Could not read the activity details"); }
        if (details.isEmpty()) throw new Fail("No activity details to save");
        synchronized (this) {
            JsonObject first = details.get(0).getAsJsonObject();
            String actId = str(first, "actid");
            JsonObject activity = find("activities", "id", actId);
            if (activity == null) throw new Fail("No activity found with this id");
            int adid = nextId("submissions", "adid");
            List<String> written = new ArrayList<>();
            try {
                JsonArray answers = new JsonArray();
                for (JsonElement e : details) {
                    JsonObject d = e.getAsJsonObject();
                    String mafmid = str(d, "mafmid");
                    String answer = str(d, "answer");
                    if ("base64".equalsIgnoreCase(str(d, "dataType")) && !answer.isEmpty()) {
                        List<String> names = new ArrayList<>();
                        for (String img : answer.split(",")) {
                            if (img.trim().isEmpty()) continue;
                            String fn = adid + "_" + mafmid + "_" + (names.size() + 1) + ".jpg";
                            writeFile(fn, decodeBase64(img));
                            written.add(fn);
                            names.add(fn);
                        }
                        answer = String.join(",", names);
                    }
                    answers.add(obj("mafmid", idValue(mafmid), "answer", answer));
                }
                List<String> fileNames = new ArrayList<>();
                for (Part f : files) {
                    String fn = adid + "_" + safeName(f.filename);
                    for (int k = 2; fileNames.contains(fn); k++) fn = adid + "_" + k + "_" + safeName(f.filename);
                    writeFile(fn, f.data);
                    written.add(fn);
                    fileNames.add(fn);
                }
                if (!fileNames.isEmpty()) recordFiles(activity, answers, String.join(",", fileNames));
                db.getAsJsonArray("submissions").add(obj("adid", adid, "actid", idValue(actId), "userId", idValue(str(first, "userId")),
                        "createddate", LocalDateTime.now().format(DATE_FMT), "answers", answers));
            } catch (Fail f) {
                for (String fn : written) dataDir.resolve(fn).toFile().delete();
                throw f;
            }
            return ok("Data saved successfully", obj("adid", adid));
        }
    }

    /** Sets the answer of the activity's first files field (datatype 10) to the stored names. */
    private static void recordFiles(JsonObject activity, JsonArray answers, String names) {
        String fieldId = null;
        for (JsonElement e : arr(activity, "fields")) {
            if (sameId(str(e.getAsJsonObject(), "datatypeid"), "10")) { fieldId = str(e.getAsJsonObject(), "id"); break; }
        }
        if (fieldId == null) return;
        for (JsonElement e : answers) {
            if (sameId(str(e.getAsJsonObject(), "mafmid"), fieldId)) { e.getAsJsonObject().addProperty("answer", names); return; }
        }
        answers.add(obj("mafmid", idValue(fieldId), "answer", names));
    }

    private static List<Part> parseMultipart(String contentType, byte[] body) throws Fail {
        String boundary = null;
        if (contentType != null) {
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null || boundary.isEmpty()) throw new Fail("Expected a multipart/form-data request");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        if (pos < 0) throw new Fail("Malformed multipart request");
        pos += delim.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headStart < 2 || headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) throw new Fail("Malformed multipart request");
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                name = headerParam(line, "name");
                filename = headerParam(line, "filename");
            }
            parts.add(new Part(name, filename, Arrays.copyOfRange(body, headEnd + 4, end)));
            pos = end + next.length;
        }
        return parts;
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = piece.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ files and pages

    private void writeFile(String name, byte[] data) throws Fail {
        try { Files.write(dataDir.resolve(name), data); } catch (IOException e) { throw new Fail("Could not store file " + name); }
    }

    private Reply download(String fileName) {
        if (fileName == null) return notFound();
        String name = fileName.trim();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) return notFound();
        for (Path dir : new Path[]{dataDir, seedFilesDir}) {
            Path p = dir.resolve(name);
            if (!Files.isRegularFile(p)) continue;
            try { return new Reply(200, mimeType(name), Files.readAllBytes(p)); } catch (IOException e) { return notFound(); }
        }
        return notFound();
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static Reply privacyPage() {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Privacy Policy</title></head><body>\n"
                + "<h1>Privacy Policy</h1>\n"
                + "<p>This is the privacy page of the local stand-in server used for development and tests; "
                + "it is not the campaign's production service.</p>\n"
                + "<p>The app stores on this server: your login (username and password check), the details of "
                + "master volunteers you add (name, mobile number, email, gender, education, recovery status, photo), "
                + "the activity reports you submit with their pictures, attached files and location coordinates.</p>\n"
                + "<p>Everything is kept in memory and a temporary folder and is discarded when the server stops or is reset.</p>\n"
                + "</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
