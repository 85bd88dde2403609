// Stand-in for the insurer's API (test stub, not the insurer's code): codelists, configuration parameters,
// server time, app version and the bank icons.
package insurer.api;

import static insurer.api.Http.error;
import static insurer.api.Store.i;
import static insurer.api.Store.list;
import static insurer.api.Store.o;
import static insurer.api.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Table-driven routes: one codelist table by id, one configuration map, plus time and version.
 */
final class MiscApi {

    private MiscApi() {
    }

    static void register(Http.Router r) {
        r.add("GET", "(?:par/codelists|codeLists)/([^/]+)/entries", MiscApi::codelist);
        r.add("GET", "par/codelists/126/entries/([^/]+)/icon", q -> {
            JsonObject e = entry(q.s, "126", q.p(1));
            return Http.bytes("image/svg+xml", Media.bankSvg(column(e, "KOD"), column(e, "NAZEV")));
        });
        r.add("GET", "par/codelists/697/entries/([^/]+)/bankAccount", q -> {
            q.op();
            for (JsonObject e : list(table(q.s, "697"))) {
                if (q.p(1).equals(column(e, "KOD"))) {
                    return o("accountNumber", column(e, "UCET"), "bank", column(e, "BANKA"), "name", column(e, "NAZ"),
                            "currency", "CZK");
                }
            }
            throw error(404, "621002", "Organizace " + q.p(1) + " neexistuje");
        });
        r.add("GET", "portal/taskTypesForAllEntities", q -> entries(table(q.s, "taskTypes")));
        r.add("GET", "system/confParams/([^/]+)", q -> {
            q.op();
            String v = s(q.s.confParams, q.p(1));
            if (v == null) {
                throw error(404, "621002", "Parametr " + q.p(1) + " neexistuje");
            }
            return o("code", v);
        });
        r.add("GET", "currentTime", q -> o("code", Store.clock().plus(q.s.clockOffset, ChronoUnit.MILLIS).format(Store.DT)));
        r.add("GET", "par/android/version", q -> {
            Integer api = q.qi("api");
            Integer min = i(q.s.settings, "minAndroidApi");
            if (api != null && min != null && api < min) {
                return o("code", "UNSUPPORTED");
            }
            return o("code", s(q.s.settings, "androidVersionCode") == null ? "99" : s(q.s.settings, "androidVersionCode"));
        });
    }

    static JsonArray table(Store st, String id) {
        if (!st.codelists.has(id)) {
            throw error(404, "621002", "Číselník " + id + " neexistuje");
        }
        return st.codelists.getAsJsonArray(id);
    }

    static JsonObject entries(JsonArray entries) {
        return o("entry", entries.deepCopy(), "totalEntries", entries.size(), "returnedEntries", entries.size());
    }

    static JsonObject entry(Store st, String table, String id) {
        JsonObject e = Store.find(table(st, table), "id", id);
        if (e == null) {
            throw error(404, "621002", "Položka " + id + " číselníku " + table + " neexistuje");
        }
        return e;
    }

    /** The text of an entry's column (any value type), or null. */
    static String column(JsonObject entry, String code) {
        for (JsonObject c : list(entry.getAsJsonArray("gclColumn"))) {
            if (code.equals(s(c, "columnCode"))) {
                for (String k : new String[]{"stringValue", "intValue", "bigDecimalValue", "booleanValue"}) {
                    if (s(c, k) != null) {
                        return s(c, k);
                    }
                }
            }
        }
        return null;
    }

    /**
     * GET par/codelists/{id}/entries: the table, filtered by S_&lt;COLUMN&gt;=E,&lt;value&gt; parameters, with an
     * ETag; public for the lists the app reads before login.
     */
    private static Object codelist(Http.Req q) throws Exception {
        String id = q.p(1);
        JsonArray pub = q.s.settings.getAsJsonArray("publicCodelists");
        if (pub == null || !pub.toString().contains("\"" + id + "\"")) {
            q.op();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : list(table(q.s, id))) {
            boolean keep = true;
            for (Map.Entry<String, List<String>> p : q.query.entrySet()) {
                if (p.getKey().startsWith("S_")) {
                    String want = p.getValue().get(0);
                    want = want.startsWith("E,") ? want.substring(2) : want;
                    keep &= want.equals(column(e, p.getKey().substring(2)));
                }
            }
            if (keep) {
                rows.add(e);
            }
        }
        JsonObject body = entries(Store.a(rows));
        String etag = "\"" + AuthApi.sha256(body.toString()).substring(0, 20) + "\"";
        if (etag.equals(q.header("If-None-Match"))) {
            return new Http.Resp(304, null, null).header("ETag", etag);
        }
        return Http.json(200, body).header("ETag", etag);
    }
}
