/*
 * Holds one policy as parsed data and turns it into display text and lookups. Date fields arrive
 * as strings with a T between date and time. Most date methods swap the T for a space, parse with
 * yyyy-MM-dd HH:mm:ss in the default locale, and then reformat to dd.MM.yyyy or return epoch
 * milliseconds, falling back to empty text, 0 or null when parsing fails. Risks, pillows, issues
 * and parties are searched linearly, taking the first match. Only the party list is changed in
 * place. The product code comes from the shared PolicyCacheList keyed by this policy's id.
 */
package cz.pelvoro.pillow.models.policycachelist;

import android.content.Context;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Policy data object
 */

public class GwtXmlParPolicy {

    Integer objId;

    String id;

    String state; // Policy state (A = active, S = cancelled, P = offer)

    GwtXmlParRp1Person person;

    /**
     * Start and end timestamps as text with a T separator; they are parsed on each call, not
     * cached.
     */
    String begin;
    String end;

    List<GwtXmlParPolicyIssue> issues;

    GwtXmlParAp1Vehicle vehicle;
    GwtXmlParPm1Property property;

    String cancelEffectDate;
    String userDescription;
    String paymentMethod;

    /**
     * Amounts kept as strings and handed to Utils.strToCurrency for display.
     */
    String paidUntil;
    String premium;
    String termPremium;
    String frequency;

    String objectId;

    /**
     * The one list this class changes, through addParty and removePartyByRole; both assume it is
     * non-null.
     */
    List<GwtXmlParPartyRole> parties;

    List<GwtXmlParPolicyPillow> pillows;
    String currency;
    List<GwtXmlParInsuranceRisk> risks;

    /**
     * Unboxes objId, so calling this before objId is set throws NullPointerException.
     */
    public int getObjId(){
        return objId;
    }

    public String getId() {
        return this.id;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public String getBegin() {
        return this.begin;
    }

    /**
     * Returns an empty string when begin is missing or does not parse.
     */
    public String getBeginText() {
        String out = "";
        if (begin != null) {
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat_out_day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

            String reformatted = begin.replace("T", " ");
            Date date =null;
            try {
                date = dateFormat_in_day.parse(reformatted);
                if(date != null) {
                    out = dateFormat_out_day.format(date);
                }
            } catch (ParseException ex) {
                out = "";
            }
        }
        return out;
    }

    /**
     * Epoch milliseconds of begin in the default time zone, or 0 when begin is missing or
     * unparsable.
     */
    public long getBeginValue() {
        long out = 0;
        if (begin != null) {
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String reformatted = begin.replace("T", " ");
            Date date =null;
            try {
                date = dateFormat_in_day.parse(reformatted);
                if (date != null) {
                    out = date.getTime();
                }
            } catch (ParseException ex) {
            }
        }
        return out;
    }

    public long getEndValue() {
        long out = 0;
        if (end != null) {
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String reformatted = end.replace("T", " ");
            Date date = null;
            try {
                date = dateFormat_in_day.parse(reformatted);
                if (date != null) {
                    out = date.getTime();
                }
            } catch (ParseException ex) {
            }
        }
        return out;
    }

    /**
     * Three-valued: null when begin is missing or unparsable, otherwise whether begin lies before
     * the current moment.
     */
    public Boolean isBeginBeforeToday() {
        Boolean result = null;
        if (begin != null) {
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String reformatted = begin.replace("T", " ");
            result = null;
            try {
                Date date = dateFormat_in_day.parse(reformatted);
                result = date.before(new Date());
            } catch (ParseException ex) {
            }
        }
        return result;
    }


    public String getEnd() {
        return end;
    }

    /**
     * For states S and SX with a cancellation date, that date is shown; otherwise the end date is
     * shown. An unparsable value gives an empty string, and with neither date the result is empty.
     */
    public String getEndText(Context context) {
        String out = "";
        if(("S".equals(state) || "SX".equals(state)) && cancelEffectDate != null) {
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat_out_day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

            String reformatted = cancelEffectDate.replace("T", " ");
            Date date =null;
            try {
                date = dateFormat_in_day.parse(reformatted);
                if(date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    out = dateFormat_out_day.format(date);
                }
            } catch (ParseException ex) {
                out = "";
            }
        } else
        if(end != null) {
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat_out_day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

            String reformatted = end.replace("T", " ");
            Date date =null;
            try {
                date = dateFormat_in_day.parse(reformatted);
                if(date != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    // year 2300 marks a policy without end date
                    if (cal.get(Calendar.YEAR) == 2300)
                        out = context.getString(R.string.indefinite_period);
                    else
                        out = dateFormat_out_day.format(date);
                }
            } catch (ParseException ex) {
                out = "";
            }
        }
        return out;
    }

    public String getState() {
        return this.state;
    }

    public GwtXmlParAp1Vehicle getVehicle() {return this.vehicle; }

    public List<GwtXmlParPolicyIssue> getIssues() { return this.issues; }

    /**
     * Compares the given code against each issue's code, so code must not be null; no issue list
     * means false.
     */
    public boolean getIssuesContains(String code) {
        boolean result = false;
        if(issues != null) {
            for (GwtXmlParPolicyIssue issue : issues) {
                if (code.equals(issue.getCode())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public List<GwtXmlParInsuranceRisk> getRisks() {
        return risks;
    }

    /**
     * Returns the first risk whose id equals riskId, or null. Every risk id must be non-null,
     * because equals is called on it.
     */
    public GwtXmlParInsuranceRisk getRiskById(String riskId) {
        GwtXmlParInsuranceRisk result = null;
        if (risks != null) {
            for (GwtXmlParInsuranceRisk risk : risks) {
                if (risk.getId().equals(riskId)) {
                    result = risk;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * First risk whose id starts with the given prefix, so list order decides between several
     * matches.
     */
    public GwtXmlParInsuranceRisk getRiskIdStartsWith(String riskId) {
        GwtXmlParInsuranceRisk result = null;
        if (risks != null) {
            for (GwtXmlParInsuranceRisk risk : risks) {
                if (risk.getId().startsWith(riskId)) {
                    result = risk;
                    break;
                }
            }
        }
        return result;
    }

    public GwtXmlParPolicyPillow getPillowById(String pillowId) {
        GwtXmlParPolicyPillow result = null;
        if (pillows != null) {
            for (GwtXmlParPolicyPillow pillow : pillows) {
                if (pillow.getId().equals(pillowId)) {
                    result = pillow;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Keeps the order of riskIds and silently drops ids with no matching risk. A duplicate id
     * yields the same risk twice.
     */
    public List<GwtXmlParInsuranceRisk> getRisksByIds(ArrayList<String> riskIds) {
        List<GwtXmlParInsuranceRisk> result = new ArrayList<GwtXmlParInsuranceRisk>();
        for (String riskId :  riskIds) {
            GwtXmlParInsuranceRisk risk = getRiskById(riskId);
            if (risk != null)
                result.add(risk);
        }
        return result;
    }

    public String getTermPremium() {
        return termPremium;
    }

    public String getTermPremiumText(Context context, String currency) {
        // Empty text rather than null when there is no term premium.
        return (termPremium != null) ? Utils.strToCurrency(context, termPremium, currency) : "";
    }

    public List<GwtXmlParPartyRole> getParties() {
        return this.parties;
    }

    /**
     * First party whose role kind equals role. Throws NullPointerException if the party list is
     * null.
     */
    public GwtXmlParParty getPartyByRole(String role) {
        for(GwtXmlParPartyRole party : this.parties) {
            if (role.equals(party.getKind()))
                return party.getParty();
        }
        return null;
    }

    /**
     * Removes only the first party with this role. The break right after remove is needed, because
     * continuing the for-each over the changed list would throw ConcurrentModificationException.
     */
    public void removePartyByRole(String role) {
        for(GwtXmlParPartyRole party : this.parties) {
            if (role.equals(party.getKind())) {
                this.parties.remove(party);
                break;
            }
        }
    }

    /**
     * Appends without checking for an existing party with the same role; getPartyByRole then still
     * returns the earlier one.
     */
    public void addParty(GwtXmlParParty party, String role) {
        GwtXmlParPartyRole r = new GwtXmlParPartyRole(role, party);
        this.parties.add(r);
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Codes equal the number of payments per year (1, 2, 4, 12); "0" means a single payment, and
     * any other value, including null, gives empty text.
     */
    public String getFrequencyText(Context context) {
        if("1".equals(frequency))
            return context.getString(R.string.annually);
        else
        if("2".equals(frequency))
            return context.getString(R.string.semi_annually);
        else
        if("4".equals(frequency))
            return context.getString(R.string.quarterly);
        else
        if("12".equals(frequency))
            return context.getString(R.string.monthly);
        else
        if("0".equals(frequency))
            return context.getString(R.string.once);
        else
            return "";
    }

    public String getCancelEffectDate() {
        return cancelEffectDate;
    }


    /**
     * Cancellation date as dd.MM.yyyy, or empty when missing or unparsable.
     */
    public String getCancelEffectDateStr() {
        String out = "";
        if (cancelEffectDate != null) {
            try {
                String reformatted = cancelEffectDate.replace('T', ' ');
                SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat dateFormat_out_day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                Date date = dateFormat_in_day.parse(reformatted);
                if (date != null) {
                    out = dateFormat_out_day.format(date);
                }
            } catch (ParseException ex) {
            }
        }
        return out;
    }

    /**
     * Parses only the leading date part. SimpleDateFormat.parse ignores trailing text such as the
     * time, so the result is midnight of that day in the default zone, or null.
     */
    public Date getEndDate() {
        if (end != null){
            SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                return dateFormat_in_day.parse(end);
            } catch (ParseException e) { }
        }
        return null;
    }

    public GwtXmlParRp1Person getPerson() {
        return this.person;
    }

    public void setIssues( List<GwtXmlParPolicyIssue> issues) {
        this.issues = issues;
    }

    public String getPaymentMethod() { return this.paymentMethod;}

    public void setPaymentMethod(String pm) {
        this.paymentMethod = pm;
    }

    public String getObjectId() { return objectId; }

    public GwtXmlParPm1Property getProperty() {
        return property;
    }

    public List<GwtXmlParPolicyPillow> getPillows() {
        return pillows;
    }

    /**
     * Null when the policy cache is not initialized or has no entry for this id.
     */
    public String getProductCode() {
        String result = null;
        try {
            PolicyCacheEntry entry = PolicyCacheList.getInstance().get(id);
            if(entry != null) {
                result = entry.getProductCode();
            }
        } catch (NotInitializedException e) {}
        return result;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Compares the Gson JSON of both objects, so every serialized field must match. This overload
     * takes a GwtXmlParPolicy, so calls typed as Object still use Object.equals.
     */
    public boolean equals(GwtXmlParPolicy policy) {
        Gson gson = new Gson();
        String j1 = gson.toJson(this);
        String j2 = gson.toJson(policy);
        return j1.equals(j2);
    }

    /**
     * Valid when active, or when in state S with a cancellation date still in the future. A null
     * state throws NullPointerException.
     */
    public boolean isPolicyValid() {
        Date stornoValidFrom = null;
        try {
            if (this.cancelEffectDate != null) {
                String reformatted = cancelEffectDate.replace('T', ' ');
                SimpleDateFormat dateFormat_in_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                stornoValidFrom = dateFormat_in_day.parse(reformatted);
            }
        } catch(ParseException e) {}

        return state.equals("A") ||
               state.equals("S") && stornoValidFrom != null && stornoValidFrom.after(new Date());
    }

    /**
     * True only for state P; state must be non-null.
     */
    public boolean isOffer() {
        return this.state.equals("P");
    }
}
