// Stand-in for the insurer's API (test stub, not the insurer's code): policies, their changes (business
// transactions) and cancellation.
package insurer.api;

import static insurer.api.Http.error;
import static insurer.api.Store.arr;
import static insurer.api.Store.b;
import static insurer.api.Store.i;
import static insurer.api.Store.list;
import static insurer.api.Store.o;
import static insurer.api.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Policy routes of the insurer API stand-in: read side, avatar, flags, payments per policy, changes and
 * cancellation.
 */
final class PolicyApi {

    static final List<String> OPEN_CHANGE = Arrays.asList("NOVY_ZM", "PRIPRAV_NAVRH_ZMENY", "CEKA_NA_SCHVALENI");
    private static final String P = "par/policies/([^/]+)";

    private PolicyApi() {
    }

    static void register(Http.Router r) {
        r.add("GET", "par/policies", PolicyApi::list);
        r.add("GET", P, q -> q.s.policyOut(q.s.policyOf(q.op(), q.p(1))));
        r.add("GET", P + "/agents", q -> {
            JsonObject p = q.s.policyOf(q.op(), q.p(1));
            return p.has("_agent") ? p.get("_agent") : o("agentObjId", -1, "superiorObjId", -1);
        });
        r.add("GET", P + "/agents/icon", q -> {
            JsonObject p = q.s.policyOf(q.op(), q.p(1));
            if (!p.has("_agent")) {
                throw error(404, "621002", "Smlouva nemá zprostředkovatele");
            }
            return Http.bytes("image/png", Media.picture(s(p.getAsJsonObject("_agent"), "agentAbbr"), 96, 96, "png"));
        });
        r.add("GET", P + "/insuranceTerms", q -> {
            JsonArray terms = arr(q.s.policyOf(q.op(), q.p(1)), "_terms");
            return o("items", terms, "totalEntries", terms.size());
        });
        r.add("GET", P + "/payments/report", PolicyApi::paymentsReport);
        r.add("GET", P + "/payments/bonuses", q -> AccountApi.bonuses(q.s, q.op(), q.s.policyOf(q.op(), q.p(1))));
        r.add("GET", P + "/prescriptions", q -> {
            JsonObject p = q.s.policyOf(q.op(), q.p(1));
            return Store.page("policyPrescriptions", prescriptions(q.s, p), null, null);
        });
        r.add("GET", P + "/avatar", q -> {
            q.s.policyOf(q.op(), q.p(1));
            byte[] image = q.s.avatars.get(q.p(1));
            if (image == null) {
                throw error(404, "621002", "Smlouva nemá fotografii");
            }
            return Http.bytes("image/jpeg", image);
        });
        r.add("POST", P + "/avatar", q -> {
            q.s.policyOf(q.op(), q.p(1));
            List<Http.Part> parts = q.parts();
            if (parts.isEmpty() || parts.get(0).data.length == 0) {
                throw error(400, "621006", "Chybí fotografie");
            }
            q.s.avatars.put(q.p(1), parts.get(0).data);
            return null;
        });
        r.add("DELETE", P + "/avatar", q -> {
            q.s.policyOf(q.op(), q.p(1));
            q.s.avatars.remove(q.p(1));
            return null;
        });
        r.add("GET", "policies/([^/]+)/flags/([^/]+)", q -> {
            JsonObject p = q.s.policyOf(q.op(), q.p(1));
            if (!arr(p, "_flags").toString().contains("\"" + q.p(2) + "\"")) {
                throw error(404, "621002", "Příznak není nastaven");
            }
            return o("flag", q.p(2));
        });
        r.add("POST", "policies/([^/]+)/flags/([^/]+)", q -> {
            JsonObject p = q.s.policyOf(q.op(), q.p(1));
            JsonArray flags = arr(p, "_flags");
            if (!"ZEL_KAR_POZ".equals(q.p(2)) || !s(p, "product").startsWith("AP") || !"A".equals(s(p, "state"))) {
                throw error(404, "621002", "Příznak " + q.p(2) + " nelze nastavit");
            }
            if (!flags.toString().contains("\"" + q.p(2) + "\"")) {
                flags.add(q.p(2));
            }
            return o("flag", q.p(2));
        });
        r.add("POST", "policies/([^/]+)/processes/VNS_0631", q -> {
            JsonObject p = q.s.policyOf(q.op(), q.p(1));
            if (!"P".equals(s(p, "state"))) {
                throw error(400, "621006", "Zrušit lze jen nabídku");
            }
            p.addProperty("state", "Z");
            p.add("issues", new JsonArray());
            return null;
        });

        r.add("GET", P + "/changes", PolicyApi::changes);
        r.add("POST", P + "/changes/licensePlateTechnicalCertificateNumber", PolicyApi::createPlateChange);
        r.add("POST", P + "/changes", PolicyApi::createChange);
        r.add("GET", P + "/changes/(\\d+)", q -> change(q, q.s.policyOf(q.op(), q.p(1)), q.pi(2)));
        r.add("POST", P + "/changes/(\\d+)/actions/(accept|reject)", PolicyApi::decideChange);
        r.add("GET", "par/businessTransactions/(\\d+)/parChange", q -> request(bt(q, q.pi(1))));
        r.add("POST", "par/businessTransactions/(\\d+)/parChange", PolicyApi::postRequest);
        r.add("GET", "par/businessTransactions/(\\d+)/parChange/policy/participations", q ->
                o("items", arr(bt(q, q.pi(1)), "_participations")));
        r.add("GET", "par/businessTransactions/(\\d+)/parChange/policy/participations/(\\d+)/participationValue", q ->
                participation(bt(q, q.pi(1)), q.pi(2)).get("currentParticipationValue"));
        r.add("PUT", "par/businessTransactions/(\\d+)/parChange/policy/participations/(\\d+)/participationValue", PolicyApi::setParticipation);
        r.add("PUT", "businessTransactions/(\\d+)/state", PolicyApi::changeState);
        r.add("POST", "businessTransactions/(\\d+)/documents", q -> {
            JsonObject change = bt(q, q.pi(1));
            requireOpen(change);
            q.s.attach("businessTransactions/" + q.pi(1), q.json().getAsJsonArray("documents"), "FOTO_GAR");
            return request(change);
        });

        r.add("GET", P + "/cancelTypes", q -> {
            JsonArray types = arr(q.s.policyOf(q.op(), q.p(1)), "_cancelTypes");
            return o("items", types, "totalEntries", types.size());
        });
        r.add("POST", P + "/cancelTypes/([^/]+)/request", PolicyApi::cancelRequest);
        r.add("POST", P + "/cancelRequests/(\\d+)/actions/(accept|reject)", PolicyApi::decideCancel);
    }

    // ---------------------------------------------------------------- read side

    private static Object list(Http.Req q) {
        JsonObject op = q.op();
        List<String> products = q.qa("products");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : q.s.policiesOf(op)) {
            if (products.isEmpty() || products.contains(s(p, "product"))) {
                items.add(o("id", s(p, "id"), "product", s(p, "product"), "objId", i(p, "objId"),
                        "begin", s(p, "begin"), "state", s(p, "state")));
            }
        }
        return Store.page("items", items, 0, q.qi("limit"));
    }

    static List<JsonObject> prescriptions(Store st, JsonObject policy) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject pr : Store.list(st.prescriptions)) {
            if (s(policy, "id").equals(s(pr, "policyId"))) {
                pr.addProperty("policyState", s(policy, "state"));
                l.add(pr);
            }
        }
        return l;
    }

    /** Month by month: paid, partly paid, owed, future or without premium, from the policy's prescriptions. */
    private static Object paymentsReport(Http.Req q) {
        JsonObject p = q.s.policyOf(q.op(), q.p(1));
        LocalDateTime begin = Store.parse(s(p, "begin"));
        YearMonth now = YearMonth.from(Store.clock());
        YearMonth from = begin == null ? now.minusMonths(11) : YearMonth.from(begin);
        if (from.isBefore(now.minusMonths(24))) {
            from = now.minusMonths(24);
        }
        JsonArray items = new JsonArray();
        for (YearMonth m = from; !m.isAfter(now.plusMonths(6)); m = m.plusMonths(1)) {
            LocalDateTime first = m.atDay(1).atStartOfDay();
            String status = m.isAfter(now) ? "FUTURE_MONTH" : "NOT_EXISTS";
            for (JsonObject pr : prescriptions(q.s, p)) {
                LocalDateTime a = Store.parse(s(pr, "prescriptionFrom"));
                LocalDateTime z = Store.parse(s(pr, "prescriptionTo"));
                if (a != null && z != null && !first.isBefore(a.withDayOfMonth(1)) && first.isBefore(z)) {
                    if ("PAID".equals(s(pr, "type"))) {
                        status = "FULLY_PAID";
                    } else if (!m.isAfter(now)) {
                        status = Store.d(pr, "due") < Store.d(pr, "amount") ? "PARTIALLY_PAID" : "DEBT";
                    }
                }
            }
            items.add(o("monthYear", m.toString(), "paymentStatus", status));
        }
        return o("items", items);
    }

    // ---------------------------------------------------------------- changes

    private static boolean changeable(Store st, JsonObject op, JsonObject p) {
        return "A".equals(s(p, "state")) && s(p, "cancelEffectDate") == null && s(p, "product").startsWith("AP")
                && st.sees(op, p);
    }

    private static List<JsonObject> changesOf(Store st, JsonObject p, String states) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Store.list(st.changes)) {
            if (s(p, "id").equals(s(c, "_policy")) && (states == null
                    || ("V".equals(states) ? OPEN_CHANGE.contains(s(c, "state")) : states.contains(s(c, "state"))))) {
                l.add(c);
            }
        }
        return l;
    }

    private static Object changes(Http.Req q) {
        JsonObject op = q.op();
        JsonObject p = q.s.policyOf(op, q.p(1));
        JsonObject body = o("items", Store.a(changesOf(q.s, p, q.q("states"))));
        if (q.q("states") == null && !changeable(q.s, op, p)) {
            return Http.json(403, body);
        }
        return body;
    }

    private static JsonObject newChange(Http.Req q, JsonObject op, JsonObject p, String type, String state) {
        if (!changeable(q.s, op, p)) {
            throw error(400, "622092", "Smlouvu, která končí nebo není platná, nelze měnit");
        }
        if (!changesOf(q.s, p, "V").isEmpty()) {
            throw error(400, "622093", "Smlouva se už mění");
        }
        JsonObject change = o("objId", q.s.nextId(), "btObjId", q.s.nextId(), "type", type, "state", state,
                "btResponsibleObjId", i(op, "objId"), "created", Store.now(), "_policy", s(p, "id"),
                "_request", new JsonObject(), "_participations", arr(p, "_participations").deepCopy());
        q.s.changes.add(change);
        return change;
    }

    private static Object createChange(Http.Req q) {
        JsonObject op = q.op();
        JsonObject p = q.s.policyOf(op, q.p(1));
        String type = q.f("type");
        if (!"POLICY_CHANGE_REQ".equals(type) && !"POLICY_OBJECT_CH_REQ".equals(type)) {
            throw error(400, "621006", "Neznámý typ změny " + type);
        }
        LocalDateTime begin = Store.parse(s(p, "begin"));
        if (begin != null && !begin.toLocalDate().isBefore(Store.clock().toLocalDate())) {
            throw error(400, "621808", "Změnu lze zadat až den po počátku pojištění");
        }
        return newChange(q, op, p, type, "NOVY_ZM");
    }

    private static Object createPlateChange(Http.Req q) {
        JsonObject op = q.op();
        JsonObject p = q.s.policyOf(op, q.p(1));
        String plate = q.f("licensePlate") == null ? "" : q.f("licensePlate").replace(" ", "").toUpperCase();
        if (!plate.matches("[A-Z0-9]{5,8}")) {
            throw error(400, "621006", "Registrační značka " + plate + " není platná");
        }
        if (plate.equals(s(p.getAsJsonObject("vehicle"), "licensePlate"))) {
            throw error(400, "621006", "Registrační značka je stejná jako dosavadní");
        }
        JsonObject change = newChange(q, op, p, "POLICY_LIC_PL_CH_REQ", "NOVY_ZM");
        JsonObject policy = q.s.policyOut(p);
        JsonObject vehicle = Store.obj(policy, "vehicle");
        vehicle.addProperty("licensePlate", plate);
        vehicle.addProperty("noLicensePlate", false);
        if (q.f("technicalCertificateNumber") != null) {
            vehicle.addProperty("technicalCertificateNumber", q.f("technicalCertificateNumber"));
        }
        change.add("_request", o("policy", policy, "changeEffectDate", Store.today() + "T00:00:00"));
        if ("true".equals(q.f("shouldBeAcceptedByClient"))) {
            setState(q.s, change, "CEKA_NA_SCHVALENI");
        } else {
            apply(q.s, change);
        }
        return change;
    }

    private static JsonObject changeById(Store st, String key, int id) {
        JsonObject c = Store.find(st.changes, key, id);
        if (c == null) {
            throw error(404, "621002", "Změna " + id + " neexistuje");
        }
        return c;
    }

    private static JsonObject change(Http.Req q, JsonObject p, int objId) {
        JsonObject c = changeById(q.s, "objId", objId);
        if (!s(p, "id").equals(s(c, "_policy"))) {
            throw error(404, "621002", "Změna " + objId + " nepatří ke smlouvě");
        }
        return c;
    }

    /** The change of a business transaction of one of the operator's policies. */
    private static JsonObject bt(Http.Req q, int btObjId) {
        JsonObject c = changeById(q.s, "btObjId", btObjId);
        q.s.policyOf(q.op(), s(c, "_policy"));
        return c;
    }

    private static void requireOpen(JsonObject change) {
        if (!OPEN_CHANGE.contains(s(change, "state"))) {
            throw error(400, "621006", "Změna už byla ukončena (" + s(change, "state") + ")");
        }
    }

    private static JsonObject request(JsonObject change) {
        return Store.obj(change, "_request");
    }

    private static Object postRequest(Http.Req q) {
        JsonObject change = bt(q, q.pi(1));
        requireOpen(change);
        JsonObject body = q.json();
        if (!body.has("policy") || !body.get("policy").isJsonObject()) {
            // A request without a policy changes nothing: the app posts it back when the user leaves a new change.
            change.add("_request", new JsonObject());
            return request(change);
        }
        JsonObject policy = body.getAsJsonObject("policy");
        JsonObject stored = q.s.policy(s(change, "_policy"));
        policy.addProperty("objId", i(stored, "objId"));
        policy.addProperty("id", s(stored, "id"));
        policy.addProperty("state", s(stored, "state"));
        policy.add("issues", arr(stored, "issues").deepCopy());
        recompute(policy, stored, arr(change, "_participations"));
        LocalDate effect = Store.clock().toLocalDate().plusDays(1);
        change.add("_request", o("policy", policy, "changeEffectDate", effect + "T00:00:00"));
        if (!q.s.hasIssue(stored, "621818", "621819")) {
            q.s.addIssue(stored, "621818", String.valueOf(i(change, "objId")));
        }
        return request(change);
    }

    private static double terms(String frequency) {
        try {
            int f = Integer.parseInt(frequency);
            return f <= 0 ? 1 : f;
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** The price factor of a vehicle and participations: 5 % off when garaged, value / 2000 % off per participation. */
    private static double factor(JsonObject vehicle, JsonArray participations) {
        double factor = b(vehicle, "garaged") ? 0.95 : 1;
        for (JsonObject part : Store.list(participations)) {
            factor *= 1 - Store.d(part.getAsJsonObject("currentParticipationValue"), "value") / 200000;
        }
        return factor;
    }

    /**
     * Prices the edited policy from the current one: each risk's yearly premium spread over the new frequency, and
     * the garage and participation discounts as far as they differ from the current policy's, whose premium already
     * holds its own. An unchanged policy keeps its premium.
     */
    static void recompute(JsonObject policy, JsonObject current, JsonArray participations) {
        double before = terms(s(current, "frequency"));
        double after = terms(s(policy, "frequency"));
        double factor = factor(policy.getAsJsonObject("vehicle"), participations)
                / factor(current.getAsJsonObject("vehicle"), arr(current, "_participations"));
        double sum = 0;
        for (JsonObject risk : Store.list(policy.getAsJsonArray("risks"))) {
            JsonObject old = Store.find(current.getAsJsonArray("risks"), "id", s(risk, "id"));
            double yearly = Store.d(old != null ? old : risk, "premium") * (old != null ? before : after);
            double premium = yearly / after;
            risk.addProperty("premium", Store.money(premium));
            if (b(risk, "active")) {
                sum += premium;
            }
        }
        if (policy.has("risks") && policy.getAsJsonArray("risks").size() > 0) {
            policy.addProperty("termPremium", Store.money(sum * factor));
        }
    }

    private static JsonObject participation(JsonObject change, int id) {
        JsonObject part = Store.find(arr(change, "_participations"), "id", id);
        if (part == null) {
            throw error(404, "621002", "Spoluúčast " + id + " neexistuje");
        }
        return part;
    }

    private static Object setParticipation(Http.Req q) {
        JsonObject change = bt(q, q.pi(1));
        requireOpen(change);
        JsonObject part = participation(change, q.pi(2));
        JsonObject value = Store.find(part.getAsJsonArray("possibleParticipationValueList"), "id", q.q("value"));
        if (value == null) {
            throw error(400, "621006", "Hodnota spoluúčasti " + q.q("value") + " není přípustná");
        }
        part.add("currentParticipationValue", value.deepCopy());
        JsonObject req = request(change);
        JsonObject stored = q.s.policy(s(change, "_policy"));
        JsonObject policy = Store.child(req, "policy") != null ? Store.child(req, "policy") : q.s.policyOut(stored);
        recompute(policy, stored, arr(change, "_participations"));
        change.add("_request", o("policy", policy, "changeEffectDate", Store.clock().toLocalDate().plusDays(1) + "T00:00:00"));
        return o("code", "OK");
    }

    private static Object changeState(Http.Req q) {
        JsonObject change = bt(q, q.pi(1));
        requireOpen(change);
        String state = q.q("stateId");
        if (!OPEN_CHANGE.contains(state)) {
            throw error(400, "621006", "Stav " + state + " nelze nastavit");
        }
        if (!"NOVY_ZM".equals(state) && !request(change).has("policy")) {
            throw error(400, "621006", "Změna zatím nic nemění");
        }
        setState(q.s, change, state);
        return null;
    }

    /** Moves an open change to a state; a proposal waiting for approval gets its AKCEPT document and issue. */
    private static void setState(Store st, JsonObject change, String state) {
        change.addProperty("state", state);
        JsonObject policy = st.policy(s(change, "_policy"));
        String objId = String.valueOf(i(change, "objId"));
        st.removeIssuesFor(policy, objId, "621818", "621819");
        if ("NOVY_ZM".equals(state)) {
            st.addIssue(policy, "621818", objId);
            return;
        }
        st.addIssue(policy, "621819", objId);
        String entity = "businessTransactions/" + i(change, "btObjId");
        for (JsonObject d : Store.list(st.docs(entity))) {
            if ("AKCEPT".equals(s(d, "defId"))) {
                return;
            }
        }
        JsonObject req = request(change);
        JsonObject changed = req.getAsJsonObject("policy");
        String text = "Smlouva " + s(policy, "id") + "\nUcinnost zmeny: " + s(req, "changeEffectDate").substring(0, 10)
                + "\nPojistne dosud: " + s(policy, "termPremium") + " " + s(policy, "currency")
                + "\nPojistne po zmene: " + s(changed, "termPremium") + " " + s(policy, "currency");
        if ("POLICY_LIC_PL_CH_REQ".equals(s(change, "type"))) {
            text += "\nNova registracni znacka: " + s(changed.getAsJsonObject("vehicle"), "licensePlate");
        }
        JsonArray files = new JsonArray();
        files.add(o("fileName", "navrh_zmeny", "fileType", "pdf", "_text", text));
        st.addDoc(entity, o("name", "Návrh změny smlouvy", "defId", "AKCEPT", "defName", "Akceptace změny", "files", files), null);
    }

    private static Object decideChange(Http.Req q) {
        JsonObject op = q.op();
        JsonObject p = q.s.policyOf(op, q.p(1));
        JsonObject change = change(q, p, q.pi(2));
        if (!OPEN_CHANGE.contains(s(change, "state"))) {
            throw error(400, "621006", "Změnu už nelze dokončit");
        }
        if (q.p(3).equals("reject")) {
            change.addProperty("state", "ZAMITNUTO");
            q.s.removeIssuesFor(p, String.valueOf(i(change, "objId")), "621818", "621819");
            return change;
        }
        if (!q.s.holds(op, p)) {
            throw error(400, "621006", "Změnu může potvrdit jen pojistník");
        }
        if (!request(change).has("policy")) {
            throw error(400, "621006", "Změna zatím nic nemění");
        }
        AuthApi.check(q.s, op, s(change, "type"), q.json(), true);
        apply(q.s, change);
        return change;
    }

    /** Writes the change request's policy into the policy and closes the change. */
    private static void apply(Store st, JsonObject change) {
        JsonObject policy = st.policy(s(change, "_policy"));
        JsonObject changed = request(change).getAsJsonObject("policy");
        if ("POLICY_LIC_PL_CH_REQ".equals(s(change, "type"))) {
            JsonObject vehicle = Store.obj(policy, "vehicle");
            JsonObject v = changed.getAsJsonObject("vehicle");
            vehicle.add("licensePlate", v.get("licensePlate"));
            vehicle.addProperty("noLicensePlate", false);
            if (v.has("technicalCertificateNumber")) {
                vehicle.add("technicalCertificateNumber", v.get("technicalCertificateNumber"));
            }
            st.removeIssues(policy, "621247");
            JsonArray files = new JsonArray();
            files.add(o("fileName", "zelena_karta", "fileType", "pdf", "_text", "Pojistna smlouva " + s(policy, "id")
                    + "\nRegistracni znacka: " + s(vehicle, "licensePlate") + "\nPlatnost od: " + Store.today()));
            st.addDoc("portal/myPolicies/" + i(policy, "objId"),
                    o("name", "Zelená karta", "defId", "ZK", "defName", "Zelená karta", "files", files), null);
        } else {
            for (String k : new String[]{"risks", "vehicle", "frequency", "paymentMethod", "termPremium", "pillows",
                    "property", "person", "parties"}) {
                if (changed.has(k)) {
                    policy.add(k, changed.get(k).deepCopy());
                }
            }
            for (JsonObject role : Store.list(changed.getAsJsonArray("parties"))) {
                JsonObject party = role.getAsJsonObject("party");
                JsonObject stored = party == null ? null : st.party(i(party, "objId"));
                if ("4".equals(s(role, "kind")) && stored != null && party.has("bankAccount")) {
                    stored.add("bankAccount", party.get("bankAccount").deepCopy());
                }
            }
            policy.add("_participations", arr(change, "_participations").deepCopy());
            JsonArray files = new JsonArray();
            files.add(o("fileName", "dodatek", "fileType", "pdf", "_text", "Dodatek ke smlouve " + s(policy, "id")
                    + "\nUcinnost: " + s(request(change), "changeEffectDate").substring(0, 10)
                    + "\nPojistne: " + s(policy, "termPremium") + " " + s(policy, "currency")));
            st.addDoc("portal/myPolicies/" + i(policy, "objId"),
                    o("name", "Dodatek ke smlouvě", "defId", "AKCEPT", "defName", "Dodatek", "files", files), null);
        }
        change.addProperty("state", "ZPRACOVANO");
        st.removeIssuesFor(policy, String.valueOf(i(change, "objId")), "621818", "621819");
    }

    // ---------------------------------------------------------------- cancellation

    private static Object cancelRequest(Http.Req q) {
        JsonObject op = q.op();
        JsonObject p = q.s.policyOf(op, q.p(1));
        JsonObject type = Store.find(arr(p, "_cancelTypes"), "id", q.p(2));
        if (type == null) {
            throw error(400, "621006", "Typ výpovědi " + q.p(2) + " pro smlouvu neexistuje");
        }
        if (!q.s.holds(op, p) || s(p, "cancelEffectDate") != null) {
            throw error(400, "621006", "Smlouvu nelze vypovědět");
        }
        for (JsonObject c : Store.list(q.s.cancelRequests)) {
            if (s(p, "id").equals(s(c, "_policy")) && "CEKA_NA_SCHVALENI".equals(s(c, "state"))) {
                throw error(400, "621006", "Výpověď smlouvy už čeká na potvrzení");
            }
        }
        JsonObject body = q.json();
        JsonObject common = Store.child(body, "common") != null ? Store.child(body, "common") : body;
        String effect = s(common, "effectDate") != null ? s(common, "effectDate") : s(type, "presetCancelEffectDate");
        if (Store.parse(effect) == null) {
            throw error(400, "621006", "Chybí datum účinnosti výpovědi");
        }
        String day = effect.substring(0, 10);
        if (s(type, "cancelEffectDateBegins") != null && day.compareTo(s(type, "cancelEffectDateBegins")) < 0
                || s(type, "cancelEffectDateEnds") != null && day.compareTo(s(type, "cancelEffectDateEnds")) > 0) {
            throw error(400, "621006", "Datum účinnosti musí být mezi " + s(type, "cancelEffectDateBegins") + " a "
                    + s(type, "cancelEffectDateEnds"));
        }
        boolean confirm = !common.has("shouldBeAcceptedByClient") || b(common, "shouldBeAcceptedByClient");
        int objId = q.s.nextId();
        JsonObject req = o("objId", objId, "id", "VYP-" + objId, "state", confirm ? "CEKA_NA_SCHVALENI" : "NOVY",
                "effectDate", day + "T00:00:00", "shouldBeAcceptedByClient", confirm, "created", Store.now(),
                "type", q.p(2), "_policy", s(p, "id"), "_whyLeave", body.get("whyLeave"));
        q.s.cancelRequests.add(req);
        String entity = "par/policies/" + s(p, "id") + "/cancelRequests/" + objId;
        q.s.attach(entity, body.getAsJsonArray("odometerPhotos"), "FOTO_KM");
        q.s.attach(entity, body.getAsJsonArray("technicalCertificates"), "FOTO_TP");
        q.s.attach(entity, body.getAsJsonArray("protocols"), "PROTSML");
        if (body.has("odometerReading") && !body.get("odometerReading").isJsonNull()) {
            DocumentApi.addReading(q.s, p, body.get("odometerReading").getAsInt(), null, null);
        }
        JsonArray files = new JsonArray();
        files.add(o("fileName", "vypoved", "fileType", "pdf", "_text", "Vypoved pojistne smlouvy " + s(p, "id")
                + "\nTyp: " + s(type, "name") + "\nUcinnost: " + day));
        JsonArray entities = new JsonArray();
        entities.add(o("idTridy", 828, "objId", objId));
        q.s.addDoc("portal/myPolicies/" + i(p, "objId"), o("name", "Výpověď smlouvy", "defId", "STORNO",
                "defName", "Storno", "entities", entities, "files", files), null);
        if (confirm) {
            q.s.addIssue(p, "621568", day + "T00:00:00", String.valueOf(objId));
        } else {
            cancel(q.s, p, req);
        }
        return req;
    }

    private static void cancel(Store st, JsonObject p, JsonObject req) {
        p.addProperty("state", "S");
        p.addProperty("cancelEffectDate", s(req, "effectDate"));
        req.addProperty("state", "REALIZOVANO");
        req.addProperty("realized", Store.now());
        st.removeIssues(p, "621568");
    }

    private static Object decideCancel(Http.Req q) {
        JsonObject op = q.op();
        JsonObject p = q.s.policyOf(op, q.p(1));
        JsonObject req = Store.find(q.s.cancelRequests, "objId", q.pi(2));
        if (req == null || !s(p, "id").equals(s(req, "_policy"))) {
            throw error(400, "621002", "Žádost o výpověď neexistuje");
        }
        if (!"CEKA_NA_SCHVALENI".equals(s(req, "state"))) {
            throw error(400, "621006", "Žádost o výpověď už byla vyřízena");
        }
        if (q.p(3).equals("reject")) {
            req.addProperty("state", "ZAMITNUTO");
            q.s.removeIssuesFor(p, String.valueOf(q.pi(2)), "621568");
            JsonArray docs = q.s.docs("portal/myPolicies/" + i(p, "objId"));
            for (JsonElement d : docs.deepCopy()) {
                if (d.toString().contains("\"idTridy\":828,\"objId\":" + q.pi(2) + "}")) {
                    docs.remove(d);
                }
            }
            return null;
        }
        AuthApi.check(q.s, op, "CLIENT_POLICY_CANCEL", q.json(), true);
        cancel(q.s, p, req);
        return null;
    }
}
