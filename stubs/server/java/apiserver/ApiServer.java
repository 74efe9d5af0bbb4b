/*
 * Stand-in for the magazine's API server, which can't be had here: a small working
 * replacement on 127.0.0.1 at a free port, started in-process by the tests and the start command.
 * It serves the content of stubs/server/data.json, in which "{base}" stands for mainUrl() (the
 * server's own address), so picture, audio and archive links point at /files/..., answered from
 * stubs/server/files/ and from the profile pictures uploaded in this run (/files/avatar/...).
 * Members, readers, form sign-ups and tokens are kept in memory per instance; every request is
 * recorded (requests(), last()).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    /** One request: its endpoint (or path, outside the API), form or query fields, uploaded files. */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String endpoint) {
            this.endpoint = endpoint;
        }

        String f(String name) {
            return fields.getOrDefault(name, "").trim();
        }
    }

    private static final String API = "/API/nAPI/", DIR = "stubs/server/";
    /** The app reads these statuses as text ("true"), the others with optBoolean. */
    private static final Set<String> TEXT_STATUS = Set.of("getMenu", "getArticlesList", "getPSDWebcast",
            "getArticleDetail1", "getPSDWebcastDetails", "updateMemberProfile.php", "setSubscription.php");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final HttpServer http;
    private final String mainUrl;
    private final JSONObject data;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<Map<String, String>>> stores = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 100;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mainUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            data = new JSONObject(Files.readString(Path.of(DIR + "data.json")).replace("{base}", mainUrl));
            for (String people : new String[]{"members", "readers"}) {
                JSONArray seed = data.getJSONArray(people);
                for (int i = 0; i < seed.length(); i++) {
                    Map<String, String> rec = new HashMap<>();
                    for (Iterator<String> k = seed.getJSONObject(i).keys(); k.hasNext(); ) {
                        String key = k.next();
                        rec.put(key, seed.getJSONObject(i).getString(key));
                    }
                    store(people).add(rec);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return mainUrl + API.substring(1);
    }

    public String mainUrl() {
        return mainUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Request last(String endpoint) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).endpoint.equals(endpoint)) return all.get(i);
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Request r = new Request(path.startsWith(API) ? path.substring(API.length()) : path);
        parseForm(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String sent = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (sent.startsWith("multipart/form-data"))
            parseMultipart(body, sent.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        else
            parseForm(new String(body, ISO_8859_1), r);
        requests.add(r);

        byte[] out = null;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                Path file = Path.of(DIR + "files", name);
                out = uploads.containsKey(name) ? uploads.get(name) : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                if (out != null) type = URLConnection.guessContentTypeFromName(name);
            } else if (path.startsWith(API)) {
                JSONObject answer = answer(r);
                if (answer != null && TEXT_STATUS.contains(r.endpoint))
                    answer.put("status", String.valueOf(answer.optBoolean("status")));
                if (answer != null) out = answer.toString().getBytes(UTF_8);
            }
            if (out == null) {
                code = 404;
                out = fail("Not found: " + r.endpoint).toString().getBytes(UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Request r) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.fields.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    /** Bytes map one to one onto ISO-8859-1 chars, so the text can be cut up and turned back into the same bytes. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name.group(1), value);
            else r.fields.put(name.group(1), new String(value, UTF_8));
        }
    }

    /** The answer to an API request, or null for an unknown endpoint. */
    private JSONObject answer(Request r) throws JSONException {
        JSONObject content = data.getJSONObject("content").optJSONObject(r.endpoint);
        if (content != null) return new JSONObject(content.toString()).put("status", true);
        switch (r.endpoint) {
            case "getArticlesList":
            case "getPSDWebcast":
                return articles(r.f("pageID"), r.f("date"));
            case "getArticleDetail1":
            case "getPSDWebcastDetails":
                return article(r.f("articleID").isEmpty() ? r.f("webcastId") : r.f("articleID"));
            case "searchArticles":
                return search(r.f("searchText").toLowerCase(Locale.ROOT), Integer.parseInt("0" + r.f("Page")));
            case "articleDownloadRegister": {
                JSONObject a = form(r, "readers", "FirstName LastName CompanyName Email Password Region", "Email",
                        "Thank you for registering.");
                return a.optBoolean("status") ? a.put("memberid", lastOf("readers").get("memberid")) : a;
            }
            case "articleDownloadLogin":
                return login("readers", r.f("Email"), r.f("Password"), r.f("Name"), r.f("social").equals("true"));
            case "registerCommunity":
                return form(r, "members", "FirstName LastName ScreenUserName Email Password Region", "Email ScreenUserName",
                        "Thank you for registering. You can log in now.");
            case "checkLogin":
                return login("members", r.f("LoginScreenUserName"), r.f("LoginPassword"), "", r.f("social").equals("true"),
                        "ScreenUserName");
            case "getMemberProfile":
            case "updateMemberProfile.php":
                return profile(r);
            case "deleteMemberProfilePic": {
                Map<String, String> m = find("members", "memberid", r.f("memberID"));
                if (m != null) m.remove("avatar");
                return (m == null ? fail("No member " + r.f("memberID")) : ok("Your picture was deleted."))
                        .put("avatar", data.getString("avatar"));
            }
            case "setContact":
                return form(r, "contacts", "FirstName LastName Organization EmailID", null,
                        "Thank you for your message. We will get back to you soon.");
            case "joinNewsLatter":
                return form(r, "newsletter", "Email", "Email", "Thank you for signing up for our newsletter.");
            case "setSubscription.php": {
                JSONObject a = form(r, "subscriptions", "FirstName LastName EmailID SubscribedFor Products0", "EmailID",
                        "Thank you for subscribing to the " + r.f("SubscribedFor") + " edition.");
                Object msg = a.remove("msg");
                return a.put(a.optBoolean("status") ? "successmessage" : "errormessage", msg);
            }
            case "saveToken":
                return form(r, "tokens", "Token", null, "Token saved.");
            case "getPuzzles": {
                JSONArray list = new JSONArray(), puzzles = data.getJSONArray("puzzles");
                for (int i = 0; i < puzzles.length(); i++)
                    list.put(new JSONObject().put("name", puzzles.getJSONObject(i).getString("name"))
                            .put("link", puzzles.getJSONObject(i).getString("link")));
                return new JSONObject().put("status", true).put("list", list);
            }
            case "getPuzzle":
                return puzzle(r.f("file"));
            default:
                return null;
        }
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", true).put("msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", false).put("msg", msg);
    }

    private List<Map<String, String>> store(String name) {
        return stores.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> lastOf(String store) {
        return store(store).get(store(store).size() - 1);
    }

    private Map<String, String> find(String store, String key, String value) {
        for (Map<String, String> rec : store(store))
            if (value.equalsIgnoreCase(rec.get(key))) return rec;
        return null;
    }

    /** The first of the space-separated required fields that is empty, or of the unique ones that is already stored. */
    private String check(Request r, String store, String required, String unique, Map<String, String> self) {
        for (String k : required.split(" "))
            if (r.f(k).isEmpty()) return "Please fill in " + k + ".";
        if (unique != null)
            for (String k : unique.split(" ")) {
                Map<String, String> other = find(store, k, r.f(k));
                if (other != null && other != self) return r.f(k) + " is already registered.";
            }
        return null;
    }

    /** Checks and keeps a form's fields in the store, each record with its own memberid. */
    private JSONObject form(Request r, String store, String required, String unique, String thanks) throws JSONException {
        String why = check(r, store, required, unique, null);
        if (why != null) return fail(why);
        Map<String, String> rec = new HashMap<>(r.fields);
        rec.put("memberid", String.valueOf(nextId++));
        store(store).add(rec);
        return ok(thanks);
    }

    /** By e-mail (or one of the other keys) and password; a social login finds or creates the account by e-mail. */
    private JSONObject login(String store, String who, String password, String name, boolean social, String... keys)
            throws JSONException {
        if (who.isEmpty()) return fail("Please fill in your e-mail.");
        Map<String, String> m = find(store, "Email", who);
        for (String k : keys)
            if (m == null && !social) m = find(store, k, who);
        if (m == null && social) {
            m = new HashMap<>(Map.of("memberid", String.valueOf(nextId++), "Email", who, "FirstName", name));
            store(store).add(m);
        }
        if (m == null || !social && !password.equals(m.get("Password")))
            return fail("Wrong e-mail, user name or password.");
        return ok("You are logged in.").put("memberid", m.get("memberid"));
    }

    /** getMemberProfile, or updateMemberProfile.php first saving the fields and the uploaded avatar. */
    private JSONObject profile(Request r) throws JSONException {
        Map<String, String> m = find("members", "memberid", r.f("memberID"));
        if (m == null) return fail("No member " + r.f("memberID"));
        if (r.endpoint.startsWith("update")) {
            String why = check(r, "members", "FirstName LastName Email ScreenUserName", "Email ScreenUserName", m);
            if (why != null) return fail(why);
            for (String k : new String[]{"FirstName", "LastName", "Email", "ScreenUserName", "Region"})
                m.put(k, r.f(k));
            byte[] avatar = r.files.get("avatar");
            if (avatar != null) {
                String name = "avatar/" + m.get("memberid") + "-" + nextId++ + ".png";
                uploads.put(name, avatar);
                m.put("avatar", mainUrl + "files/" + name);
            }
            return ok("Your profile was saved.");
        }
        return new JSONObject().put("status", true).put("firstname", m.get("FirstName")).put("lastname", m.get("LastName"))
                .put("screenname", m.getOrDefault("ScreenUserName", "")).put("region", m.getOrDefault("Region", ""))
                .put("email", m.get("Email")).put("avatar", m.getOrDefault("avatar", data.getString("avatar")));
    }

    private static String month(String yearMonth) {
        return YearMonth.parse(yearMonth).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
    }

    /** The list row of an article. */
    private static JSONObject card(JSONObject a) throws JSONException {
        return new JSONObject().put("articleid", a.getString("articleid")).put("title", a.getString("title"))
                .put("photo", a.optString("photo")).put("publishdate",
                        LocalDate.parse(a.getString("date")).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH)));
    }

    /** A page's articles of the month date names ("" = its latest), with every month it has. */
    private JSONObject articles(String pageId, String date) throws JSONException {
        JSONObject page = data.getJSONObject("pages").optJSONObject(pageId);
        if (page == null) return fail("No page " + pageId);
        JSONArray all = page.getJSONArray("articles"), list = new JSONArray(), months = new JSONArray();
        TreeSet<String> monthSet = new TreeSet<>(Collections.reverseOrder());
        for (int i = 0; i < all.length(); i++) monthSet.add(all.getJSONObject(i).getString("date").substring(0, 7));
        String shown = date.isEmpty() ? monthSet.first() : date;
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("date").startsWith(shown)) list.put(card(all.getJSONObject(i)));
        if (list.length() == 0) return fail("No articles in " + date + ".");
        for (String m : monthSet) months.put(new JSONObject().put("itemtext", month(m)).put("itemvalue", m));
        return new JSONObject().put("status", true).put("pagetitle", page.getString("title"))
                .put("listdate", shown.equals(monthSet.first()) ? "" : month(shown))
                .put("articles", list).put("archiveslist", months);
    }

    private List<JSONObject> allArticles() throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONObject pages = data.getJSONObject("pages");
        for (Iterator<String> k = pages.keys(); k.hasNext(); ) {
            JSONArray a = pages.getJSONObject(k.next()).getJSONArray("articles");
            for (int i = 0; i < a.length(); i++) all.add(a.getJSONObject(i));
        }
        return all;
    }

    private JSONObject article(String id) throws JSONException {
        for (JSONObject a : allArticles())
            if (a.getString("articleid").equals(id)) {
                JSONObject answer = new JSONObject().put("status", true).put("articletitle", a.getString("title"))
                        .put("author", a.optString("author")).put("publishdate", card(a).getString("publishdate"))
                        .put("photo", a.optString("photo")).put("htmlresource", a.optString("htmlresource"))
                        .put("articlecontent", Base64.getEncoder().encodeToString(a.getString("content").getBytes(UTF_8)));
                for (String k : new String[]{"FBShareLink", "url"})
                    if (a.has(k)) answer.put(k, a.getString(k));
                return answer;
            }
        return fail("No article " + id);
    }

    /** Articles whose title or text (without tags) holds the text, 20 a page. */
    private JSONObject search(String text, int page) throws JSONException {
        JSONArray hits = new JSONArray();
        int n = 0;
        for (JSONObject a : allArticles())
            if (!text.isEmpty() && (a.getString("title") + " " + a.getString("content").replaceAll("<[^>]*>", " "))
                    .toLowerCase(Locale.ROOT).contains(text) && n++ / 20 == page)
                hits.put(card(a));
        if (hits.length() == 0) return fail("No " + (page == 0 ? "" : "more ") + "articles found for \"" + text + "\".");
        return new JSONObject().put("status", true).put("pagetitle", "Search results").put("listdate", "").put("articles", hits);
    }

    /**
     * Builds a puzzle's grid from its rows ('#' a black cell) in the crossword-compiler layout that
     * crossword.Crossword reads: cells x outer, y inner, numbers in reading order on the cells that
     * start a word, the clues taken in that order.
     */
    private JSONObject puzzle(String link) throws JSONException {
        JSONArray puzzles = data.getJSONArray("puzzles");
        for (int p = 0; p < puzzles.length(); p++) {
            JSONObject pz = puzzles.getJSONObject(p);
            if (!pz.getString("link").equals(link)) continue;
            JSONArray rows = pz.getJSONArray("rows"), across = new JSONArray(), down = new JSONArray(), cells = new JSONArray();
            int size = rows.length(), number = 0, a = 0, d = 0;
            String[][] numbers = new String[size][size];
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++) {
                    boolean startsAcross = open(rows, x, y) && !open(rows, x - 1, y) && open(rows, x + 1, y);
                    boolean startsDown = open(rows, x, y) && !open(rows, x, y - 1) && open(rows, x, y + 1);
                    if (!startsAcross && !startsDown) continue;
                    numbers[x][y] = String.valueOf(++number);
                    if (startsAcross)
                        across.put(new JSONObject().put("-number", numbers[x][y]).put("#text", pz.getJSONArray("across").getString(a++)));
                    if (startsDown)
                        down.put(new JSONObject().put("-number", numbers[x][y]).put("#text", pz.getJSONArray("down").getString(d++)));
                }
            for (int x = 0; x < size; x++)
                for (int y = 0; y < size; y++) {
                    JSONObject cell = new JSONObject().put("-x", String.valueOf(x + 1)).put("-y", String.valueOf(y + 1));
                    if (!open(rows, x, y)) cell.put("-type", "block");
                    else cell.put("-solution", String.valueOf(rows.getString(y).charAt(x))).putOpt("-number", numbers[x][y]);
                    cells.put(cell);
                }
            JSONObject grid = new JSONObject().put("-width", String.valueOf(size)).put("-height", String.valueOf(size)).put("cell", cells);
            JSONArray clues = new JSONArray().put(new JSONObject().put("clue", across)).put(new JSONObject().put("clue", down));
            JSONObject crossword = new JSONObject().put("grid", grid).put("clues", clues);
            return new JSONObject().put("status", true).put("puzzle", new JSONObject().put("crossword-compiler",
                    new JSONObject().put("rectangular-puzzle", new JSONObject().put("crossword", crossword))));
        }
        return fail("No puzzle " + link);
    }

    private static boolean open(JSONArray rows, int x, int y) throws JSONException {
        return x >= 0 && y >= 0 && y < rows.length() && x < rows.getString(y).length() && rows.getString(y).charAt(x) != '#';
    }
}
