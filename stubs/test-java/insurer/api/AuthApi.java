// Stand-in for the insurer's API (test stub, not the insurer's code): sessions, operator, device tokens, captcha,
// authorized actions with one-time codes, the client's party, registration and lost credentials.
package insurer.api;

import static insurer.api.Http.error;
import static insurer.api.Store.b;
import static insurer.api.Store.i;
import static insurer.api.Store.list;
import static insurer.api.Store.o;
import static insurer.api.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Session, operator and authorization routes of the insurer API stand-in.
 */
final class AuthApi {

    private AuthApi() {
    }

    static void register(Http.Router r) {
        r.add("POST", "RestUid", AuthApi::restUid);
        r.add("POST", "logout", q -> {
            if (q.header("RestUid") != null) {
                q.s.sessions.remove(q.header("RestUid"));
            }
            return null;
        });
        r.add("GET", "system/operator", q -> q.op());
        r.add("POST", "system/operator/authInfos", q -> {
            JsonObject op = q.op();
            String kind = q.f("kind") == null ? "MOB" : q.f("kind");
            JsonObject info = o("objId", q.s.nextId(), "kind", kind,
                    "content", Media.randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 48),
                    "_operator", i(op, "objId"), "created", Store.now());
            q.s.authInfos.add(info);
            return info;
        });
        r.add("GET", "system/operator/authInfos/current", q -> {
            q.op();
            Store.Session ses = q.session();
            JsonObject info = ses == null || ses.authInfo == null ? null : Store.find(q.s.authInfos, "objId", ses.authInfo);
            if (info == null) {
                throw error(404, "621002", "Relace nebyla otevřena tokenem zařízení");
            }
            return info;
        });
        r.add("DELETE", "system/operator/authInfos/(\\d+)", q -> {
            JsonObject op = q.op();
            JsonObject info = Store.find(q.s.authInfos, "objId", q.pi(1));
            if (info == null || !i(op, "objId").equals(i(info, "_operator"))) {
                throw error(404, "621002", "Token zařízení neexistuje");
            }
            q.s.authInfos.remove(info);
            return o("objId", i(info, "objId"));
        });
        r.add("GET", "system/operator/di/OFFLINE_DOC_INDEX", AuthApi::offlineIndex);
        r.add("POST", "system/captcha/createToken", q -> {
            q.op();
            String handle = Media.randomText("abcdefghijklmnopqrstuvwxyz0123456789", 24);
            String text = Media.randomText("ABCDEFGHJKLMNPRSTUVWXYZ23456789", 5);
            q.s.captchas.put(handle, text);
            q.s.lastCaptcha = handle;
            System.out.println("[insurer] captcha " + handle + " shows " + text);
            return o("code", handle);
        });
        r.add("POST", "system/captcha/verifyToken/([^/]+)", q -> {
            JsonObject op = q.op();
            String text = q.s.captchas.get(q.p(1));
            if (text == null || !text.equalsIgnoreCase(q.q("token") == null ? "" : q.q("token").trim())) {
                return o("code", "ERROR");
            }
            q.s.captchas.remove(q.p(1));
            q.s.rate.remove("operator:" + i(op, "objId"));
            q.s.rate.remove("anonymous");
            return o("code", "OK");
        });
        r.add("GET", "system/captcha/([^/]+)", q -> {
            String text = q.s.captchas.get(q.p(1));
            if (text == null) {
                throw error(404, "621002", "Captcha neexistuje");
            }
            return Http.bytes("image/png", Media.captcha(text));
        });

        r.add("GET", "portal/authorizedActions/([^/]+)/authWay", q -> way(q.s, q.op(), q.p(1)));
        r.add("POST", "portal/authorizedActions/([^/]+)/sendAuthToken", AuthApi::sendAuthToken);
        r.add("POST", "portal/authorizedActions/([^/]+)/checkAuthToken", q -> {
            check(q.s, q.op(), q.p(1), q.json(), false);
            return o("code", "OK");
        });
        r.add("PUT", "par/parties/checkNewEmail/sendToken", q -> sendNewContact(q, "email", q.q("email")));
        r.add("PUT", "par/parties/checkNewPhone/sendToken", q -> sendNewContact(q, "sms", q.q("phone")));
        r.add("POST", "par/parties/checkNewEmail/verifyToken", q -> verifyNewContact(q, q.f("email"), q.f("code")));
        r.add("POST", "par/parties/checkNewPhone/verifyToken", q -> verifyNewContact(q, q.f("phone"), q.f("code")));
        r.add("POST", "par/parties/save/([^/]+)", AuthApi::saveAction);
        r.add("POST", "portal/passwordChange", AuthApi::passwordChange);
        r.add("POST", "par/operators/operator/changeLoginName", AuthApi::changeLoginName);
        r.add("GET", "par/parties/(\\d+)", q -> {
            JsonObject op = q.op();
            if (q.pi(1) != i(op, "partyObjId")) {
                throw error(403, "621000", "Cizí subjekt");
            }
            return q.s.partyOf(op);
        });
        r.add("GET", "parties/phone/([^/]+)", q -> {
            String type = phoneType(q.p(1));
            if (type == null) {
                throw error(400, "621006", "Neplatné telefonní číslo " + q.p(1));
            }
            return o("type", type, "number", q.p(1));
        });

        r.add("PUT", "par/operators/party/(checkId|checkNamePhone|sendEmailAuthToken|sendSmsAuthToken|checkEmailAuthToken|checkSmsAuthToken|create)", AuthApi::registration);
        r.add("POST", "par/operators/party/checkAddress", AuthApi::registration);
        r.add("GET", "par/operators/party/hashEmailAuthToken", q -> {
            JsonObject reg = q.s.registrations.get(Store.normal(q.q("email")));
            if (reg == null || s(reg, "_emailCode") == null) {
                throw error(400, "621120", "Kód nebyl odeslán");
            }
            return o("code", sha256(s(reg, "_emailCode")));
        });
        r.add("GET", "kuk/invitations/isLoginValid", q -> {
            checkLogin(q.s, q.q("login"), null);
            return o("code", "OK");
        });
        r.add("PUT", "par/operators/lostLogin", AuthApi::lostLogin);
        r.add("POST", "par/operators/lostPassword", AuthApi::lostPassword);
    }

    // ---------------------------------------------------------------- sessions

    private static Object restUid(Http.Req q) {
        JsonObject body = q.json();
        String scheme = s(body, "scheme");
        String credentials = s(body, "credentials");
        JsonObject op = null;
        Integer authInfo = null;
        if ("Basic".equalsIgnoreCase(scheme) && credentials != null) {
            String plain = Http.base64(credentials);
            int colon = plain.indexOf(':');
            if (colon > 0) {
                JsonObject candidate = q.s.operatorByLogin(plain.substring(0, colon));
                if (candidate != null && plain.substring(colon + 1).equals(s(candidate, "_password"))) {
                    op = candidate;
                }
            }
        } else if ("Bearer".equalsIgnoreCase(scheme) && credentials != null) {
            JsonObject info = q.s.authInfoByContent(credentials);
            if (info != null) {
                op = q.s.operator(i(info, "_operator"));
                authInfo = i(info, "objId");
            } else if (q.s.sessions.containsKey(credentials)) {
                op = q.s.operator(q.s.sessions.get(credentials).op);
            }
        }
        if (op == null || b(op, "_banned")) {
            throw error(400, "621005", "Neplatné přihlašovací údaje");
        }
        String uid = Media.randomText("0123456789abcdef", 32);
        q.s.sessions.put(uid, new Store.Session(i(op, "objId"), authInfo));
        op.addProperty("_logins", (i(op, "_logins") == null ? 0 : i(op, "_logins")) + 1);
        return o("uid", uid, "user", s(op, "login"));
    }

    /** Changes whenever a CERTIF or ZK document of the operator's policies changes. */
    private static Object offlineIndex(Http.Req q) throws Exception {
        JsonObject op = q.op();
        StringBuilder sb = new StringBuilder();
        for (JsonObject p : q.s.policiesOf(op)) {
            for (JsonObject d : list(q.s.docs("portal/myPolicies/" + i(p, "objId")))) {
                if ("CERTIF".equals(s(d, "defId")) || "ZK".equals(s(d, "defId"))) {
                    sb.append(s(p, "id")).append('/').append(i(d, "objId")).append('/').append(s(d, "created")).append(';');
                }
            }
        }
        JsonArray items = new JsonArray();
        items.add(sha256(sb.toString()).substring(0, 16));
        return o("items", items);
    }

    // ---------------------------------------------------------------- authorized actions

    /** The authorization way of an action for this operator (settings.authWays, "*" = default). */
    static JsonObject way(Store st, JsonObject op, String actionId) {
        JsonObject ways = Store.obj(st.settings, "authWays");
        JsonObject w = (ways.has(actionId) ? ways.getAsJsonObject(actionId) : Store.obj(ways, "*")).deepCopy();
        for (String k : new String[]{"authPassword", "authEmail", "authPhone"}) {
            w.addProperty(k, b(w, k));
        }
        JsonObject party = st.partyOf(op);
        w.add("cpEmail", o("email", s(party, "email")));
        w.add("cpPhone", o("number", s(party, "phone"), "type", "M"));
        return w;
    }

    private static Object sendAuthToken(Http.Req q) {
        JsonObject op = q.op();
        String action = q.p(1);
        JsonObject w = way(q.s, op, action);
        JsonObject ch = o("created", Store.now(), "params", q.json().get("params"));
        if (b(w, "authEmail")) {
            String code = Media.randomCode(6);
            ch.addProperty("email", code);
            q.s.send("email", s(w.getAsJsonObject("cpEmail"), "email"),
                    "Kód pro potvrzení operace " + action + ": " + code, code);
        }
        if (b(w, "authPhone")) {
            String code = Media.randomCode(6);
            ch.addProperty("sms", code);
            q.s.send("sms", s(w.getAsJsonObject("cpPhone"), "number"), "Váš kód " + code + " pro potvrzení " + action, code);
        }
        q.s.challenges.put(i(op, "objId") + "/" + action, ch);
        return null;
    }

    /**
     * Checks an authorization token against the codes sent for the action (or the device token / password for
     * password-only ways); consume = the action is being executed now (codes are one-time).
     */
    static void check(Store st, JsonObject op, String action, JsonObject token, boolean consume) {
        JsonObject w = way(st, op, action);
        if (token == null) {
            token = new JsonObject();
        }
        String key = i(op, "objId") + "/" + action;
        if (b(w, "authEmail") || b(w, "authPhone")) {
            JsonObject ch = st.challenges.get(key);
            if (ch == null || expired(st, s(ch, "created"))) {
                throw error(400, "621120", "Platnost kódu vypršela, nechte si poslat nový");
            }
            if (b(w, "authEmail") && !s(ch, "email").equals(s(token, "emailKey"))
                    || b(w, "authPhone") && !s(ch, "sms").equals(s(token, "phoneKey"))) {
                throw error(400, "621121", "Zadaný kód není správný");
            }
            JsonElement sent = ch.get("params");
            if (token.has("signedValues") && sent != null && sent.isJsonArray()
                    && !params(token.getAsJsonObject("signedValues")).equals(params(o("params", sent)))) {
                throw error(400, "621121", "Podepsané hodnoty neodpovídají odeslanému kódu");
            }
            if (consume) {
                st.challenges.remove(key);
            }
        } else if (b(w, "authPassword") && consume) {
            String pass = s(token, "operPassword");
            boolean ok = pass != null && (pass.equals(s(op, "_password")) || st.authInfoByContent(pass) != null
                    && i(op, "objId").equals(i(st.authInfoByContent(pass), "_operator")));
            if (!ok) {
                throw error(400, "621121", "Ověření heslem selhalo");
            }
        }
    }

    private static boolean expired(Store st, String created) {
        int ttl = st.settings.has("codeTtlMinutes") ? st.settings.get("codeTtlMinutes").getAsInt() : 10;
        LocalDateTime t = Store.parse(created);
        return t == null || t.plusMinutes(ttl).isBefore(Store.clock());
    }

    private static Object sendNewContact(Http.Req q, String channel, String address) {
        JsonObject op = q.op();
        if (address == null || address.trim().isEmpty()) {
            throw error(400, "621006", "Chybí adresa");
        }
        if (channel.equals("email")) {
            for (JsonObject p : list(q.s.parties)) {
                if (Store.normal(address).equals(Store.normal(s(p, "email"))) && !i(p, "objId").equals(i(op, "partyObjId"))) {
                    throw error(400, "621677", "E-mail už používá jiný klient");
                }
            }
        } else if (phoneType(address) == null) {
            throw error(400, "621006", "Neplatné telefonní číslo");
        }
        String code = Media.randomCode(6);
        q.s.challenges.put(i(op, "objId") + "/new/" + Store.normal(address), o("created", Store.now(), "code", code));
        q.s.send(channel, address, channel.equals("email") ? "Ověřovací kód nového e-mailu: " + code
                : "Váš kód " + code + " pro ověření čísla", code);
        return o("code", "OK");
    }

    private static Object verifyNewContact(Http.Req q, String address, String code) {
        JsonObject op = q.op();
        JsonObject ch = q.s.challenges.get(i(op, "objId") + "/new/" + Store.normal(address));
        if (ch == null || expired(q.s, s(ch, "created"))) {
            throw error(400, "621120", "Platnost kódu vypršela");
        }
        if (!s(ch, "code").equals(code)) {
            throw error(400, "621121", "Zadaný kód není správný");
        }
        ch.addProperty("verified", true);
        return o("code", "OK");
    }

    private static final String[][] PARTY_FIELDS = {
            {"NAME_SURNAME", "forename", "surname"}, {"COMPANY_NAME", "companyName"}, {"ADDRESS", "address"},
            {"MAILING_ADDRESS", "mailingAddress"}, {"EMAIL", "email"}, {"PHONE", "phone"},
            {"MARKETING_APPROVAL", "marketingApproval"}, {"MARKETING_APPROVAL_O", "marketingApprovalOffer"},
            {"INFO_WAY", "infoWay"}, {"DIRECT_DEBIT_ACCOUNT", "bankAccount"}};

    private static Object saveAction(Http.Req q) {
        JsonObject op = q.op();
        String action = q.p(1);
        JsonObject body = q.json();
        JsonObject sent = Store.obj(body, "party");
        String[] fields = null;
        for (String[] f : PARTY_FIELDS) {
            if (f[0].equals(action)) {
                fields = f;
            }
        }
        if (fields == null) {
            throw error(400, "621006", "Neznámá akce " + action);
        }
        if (action.equals("EMAIL") || action.equals("PHONE")) {
            String address = s(sent, fields[1]);
            JsonObject ch = q.s.challenges.get(i(op, "objId") + "/new/" + Store.normal(address));
            if (ch == null || !b(ch, "verified") || !s(ch, "code").equals(s(body, "additionalAuthKey"))) {
                throw error(400, "621121", "Nová adresa nebyla ověřena");
            }
            if (action.equals("EMAIL")) {
                for (JsonObject p : list(q.s.parties)) {
                    if (Store.normal(address).equals(Store.normal(s(p, "email"))) && !i(p, "objId").equals(i(op, "partyObjId"))) {
                        throw error(400, "621573", "E-mail už používá jiný klient");
                    }
                }
            }
        }
        check(q.s, op, action, Store.child(body, "token"), true);
        JsonObject party = q.s.partyOf(op);
        for (int k = 1; k < fields.length; k++) {
            JsonElement v = sent.get(fields[k]);
            if (v == null || v.isJsonNull()) {
                party.remove(fields[k]);
            } else {
                party.add(fields[k], v.deepCopy());
            }
        }
        if (action.equals("EMAIL")) {
            q.s.challenges.remove(i(op, "objId") + "/new/" + Store.normal(s(party, "email")));
            op.add("email", o("email", s(party, "email")));
        } else if (action.equals("PHONE")) {
            q.s.challenges.remove(i(op, "objId") + "/new/" + Store.normal(s(party, "phone")));
        } else if (action.equals("NAME_SURNAME")) {
            op.addProperty("displayName", s(party, "forename") + " " + s(party, "surname"));
        }
        return party;
    }

    private static Object passwordChange(Http.Req q) {
        JsonObject op = q.op();
        JsonObject body = q.json();
        JsonArray items = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
        String password = items.size() > 0 ? items.get(0).getAsString() : null;
        if (password == null || password.length() < 8 || password.length() > 99 || !password.matches(".*[a-z].*")
                || !password.matches(".*[A-Z].*") || !password.matches(".*\\d.*")) {
            throw error(400, "621006", "Heslo musí mít 8 až 99 znaků, malé i velké písmeno a číslici");
        }
        check(q.s, op, "PASSWORD_CHANGE", body.has("authToken") ? body.getAsJsonObject("authToken") : null, true);
        op.addProperty("_password", password);
        return o("code", "OK");
    }

    /** Validates a new login name (op = the operator renaming itself, or null). */
    private static void checkLogin(Store st, String login, JsonObject op) {
        login = login == null ? "" : login.trim();
        if (op != null && login.equalsIgnoreCase(s(op, "login"))) {
            throw error(400, "623032", "Přihlašovací jméno je stejné jako současné");
        }
        if (st.operatorByLogin(login) != null) {
            throw error(400, "623036", "Přihlašovací jméno už existuje");
        }
        if (login.length() < 4) {
            throw error(400, "623034", "Přihlašovací jméno je příliš krátké");
        }
        if (login.length() > 50) {
            throw error(400, "623035", "Přihlašovací jméno je příliš dlouhé");
        }
        if (login.matches("\\d+")) {
            throw error(400, "623033", "Přihlašovací jméno nesmí být jen číslo");
        }
    }

    private static Object changeLoginName(Http.Req q) {
        JsonObject op = q.op();
        JsonObject body = q.json();
        String login = s(body, "login");
        checkLogin(q.s, login, op);
        if (b(body, "check")) {
            return o("code", "OK");
        }
        check(q.s, op, "LOGINNAME_CHANGE", body.has("token") ? body.getAsJsonObject("token") : null, true);
        op.addProperty("login", login.trim());
        return o("code", "OK");
    }

    /** "M" for a mobile number, "F" for a fixed line, null when not a phone number. */
    static String phoneType(String phone) {
        String p = phone == null ? "" : phone.replace(" ", "");
        if (p.matches("\\+420\\d{9}")) {
            return p.charAt(4) == '6' || p.charAt(4) == '7' ? "M" : "F";
        }
        if (p.matches("\\+421\\d{9}")) {
            return p.charAt(4) == '9' ? "M" : "F";
        }
        return p.matches("\\+\\d{8,15}") ? "M" : null;
    }

    // ---------------------------------------------------------------- registration

    /** The party the identifier of a registration form points to, or null. */
    private static JsonObject partyById(Store st, String id, String partyType) {
        String n = id == null ? "" : id.replace("/", "").replace(" ", "");
        for (JsonObject p : list(st.parties)) {
            String birth = s(p, "birthdate") == null ? "" : s(p, "birthdate").substring(0, 10).replace("-", "");
            boolean match = n.equals(s(p, "personalIdentification") == null ? null : s(p, "personalIdentification").replace("/", ""))
                    || n.equals(s(p, "companyIdentification")) || "FODN".equals(partyType) && n.equals(birth);
            if (match && (partyType == null || partyType.equals(s(p, "partyType")))) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject operatorOfParty(Store st, JsonObject party) {
        return party == null ? null : Store.find(st.operators, "partyObjId", i(party, "objId"));
    }

    private static Object registration(Http.Req q) {
        Store st = q.s;
        String step = q.path.substring(q.path.lastIndexOf('/') + 1);
        JsonObject body = q.json();
        String email = s(body, "email");
        if (email == null || !email.contains("@")) {
            throw error(400, "621114", "Neplatný e-mail");
        }
        JsonObject reg = st.registrations.computeIfAbsent(Store.normal(email), k -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("password") && !e.getKey().startsWith("authCode")) {
                reg.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonObject party = partyById(st, s(reg, "id"), s(reg, "partyType"));
        switch (step) {
            case "checkId": {
                String id = s(body, "id");
                if (id == null || id.trim().length() < 6 || s(body, "partyType") == null) {
                    throw error(400, "621114", "Některé údaje nejsou vyplněny správně");
                }
                if ("FODN".equals(s(body, "partyType"))) {
                    LocalDateTime birth = Store.parse(id.length() == 8 ? id.substring(0, 4) + "-" + id.substring(4, 6) + "-" + id.substring(6) : id);
                    if (birth != null && birth.plusYears(18).isAfter(Store.clock())) {
                        throw error(400, "621143", "Klient je mladší 18 let");
                    }
                }
                if (party == null) {
                    return o("code", s(body, "insuranceCompany") == null ? "ERROR" : "NO_NAME");
                }
                if (b(party, "_banned")) {
                    return o("code", "BANNED");
                }
                if (b(party, "_agent")) {
                    return o("code", "AGENT");
                }
                if (operatorOfParty(st, party) != null) {
                    return o("code", "LOGIN");
                }
                return o("code", Store.normal(email).equals(Store.normal(s(party, "email"))) ? "EMAIL" : "NO_NAME");
            }
            case "checkNamePhone": {
                String phone = phoneOf(body);
                boolean company = "PO".equals(s(reg, "partyType"));
                if (company ? s(body, "companyName") == null : s(body, "surname") == null || s(body, "forename") == null) {
                    throw error(400, "621115", "Jméno nebo telefon nejsou platné");
                }
                if (party == null) {
                    return o("code", "NO_ADDRESS");
                }
                String name = company ? s(party, "companyName") : s(party, "surname");
                if (!Store.normal(name).equals(Store.normal(company ? s(body, "companyName") : s(body, "surname")))) {
                    return o("code", "NAME_NO_MATCH");
                }
                return o("code", Store.normal(phone).equals(Store.normal(s(party, "phone"))) ? "EMAIL" : "PHONE_NO_MATCH");
            }
            case "checkAddress": {
                JsonObject adr = Store.child(body, "address");
                if (adr == null) {
                    return o("code", "ERROR");
                }
                if (s(adr, "municipality") == null || s(adr, "postCode") == null || s(adr, "houseNr") == null) {
                    return o("code", "NO_ADDR");
                }
                return o("code", "EMAIL");
            }
            case "sendEmailAuthToken": {
                String code = Media.randomCode(6);
                reg.addProperty("_emailCode", code);
                reg.addProperty("_emailSent", Store.now());
                reg.remove("_emailOk");
                st.send("email", email, "Ověřovací kód pro registraci: " + code, code);
                return o("code", "OK");
            }
            case "sendSmsAuthToken": {
                String phone = phoneOf(reg);
                if (phoneType(phone) == null) {
                    throw error(400, "621115", "Telefon není platný");
                }
                String code = Media.randomCode(6);
                reg.addProperty("_smsCode", code);
                reg.addProperty("_smsSent", Store.now());
                reg.remove("_smsOk");
                st.send("sms", phone, "Váš registrační kód " + code, code);
                return o("code", "OK");
            }
            case "checkEmailAuthToken":
            case "checkSmsAuthToken": {
                String which = step.contains("Email") ? "email" : "sms";
                String sent = s(reg, "_" + which + "Code");
                if (sent == null || expired(st, s(reg, "_" + which + "Sent"))) {
                    throw error(400, "621120", "Platnost kódu vypršela");
                }
                if (!sent.equals(s(body, which.equals("email") ? "authCodeEmail" : "authCodeSms"))) {
                    throw error(400, "621121", "Zadaný kód není správný");
                }
                reg.addProperty("_" + which + "Ok", true);
                return o("code", "OK");
            }
            default: // create
                return create(st, reg, body, party);
        }
    }

    private static String phoneOf(JsonObject body) {
        JsonObject phone = Store.child(body, "phone");
        if (phone == null) {
            return s(body, "phone");
        }
        String prefix = s(Store.child(phone, "msc"), "sclCode");
        return (prefix == null ? "" : prefix) + (s(phone, "number") == null ? "" : s(phone, "number"));
    }

    private static Object create(Store st, JsonObject reg, JsonObject body, JsonObject party) {
        if (!b(reg, "_emailOk") && !(s(reg, "_emailCode") != null && s(reg, "_emailCode").equals(s(body, "authCodeEmail")))) {
            throw error(400, "621120", "E-mail nebyl ověřen kódem");
        }
        String login = s(body, "login");
        checkLogin(st, login, null);
        String password = s(body, "password");
        if (password == null || password.length() < 8 || !password.matches(".*[a-z].*") || !password.matches(".*[A-Z].*")
                || !password.matches(".*\\d.*")) {
            throw error(400, "621006", "Heslo musí mít 8 až 99 znaků, malé i velké písmeno a číslici");
        }
        if (party != null && operatorOfParty(st, party) != null) {
            throw error(400, "621099", "Klient už má přihlášení");
        }
        if (party == null) {
            String type = s(reg, "partyType");
            JsonObject adr = Store.obj(reg, "address");
            JsonObject address = o("street", s(adr, "street"), "city", s(adr, "municipality"), "zipCode", s(adr, "postCode"),
                    "houseNumber", s(adr, "houseNr"),
                    "country", s(Store.child(adr, "country"), "id") == null ? "CZE" : s(Store.child(adr, "country"), "id"));
            party = o("objId", st.nextId(), "partyType", type, "code", "K" + st.nextId(), "forename", s(reg, "forename"),
                    "surname", s(reg, "surname"), "companyName", s(reg, "companyName"), "email", s(reg, "email"),
                    "phone", phoneOf(reg), "insuranceCompany", s(reg, "insuranceCompany"), "infoWay", "M",
                    "marketingApproval", false, "marketingApprovalOffer", false, "address", address);
            String id = s(reg, "id");
            if ("FODN".equals(type) && id != null && id.length() == 8) {
                party.addProperty("birthdate", id.substring(0, 4) + "-" + id.substring(4, 6) + "-" + id.substring(6) + "T00:00:00");
            } else if ("PO".equals(type) || "OSVC".equals(type)) {
                party.addProperty("companyIdentification", id);
            } else {
                party.addProperty("personalIdentification", id);
            }
            st.parties.add(party);
        }
        String display = s(party, "companyName") != null ? s(party, "companyName") : s(party, "forename") + " " + s(party, "surname");
        JsonObject op = o("objId", st.nextId(), "login", login.trim(), "_password", password, "code", s(party, "code"),
                "type", "K", "partyObjId", i(party, "objId"), "displayName", display,
                "email", o("email", s(party, "email")));
        String phone = s(party, "phone");
        if (phone != null && phone.length() > 4) {
            op.add("phone", o("msc", o("id", "00" + phone.substring(1, 4), "sclCode", phone.substring(0, 4)),
                    "number", phone.substring(4), "type", "M"));
        }
        st.operators.add(op);
        st.registrations.remove(Store.normal(s(reg, "email")));
        st.send("email", s(party, "email"), "Vaše přihlášení " + login + " bylo založeno.", null);
        return o("code", "OK");
    }

    private static Object lostLogin(Http.Req q) {
        String email = q.q("email");
        String id = q.q("id");
        if (email == null || id == null || !email.contains("@") || id.trim().isEmpty()) {
            throw error(400, "621006", "Neplatné zadání");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : list(q.s.parties)) {
            String pid = s(p, "personalIdentification") != null ? s(p, "personalIdentification")
                    : s(p, "companyIdentification") != null ? s(p, "companyIdentification") : "";
            String birth = s(p, "birthdate") == null ? "" : s(p, "birthdate").substring(2, 10).replace("-", "") + "0000";
            if (Store.normal(email).equals(Store.normal(s(p, "email")))
                    && (id.replace("/", "").equals(pid.replace("/", "")) || id.equals(birth))) {
                found.add(p);
            }
        }
        if (found.isEmpty()) {
            return o("code", "NOT_FOUND");
        }
        if (found.size() > 1) {
            throw error(400, "621099", "Údajům odpovídá více přihlášení");
        }
        JsonObject op = operatorOfParty(q.s, found.get(0));
        if (op == null) {
            throw error(400, "621094", "Klient nemá přihlášení");
        }
        q.s.send("email", s(found.get(0), "email"), "Vaše přihlašovací jméno je " + s(op, "login"), s(op, "login"));
        return o("code", s(op, "login"));
    }

    private static Object lostPassword(Http.Req q) {
        String email = q.f("email");
        if (email == null || !email.contains("@")) {
            throw error(400, "621006", "Neplatný e-mail");
        }
        for (JsonObject op : list(q.s.operators)) {
            JsonObject party = q.s.partyOf(op);
            if (party != null && Store.normal(email).equals(Store.normal(s(party, "email")))) {
                if (s(op, "_password") == null) {
                    throw error(400, "621101", "Heslo ještě nebylo nastaveno");
                }
                String password = Media.randomText("abcdefghijkmnopqrstuvwxyz", 4) + Media.randomText("ABCDEFGHJKLMNPQRSTUVWXYZ", 2)
                        + Media.randomCode(4);
                op.addProperty("_password", password);
                q.s.send("email", s(party, "email"), "Vaše nové heslo je " + password, password);
                return null;
            }
        }
        throw error(400, "621006", "E-mail nepatří žádnému klientovi");
    }

    static String sha256(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : h) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The kod → value pairs of a GwtXmlParamStringList. */
    static Map<String, String> params(JsonObject list) {
        Map<String, String> m = new TreeMap<>();
        for (JsonObject p : Store.list(list == null ? null : list.getAsJsonArray("params"))) {
            m.put(s(p, "kod"), s(p, "value"));
        }
        return m;
    }
}
