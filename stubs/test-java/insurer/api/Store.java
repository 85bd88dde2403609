// Stand-in for the insurer's API (test stub, not the insurer's code): the server's in-memory state.
package insurer.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The state of the insurer API stand-in, loaded from the seed file and changed by requests. JSON objects keep the
 * app's field names; keys starting with "_" are server-only and never sent. Relative dates in the seed
 * ("@now-2h", "@today+30d:d", "@today-3M:ym") are resolved at load time.
 */
final class Store {

    static final Gson GSON = new Gson();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** A login session (RestUid). */
    static final class Session {
        final int op;
        final Integer authInfo;

        Session(int op, Integer authInfo) {
            this.op = op;
            this.authInfo = authInfo;
        }
    }

    final Path seedFile;
    JsonObject settings;
    JsonObject confParams;
    JsonObject codelists;
    JsonArray operators;
    JsonArray parties;
    JsonArray authInfos;
    JsonArray policies;
    JsonArray accounts;
    JsonArray prescriptions;
    JsonArray changes;
    JsonArray cancelRequests;
    JsonArray cases;
    JsonArray messages;
    JsonArray tasks;
    JsonArray reminders;
    JsonArray templates;
    JsonArray reviews;

    final Map<String, JsonArray> docs = new LinkedHashMap<>();
    final Map<Integer, JsonObject> docById = new HashMap<>();
    final Map<Integer, List<byte[]>> files = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, JsonObject> challenges = new HashMap<>();
    final Map<String, JsonObject> registrations = new HashMap<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final Map<String, String> captchas = new LinkedHashMap<>();
    String lastCaptcha;
    final Set<String> trackers = new HashSet<>();
    final Map<String, long[]> rate = new HashMap<>();
    int rateMax;
    int rateSeconds;
    /** Milliseconds the time that {@code currentTime} reports is moved from this machine's clock; 0 after a load. */
    long clockOffset;
    private int nextId;

    Store(Path seedFile) throws IOException {
        this.seedFile = seedFile;
        load();
    }

    /** (Re)loads the seed: every change made by requests is dropped. */
    void load() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        seed = resolveDates(seed).getAsJsonObject();
        docs.clear();
        docById.clear();
        files.clear();
        avatars.clear();
        sessions.clear();
        challenges.clear();
        registrations.clear();
        outbox.clear();
        captchas.clear();
        lastCaptcha = null;
        trackers.clear();
        rate.clear();
        clockOffset = 0;
        nextId = 100000;
        settings = obj(seed, "settings");
        confParams = obj(seed, "confParams");
        codelists = obj(seed, "codelists");
        operators = arr(seed, "operators");
        parties = arr(seed, "parties");
        authInfos = arr(seed, "authInfos");
        policies = arr(seed, "policies");
        accounts = arr(seed, "accounts");
        prescriptions = arr(seed, "prescriptions");
        changes = arr(seed, "changes");
        cancelRequests = arr(seed, "cancelRequests");
        cases = arr(seed, "assistanceCases");
        messages = arr(seed, "messages");
        tasks = arr(seed, "tasks");
        reminders = arr(seed, "reminders");
        templates = arr(seed, "reminderTemplates");
        reviews = arr(seed, "reviewRequests");
        JsonArray big = arr(settings, "bigDecimalColumns");
        for (Entry<String, JsonElement> table : codelists.entrySet()) {
            for (JsonObject entry : list(table.getValue().getAsJsonArray())) {
                expandColumns(entry, big);
            }
        }
        JsonObject rl = obj(settings, "rateLimit");
        rateMax = rl.has("max") ? rl.get("max").getAsInt() : 600;
        rateSeconds = rl.has("seconds") ? rl.get("seconds").getAsInt() : 10;
        for (Entry<String, JsonElement> e : obj(seed, "documents").entrySet()) {
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                addDoc(e.getKey(), d.getAsJsonObject(), null);
            }
        }
        for (Entry<String, JsonElement> e : obj(seed, "archive").entrySet()) {
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                addDoc("documentsArchive/" + e.getKey(), d.getAsJsonObject(), null);
            }
        }
    }

    /** Seed shorthand: "_cols": {"KOD": "0800", "VALID": true, "PORADI": 3} becomes the entry's gclColumn list. */
    private static void expandColumns(JsonObject entry, JsonArray bigDecimal) {
        if (!entry.has("sclCode")) {
            entry.add("sclCode", entry.get("id"));
        }
        if (!entry.has("_cols")) {
            return;
        }
        JsonArray columns = arr(entry, "gclColumn");
        for (Entry<String, JsonElement> c : entry.getAsJsonObject("_cols").entrySet()) {
            JsonPrimitive v = c.getValue().getAsJsonPrimitive();
            String kind = v.isBoolean() ? "booleanValue" : !v.isNumber() ? "stringValue"
                    : bigDecimal.contains(new JsonPrimitive(c.getKey())) ? "bigDecimalValue" : "intValue";
            JsonObject column = o("columnCode", c.getKey());
            column.add(kind, v);
            columns.add(column);
        }
        entry.remove("_cols");
    }

    /** Dates every one-time code sent so far a day back, beyond any code lifetime. */
    void expireCodes() {
        String old = clock().minusDays(1).format(DT);
        for (JsonObject challenge : challenges.values()) {
            challenge.addProperty("created", old);
        }
    }

    // ---------------------------------------------------------------- ids, time

    synchronized int nextId() {
        return ++nextId;
    }

    static LocalDateTime clock() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    static String now() {
        return clock().format(DT);
    }

    static String today() {
        return clock().format(D);
    }

    /** Parses "yyyy-MM-dd[THH:mm:ss…]" (zone and fraction ignored); null when unparsable. */
    static LocalDateTime parse(String s) {
        if (s == null || s.length() < 10) {
            return null;
        }
        try {
            if (s.length() >= 19) {
                return LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T'), DT);
            }
            return java.time.LocalDate.parse(s.substring(0, 10), D).atStartOfDay();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static final Pattern REL = Pattern.compile("@(now|today)((?:[+-]\\d+[smhdMy])*)(?::(dt|d|ym|ymd))?");
    private static final Pattern OFF = Pattern.compile("([+-]\\d+)([smhdMy])");

    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), resolveDates(m.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolveDates(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                LocalDateTime t = m.group(1).equals("now") ? clock() : clock().toLocalDate().atStartOfDay();
                Matcher o = OFF.matcher(m.group(2));
                while (o.find()) {
                    long n = Long.parseLong(o.group(1));
                    switch (o.group(2)) {
                        case "s": t = t.plusSeconds(n); break;
                        case "m": t = t.plusMinutes(n); break;
                        case "h": t = t.plusHours(n); break;
                        case "d": t = t.plusDays(n); break;
                        case "M": t = t.plusMonths(n); break;
                        default: t = t.plusYears(n); break;
                    }
                }
                String f = m.group(3) == null ? "dt" : m.group(3);
                String v = f.equals("d") ? t.format(D) : f.equals("ym") ? t.format(DateTimeFormatter.ofPattern("yyyy-MM"))
                        : f.equals("ymd") ? t.format(DateTimeFormatter.BASIC_ISO_DATE) : t.format(DT);
                return new JsonPrimitive(v);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject obj(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonObject()) {
            return o.getAsJsonObject(key);
        }
        JsonObject n = new JsonObject();
        o.add(key, n);
        return n;
    }

    /** The object under key, or null. */
    static JsonObject child(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            return o.getAsJsonArray(key);
        }
        JsonArray n = new JsonArray();
        o.add(key, n);
        return n;
    }

    static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && !o.get(key).isJsonObject()
                && !o.get(key).isJsonArray() ? o.get(key).getAsString() : null;
    }

    static Integer i(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean b(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static double d(JsonObject o, String key) {
        String v = s(o, key);
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** Builds an object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v == null) {
                continue;
            }
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[k], (Boolean) v);
            } else {
                o.addProperty((String) kv[k], v.toString());
            }
        }
        return o;
    }

    static JsonArray a(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                if (e.isJsonObject()) {
                    l.add(e.getAsJsonObject());
                }
            }
        }
        return l;
    }

    static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonObject o : list(a)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** A deep copy without server-only ("_") keys: what goes on the wire. */
    static JsonElement out(JsonElement e) {
        if (e == null) {
            return new JsonObject();
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!m.getKey().startsWith("_")) {
                    o.add(m.getKey(), out(m.getValue()));
                }
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(out(x));
            }
            return a;
        }
        return e;
    }

    static JsonObject page(String key, List<JsonObject> items, Integer offset, Integer limit) {
        int from = Math.min(items.size(), offset == null ? 0 : Math.max(0, offset));
        int to = limit == null ? items.size() : Math.min(items.size(), from + Math.max(0, limit));
        return o(key, a(items.subList(from, to)), "totalEntries", items.size(), "returnedEntries", to - from);
    }

    // ---------------------------------------------------------------- lookups

    JsonObject operator(Integer objId) {
        return objId == null ? null : find(operators, "objId", objId);
    }

    JsonObject operatorByLogin(String login) {
        for (JsonObject op : list(operators)) {
            if (login != null && login.equalsIgnoreCase(s(op, "login"))) {
                return op;
            }
        }
        return null;
    }

    JsonObject authInfoByContent(String content) {
        return content == null || content.isEmpty() ? null : find(authInfos, "content", content);
    }

    JsonObject party(Integer objId) {
        return objId == null ? null : find(parties, "objId", objId);
    }

    JsonObject partyOf(JsonObject op) {
        return party(i(op, "partyObjId"));
    }

    /** True when the operator's party has any role on the policy. */
    boolean sees(JsonObject op, JsonObject policy) {
        Integer partyId = i(op, "partyObjId");
        for (JsonObject role : list(policy.getAsJsonArray("parties"))) {
            if (partyId != null && partyId.equals(i(role.getAsJsonObject("party"), "objId"))) {
                return true;
            }
        }
        return false;
    }

    /** True when the operator's party is the policyholder (role 4). */
    boolean holds(JsonObject op, JsonObject policy) {
        for (JsonObject role : list(policy.getAsJsonArray("parties"))) {
            if ("4".equals(s(role, "kind")) && i(op, "partyObjId").equals(i(role.getAsJsonObject("party"), "objId"))) {
                return true;
            }
        }
        return false;
    }

    List<JsonObject> policiesOf(JsonObject op) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list(policies)) {
            if (sees(op, p)) {
                l.add(p);
            }
        }
        return l;
    }

    JsonObject policy(String id) {
        return find(policies, "id", id);
    }

    JsonObject policyByObjId(Integer objId) {
        return objId == null ? null : find(policies, "objId", objId);
    }

    /** The operator's policy by number; 404 when unknown or not the operator's. */
    JsonObject policyOf(JsonObject op, String id) {
        JsonObject p = policy(id);
        if (p == null || !sees(op, p)) {
            throw Http.error(404, "621002", "Pojistná smlouva " + id + " neexistuje");
        }
        return p;
    }

    JsonObject policyOf(JsonObject op, int objId) {
        JsonObject p = policyByObjId(objId);
        if (p == null || !sees(op, p)) {
            throw Http.error(404, "621002", "Pojistná smlouva " + objId + " neexistuje");
        }
        return p;
    }

    /** The policy as sent: parties filled in with the current party data. */
    JsonObject policyOut(JsonObject policy) {
        JsonObject p = policy.deepCopy();
        for (JsonObject role : list(p.getAsJsonArray("parties"))) {
            JsonObject party = party(i(role.getAsJsonObject("party"), "objId"));
            if (party != null) {
                role.add("party", party.deepCopy());
            }
        }
        return (JsonObject) out(p);
    }

    JsonObject holderParty(JsonObject policy) {
        for (JsonObject role : list(policy.getAsJsonArray("parties"))) {
            if ("4".equals(s(role, "kind"))) {
                JsonObject party = party(i(role.getAsJsonObject("party"), "objId"));
                return party != null ? party : role.getAsJsonObject("party");
            }
        }
        return null;
    }

    JsonObject account(JsonObject op) {
        JsonObject acc = find(accounts, "_party", i(op, "partyObjId"));
        if (acc == null) {
            acc = o("_party", i(op, "partyObjId"), "state", "0.00", "currency", "CZK",
                    "variableSymbol", String.valueOf(1000000000L + i(op, "partyObjId")),
                    "insuranceCompanyBankAccount", obj(settings, "insurerBankAccount").deepCopy());
            accounts.add(acc);
        }
        return acc;
    }

    // ---------------------------------------------------------------- issues

    void removeIssues(JsonObject policy, String... codes) {
        removeIssuesFor(policy, null, codes);
    }

    /** Removes issues with one of the codes (and, when param is given, with that parameter). */
    void removeIssuesFor(JsonObject policy, String param, String... codes) {
        JsonArray kept = new JsonArray();
        for (JsonObject issue : list(policy.getAsJsonArray("issues"))) {
            boolean match = false;
            for (String c : codes) {
                match |= c.equals(s(issue, "code"));
            }
            if (match && param != null) {
                match = issue.has("parameters") && issue.getAsJsonArray("parameters").toString().contains("\"" + param + "\"");
            }
            if (!match) {
                kept.add(issue);
            }
        }
        policy.add("issues", kept);
    }

    void addIssue(JsonObject policy, String code, String... params) {
        JsonArray p = new JsonArray();
        for (String x : params) {
            p.add(x);
        }
        arr(policy, "issues").add(o("code", code, "severity", "W", "parameters", p));
    }

    boolean hasIssue(JsonObject policy, String... codes) {
        for (JsonObject issue : list(policy.getAsJsonArray("issues"))) {
            for (String c : codes) {
                if (c.equals(s(issue, "code"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- documents and files

    JsonArray docs(String entity) {
        return docs.computeIfAbsent(entity, k -> new JsonArray());
    }

    /**
     * Adds a document (with its files' bytes, or bytes generated from "_gen"/"_text" of each file) to an entity.
     */
    JsonObject addDoc(String entity, JsonObject doc, List<byte[]> bytes) {
        if (i(doc, "objId") == null) {
            doc.addProperty("objId", nextId());
        }
        if (s(doc, "created") == null) {
            doc.addProperty("created", now());
        }
        arr(doc, "entities");
        int objId = i(doc, "objId");
        List<byte[]> data = new ArrayList<>();
        int n = 0;
        for (JsonObject f : list(arr(doc, "files"))) {
            byte[] b = bytes != null && n < bytes.size() ? bytes.get(n) : generate(f, doc);
            n++;
            if (i(f, "serialNumber") == null) {
                f.addProperty("serialNumber", n);
            }
            f.addProperty("contentLength", b.length);
            data.add(b);
        }
        files.put(objId, data);
        docById.put(objId, doc);
        JsonArray list = docs(entity);
        if (!list.contains(doc)) {
            list.add(doc);
        }
        return doc;
    }

    private static byte[] generate(JsonObject f, JsonObject doc) {
        String gen = s(f, "_gen") != null ? s(f, "_gen") : s(f, "fileType");
        String text = s(f, "_text") != null ? s(f, "_text") : s(doc, "name");
        if (gen != null && (gen.contains("jp") || gen.contains("image"))) {
            return Media.jpeg(text);
        }
        if (gen != null && gen.contains("png")) {
            return Media.picture(text, 320, 240, "png");
        }
        return Media.pdf(s(doc, "name") == null ? "Document" : s(doc, "name"), text);
    }

    /** File n (1-based position in the document's file list) of a document. */
    byte[] file(int docObjId, int n) {
        List<byte[]> data = files.get(docObjId);
        if (data == null || n < 1 || n > data.size()) {
            throw Http.error(404, "621002", "Soubor " + docObjId + "/" + n + " neexistuje");
        }
        return data.get(n - 1);
    }

    /** Bytes of a file referenced by content "upload:&lt;docObjId&gt;:&lt;n&gt;", or null. */
    byte[] uploaded(String content) {
        if (content == null || !content.startsWith("upload:")) {
            return null;
        }
        String[] p = content.split(":");
        try {
            return file(Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Attaches documents embedded in a request (earlier uploads, referenced by objId or file content) to an
     * entity as new documents; returns the attached copies.
     */
    List<JsonObject> attach(String entity, JsonArray embedded, String defaultDefId) {
        List<JsonObject> attached = new ArrayList<>();
        for (JsonObject d : list(embedded)) {
            List<byte[]> bytes = new ArrayList<>();
            JsonArray fs = new JsonArray();
            List<JsonObject> srcFiles = list(d.getAsJsonArray("files"));
            Integer srcId = i(d, "objId");
            for (int k = 0; k < srcFiles.size(); k++) {
                JsonObject f = srcFiles.get(k);
                byte[] b = uploaded(s(f, "content"));
                if (b == null && srcId != null && files.containsKey(srcId)) {
                    b = file(srcId, Math.min(k + 1, files.get(srcId).size()));
                }
                if (b == null) {
                    throw Http.error(400, "621006", "Příloha " + s(f, "fileName") + " nebyla nahrána");
                }
                bytes.add(b);
                String name = s(f, "fileName") == null ? "file" + (k + 1) : s(f, "fileName");
                String type = s(f, "fileType") == null || s(f, "fileType").startsWith(".") ? "jpg" : s(f, "fileType");
                if (name.toLowerCase().endsWith("." + type)) {
                    name = name.substring(0, name.length() - type.length() - 1);
                }
                fs.add(o("fileName", name, "fileType", type, "serialNumber", i(f, "serialNumber")));
            }
            if (srcFiles.isEmpty() && srcId != null && docById.containsKey(srcId)) {
                JsonObject src = docById.get(srcId);
                for (JsonObject f : list(src.getAsJsonArray("files"))) {
                    fs.add(o("fileName", s(f, "fileName"), "fileType", s(f, "fileType")));
                }
                bytes.addAll(files.get(srcId));
            }
            String defId = s(d, "defId") != null ? s(d, "defId") : defaultDefId;
            JsonObject doc = o("name", s(d, "name") != null ? s(d, "name") : defId, "defId", defId,
                    "defName", s(d, "defName"), "files", fs);
            attached.add(addDoc(entity, doc, bytes));
        }
        return attached;
    }

    // ---------------------------------------------------------------- outbox

    /** Delivers a message (e-mail or SMS) as the insurer would, logging it; code may be null. */
    void send(String channel, String to, String text, String code) {
        JsonObject m = o("time", now(), "channel", channel, "to", to, "text", text, "code", code);
        outbox.add(m);
        System.out.println("[insurer outbox] " + channel + " to " + to + ": " + text);
    }

    JsonObject lastMessage(String to) {
        for (int k = outbox.size() - 1; k >= 0; k--) {
            JsonObject m = outbox.get(k);
            if (to == null || normal(to).equals(normal(s(m, "to")))) {
                return m;
            }
        }
        return null;
    }

    static String normal(String address) {
        return address == null ? "" : address.replace(" ", "").toLowerCase();
    }
}
