/*
 * Wraps a list of prescriptions with entry counts and derives views and totals from it. Two
 * filters keep entries with a non-zero parsed value or the PREMIUM_ENFORCEMENT premium type, two
 * sums add each entry's parsed value, and one flag reports whether any entry is enforced. A null
 * list behaves like an empty one in every derived method.
 */
package cz.pelvoro.pillow.models.account;

import java.util.ArrayList;
import java.util.List;

public class GwtXmlParPolicyPrescriptionList {

    Integer totalEntries;
    Integer returnedEntries;

    List<GwtXmlParPolicyPrescription> policyPrescriptions;

    public List<GwtXmlParPolicyPrescription> getPolicyPrescriptions() {
        return policyPrescriptions;
    }

    /**
     * Returns a new list, so changes to it leave policyPrescriptions untouched; enforcement
     * entries stay in even with a zero due.
     */
    public List<GwtXmlParPolicyPrescription> getPolicyNonZeroDues() {
        List<GwtXmlParPolicyPrescription> list = new ArrayList<>();
        if (policyPrescriptions != null) {
            for (GwtXmlParPolicyPrescription prescription : policyPrescriptions) {
                if (prescription.getDueValue() != 0d || "PREMIUM_ENFORCEMENT".equals(prescription.getPremiumType())) {
                    list.add(prescription);
                }
            }
        }
        return list;
    }

    public List<GwtXmlParPolicyPrescription> getPolicyNonZeroAmounts() {
        List<GwtXmlParPolicyPrescription> list = new ArrayList<>();
        if (policyPrescriptions != null) {
            for (GwtXmlParPolicyPrescription prescription : policyPrescriptions) {
                if (prescription.getAmountValue() != 0d || "PREMIUM_ENFORCEMENT".equals(prescription.getPremiumType())) {
                    list.add(prescription);
                }
            }
        }
        return list;

    }

    /**
     * Adds signed amounts, so entries of type DUE subtract: an amount of 100 and a DUE of 40 total
     * 60.0.
     */
    public double getAmount() {
        double amount = 0d;
        if(policyPrescriptions == null) {
            return amount;
        }
        for(GwtXmlParPolicyPrescription prescription : policyPrescriptions) {
            amount+=prescription.getAmountValue();
        }
        return amount;
    }

    public double getDue() {
        double due = 0d;
        if(policyPrescriptions == null) {
            return due;
        }
        for(GwtXmlParPolicyPrescription prescription : policyPrescriptions) {
            due+=prescription.getDueValue();
        }
        return due;
    }

    public boolean getEnforcement() {
        if (policyPrescriptions != null) {
            for (GwtXmlParPolicyPrescription prescription : policyPrescriptions) {
                // A null flag counts as false, so only an explicit true makes the whole list
                // enforced.
                if (prescription.getEnforcement() != null && prescription.getEnforcement() == true) {
                    return true;
                }
            }
        }
        return false;
    }
}
