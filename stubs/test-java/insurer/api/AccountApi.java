// Stand-in for the insurer's API (test stub, not the insurer's code): the client's insurance account ("wallet"),
// its history, premium prescriptions and payments.
package insurer.api;

import static insurer.api.Http.error;
import static insurer.api.Store.arr;
import static insurer.api.Store.i;
import static insurer.api.Store.o;
import static insurer.api.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wallet routes of the insurer API stand-in: balance, history with filters, transfers, paying premiums from the
 * balance, prescriptions and the payment code image.
 */
final class AccountApi {

    private static final String MY = "par/accounts/myInsuranceAccount";
    private static final List<String> BONUS = Arrays.asList("EXCESS_PREMIUM", "EXCESS_PREMIUM_ZM", "EXCESS_PREMIUM_STR",
            "MONEY_FROM_INSURANCE_COMPANY");

    private AccountApi() {
    }

    static void register(Http.Router r) {
        r.add("GET", MY, q -> q.s.account(q.op()));
        r.add("GET", MY + "/paymentQR", q -> {
            JsonObject acc = q.s.account(q.op());
            JsonObject bank = Store.obj(acc, "insuranceCompanyBankAccount");
            double amount = amount(q.q("amount") == null ? "1" : q.q("amount"));
            String payment = "SPD*1.0*ACC:" + s(bank, "iban") + "*AM:" + Store.money(amount) + "*CC:" + s(acc, "currency")
                    + "*X-VS:" + s(acc, "variableSymbol") + "*MSG:POJISTNE";
            return Http.bytes("image/png", Media.paymentCode(payment));
        });
        r.add("GET", MY + "/changes/lastToAccount/bankAccount", q -> {
            JsonObject acc = q.s.account(q.op());
            if (!acc.has("_lastToAccount")) {
                throw error(404, "621002", "Zatím žádný převod");
            }
            return acc.get("_lastToAccount");
        });
        r.add("POST", MY + "/changes", AccountApi::pay);
        r.add("GET", MY + "/changes", q -> changes(q, q.s.account(q.op())));
        r.add("GET", "par/parties/(\\d+)/accounts/insuranceAccount/changes", q -> changes(q, own(q)));
        r.add("GET", "par/parties/(\\d+)/accounts/policyPrescriptions", q -> {
            own(q);
            return Store.page("policyPrescriptions", prescriptions(q.s, q.op()), null, null);
        });
        r.add("GET", "par/accounts/myPolicyPrescriptions", q ->
                Store.page("policyPrescriptions", prescriptions(q.s, q.op()), null, null));
        r.add("POST", "par/parties/(\\d+)/accounts/insuranceAccount/prescriptionsProcessing", AccountApi::processing);
    }

    /** The account of the party in the path, which must be the operator's. */
    private static JsonObject own(Http.Req q) {
        JsonObject op = q.op();
        if (q.pi(1) != i(op, "partyObjId")) {
            throw error(403, "621000", "Cizí účet");
        }
        return q.s.account(op);
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text.replace(" ", "").replace("\u00a0", "").replace(',', '.'));
        } catch (RuntimeException e) {
            throw error(400, "621006", "Neplatná částka " + text);
        }
    }

    private static List<JsonObject> prescriptions(Store st, JsonObject op) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : st.policiesOf(op)) {
            l.addAll(PolicyApi.prescriptions(st, p));
        }
        return l;
    }

    /** The account history, newest first, filtered as the wallet search asks. */
    private static Object changes(Http.Req q, JsonObject acc) {
        Boolean in = q.qb("incoming");
        Boolean out = q.qb("outgoing");
        String from = q.q("createdFrom");
        String to = q.q("createdTo");
        List<String> types = q.q("transactionType") == null ? null : Arrays.asList(q.q("transactionType").split(","));
        Integer context = q.qi("contextEntityObjId");
        Integer contextClass = q.qi("contextEntityIdTridy");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Store.list(arr(acc, "_changes"))) {
            double amount = Store.d(c, "amount");
            JsonObject ctx = c.has("contextEntity") ? c.getAsJsonObject("contextEntity") : null;
            if (amount >= 0 && Boolean.FALSE.equals(in) || amount < 0 && Boolean.FALSE.equals(out)
                    || from != null && s(c, "time").compareTo(from) < 0 || to != null && s(c, "time").compareTo(to) > 0
                    || types != null && !types.contains(s(c, "transactionType"))
                    || context != null && (ctx == null || !context.equals(i(ctx, "objId")))
                    || contextClass != null && (ctx == null || !contextClass.equals(i(ctx, "idTridy")))) {
                continue;
            }
            l.add(c);
        }
        l.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        return Store.page("changes", l, q.qi("offset"), q.qi("limit"));
    }

    static Object bonuses(Store st, JsonObject op, JsonObject policy) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Store.list(arr(st.account(op), "_changes"))) {
            JsonObject ctx = c.has("contextEntity") ? c.getAsJsonObject("contextEntity") : null;
            if (ctx != null && i(policy, "objId").equals(i(ctx, "objId")) && BONUS.contains(s(c, "transactionType"))) {
                l.add(c);
            }
        }
        l.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        return Store.page("changes", l, null, null);
    }

    private static JsonObject record(Store st, JsonObject acc, JsonObject change) {
        change.addProperty("objId", st.nextId());
        change.addProperty("time", Store.now());
        arr(acc, "_changes").add(change);
        return change;
    }

    /** Transfer to a bank account, or paying a policy's premium from the balance (by body shape). */
    private static Object pay(Http.Req q) {
        JsonObject op = q.op();
        JsonObject body = q.json();
        JsonObject acc = q.s.account(op);
        double amount = amount(s(body, "amount") == null ? "" : s(body, "amount"));
        double balance = Store.d(acc, "state");
        if (amount <= 0) {
            throw error(400, "621006", "Částka musí být kladná");
        }
        if (amount > balance + 0.001) {
            throw error(400, "621006", "Částka převyšuje zůstatek " + Store.money(balance));
        }
        JsonObject token = Store.child(body, "authToken");
        if (body.has("bankAccount") && body.get("bankAccount").isJsonObject()) {
            JsonObject bank = body.getAsJsonObject("bankAccount");
            if (s(bank, "iban") == null && (s(bank, "accountNumber") == null || s(bank, "bank") == null)) {
                throw error(400, "621006", "Neplatný bankovní účet");
            }
            AuthApi.check(q.s, op, "TRANSFER_REQUEST", token, true);
            acc.addProperty("state", Store.money(balance - amount));
            acc.add("_lastToAccount", bank.deepCopy());
            record(q.s, acc, o("transactionType", "TO_ACCOUNT", "amount", Store.money(-amount),
                    "transactionDetail", s(body, "message"), "transactionDetailBankAcount", bank.deepCopy()));
            return null;
        }
        JsonObject policy = q.s.policyOf(op, s(body, "policyId") == null ? "" : s(body, "policyId"));
        AuthApi.check(q.s, op, "PROPOSAL_PAY_ACC_REQ", token, true);
        if (payPrescriptions(q.s, acc, policy, amount) <= 0) {
            throw error(400, "621006", "Smlouva " + s(policy, "id") + " nemá nic k zaplacení");
        }
        return null;
    }

    /** Pays the policy's due prescriptions (oldest first) from the balance, up to amount; returns what was paid. */
    private static double payPrescriptions(Store st, JsonObject acc, JsonObject policy, double amount) {
        double left = amount;
        for (JsonObject pr : PolicyApi.prescriptions(st, policy)) {
            if (!"DUE".equals(s(pr, "type")) || left <= 0.001) {
                continue;
            }
            double due = Store.d(pr, "due");
            double paid = Math.min(due, left);
            left -= paid;
            pr.addProperty("due", Store.money(due - paid));
            if (due - paid < 0.001) {
                pr.addProperty("type", "PAID");
            }
            JsonArray payments = new JsonArray();
            payments.add(o("amount", Store.money(paid), "date", Store.today()));
            record(st, acc, o("transactionType", "PREMIUM", "amount", Store.money(-paid),
                    "prescriptionAmount", s(pr, "amount"), "prescriptionDue", s(pr, "due"),
                    "prescriptionFrom", s(pr, "prescriptionFrom"), "prescriptionTo", s(pr, "prescriptionTo"),
                    "transactionDetail", "Pojistné " + s(policy, "id"),
                    "contextEntity", o("idTridy", 1033, "objId", i(policy, "objId")), "prescriptionPayments", payments));
        }
        double paid = amount - left;
        acc.addProperty("state", Store.money(Store.d(acc, "state") - paid));
        boolean owes = false;
        for (JsonObject pr : PolicyApi.prescriptions(st, policy)) {
            owes |= "DUE".equals(s(pr, "type"));
        }
        if (!owes) {
            st.removeIssues(policy, "621248", "621249", "621250");
            if ("P".equals(s(policy, "state"))) {
                policy.addProperty("state", "A");
            }
        }
        return paid;
    }

    /** Settles overdue prescriptions from the balance where it suffices; returns the changes made. */
    private static Object processing(Http.Req q) {
        JsonObject acc = own(q);
        JsonObject op = q.op();
        int before = arr(acc, "_changes").size();
        for (JsonObject p : q.s.policiesOf(op)) {
            for (JsonObject pr : PolicyApi.prescriptions(q.s, p)) {
                java.time.LocalDateTime dueDate = Store.parse(s(pr, "dueDate"));
                if ("DUE".equals(s(pr, "type")) && dueDate != null && !dueDate.isAfter(Store.clock())
                        && Store.d(pr, "due") <= Store.d(acc, "state") + 0.001) {
                    payPrescriptions(q.s, acc, p, Store.d(pr, "due"));
                }
            }
        }
        JsonArray all = arr(acc, "_changes");
        List<JsonObject> made = new ArrayList<>();
        for (int k = before; k < all.size(); k++) {
            made.add(all.get(k).getAsJsonObject());
        }
        return Store.page("changes", made, null, null);
    }
}
