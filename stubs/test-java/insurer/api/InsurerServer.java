// Stand-in for the insurer's API (test stub, not the insurer's code): a local HTTPS server that replaces the
// insurer's JSON API for tests and manual runs. State is in memory, loaded from stubs/api/seed.json.
package insurer.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The insurer API stand-in: an HTTPS server on 127.0.0.1 (port 443 by default) answering the app's
 * {@code ApiService} calls under {@value #BASE}, plus the captcha image and bank icons the app loads by URL.
 * <p>
 * Tests call {@link #startShared()} (idempotent; when another class loader already runs the server on the port,
 * a handle that talks to it over HTTP is returned), then {@link #reset()}, {@link #lastCode(String)} and
 * {@link #captchaText()}. The same is reachable over HTTP from loopback: {@code GET /__test/reset},
 * {@code /__test/outbox?to=<address>}, {@code /__test/captcha}, {@code /__test/rate?max=&seconds=},
 * {@code /__test/expire}, {@code /__test/clock?offset=<ms>}, {@code /__test/version?code=},
 * {@code /__test/change?policy=&type=&by=<operator objId>}, {@code /__test/begin?policy=}, {@code /__test/ping}.
 */
public final class InsurerServer {

    public static final String BASE = "/sirael/u3intf/json/v1/";
    private static final boolean VERBOSE = Boolean.getBoolean("insurer.verbose");
    private static InsurerServer shared;

    private final int port;
    private final HttpsServer server;
    private final Store store;
    private final Http.Router router = new Http.Router();
    private final SSLContext ssl;

    private InsurerServer(int port, SSLContext ssl, HttpsServer server, Store store) {
        this.port = port;
        this.ssl = ssl;
        this.server = server;
        this.store = store;
        AuthApi.register(router);
        MiscApi.register(router);
        PolicyApi.register(router);
        AccountApi.register(router);
        WorkflowApi.register(router);
        DocumentApi.register(router);
    }

    /**
     * Starts the server once per JVM (keystore {@code ${tls.dir}/server.p12}, seed
     * {@code ${stubs.dir}/api/seed.json}, port {@code ${insurer.port}} or 443) and returns it.
     */
    public static synchronized InsurerServer startShared() {
        if (shared != null) {
            return shared;
        }
        Path keystore = Paths.get(System.getProperty("tls.dir", "target/tls"), "server.p12");
        Path seed = Paths.get(System.getProperty("stubs.dir", "stubs"), "api", "seed.json");
        int port = Integer.getInteger("insurer.port", 443);
        try {
            SSLContext ssl = sslContext(keystore);
            if (listening(port)) {
                shared = new InsurerServer(port, ssl, null, null);
            } else {
                try {
                    shared = start(ssl, seed, port);
                } catch (java.net.BindException e) {
                    shared = new InsurerServer(port, ssl, null, null);
                }
            }
            return shared;
        } catch (Exception e) {
            throw new IllegalStateException("insurer API stand-in could not start: " + e, e);
        }
    }

    /** Starts a server with the given keystore (password changeit), seed file and port. */
    public static InsurerServer start(Path keystore, Path seed, int port) throws Exception {
        return start(sslContext(keystore), seed, port);
    }

    private static InsurerServer start(SSLContext ssl, Path seed, int port) throws Exception {
        Store store = new Store(seed);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "insurer-stub");
            t.setDaemon(true);
            return t;
        }));
        InsurerServer s = new InsurerServer(port, ssl, server, store);
        server.createContext("/", s::handle);
        server.start();
        System.out.println("[insurer] API stand-in ready on https://" + address().getHostAddress() + ":" + port + BASE + " (seed " + seed + ")");
        return s;
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks;
        try {
            ks = KeyStore.getInstance("PKCS12", "SUN");
        } catch (Exception e) {
            ks = KeyStore.getInstance("PKCS12");
        }
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pw);
        }
        // The default providers: SunJSSE in a plain JVM; under Robolectric Conscrypt comes first, and SunJSSE
        // cannot start there (its EC group table fails to initialise with Conscrypt's EC parameters).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        SSLContext ssl = SSLContext.getInstance("TLS");
        kmf.init(ks, pw);
        tmf.init(ks);
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    /**
     * The loopback address the app's host name points at (the hosts file given by jdk.net.hosts.file), so that
     * runs side by side can each use their own; 127.0.0.1 when the name does not resolve.
     */
    static InetAddress address() {
        try {
            InetAddress a = InetAddress.getByName("www.insurer.example");
            return a.isLoopbackAddress() ? a : InetAddress.getLoopbackAddress();
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int port() {
        return port;
    }

    /** Stops a server started by this class loader. */
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        synchronized (InsurerServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    // ---------------------------------------------------------------- test accessors

    /** Reloads the seed: all state changes, sessions, codes and uploads are dropped. */
    public void reset() {
        if (store == null) {
            admin("reset");
            return;
        }
        synchronized (store) {
            try {
                store.load();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last one-time code (or new password) sent to an e-mail address or phone number, or null. */
    public String lastCode(String to) {
        JsonObject m = lastMessage(to);
        return m == null ? null : Store.s(m, "code");
    }

    /** The last message sent to an address ({time, channel, to, text, code}), or null. */
    public JsonObject lastMessage(String to) {
        if (store == null) {
            String body = admin("outbox?to=" + URLEncoder.encode(to, StandardCharsets.UTF_8));
            return body == null ? null : JsonParser.parseString(body).getAsJsonObject();
        }
        synchronized (store) {
            JsonObject m = store.lastMessage(to);
            return m == null ? null : m.deepCopy();
        }
    }

    /** The text shown in the last captcha image, or null. */
    public String captchaText() {
        if (store == null) {
            String body = admin("captcha");
            return body == null ? null : Store.s(JsonParser.parseString(body).getAsJsonObject(), "text");
        }
        synchronized (store) {
            return store.lastCaptcha == null ? null : store.captchas.get(store.lastCaptcha);
        }
    }

    /** Sets the request rate above which a client gets 429: max requests per window of seconds. */
    public void setRateLimit(int max, int seconds) {
        if (store == null) {
            admin("rate?max=" + max + "&seconds=" + seconds);
            return;
        }
        synchronized (store) {
            store.rateMax = max;
            store.rateSeconds = seconds;
            store.rate.clear();
        }
    }

    /** Lets every one-time code sent so far run out, as if the user typed it too late. */
    public void expireCodes() {
        if (store == null) {
            admin("expire");
            return;
        }
        synchronized (store) {
            store.expireCodes();
        }
    }

    /** Moves the time {@code currentTime} reports by the given milliseconds from this machine's clock, until reset. */
    public void setClockOffset(long millis) {
        if (store == null) {
            admin("clock?offset=" + millis);
            return;
        }
        synchronized (store) {
            store.clockOffset = millis;
        }
    }

    /** Sets the code the app-version check answers ("UNSUPPORTED" or a version code), until reset. */
    public void setVersionCode(String code) {
        if (store == null) {
            admin("version?code=" + code);
            return;
        }
        synchronized (store) {
            store.settings.addProperty("androidVersionCode", code);
        }
    }

    /**
     * Gives the policy one open change (state NOVY_ZM, no task on the policy) of this type, started by the operator
     * with this objId (the insurer's staff or another user when not the client's), in place of its open ones.
     */
    public void openChange(String policyId, String type, int responsibleObjId) {
        if (store == null) {
            admin("change?policy=" + policyId + "&type=" + type + "&by=" + responsibleObjId);
            return;
        }
        synchronized (store) {
            openChange(store, policyId, type, responsibleObjId);
        }
    }

    private static void openChange(Store st, String policyId, String type, int responsibleObjId) {
        JsonObject policy = st.policy(policyId);
        for (int k = st.changes.size() - 1; k >= 0; k--) {
            JsonObject c = st.changes.get(k).getAsJsonObject();
            if (policyId.equals(Store.s(c, "_policy")) && PolicyApi.OPEN_CHANGE.contains(Store.s(c, "state"))) {
                st.changes.remove(k);
                st.removeIssuesFor(policy, String.valueOf(Store.i(c, "objId")), "621818", "621819");
            }
        }
        st.changes.add(Store.o("objId", st.nextId(), "btObjId", st.nextId(), "type", type, "state", "NOVY_ZM",
                "btResponsibleObjId", responsibleObjId, "created", Store.now(), "_policy", policyId,
                "_request", new JsonObject(), "_participations", Store.arr(policy, "_participations").deepCopy()));
    }

    /** Lets the policy begin today, as one taken out today: a change can be made from tomorrow on. Until reset. */
    public void beginToday(String policyId) {
        if (store == null) {
            admin("begin?policy=" + policyId);
            return;
        }
        synchronized (store) {
            beginToday(store, policyId);
        }
    }

    private static void beginToday(Store st, String policyId) {
        st.policy(policyId).addProperty("begin", Store.clock().toLocalDate().atStartOfDay().format(Store.DT));
    }

    /** Calls an admin route of the server run by another class loader; null on 404. */
    private String admin(String route) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + address().getHostAddress() + ":" + port + "/__test/" + route).openConnection();
            c.setSSLSocketFactory(ssl.getSocketFactory());
            c.setHostnameVerifier((host, session) -> address().getHostAddress().equals(host));
            int code = c.getResponseCode();
            if (code == 404) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("admin route " + route + " failed: " + e, e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange x) throws IOException {
        Http.Resp resp;
        String rawPath = x.getRequestURI().getRawPath();
        try {
            byte[] body = readAll(x.getRequestBody());
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
            }
            if (rawPath.startsWith("/__test/")) {
                resp = admin(x, rawPath.substring(8));
            } else if (!rawPath.startsWith(BASE)) {
                resp = Http.json(404, errorBody(404, "621002", "Neznámá adresa " + rawPath));
            } else {
                Http.Req q = new Http.Req(store, x.getRequestMethod(), rawPath.substring(BASE.length()),
                        x.getRequestURI().getRawQuery(), headers, body);
                resp = dispatch(q);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Http.json(500, errorBody(500, "621000", String.valueOf(e)));
        }
        if (VERBOSE) {
            System.out.println("[insurer] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + resp.status);
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            x.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (resp.type != null) {
            x.getResponseHeaders().set("Content-Type", resp.type);
        }
        boolean empty = resp.body == null || resp.status == 304 || "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
        if (!empty) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(resp.body);
            }
        }
        x.close();
    }

    private Http.Resp dispatch(Http.Req q) {
        synchronized (store) {
            try {
                if (limited(q)) {
                    return Http.json(429, errorBody(429, "621429", "Příliš mnoho požadavků, potvrďte, že nejste robot"));
                }
                Http.Handler h = router.find(q);
                if (h == null) {
                    return Http.json(404, errorBody(404, "621002", "Neznámá služba " + q.method + " " + q.path));
                }
                Object r = h.handle(q);
                if (r instanceof Http.Resp) {
                    return (Http.Resp) r;
                }
                return Http.json(200, r == null ? new JsonObject() : (com.google.gson.JsonElement) r);
            } catch (Http.ApiError e) {
                return Http.json(e.status, errorBody(e.status, e.code, e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                return Http.json(500, errorBody(500, "621000", String.valueOf(e)));
            }
        }
    }

    /** Counts the request against its client's window; true when over the limit. */
    private boolean limited(Http.Req q) {
        if (q.path.equals("RestUid") || q.path.equals("logout") || q.path.startsWith("system/captcha/")) {
            return false;
        }
        JsonObject op = q.optOp();
        String key = op == null ? "anonymous" : "operator:" + Store.i(op, "objId");
        long nowSec = Instant.now().getEpochSecond();
        long[] w = store.rate.computeIfAbsent(key, k -> new long[]{nowSec, 0});
        if (nowSec - w[0] >= store.rateSeconds) {
            w[0] = nowSec;
            w[1] = 0;
        }
        if (w[1] >= store.rateMax) {
            return true;
        }
        w[1]++;
        return false;
    }

    static JsonObject errorBody(int status, String code, String text) {
        JsonArray msgs = new JsonArray();
        msgs.add(Store.o("msgCode", code, "msgText", text));
        return Store.o("statusCode", String.valueOf(status), "statusName", status == 400 ? "Bad Request" : "Error",
                "runtimeMsgs", msgs);
    }

    private Http.Resp admin(HttpExchange x, String route) throws IOException {
        if (!x.getRemoteAddress().getAddress().isLoopbackAddress()) {
            return Http.json(403, errorBody(403, "621000", "Loopback only"));
        }
        Map<String, List<String>> query = Http.parseForm(x.getRequestURI().getRawQuery());
        synchronized (store) {
            switch (route) {
                case "ping":
                    return Http.json(200, Store.o("server", "insurer-api-stand-in", "port", port));
                case "reset":
                    store.load();
                    return Http.json(200, Store.o("reset", true));
                case "outbox":
                    if (!query.containsKey("to")) {
                        return Http.json(200, Store.a(store.outbox));
                    }
                    JsonObject m = store.lastMessage(query.get("to").get(0));
                    return m == null ? Http.json(404, errorBody(404, "621002", "Nothing sent")) : Http.json(200, m);
                case "captcha":
                    return store.lastCaptcha == null ? Http.json(404, errorBody(404, "621002", "No captcha"))
                            : Http.json(200, Store.o("handle", store.lastCaptcha, "text", store.captchas.get(store.lastCaptcha)));
                case "rate":
                    store.rateMax = Integer.parseInt(query.get("max").get(0));
                    store.rateSeconds = Integer.parseInt(query.get("seconds").get(0));
                    store.rate.clear();
                    return Http.json(200, Store.o("max", store.rateMax, "seconds", store.rateSeconds));
                case "expire":
                    store.expireCodes();
                    return Http.json(200, Store.o("expired", true));
                case "clock":
                    store.clockOffset = Long.parseLong(query.get("offset").get(0));
                    return Http.json(200, Store.o("offset", store.clockOffset));
                case "version":
                    store.settings.addProperty("androidVersionCode", query.get("code").get(0));
                    return Http.json(200, Store.o("code", query.get("code").get(0)));
                case "change":
                    openChange(store, query.get("policy").get(0), query.get("type").get(0),
                            Integer.parseInt(query.get("by").get(0)));
                    return Http.json(200, Store.o("opened", true));
                case "begin":
                    beginToday(store, query.get("policy").get(0));
                    return Http.json(200, Store.o("begin", true));
                default:
                    return Http.json(404, errorBody(404, "621002", "Unknown admin route"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Runs the server standalone: {@code InsurerServer <keystore.p12> [port] [seed.json]}.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: InsurerServer <server.p12 (password changeit)> [port=443] [seed.json=stubs/api/seed.json]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Path seed = args.length > 2 ? Paths.get(args[2])
                : Paths.get(System.getProperty("stubs.dir", "stubs"), "api", "seed.json");
        start(Paths.get(args[0]), seed, port);
        Thread.currentThread().join();
    }
}
