/*
 * Shows the payments screen for one policy as a single list in a fixed order: header image, status
 * warning, price row, payments-overview title and report, debt title, one row per non-zero due, a
 * pay button, a bonus title, the bonus rows and a show-more button. The policy and account are
 * fixed at construction. Prescriptions, the payments report and bonuses arrive later through
 * setters, each of which rebinds the whole list. getItemViewType and onBindViewHolder both work
 * out what a row means from position offsets built on getPrescriptionsCount and getBonusesCount.
 * Rows whose data is missing are collapsed in place instead of being removed.
 */
package cz.pelvoro.pillow.adapters.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.ButtonHolder;
import cz.pelvoro.pillow.holders.ChangeHolder;
import cz.pelvoro.pillow.holders.HeaderHolder;
import cz.pelvoro.pillow.holders.PaymentsHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.holders.WarningHolder;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChange;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChangeList;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPaymentsReportList;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescription;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescriptionList;
import cz.pelvoro.pillow.utils.Utils;

public class PaymentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types; onCreateViewHolder maps any type it does not test for explicitly to a
     * ButtonHolder, which is how TYPE_BUTTON rows are built.
     */
    private static final int TYPE_CHANGE = 0;
    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_HEADER = 3;
    private static final int TYPE_PAYMENTS = 4;
    private static final int TYPE_WARNING = 5;
    private static final int TYPE_VALUE = 6;

    private final PolicyCacheEntry policy;
    private final GwtXmlParMyInsuranceAccount account;
    private final PaymentsListener listener;
    /**
     * Filled in later through the setters; while one of these is null, the rows that depend on it
     * are collapsed or counted as empty.
     */
    private GwtXmlParPolicyPrescriptionList policyPrescriptions = null;
    private GwtXmlParPolicyPaymentsReportList paymentsReport = null;
    private GwtXmlParAccountChangeList bonuses = null;
    /**
     * While false, at most three bonuses are listed and a show-more button is offered; only that
     * button's click sets it.
     */
    private boolean bonusesExpanded = false;

    /**
     * Receives the outstanding due, read at the moment the user taps the pay button.
     */
    public interface PaymentsListener {
        void onPayClick(double due);
    }

    public PaymentsAdapter(PolicyCacheEntry policy, GwtXmlParMyInsuranceAccount account, PaymentsListener listener) {
        this.listener = listener;
        this.account = account;
        this.policy = policy;
    }

    /**
     * Each setter replaces its data and triggers a full rebind, because the number and meaning of
     * the rows after position 5 depend on the prescription and bonus counts.
     */
    public void setPolicyPrescriptions(GwtXmlParPolicyPrescriptionList policyPrescriptions) {
        this.policyPrescriptions = policyPrescriptions;
        notifyDataSetChanged();
    }

    public void setPaymentsReport(GwtXmlParPolicyPaymentsReportList paymentsReport) {
        this.paymentsReport = paymentsReport;
        notifyDataSetChanged();
    }

    public void setBonuses(GwtXmlParAccountChangeList bonuses) {
        this.bonuses = bonuses;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return HeaderHolder.newInstance(parent);
        } else if (viewType == TYPE_CHANGE) {
            return ChangeHolder.newInstance(parent);
        } else if (viewType == TYPE_TITLE) {
            return TitleHolder.newInstance(parent);
        } else if (viewType == TYPE_PAYMENTS) {
            return PaymentsHolder.newInstance(parent);
        } else if (viewType == TYPE_WARNING) {
            return WarningHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE) {
            return ValueHolder.newInstance(parent);
        } else {
            return ButtonHolder.newInstance(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder h = (HeaderHolder) holder;

            // The first image is used for offers, while prescriptions are still null, or when
            // nothing is due; any non-zero due switches to the other image.
            if (policy.isOffer() || policyPrescriptions == null || policyPrescriptions.getDue() == 0) {
                h.image.setImageResource(R.drawable.pillow_happy);
            } else {
                h.image.setImageResource(R.drawable.pillow_devil);
            }
        } else if (holder instanceof WarningHolder) {
            WarningHolder h = (WarningHolder) holder;
            Context context = h.view.getContext();

            // The checks run in priority order: policy state "P" wins over enforcement, which wins
            // over a non-zero due, and the all-paid message appears only when none of them apply.
            if ("P".equals(policy.getState())) {
                h.icon.setVisibility(View.GONE);
                h.title.setText(context.getString(R.string.waiting_for_first_payment));
                h.title.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
                h.desc.setVisibility(View.GONE);
            } else if (policyPrescriptions != null && policyPrescriptions.getEnforcement()) {
                h.icon.setImageResource(R.drawable.ic_hammer);
                h.icon.setVisibility(View.VISIBLE);
                h.title.setText(R.string.forwarded_to_agency);
                h.title.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
                h.desc.setVisibility(View.VISIBLE);
                h.desc.setText(R.string.pay_to_agency);
                h.desc.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
            } else if (policyPrescriptions != null && policyPrescriptions.getDue() != 0) {
                h.icon.setImageResource(R.drawable.ic_missing_red);
                h.icon.setVisibility(View.VISIBLE);
                String due = Utils.strToCurrency(context, Double.toString(policyPrescriptions.getDue()), account.getCurrency(), true);
                // The formatted due is substituted for a literal % in the message string instead
                // of being passed as a format argument.
                h.title.setText(context.getString(R.string.oops_missing).replace("%", due));
                h.title.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
                h.desc.setVisibility(View.GONE);
            } else {
                h.icon.setImageResource(R.drawable.ic_check);
                h.icon.setVisibility(View.VISIBLE);
                h.title.setText(R.string.great_all_paid);
                h.title.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                h.desc.setVisibility(View.GONE);
            }
        } else if (holder instanceof ValueHolder) {
            ValueHolder h = (ValueHolder) holder;
            Context context = h.view.getContext();

            // The title joins the price label with the lower-cased payment frequency, and the
            // value is the term premium in the account currency; each is set only when the data it
            // reads is present.
            if (policy != null && policy.getParPolicy() != null && policy.getParPolicy().getFrequency() != null) {
                h.textTitle.setText(context.getString(R.string.price) + " " + policy.getParPolicy().getFrequencyText(context).toLowerCase());
            }
            if (policy != null && policy.getParPolicy() != null && policy.getParPolicy().getTermPremium() != null && account != null) {
                h.textValue.setText(policy.getParPolicy().getTermPremiumText(context, account.getCurrency()));
            }

            h.viewNoArrow.setVisibility(View.VISIBLE);
            h.imageArrow.setVisibility(View.GONE);
        } else if (holder instanceof ChangeHolder) {
            ChangeHolder h = (ChangeHolder) holder;
            Context context = h.view.getContext();

            // Shared decoration of the recycled change row is reset before the row is filled as
            // either a due or a bonus.
            h.imageArrow.setVisibility(View.GONE);
            h.viewNoArrow.setVisibility(View.VISIBLE);
            h.lineTop.setVisibility(View.VISIBLE);
            h.lineBottom.setVisibility(View.GONE);
            h.textSubAmount.setVisibility(View.GONE);

            // Due rows start at position 6, so position2 is the index into the non-zero dues; with
            // two dues, positions 6 and 7 are dues and position 8 falls to the bonus branch only
            // if it were a change row.
            int position2 = position - 6;
            if (position2 < getPrescriptionsCount()) {
                // Dluh
                GwtXmlParPolicyPrescription prescription = policyPrescriptions.getPolicyNonZeroDues().get(position2);

                h.icon.setImageResource(R.drawable.ic_missing_big_gray);

                String s = prescription.getPrescriptionFromText();
                // An empty text hides the line instead of leaving a blank gap; the period subtitle
                // below follows the same rule.
                if (TextUtils.isEmpty(s)) {
                    h.textTitle.setVisibility(View.GONE);
                } else {
                    h.textTitle.setText(s);
                    h.textTitle.setVisibility(View.VISIBLE);
                }

                h.textSubtitle1.setText(prescription.getPremiumTypeText(context));

                s = prescription.getPrescriptionFromToText(context);
                if (TextUtils.isEmpty(s)) {
                    h.textSubtitle2.setVisibility(View.GONE);
                } else {
                    s = context.getString(R.string.forr) + " " + s.toLowerCase();
                    h.textSubtitle2.setText(s);
                    h.textSubtitle2.setVisibility(View.VISIBLE);
                }
                // Dues of type PREMIUM_ENFORCEMENT show a reference to the agency price list
                // instead of an amount, with a different icon and subtitle color.
                if ("PREMIUM_ENFORCEMENT".equals(prescription.getPremiumType())) {
                    h.textAmount.setText(R.string.agency_price_list);
                    h.textSubtitle1.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
                    h.icon.setImageResource(R.drawable.ic_hammer_gray);
                } else {
                    h.textAmount.setText(prescription.getDueText(context, account.getCurrency()));
                    h.textAmount.setTextColor(ContextCompat.getColor(context, R.color.lt_gray));
                    h.textSubtitle1.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                    h.icon.setImageResource(R.drawable.ic_missing_big_gray);
                }
            } else {
                // Odmena
                GwtXmlParAccountChange change = bonuses.getChanges().get(position - 8 - getPrescriptionsCount());
                // The bonus index skips the dues, the pay button and the bonus title: with two
                // dues, position 10 maps to 10 - 8 - 2 = bonus 0.
                h.icon.setImageResource(R.drawable.ic_plus_plus);
                h.textTitle.setText(change.getTimeText());
                h.textTitle.setVisibility(View.VISIBLE);
                h.textSubtitle1.setText(change.getTransactionTypeText(context));

                String s = change.getPrescriptionFromToText(context);
                if (TextUtils.isEmpty(s)) {
                    h.textSubtitle2.setVisibility(View.GONE);
                } else {
                    s = context.getString(R.string.forr) + " " + s.toLowerCase();
                    h.textSubtitle2.setText(s);
                    h.textSubtitle2.setVisibility(View.VISIBLE);
                }

                h.textAmount.setText(change.getAmountText(context));
                h.textAmount.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
            }
        } else if (holder instanceof ButtonHolder) {
            ButtonHolder h = (ButtonHolder) holder;
            // Line and caption are always hidden; this holder type serves both the pay button and
            // the show-more button, which are told apart by position.
            h.line.setVisibility(View.GONE);
            h.text.setVisibility(View.GONE);

            if (position == 6 + getPrescriptionsCount()) {
                // The pay button appears only when there is at least one due and the debt is not
                // under enforcement; the due amount is read when the button is tapped, not when it
                // is bound.
                if (getPrescriptionsCount() > 0 && !policyPrescriptions.getEnforcement()) {
                    h.button.setText(R.string.pay_the_debt);
                    h.button.setOnClickListener(view -> listener.onPayClick(policyPrescriptions.getDue()));
                    setRowVisibility(h.itemView, true);
                } else {
                    setRowVisibility(h.itemView, false);
                }
            } else {
                // Show more appears only while the list is collapsed and holds more than three
                // bonuses. Tapping it expands the list and rebinds everything, after which
                // getBonusesCount returns the full size and this button collapses.
                if (getBonusesCount() > 0 && bonuses.getChanges().size() > 3 && !bonusesExpanded) {
                    h.button.setText(R.string.show_more);
                    h.button.setOnClickListener(view -> {
                        bonusesExpanded = true;
                        notifyDataSetChanged();
                    });
                    setRowVisibility(h.itemView, true);
                } else {
                    setRowVisibility(h.itemView, false);
                }
            }
        } else if (holder instanceof TitleHolder) {
            TitleHolder h = (TitleHolder) holder;
            // Made visible first because the holder may be a recycled, collapsed title; each
            // section title then collapses itself when its section has no data.
            setRowVisibility(h.itemView, true);
            if (position == 3) {
                if (paymentsReport != null) {
                    h.textTitle.setText(R.string.payments_overview);
                } else {
                    setRowVisibility(h.itemView, false);
                }
            } else if (position == 5) {
                if (getPrescriptionsCount() > 0) {
                    h.textTitle.setText(R.string.debt_payments);
                } else {
                    setRowVisibility(h.itemView, false);
                }
            } else if (position == 7 + getPrescriptionsCount()) {
                if (getBonusesCount() > 0) {
                    h.textTitle.setText(R.string.bonuses_to_wallet);
                } else {
                    setRowVisibility(h.itemView, false);
                }
            }
        } else if (holder instanceof PaymentsHolder) {
            PaymentsHolder h = (PaymentsHolder) holder;
            // The report row stays collapsed until setPaymentsReport supplies data.
            if (paymentsReport != null) {
                h.bind(paymentsReport);
                setRowVisibility(h.itemView, true);
            } else {
                setRowVisibility(h.itemView, false);
            }
        }
    }

    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(0, 0));
    }

    /**
     * Number of bonus rows: zero without data, capped at three while collapsed; e.g. five bonuses
     * give 3 rows collapsed and 5 expanded.
     */
    private int getBonusesCount() {
        if (bonuses == null || bonuses.getChanges() == null) {
            return 0;
        } else {
            return (!bonusesExpanded && bonuses.getChanges().size() > 3) ? 3 : bonuses.getChanges().size();
        }
    }

    /**
     * Number of due rows, zero until prescriptions are set; the rows are the non-zero dues only.
     */
    private int getPrescriptionsCount() {
        if (policyPrescriptions == null) {
            return 0;
        } else {
            return policyPrescriptions.getPolicyNonZeroDues().size();
        }
    }

    /**
     * Nine fixed rows (header, warning, price, two titles, report, pay button, bonus title,
     * show-more button) plus one row per due and per listed bonus.
     */
    @Override
    public int getItemCount() {
        return getPrescriptionsCount() + getBonusesCount() + 9;
    }

    /**
     * The checks must stay in this order, because the dues test position - 6 < count would also be
     * true for positions 0 to 5. With two dues and three listed bonuses, positions 6–7 are dues, 8
     * the pay button, 9 the bonus title, 10–12 bonuses and 13 show more.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_WARNING;
        } else if (position == 2) {
            return TYPE_VALUE; // Cena zaplaceni
        } else if (position == 3) {
            return TYPE_TITLE; // Prehled plateb
        } else if (position == 4) {
            return TYPE_PAYMENTS;
        } else if (position == 5) {
            return TYPE_TITLE; // Dluh
        } else if (position - 6 < getPrescriptionsCount()) {
            return TYPE_CHANGE;
        } else if (position == 6 + getPrescriptionsCount()) {
            return TYPE_BUTTON;
        } else if (position == 7 + getPrescriptionsCount()) {
            return TYPE_TITLE; // Odmeny
        } else if (position - 8 - getPrescriptionsCount() < getBonusesCount()) {
            return TYPE_CHANGE;
        } else {
            return TYPE_BUTTON;
        }
    }
}
