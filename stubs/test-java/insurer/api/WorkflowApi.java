// Stand-in for the insurer's API (test stub, not the insurer's code): assistance cases, messages, questions
// (tasks with posts), reminders and review requests.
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

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Workflow routes of the insurer API stand-in.
 */
final class WorkflowApi {

    private WorkflowApi() {
    }

    static void register(Http.Router r) {
        r.add("GET", "assistanceCases", WorkflowApi::cases);
        r.add("GET", "par/globalAssistanceCases/(\\d+)", q -> caseOf(q, q.pi(1)));
        r.add("POST", "par/globalAssistanceCases", WorkflowApi::newCase);
        r.add("GET", "assistance/tracking/(\\d+)", WorkflowApi::tracking);

        r.add("GET", "par/messages", WorkflowApi::messages);
        r.add("PUT", "workflow/messages/(\\d+)/state", q -> {
            JsonObject m = mine(q, q.s.messages, q.pi(1));
            String state = q.q("stav");
            if (!"N".equals(state) && !"P".equals(state)) {
                throw error(400, "621006", "Neznámý stav " + state);
            }
            m.addProperty("state", state);
            return null;
        });

        r.add("GET", "par/questions", WorkflowApi::questions);
        r.add("POST", "par/questions/(\\d+)/read", q -> {
            mine(q, q.s.tasks, q.pi(1)).addProperty("unread", false);
            return null;
        });
        r.add("GET", "portal/myTasks/(\\d+)", q -> mine(q, q.s.tasks, q.pi(1)));
        r.add("POST", "portal/myTasks/insuranceRequest", WorkflowApi::insuranceRequest);
        r.add("POST", "portal/myTasks", q -> {
            JsonObject body = q.json();
            JsonObject def = Store.child(body, "defRequest");
            if (def == null || s(body, "name") == null || s(body, "name").trim().isEmpty()) {
                throw error(400, "621006", "Chybí typ nebo předmět dotazu");
            }
            return newTask(q, s(body, "name"), def, new JsonArray(), body);
        });
        r.add("POST", "portal/myTasks/(\\d+)", q -> {
            JsonObject task = mine(q, q.s.tasks, q.pi(1));
            addPost(q, task, q.json());
            return task;
        });

        r.add("GET", "system/operator/reminders", q -> {
            List<JsonObject> l = owned(q.s.reminders, q.op());
            return o("items", Store.a(l), "totalEntries", l.size());
        });
        r.add("GET", "system/operator/reminders/(\\d+)", q -> mine(q, q.s.reminders, q.pi(1)));
        r.add("PUT", "system/operator/reminders", q -> saveReminder(q, null));
        r.add("PUT", "system/operator/reminders/(\\d+)", q -> saveReminder(q, q.pi(1)));
        r.add("DELETE", "system/operator/reminders/(\\d+)", q -> {
            q.s.reminders.remove(mine(q, q.s.reminders, q.pi(1)));
            return null;
        });
        r.add("POST", "system/operator/reminders/(\\d+)/accomplished", WorkflowApi::accomplished);
        r.add("GET", "system/reminders/templates", q -> {
            q.op();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : list(q.s.templates)) {
                if (q.q("area") == null || q.q("area").equals(s(t, "area"))) {
                    JsonObject c = t.deepCopy();
                    c.addProperty("template", true);
                    l.add(c);
                }
            }
            return o("items", Store.a(l), "totalEntries", l.size());
        });

        r.add("GET", "system/operator/mobileAppReviewRequest/android", q -> {
            List<JsonObject> l = owned(q.s.reviews, q.op());
            l.sort(Comparator.comparing((JsonObject x) -> s(x, "created")).reversed());
            return Store.page("items", l, q.qi("offset"), q.qi("limit"));
        });
        r.add("POST", "system/operator/mobileAppReviewRequest/android", q -> {
            JsonObject op = q.op();
            if (q.f("activity") == null) {
                throw error(400, "621006", "Chybí aktivita");
            }
            q.s.reviews.add(o("created", Store.now(), "finished", Boolean.valueOf(q.f("finished")),
                    "activity", q.f("activity"), "_operator", i(op, "objId")));
            return null;
        });
    }

    private static List<JsonObject> owned(JsonArray all, JsonObject op) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : list(all)) {
            if (i(op, "objId").equals(i(x, "_operator"))) {
                l.add(x);
            }
        }
        return l;
    }

    private static JsonObject mine(Http.Req q, JsonArray all, int objId) {
        JsonObject x = Store.find(all, "objId", objId);
        if (x == null || !i(q.op(), "objId").equals(i(x, "_operator"))) {
            throw error(404, "621002", "Záznam " + objId + " neexistuje");
        }
        return x;
    }

    // ---------------------------------------------------------------- assistance

    private static Object cases(Http.Req q) {
        JsonObject op = q.op();
        boolean motor = false;
        for (JsonObject p : q.s.policiesOf(op)) {
            motor |= "A".equals(s(p, "state")) && s(p, "product").startsWith("AP");
        }
        List<String> states = q.qa("state");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : owned(q.s.cases, op)) {
            if (states.isEmpty() || states.contains(s(c, "state"))) {
                items.add(o("objId", i(c, "objId"), "idTridy", 2201, "name", s(c, "caseInternalId")));
            }
        }
        JsonObject body = Store.page("items", items, null, null);
        return motor ? body : Http.json(403, body);
    }

    private static Object caseOf(Http.Req q, int objId) {
        return mine(q, q.s.cases, objId);
    }

    private static Object newCase(Http.Req q) {
        JsonObject op = q.op();
        JsonObject body = q.json();
        // "other vehicle" sends no policy
        JsonObject p = s(body, "policyId") == null ? new JsonObject() : q.s.policyOf(op, s(body, "policyId"));
        String type = s(body, "type");
        if (!"2".equals(type) && !"3".equals(type)) {
            throw error(400, "621006", "Neznámý typ požadavku " + type);
        }
        if ("3".equals(type) && AuthApi.phoneType(s(body, "phone")) == null) {
            throw error(400, "621006", "Chybí telefon pro zpětné volání");
        }
        double lat = Store.d(body, "latitude");
        double lon = Store.d(body, "longitude");
        if ("2".equals(type) && (Math.abs(lat) > 90 || Math.abs(lon) > 180 || lat == 0 && lon == 0)) {
            throw error(400, "621006", "Neplatná poloha");
        }
        JsonObject vehicle = p.has("vehicle") ? p.getAsJsonObject("vehicle") : new JsonObject();
        String name = s(vehicle, "vehicleName") != null ? s(vehicle, "vehicleName") + " " + s(vehicle, "licensePlate")
                : s(p, "userDescription");
        int objId = q.s.nextId();
        LocalDateTime now = Store.clock();
        JsonObject detail = "2".equals(type)
                ? o("estimatedArrivalTime", now.plusMinutes(40).format(Store.DT),
                    "estimatedCompletionTime", now.plusMinutes(100).format(Store.DT),
                    "trackingHttpLink", "https://www.insurer.example" + InsurerServer.BASE + "assistance/tracking/" + objId,
                    "processingNotes", "Poloha " + s(body, "latitude") + ", " + s(body, "longitude") + " (±"
                            + s(body, "positionAccuracy") + " m)")
                : o("processingNotes", "Zavoláme vám na " + s(body, "phone"));
        JsonObject c = o("objId", objId, "policyId", s(p, "id"), "vehicleName", name, "created", now.format(Store.DT),
                "state", "1", "caseInternalId", "GA" + objId, "detail", detail,
                "assistentVehicle", "2".equals(type) ? o("description", "Odtahová služba, vůz 1AB 2345") : null,
                "_operator", i(op, "objId"), "_request", body);
        q.s.cases.add(c);
        return c;
    }

    private static Object tracking(Http.Req q) {
        JsonObject c = Store.find(q.s.cases, "objId", q.pi(1));
        if (c == null) {
            throw error(404, "621002", "Případ neexistuje");
        }
        JsonObject detail = Store.obj(c, "detail");
        String html = "<html><body><h1>Asistence " + s(c, "caseInternalId") + "</h1><p>" + s(c, "vehicleName")
                + "</p><p>Příjezd: " + s(detail, "estimatedArrivalTime") + "</p></body></html>";
        return Http.bytes("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- messages

    private static Integer policyOfMessage(JsonObject m) {
        for (JsonObject p : list(m.getAsJsonArray("param"))) {
            if ("POJ_SML".equals(s(p, "defCode"))) {
                JsonObject gv = p.getAsJsonObject("generalValue");
                return gv == null ? null : i(gv.getAsJsonObject("btValue"), "objId");
            }
        }
        return null;
    }

    private static boolean valid(JsonObject policy) {
        String state = s(policy, "state");
        LocalDateTime end = Store.parse(s(policy, "cancelEffectDate"));
        return "A".equals(state) || "P".equals(state) || state.startsWith("S") && end != null && end.isAfter(Store.clock());
    }

    private static Object messages(Http.Req q) {
        JsonObject op = q.op();
        Boolean in = q.qb("incoming");
        Boolean out = q.qb("outgoing");
        String policyId = q.q("policyId");
        String policyStatus = q.q("policyStatus");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : owned(q.s.messages, op)) {
            boolean incoming = !"out".equals(s(m, "_direction"));
            Integer pObj = policyOfMessage(m);
            JsonObject policy = q.s.policyByObjId(pObj);
            if (incoming && Boolean.FALSE.equals(in) || !incoming && Boolean.FALSE.equals(out)
                    || q.q("definition") != null && !q.q("definition").equals(s(m, "_definition"))
                    || q.q("state") != null && !q.q("state").equals(s(m, "state"))
                    || q.q("createdFrom") != null && s(m, "created").compareTo(q.q("createdFrom")) < 0
                    || q.q("createdTo") != null && s(m, "created").compareTo(q.q("createdTo")) > 0
                    || Boolean.TRUE.equals(q.qb("policy")) && policy == null
                    || Boolean.FALSE.equals(q.qb("policy")) && policy != null
                    || policyId != null && (policy == null || !policyId.equals(s(policy, "id")))
                    || "VALID".equals(policyStatus) && (policy == null || !valid(policy))
                    || "INVALID".equals(policyStatus) && (policy == null || valid(policy))) {
                continue;
            }
            l.add(m);
        }
        Comparator<JsonObject> order = null;
        for (String sort : q.qa("sortBy")) {
            String[] f = sort.split(",");
            Comparator<JsonObject> c = Comparator.comparing((JsonObject x) -> s(x, f[0]) == null ? "" : s(x, f[0]));
            if (f.length > 1 && f[1].equalsIgnoreCase("DESC")) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            l.sort(order);
        }
        return Store.page("items", l, q.qi("offset"), q.qi("limit"));
    }

    // ---------------------------------------------------------------- questions (tasks)

    private static Object questions(Http.Req q) {
        JsonObject op = q.op();
        Boolean unread = q.qb("unread");
        List<String> states = q.qa("currentState");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : owned(q.s.tasks, op)) {
            if (unread != null && unread != b(t, "unread")
                    || q.q("definition") != null && !q.q("definition").equals(s(t, "_definition"))
                    || !states.isEmpty() && !states.contains(s(t, "state"))) {
                continue;
            }
            l.add(t);
        }
        l.sort(Comparator.comparing((JsonObject x) -> s(x, "created")).reversed());
        return Store.page("tasks", l, q.qi("offset"), q.qi("limit"));
    }

    private static Object insuranceRequest(Http.Req q) {
        JsonObject op = q.op();
        JsonObject body = q.json();
        JsonObject entity = Store.obj(body, "entity");
        JsonObject p = q.s.policyOf(op, i(entity, "objId") == null ? -1 : i(entity, "objId"));
        JsonArray params = new JsonArray();
        params.add(o("kod", "POJ_SML", "entita", o("idTridy", 1033, "objId", i(p, "objId"))));
        String def = s(body, "codeDefTask") == null ? "ZME_POJ" : s(body, "codeDefTask");
        JsonObject defEntry = o("id", def, "sclCode", def, "sclDescription", "Dotaz ke smlouvě");
        return newTask(q, "Dotaz ke smlouvě " + s(p, "id") + " (" + s(p, "userDescription") + ")", defEntry, params, body);
    }

    private static JsonObject newTask(Http.Req q, String name, JsonObject def, JsonArray params, JsonObject body) {
        JsonObject op = q.op();
        int objId = q.s.nextId();
        JsonObject task = o("objId", objId, "name", name, "created", Store.now(), "state", "NOVY",
                "defName", s(def, "sclDescription"), "defObjId", 1, "identification", "POZ-" + objId, "objVerze", 1,
                "unread", false, "initiator", o("idTridy", 1, "objId", i(op, "partyObjId"), "name", s(op, "displayName")),
                "defTask", o("paramBt", o("params", params)), "posts", new JsonArray(), "documents", new JsonArray(),
                "_operator", i(op, "objId"), "_definition", s(def, "id"));
        addPost(q, task, body);
        q.s.tasks.add(task);
        return task;
    }

    private static void addPost(Http.Req q, JsonObject task, JsonObject body) {
        JsonObject op = q.op();
        String text = s(body, "text");
        JsonArray docs = body.has("documents") && body.get("documents").isJsonArray() ? body.getAsJsonArray("documents") : new JsonArray();
        if ((text == null || text.trim().isEmpty()) && docs.size() == 0) {
            throw error(400, "621006", "Prázdný příspěvek");
        }
        int postId = q.s.nextId();
        List<JsonObject> attached = q.s.attach("portal/myTasks/posts/" + postId, docs, "PRIL_POZ");
        for (JsonObject d : attached) {
            arr(task, "documents").add(d);
            q.s.docs("portal/myTasks/" + i(task, "objId")).add(d);
        }
        arr(task, "posts").add(o("objId", postId, "content", text, "created", Store.now(),
                "createdBy", o("objId", i(op, "objId"), "displayName", s(op, "displayName"), "login", s(op, "login"),
                        "code", s(op, "code"), "isMale", false, "objVersion", 1),
                "documents", Store.a(attached), "internal", false, "objVerze", 1, "sendByEmail", false,
                "showToInitiator", true));
        task.addProperty("objVerze", i(task, "objVerze") == null ? 1 : i(task, "objVerze") + 1);
    }

    // ---------------------------------------------------------------- reminders

    private static Object saveReminder(Http.Req q, Integer pathId) {
        JsonObject op = q.op();
        JsonObject body = q.json();
        for (String local : new String[]{"id", "login", "code"}) {
            body.remove(local);
        }
        if (s(body, "date") == null || Store.parse(s(body, "date")) == null) {
            throw error(400, "621006", "Chybí datum připomínky");
        }
        if (s(body, "name") == null || s(body, "name").trim().isEmpty()) {
            throw error(400, "621006", "Chybí název připomínky");
        }
        Integer objId = pathId != null ? pathId : i(body, "objId");
        JsonObject existing = objId == null || objId == 0 ? null : Store.find(q.s.reminders, "objId", objId);
        if (existing != null && !i(op, "objId").equals(i(existing, "_operator"))) {
            throw error(404, "621002", "Připomínka neexistuje");
        }
        if (existing == null) {
            existing = o("objId", q.s.nextId(), "objVersion", 0, "_operator", i(op, "objId"));
            q.s.reminders.add(existing);
        }
        for (String k : new String[]{"name", "description", "date", "time", "repeat", "period", "periodMultiplier",
                "notifyDays", "enabled", "iconId", "area"}) {
            JsonElement v = body.get(k);
            if (v != null && !v.isJsonNull()) {
                existing.add(k, v.deepCopy());
            }
        }
        if (!existing.has("enabled")) {
            existing.addProperty("enabled", true);
        }
        existing.addProperty("template", false);
        existing.addProperty("objVersion", i(existing, "objVersion") + 1);
        return existing;
    }

    /** A repeating reminder moves to its next date after today; a single one is switched off. */
    private static Object accomplished(Http.Req q) {
        JsonObject rem = mine(q, q.s.reminders, q.pi(1));
        LocalDate date = Store.parse(s(rem, "date")).toLocalDate();
        if (b(rem, "repeat")) {
            int n = i(rem, "periodMultiplier") == null || i(rem, "periodMultiplier") < 1 ? 1 : i(rem, "periodMultiplier");
            LocalDate today = Store.clock().toLocalDate();
            do {
                switch (String.valueOf(s(rem, "period"))) {
                    case "DENNE": date = date.plusDays(n); break;
                    case "TYDENNE": date = date.plusWeeks(n); break;
                    case "MESICNE": date = date.plusMonths(n); break;
                    default: date = date.plusYears(n); break;
                }
            } while (!date.isAfter(today));
            rem.addProperty("date", date + "T00:00:00");
        } else {
            rem.addProperty("enabled", false);
        }
        rem.addProperty("objVersion", i(rem, "objVersion") + 1);
        return null;
    }
}
