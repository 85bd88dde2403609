/*
 * Shows the detail list for one account change. The fixed rows take their titles from the
 * payment_titles string array. When the change's prescription has non-zero payments, one row per
 * payment follows, then a closing remaining-balance row. getItemCount decides how many rows exist,
 * dropping tail rows when the change has no context entity or no prescription amount, and
 * getItemViewType marks positions 0 and 7 as section titles. On every bind of a value row,
 * onBindViewHolder looks up the cached policy entry for the change, then shows and wires the
 * policy rows or collapses them.
 */
package cz.pelvoro.pillow.adapters.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChange;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescriptionPayment;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions of the two section headers; getItemViewType compares against these to choose the
     * title layout.
     */
    private static final int TITLE_PAYMENT = 0;
    private static final int TITLE_DETAIL = 7;

    /**
     * Positions of the value rows; the switch in onBindViewHolder uses the same numbers directly
     * as its case labels.
     */
    private static final int VALUE_DATE = 1;
    private static final int VALUE_AMOUNT = 2;
    private static final int VALUE_TYPE = 3;
    private static final int VALUE_ACCOUNT = 4;
    private static final int VALUE_POLICY = 5;
    private static final int VALUE_NEXT = 6;
    private static final int VALUE_PAYMENT = 8;
    private static final int VALUE_SUM = 9;

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a ValueHolder for any type
     * other than TYPE_TITLE.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_VALUE = 1;

    private Context context;
    private GwtXmlParAccountChange change;
    private PaymentListener listener;

    /**
     * Callbacks for the two clickable rows; both receive the cached policy entry resolved for the
     * change being shown.
     */
    public interface PaymentListener {
        void onPolicyClick(PolicyCacheEntry entry);
        void onPaymentsClick(PolicyCacheEntry entry);
    }

    public PaymentAdapter(Context context, GwtXmlParAccountChange change, PaymentListener listener) {
        this.context = context;
        this.change = change;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return TitleHolder.newInstance(parent);
        } else {
            return ValueHolder.newInstance(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The title array is read again on every bind, and its length is the boundary between the
        // fixed rows and the appended payment rows.
        String[] titles = context.getResources().getStringArray(R.array.payment_titles);

        if (holder instanceof TitleHolder) {
            TitleHolder h = (TitleHolder) holder;
            h.textTitle.setText(titles[position]);
        } else if (holder instanceof ValueHolder) {
            ValueHolder h = (ValueHolder) holder;
            // Holders are recycled, so visibility, click listener and arrow state are reset first;
            // the row-specific code below may then collapse the row or make it clickable again.
            setRowVisibility(h.itemView, true);
            h.view.setOnClickListener(null);
            h.imageArrow.setVisibility(View.GONE);
            h.viewNoArrow.setVisibility(View.VISIBLE);

            Context context = h.view.getContext();
            PolicyCacheEntry entry = null;
            // Without a context entity no lookup happens and entry stays null, so rows 5 and 6 are
            // collapsed further down.
            if (change.getContextEntity() != null) {
                try {
                    entry = PolicyCacheList.getInstance().get(change.getContextEntity().getObjId());
                } catch (NotInitializedException e) {
                    // entry stays null, the policy rows get hidden
                }
            }

            //region Paid and Remains
            if (position < titles.length) {
                h.textTitle.setText(titles[position]);
            } else if (position < titles.length + change.getPrescriptionNonZeroPayments().size()) {
                // Payment rows start right after the fixed rows: with N titles, position N shows
                // the first non-zero payment, N+1 the second, and so on.
                int paymentPosition = position - titles.length;
                GwtXmlParPolicyPrescriptionPayment payment = change.getPrescriptionNonZeroPayments().get(paymentPosition);
                h.textTitle.setText(context.getString(R.string.paid_2) + " " + payment.getDateText());
                // Amounts use the bank account's currency when the change has one, otherwise the
                // company currency stored in preferences.
                String currency = change.getTransactionDetailBankAccount() != null
                        ? change.getTransactionDetailBankAccount().getCurrency() : Prefs.getCompanyCurrency(context);
                h.textValue.setText(payment.getAmountText(context, currency));
            } else if (position == titles.length + change.getPrescriptionNonZeroPayments().size()) {
                h.textTitle.setText(R.string.remains);
                // The remaining balance is the prescription amount minus every non-zero payment,
                // e.g. 1000 - 300 - 200 = 500; when the amount is null, no value is set on the
                // row.
                Double value = change.getPrescriptionAmountValue();
                if (value != null) {
                    for (GwtXmlParPolicyPrescriptionPayment payment : change.getPrescriptionNonZeroPayments()) {
                        value = value - payment.getAmountValue();
                    }
                    String currency = change.getTransactionDetailBankAccount() != null
                            ? change.getTransactionDetailBankAccount().getCurrency() : Prefs.getCompanyCurrency(context);
                    h.textValue.setText(Utils.strToCurrency(context, Double.toString(value), currency));
                }
            }
            //endregion

            h.imageArrow.setVisibility(View.GONE);
            h.viewNoArrow.setVisibility(View.VISIBLE);
            // Fixed value rows are filled by position; the title rows at 0 and 7 have no case
            // here, and the appended payment and remains rows were filled above.
            switch (position) {
                case 1:
                    h.textValue.setText(change.getTimeText());
                    break;

                case 2:
                    h.textValue.setText(change.getAmountPositiveText(context));
                    break;

                case 3:
                    h.textValue.setText(change.getTransactionTypeText(context));
                    break;

                case 4: {
                    if (change.getTransactionDetailBankAccount() != null) {
                        h.textValue.setText(change.getTransactionDetailBankAccount().getAccountWithBank(context));
                    } else {
                        // The row is collapsed rather than removed, so the positions of the later
                        // rows do not shift.
                        setRowVisibility(h.itemView, false);
                    }
                    break;
                }

                case 5:
                    if (entry != null) {
                        h.textValue.setText(entry.getId());
                        h.imageArrow.setVisibility(View.VISIBLE);
                        h.viewNoArrow.setVisibility(View.GONE);
                        // entry is assigned in more than one place, so it is not effectively
                        // final, and the lambda has to capture this copy instead.
                        PolicyCacheEntry finalEntry = entry;
                        h.view.setOnClickListener(view -> listener.onPolicyClick(finalEntry));
                    } else {
                        setRowVisibility(h.itemView, false);
                    }
                    break;

                case 6:
                    if (entry != null) {
                        h.textValue.setText(R.string.show);
                        h.imageArrow.setVisibility(View.VISIBLE);
                        h.viewNoArrow.setVisibility(View.GONE);
                        PolicyCacheEntry finalEntry1 = entry;
                        h.view.setOnClickListener(view -> listener.onPaymentsClick(finalEntry1));
                    } else {
                        setRowVisibility(h.itemView, false);
                    }
                    break;

                case 8:
                    h.textValue.setText(change.getPrescriptionFromToText(context));
                    break;

                case 9:
                    h.textValue.setText(change.getPrescriptionAmountText(context));
                    break;
            }
        }
    }

    /**
     * Hiding sets GONE and shrinks the layout params to 0x0 so the row takes no space. Showing
     * restores full width and wrap-content height, because the same recycled holder may have been
     * collapsed before.
     */
    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // The row count depends on what data the change has. Without a context entity the last
        // five fixed rows are dropped, and without a prescription amount the last three. With
        // payments, one row per payment plus the remains row is appended, e.g. ten titles and two
        // payments give 13 rows.
        String[] titles = context.getResources().getStringArray(R.array.payment_titles);
        if (change.getContextEntity() == null) {
            return (titles.length - 5);
        } else if (change.getPrescriptionAmountValue() == null) {
            return (titles.length - 3);
        } else if (change.getPrescriptionNonZeroPayments().size() == 0) {
            return titles.length;
        } else {
            return (titles.length + change.getPrescriptionNonZeroPayments().size() + 1); // 1 for Remain row
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == TITLE_DETAIL || position == TITLE_PAYMENT) {
            return TYPE_TITLE;
        } else {
            return TYPE_VALUE;
        }
    }
}
