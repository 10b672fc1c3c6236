// Stand-in for the app's web service (it can't be reached here): a small server on the JDK's HTTP
// server that answers the app's /json/*.php calls from a data file in the app's wire format
// (the entities' Gson keys, dates "yyyy-MM-dd HH:mm:ss"), records what the app sends, and serves
// the files beside the data file. A date written "@+N HH:mm:ss" is that time N days from today.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Both listeners, plain HTTP on port 80 and TLS on 443 with the key store named by stub.tls, hand
 * every request to one synchronized handler, and start keeps a single instance whose load swaps in
 * the new data and empties every recorded map and list. Queries go through select, which keeps a
 * collection's records whose update string sorts after ts, whose region and community keys are
 * among the comma-separated regions and comms values, and, for games, whose tournament matches the
 * l field of a queried region, then orders them by update string.
 */
public class StubServer {
    /** The Gson key of each collection's update time, region, community and tournament. */
    static final Map<String, String[]> KEYS = new HashMap<>();
    static {
        KEYS.put("communities", new String[] {"d", null, null, null});
        KEYS.put("regions", new String[] {"g", null, null, null});
        KEYS.put("events", new String[] {"aa", "d", "e", null});
        KEYS.put("places", new String[] {"ac", "e", "f", null});
        KEYS.put("games", new String[] {"j", null, null, "b"});
        KEYS.put("newsCategories", new String[] {"e", null, null, null});
        KEYS.put("newsItems", new String[] {"h", null, null, null});
    }
    static final Pattern RELATIVE = Pattern.compile("@([+-]\\d+) (\\d\\d:\\d\\d:\\d\\d)");

    private static StubServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private File dataFile;
    private JsonObject data;

    /** What the app sent: device to token, device to regions and communities, attending, impressions. */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> regions = new HashMap<>();
    public final Map<String, String> comms = new HashMap<>();
    public final Map<String, String> attending = new HashMap<>();
    public final List<String> impressions = new ArrayList<>();
    public final List<String> requests = new ArrayList<>();

    /** Starts the server on ports 80 and 443 of 127.0.0.1, or loads the data file anew into the running one. */
    public static synchronized StubServer start(File dataFile) throws Exception {
        if (running == null) running = new StubServer();
        running.load(dataFile);
        return running;
    }

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();
        KeyStore ks = KeyStore.getInstance("JKS");
        char[] pass = "stubpass".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.tls", "target/stub-tls.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    synchronized void load(File file) throws IOException {
        dataFile = file;
        data = JsonParser.parseString(resolveDates(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)))
                .getAsJsonObject();
        tokens.clear();
        regions.clear();
        comms.clear();
        attending.clear();
        impressions.clear();
        requests.clear();
    }

    static String resolveDates(String text) {
        Matcher m = RELATIVE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + m.group(2));
        }
        return m.appendTail(sb).toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        requests.add(exchange.getRequestURI().toString());
        String reply;
        switch (path) {
            case "/json/getCommRegs.php":
                reply = array(select("communities", q), select("regions", q)).toString();
                break;
            case "/json/getEvents.php":
                reply = select("events", q).toString();
                break;
            case "/json/getBusinessEntities.php":
                reply = select("places", q).toString();
                break;
            case "/json/getScores.php":
                reply = select("games", q).toString();
                break;
            case "/json/getAndroidNews.php":
                reply = array(select("newsCategories", q), select("newsItems", q)).toString();
                break;
            case "/json/getAndroidServerSettings.php":
                reply = data.get("settings").toString();
                break;
            case "/json/registerDevice.php":
                reply = record(tokens, q.get("tmid"), q.get("device_token"), path);
                break;
            case "/json/syncRegions.php":
                reply = record(regions, q.get("tmid"), q.get("regions"), path);
                break;
            case "/json/syncComms.php":
                reply = record(comms, q.get("tmid"), q.get("comms"), path);
                break;
            case "/json/syncAttendingFlag.php":
                reply = record(attending, q.get("udid") + "/" + q.get("id"), q.get("attending"), path);
                break;
            case "/json/logAdImpression.php":
                impressions.add(q.get("udid") + "/" + q.get("id"));
                System.out.println("stub server: " + path + " " + q.get("udid") + " = " + q.get("id"));
                reply = "OK";
                break;
            default:
                File file = new File(dataFile.getParentFile(), path);
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static String record(Map<String, String> into, String key, String value, String path) {
        into.put(key, value);
        System.out.println("stub server: " + path + " " + key + " = " + value);
        return "OK";
    }

    private static JsonArray array(JsonArray... parts) {
        JsonArray result = new JsonArray();
        for (JsonArray part : parts) result.add(part);
        return result;
    }

    /** The collection's records of the queried regions and communities, updated after ts, oldest update first. */
    private JsonArray select(String collection, Map<String, String> q) {
        String[] keys = KEYS.get(collection);
        List<String> regionIds = list(q.get("regions"));
        List<String> commIds = list(q.get("comms"));
        List<String> tournaments = new ArrayList<>();
        for (JsonElement region : data.getAsJsonArray("regions")) {
            JsonObject r = region.getAsJsonObject();
            if (regionIds.contains(r.get("a").getAsString()) && r.has("l")) tournaments.add(r.get("l").getAsString());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(collection)) {
            JsonObject o = element.getAsJsonObject();
            if (q.get("ts") != null && o.get(keys[0]).getAsString().compareTo(q.get("ts")) <= 0) continue;
            if (keys[1] != null && !regionIds.contains(o.get(keys[1]).getAsString())) continue;
            if (keys[2] != null && !commIds.contains(o.get(keys[2]).getAsString())) continue;
            if (keys[3] != null && !tournaments.contains(o.get(keys[3]).getAsString())) continue;
            rows.add(o);
        }
        rows.sort(Comparator.comparing(o -> o.get(keys[0]).getAsString()));
        JsonArray result = new JsonArray();
        rows.forEach(result::add);
        return result;
    }

    private static List<String> list(String ids) {
        return ids == null ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
