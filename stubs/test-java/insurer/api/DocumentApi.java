// Stand-in for the insurer's API (test stub, not the insurer's code): the document store addressed by entity
// path, file download, uploads, the archive of static documents, odometer readings and vehicle inspections.
package insurer.api;

import static insurer.api.Http.error;
import static insurer.api.Store.arr;
import static insurer.api.Store.i;
import static insurer.api.Store.list;
import static insurer.api.Store.o;
import static insurer.api.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Document, upload, odometer and vehicle-inspection routes of the insurer API stand-in.
 */
final class DocumentApi {

    private static final List<String> EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "mp3", "mpeg", "wav",
            "ogg", "webm", "mp4", "3gpp", "mov", "avi", "mpegps", "wmv", "flv", "pdf", "xls", "xlsx", "doc", "docx", "ppt",
            "pptx", "txt");
    /** Basic vehicle photos in the app's order, per car type 1-4 (serial number = position + 1). */
    private static final String[][] CAR_PHOTOS = {
            {"frontLeft_0", "frontRight_0", "rearRight_0", "rearLeft_0", "engine_0", "vin_0", "windShield_0", "door_0",
                    "dashboard_0", "windShield_1"},
            {"frontLeft_0", "frontRight_0", "rearRight_0", "rearLeft_0", "vin_0"},
            {"frontLeft_0", "frontRight_0", "rearRight_0", "rearLeft_0", "vin_0", "dashboard_0"},
            {"frontLeft_0", "frontRight_0", "rearRight_0", "rearLeft_0", "vin_0", "windShield_0", "door_0", "dashboard_0",
                    "windShield_1"}};

    private DocumentApi() {
    }

    static void register(Http.Router r) {
        r.add("GET", "system/documents/uploadTracker", q -> {
            String tracker = Media.randomText("abcdef0123456789", 20);
            q.s.trackers.add(tracker);
            return o("code", tracker);
        });
        r.add("DELETE", "system/documents/uploadTracker/([^/]+)", q -> {
            if (!q.s.trackers.remove(q.p(1))) {
                throw error(404, "621002", "Neznámý tracker");
            }
            return null;
        });
        r.add("POST", "system/documents", DocumentApi::upload);
        r.add("GET", "documentsArchive", q -> {
            q.op();
            String id = q.q("documentId");
            return o("documents", id == null ? new JsonArray() : q.s.docs("documentsArchive/" + id));
        });
        r.add("GET", "documentsArchive/document/(\\d+)/files/(\\d+)", q -> {
            q.op();
            JsonObject doc = q.s.docById.get(q.pi(1));
            if (doc == null || !archived(q.s, doc)) {
                throw error(404, "621002", "Dokument neexistuje");
            }
            return file(q.s, doc, q.pi(2));
        });
        r.add("GET", "par/policies/([^/]+)/odometerReadings", q ->
                Store.page("items", list(arr(q.s.policyOf(q.op(), q.p(1)), "_odometerReadings")), null, null));
        r.add("GET", "par/policies/([^/]+)/vehicleInspections", q ->
                Store.page("items", list(arr(q.s.policyOf(q.op(), q.p(1)), "_vehicleInspections")), null, null));
        r.add("POST", "par/odometerState", DocumentApi::odometer);
        r.add("POST", "par/vehicleInspection", DocumentApi::inspection);
        r.add("GET", "(.+)/documents/(\\d+)/files/(\\d+)", q -> {
            String entity = q.m.group(1);
            owner(q, entity);
            JsonObject doc = q.s.docById.get(q.pi(2));
            if (doc == null || !q.s.docs(entity).contains(doc)) {
                throw error(404, "621002", "Dokument " + q.m.group(2) + " u " + entity + " neexistuje");
            }
            return file(q.s, doc, q.pi(3));
        });
        r.add("GET", "(.+)/documents", q -> {
            owner(q, q.m.group(1));
            return o("documents", q.s.docs(q.m.group(1)));
        });
    }

    private static boolean archived(Store st, JsonObject doc) {
        for (java.util.Map.Entry<String, JsonArray> e : st.docs.entrySet()) {
            if (e.getKey().startsWith("documentsArchive/") && e.getValue().contains(doc)) {
                return true;
            }
        }
        return false;
    }

    private static Http.Resp file(Store st, JsonObject doc, int n) {
        List<JsonObject> fs = list(doc.getAsJsonArray("files"));
        String type = n >= 1 && n <= fs.size() ? s(fs.get(n - 1), "fileType") : null;
        return Http.bytes(Media.mime(type), st.file(i(doc, "objId"), n));
    }

    private static final Pattern ENTITY = Pattern.compile(
            "portal/myPolicies/(\\d+)|par/policies/([^/]+)/(?:odometerReadings|vehicleInspections|cancelRequests)/\\d+"
                    + "|(?:par/)?businessTransactions/(\\d+)|workflow/messages/(\\d+)|portal/myTasks/(\\d+)"
                    + "|portal/myTasks/posts/(\\d+)|documentsArchive/.+");

    /** Checks that the entity's documents are the operator's (404 otherwise). */
    private static void owner(Http.Req q, String entity) {
        JsonObject op = q.op();
        Matcher m = ENTITY.matcher(entity);
        if (!m.matches()) {
            throw error(404, "621002", "Neznámá entita " + entity);
        }
        boolean ok = true;
        if (m.group(1) != null) {
            q.s.policyOf(op, Integer.parseInt(m.group(1)));
        } else if (m.group(2) != null) {
            q.s.policyOf(op, m.group(2));
        } else if (m.group(3) != null) {
            JsonObject c = Store.find(q.s.changes, "btObjId", m.group(3));
            ok = c != null && q.s.sees(op, q.s.policy(s(c, "_policy")));
        } else if (m.group(4) != null) {
            ok = owns(op, Store.find(q.s.messages, "objId", m.group(4)));
        } else if (m.group(5) != null) {
            ok = owns(op, Store.find(q.s.tasks, "objId", m.group(5)));
        } else if (m.group(6) != null) {
            ok = false;
            for (JsonObject t : list(q.s.tasks)) {
                ok |= owns(op, t) && Store.find(t.getAsJsonArray("posts"), "objId", m.group(6)) != null;
            }
        }
        if (!ok) {
            throw error(404, "621002", "Entita " + entity + " neexistuje");
        }
    }

    private static boolean owns(JsonObject op, JsonObject x) {
        return x != null && i(op, "objId").equals(i(x, "_operator"));
    }

    // ---------------------------------------------------------------- uploads

    /**
     * POST system/documents: with ?uploadTracker one attachment (part "docUpload"), without it one part per photo;
     * answers a document valid both as GwtXmlDocument and as the app's car Document, whose files carry
     * "upload:&lt;objId&gt;:&lt;n&gt;" references for later requests.
     */
    private static Object upload(Http.Req q) {
        String tracker = q.q("uploadTracker");
        if (tracker != null && !q.s.trackers.contains(tracker)) {
            throw error(400, "621006", "Neplatný upload tracker");
        }
        List<Http.Part> parts = q.parts();
        if (parts.isEmpty()) {
            throw error(400, "621006", "Žádný soubor");
        }
        int objId = q.s.nextId();
        JsonArray fs = new JsonArray();
        List<byte[]> bytes = new ArrayList<>();
        long total = 0;
        for (Http.Part part : parts) {
            String name = part.fileName != null ? part.fileName : part.name;
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
            if (part.data.length == 0 || part.data.length > 10 * 1024 * 1024) {
                throw error(400, "621006", "Soubor " + name + " je prázdný nebo větší než 10 MB");
            }
            if (tracker != null && !EXTENSIONS.contains(ext)) {
                throw error(400, "621006", "Typ souboru " + ext + " není povolen");
            }
            bytes.add(part.data);
            total += part.data.length;
            fs.add(o("serialNumber", bytes.size(), "fileName", dot < 0 ? name : name.substring(0, dot),
                    "fileType", ext.isEmpty() ? "jpg" : ext, "contentLength", part.data.length,
                    "content", "upload:" + objId + ":" + bytes.size()));
        }
        JsonObject first = fs.get(0).getAsJsonObject();
        JsonObject doc = o("objId", objId, "name", s(first, "fileName"), "fileName", s(first, "fileName"),
                "fileType", s(first, "fileType"), "contentLength", total, "content", "upload:" + objId + ":1",
                "created", Store.now(), "files", fs);
        q.s.addDoc("system/documents/uploads", doc, bytes);
        return doc;
    }

    // ---------------------------------------------------------------- odometer and vehicle inspection

    /** The policy a photo report is for (by number or licence plate), with the reporter checked against the holder. */
    private static JsonObject reportPolicy(Store st, JsonObject body) {
        JsonObject p = null;
        if (s(body, "policyId") != null) {
            p = st.policy(s(body, "policyId").trim());
        } else if (s(body, "licensePlate") != null) {
            String plate = s(body, "licensePlate").replace(" ", "").toUpperCase();
            for (JsonObject x : list(st.policies)) {
                JsonObject v = x.has("vehicle") ? x.getAsJsonObject("vehicle") : null;
                if (v != null && plate.equals(s(v, "licensePlate")) && ("A".equals(s(x, "state")) || s(x, "state").startsWith("S"))) {
                    p = x;
                }
            }
        }
        if (p == null || !s(p, "product").startsWith("AP") || "P".equals(s(p, "state")) || "Z".equals(s(p, "state"))) {
            throw error(403, "621002", "Smlouva nebo vozidlo neexistuje");
        }
        JsonObject holder = st.holderParty(p);
        String given = s(body, "partyId") == null ? "" : s(body, "partyId").replace("/", "").replace(" ", "");
        String pi = s(holder, "personalIdentification") == null ? null : s(holder, "personalIdentification").replace("/", "");
        if (given.isEmpty() || !given.equals(pi) && !given.equals(s(holder, "companyIdentification"))) {
            throw error(400, "621003", "Zadané údaje neodpovídají pojistné smlouvě");
        }
        LocalDateTime taken = Store.parse(s(body, "date"));
        int maxAge = i(st.settings, "photoMaxAgeDays") == null ? 7 : i(st.settings, "photoMaxAgeDays");
        if (taken == null || taken.plusDays(maxAge).isBefore(Store.clock())) {
            throw error(400, "621093", String.valueOf(maxAge));
        }
        return p;
    }

    private static Double[] location(String text) {
        try {
            String[] p = text.split(",");
            return new Double[]{Double.valueOf(p[1].trim()), Double.valueOf(p[0].trim())};
        } catch (RuntimeException e) {
            return new Double[]{null, null};
        }
    }

    private static LocalDateTime latest(JsonArray records) {
        LocalDateTime last = null;
        for (JsonObject x : list(records)) {
            LocalDateTime t = Store.parse(s(x, "completed"));
            if (t != null && (last == null || t.isAfter(last))) {
                last = t;
            }
        }
        return last;
    }

    /** Refuses a report that nobody asked for within the minimum period after the last one. */
    private static void period(Store st, JsonObject p, JsonArray records, String... issues) {
        int days = i(st.settings, "minDaysBetweenReports") == null ? 30 : i(st.settings, "minDaysBetweenReports");
        LocalDateTime last = latest(records);
        if (!st.hasIssue(p, issues) && last != null && last.plusDays(days).isAfter(Store.clock())) {
            throw error(400, "621004", "Už odesláno " + last.toLocalDate());
        }
    }

    /** Adds an odometer reading (state U) to a policy; returns it. */
    static JsonObject addReading(Store st, JsonObject p, int km, Double lat, Double lon) {
        String now = Store.now();
        JsonObject reading = o("objId", st.nextId(), "state", "U", "km", km, "completed", now, "created", now,
                "begin", now, "end", now, "latitude", lat, "longitude", lon);
        arr(p, "_odometerReadings").add(reading);
        st.removeIssues(p, "621253", "621254");
        return reading;
    }

    private static Object odometer(Http.Req q) {
        JsonObject body = q.json();
        JsonObject p = reportPolicy(q.s, body);
        Integer km = i(body, "odometerReading");
        if (km == null || km < 0) {
            throw error(400, "621100", "Chybí stav tachometru");
        }
        JsonArray readings = arr(p, "_odometerReadings");
        period(q.s, p, readings, "621253", "621254");
        int last = -1;
        LocalDateTime lastTime = null;
        for (JsonObject x : list(readings)) {
            LocalDateTime t = Store.parse(s(x, "completed"));
            if (t != null && (lastTime == null || t.isAfter(lastTime))) {
                lastTime = t;
                last = i(x, "km");
            }
        }
        boolean flagged = arr(p, "_flags").toString().contains("\"CEK_KM_STORNO\"");
        String kind = flagged ? "CANCEL" : q.s.hasIssue(p, "621254") ? "RENEW" : "REGULAR";
        JsonArray warnings = new JsonArray();
        if (km < last) {
            warnings.add(o("code", "622938"));
        }
        if (Boolean.TRUE.equals(q.qb("checkOnly"))) {
            return o("code", "OK", "kind", kind, "message", new JsonArray(), "warnings", warnings);
        }
        JsonObject photos = null;
        for (JsonObject d : list(Store.obj(body, "documents").getAsJsonArray("documents"))) {
            if ("FOTO_KM".equals(s(d, "defId")) && d.has("files") && d.getAsJsonArray("files").size() > 0) {
                photos = d;
            }
        }
        if (photos == null) {
            throw error(400, "621101", "1");
        }
        Double[] at = location(s(body, "location"));
        JsonObject reading = addReading(q.s, p, km, at[0], at[1]);
        JsonArray docs = new JsonArray();
        docs.add(photos);
        q.s.attach("par/policies/" + s(p, "id") + "/odometerReadings/" + i(reading, "objId"), docs, "FOTO_KM");
        if (flagged) {
            JsonArray flags = new JsonArray();
            for (com.google.gson.JsonElement f : arr(p, "_flags")) {
                if (!"CEK_KM_STORNO".equals(f.getAsString())) {
                    flags.add(f);
                }
            }
            p.add("_flags", flags);
        }
        JsonArray message = new JsonArray();
        if (km < last) {
            reading.addProperty("state", "K");
            message.add(Store.clock().toLocalDate().plusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("d.M.yyyy")));
            return o("code", "LATER", "kind", kind, "message", message, "warnings", warnings);
        }
        return o("code", "OK", "kind", kind, "message", message, "warnings", warnings);
    }

    private static Object inspection(Http.Req q) {
        JsonObject body = q.json();
        JsonObject p = reportPolicy(q.s, body);
        int type;
        try {
            type = Integer.parseInt(s(body, "vehicleType"));
        } catch (RuntimeException e) {
            type = 0;
        }
        if (type < 1 || type > 4) {
            throw error(400, "621003", "Neznámý typ vozidla");
        }
        JsonArray records = arr(p, "_vehicleInspections");
        period(q.s, p, records, "621251", "621252");
        if (Boolean.TRUE.equals(q.qb("checkOnly"))) {
            return o("code", "OK");
        }
        List<String> order = Arrays.asList(CAR_PHOTOS[type - 1]);
        List<JsonObject> docs = list(Store.obj(body, "documents").getAsJsonArray("documents"));
        int basic = 0;
        for (JsonObject d : docs) {
            List<JsonObject> fs = list(d.getAsJsonArray("files"));
            for (JsonObject f : fs) {
                String name = s(f, "fileName") == null ? "" : s(f, "fileName").replace(".jpg", "");
                if ("FOTO_VOZ".equals(s(d, "defId")) && order.contains(name)) {
                    f.addProperty("serialNumber", order.indexOf(name) + 1);
                    basic++;
                } else if ("FOTO_TP".equals(s(d, "defId"))) {
                    f.addProperty("serialNumber", name.startsWith("reg2") ? 2 : 1);
                }
            }
            fs.sort((a, b) -> Integer.compare(i(a, "serialNumber") == null ? 99 : i(a, "serialNumber"),
                    i(b, "serialNumber") == null ? 99 : i(b, "serialNumber")));
            d.add("files", Store.a(fs));
        }
        if (basic < order.size()) {
            throw error(400, "621101", String.valueOf(order.size()));
        }
        Double[] at = location(s(body, "location"));
        String now = Store.now();
        JsonObject inspection = o("objId", q.s.nextId(), "state", "U", "completed", now, "created", now,
                "latitude", at[0], "longitude", at[1], "vehicleType", String.valueOf(type));
        records.add(inspection);
        q.s.attach("par/policies/" + s(p, "id") + "/vehicleInspections/" + i(inspection, "objId"), Store.a(docs), "FOTO_VOZ");
        q.s.removeIssues(p, "621251", "621252");
        return o("code", "OK");
    }
}
