/*
 * Lists policies in a RecyclerView as one flat sequence: a header with a new-policy button at
 * position 0, then for each policy one summary row followed, when it has issues, by one action row
 * per issue. getItemCount, getItemViewType and both binding branches each walk the policies list
 * in order to map a flat position to a policy or issue, so they must agree on this layout. Clicks
 * go to PoliciesListener: the header calls onNew, a policy row onSelect, and an issue row onButton
 * with the action kind setButton picks from the issue code. The products codelist may arrive later
 * and chooses each policy's icon.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.ButtonHolder;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyIssue;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PoliciesAdapter extends Adapter<ViewHolder> {

    /**
     * View types returned by getItemViewType and handled by onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_POLICY = 1;
    private static final int TYPE_BUTTON = 2;

    /**
     * Action kinds passed to onButton; setButton derives one from each issue code and uses it to
     * choose the button caption.
     */
    public static final int BUTTON_NONE = 0;
    public static final int BUTTON_KM = 1;
    public static final int BUTTON_CAR = 2;
    public static final int BUTTON_FIRST_PAY = 3;
    public static final int BUTTON_CONTACT = 4;
    public static final int BUTTON_CONTINUE_CHANGE = 5;
    public static final int BUTTON_CONFIRM_CHANGE = 6;
    public static final int BUTTON_CONFIRM_CANCEL = 7;
    public static final int BUTTON_COMPLETE_SPZ = 8;
    public static final int BUTTON_OTHER_PAY = 9;

    private List<PolicyCacheEntry> policies;
    private GwtXmlCodelistEntries products = null;

    private PoliciesListener listener;

    public interface PoliciesListener {
        void onSelect(PolicyCacheEntry entry);

        void onButton(PolicyCacheEntry entry, GwtXmlParPolicyIssue issue, int button);

        void onNew();
    }

    public PoliciesAdapter(List<PolicyCacheEntry> policies, GwtXmlCodelistEntries products, PoliciesListener listener) {
        // A null list becomes an empty one, leaving only the header row.
        this.policies = policies != null ? policies : new ArrayList<>();
        this.products = products;
        this.listener = listener;
    }

    /**
     * Triggers a full rebind so product icons can appear once the codelist has loaded.
     */
    public void setProducts(GwtXmlCodelistEntries products) {
        this.products = products;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEAD) {
            return HeaderButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_POLICY) {
            return PolicyHolder.newInstance(parent);
        } else if (viewType == TYPE_BUTTON) {
            return ButtonHolder.newInstance(parent);
        }

        // Not reached for the three types getItemViewType returns.
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof HeaderButtonHolder) {
            HeaderButtonHolder headerButtonHolder = (HeaderButtonHolder) holder;
            headerButtonHolder.buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNew();
                }
            });
            headerButtonHolder.image.setImageResource(R.drawable.pillow_smlouvy);
            headerButtonHolder.buttonNew.setText(R.string.new_policy);
        } else if (holder instanceof PolicyHolder) {
            PolicyHolder policyHolder = (PolicyHolder) holder;

            Context context = policyHolder.view.getContext();

            // Finds this row's policy by adding up each policy's span (1, plus its issue count
            // when it has issues) until the running total reaches position. Example: A with two
            // issues and B with none give rows 1 A, 2-3 A's issues, 4 B; for position 4 the total
            // is 3 after A, so the loop goes on and stops at B with policyIndex 1.
            int rowIndex = 0;
            int policyIndex = 0;
            PolicyCacheEntry policy = null;
            for (PolicyCacheEntry entry : policies) {
                if (entry.hasIssues()) {
                    rowIndex += 1 + entry.getParPolicy().getIssues().size();
                } else {
                    rowIndex += 1;
                }
                if (position <= rowIndex) {
                    break;
                }
                ++policyIndex;
            }
            // policyIndex equals policies.size() only if the loop never broke, and then no policy
            // is bound.
            if (policyIndex < policies.size()) {
                policy = policies.get(policyIndex);
            }

            if (policy != null) {
                policyHolder.title.setText(policy.getName());
                policyHolder.subtitle.setText(context.getString(R.string.policy) + " " + policy.getId());
                final PolicyCacheEntry finalPolicy = policy;
                policyHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onSelect(finalPolicy);
                    }
                });

                // Icons are updated only once the product codelist is present: the policy's
                // product code is looked up in the PRODUKT column, and that entry's IKONA value
                // selects the drawable.
                if (products != null) {
                    String product = products.getEntryByStringValue("PRODUKT", policy.getProductCode()).getStringValue("IKONA");
                    switch (product) {
                        case "AP1":
                        case "AP2":
                            policyHolder.icon1.setImageResource(R.drawable.ic_product_ap1);
                            break;
                        case "produkt-domov":
                            policyHolder.icon1.setImageResource(R.drawable.ic_product_pm1);
                            break;
                        case "produkt-zivot":
                            policyHolder.icon1.setImageResource(R.drawable.ic_product_rp1);
                            break;
                        default:
                            // Resource id 0 clears the image so a recycled holder does not keep
                            // another product's icon.
                            policyHolder.icon1.setImageResource(0);
                            break;
                    }
                    // icon2 marks policies that have pending issues.
                    policyHolder.icon2.setVisibility(policy.hasIssues() ? View.VISIBLE : View.GONE);
                }
            }
        } else if (holder instanceof ButtonHolder) {
            ButtonHolder buttonHolder = (ButtonHolder) holder;

            // last is the policy row's position and rowIndex the position of its final issue row,
            // so rows last + 1 to rowIndex map to issue indexes 0 to size - 1. With the example
            // above, position 3 gives last 1, rowIndex 3 and issue index 3 - 1 - 1 = 1.
            int rowIndex = 0;
            PolicyCacheEntry policy = null;
            GwtXmlParPolicyIssue issue = null;
            for (PolicyCacheEntry entry : policies) {
                int last = rowIndex + 1;
                rowIndex = last + (entry.hasIssues() ? entry.getParPolicy().getIssues().size() : 0);
                if (position <= rowIndex) {
                    policy = entry;
                    issue = entry.getParPolicy().getIssues().get(position - last - 1);
                    break;
                }
            }

            // The action kind is fixed at bind time and captured for the click together with the
            // policy and issue.
            if (issue != null) {
                final int finalButton = setButton(buttonHolder, policy, issue);
                final PolicyCacheEntry finalPolicy1 = policy;
                final GwtXmlParPolicyIssue finalIssue1 = issue;
                buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onButton(finalPolicy1, finalIssue1, finalButton);
                    }
                });
            }
        }
    }

    /**
     * Maps the issue code to an action kind and a message string, sets the caption for that kind,
     * then fills the message with the time left from the issue's first parameter. Returns -1 for a
     * null issue without touching the holder; an unknown code gives BUTTON_NONE, which collapses
     * the row to 0×0 and clears its text.
     */
    public static int setButton(ButtonHolder holder, PolicyCacheEntry policy, GwtXmlParPolicyIssue issue) {
        int button = -1;
        int textId = -1;
        if (issue != null) {
            // Several codes share a kind but differ in message, e.g. both BUTTON_KM codes get the
            // button_photo_odo caption with different texts.
            switch (issue.getCode()) {
                case "621247":
                    button = BUTTON_COMPLETE_SPZ;
                    textId = R.string.not_spz;
                    break;
                case "621248":
                    button = BUTTON_OTHER_PAY;
                    textId = R.string.not_paid;
                    break;
                case "621249":
                    button = BUTTON_OTHER_PAY;
                    textId = R.string.not_paid_finish;
                    break;
                case "621250":
                    button = BUTTON_FIRST_PAY;
                    textId = R.string.not_paid_waiting;
                    break;
                case "621251":
                    button = BUTTON_CAR;
                    textId = R.string.now_time_car;
                    break;
                case "621252":
                    button = BUTTON_CAR;
                    textId = R.string.yet_car;
                    break;
                case "621253":
                    button = BUTTON_KM;
                    textId = R.string.now_time_km;
                    break;
                case "621254":
                    button = BUTTON_KM;
                    textId = R.string.yet_km;
                    break;
                case "621567":
                    button = BUTTON_CONTACT;
                    textId = R.string.yet_km_contact;
                    break;
                case "621568":
                    button = BUTTON_CONFIRM_CANCEL;
                    textId = R.string.policy_end_confirm;
                    break;
                case "621705":
                    button = BUTTON_CONTACT;
                    textId = R.string.times_up;
                    break;
                case "621818":
                    button = BUTTON_CONTINUE_CHANGE;
                    textId = R.string.developed_policy_change;
                    break;
                case "621819":
                    button = BUTTON_CONFIRM_CHANGE;
                    textId = R.string.policy_change_confirm;
                    break;
                default:
                    // Unknown codes leave textId at -1; it is not read for BUTTON_NONE because the
                    // text is cleared instead.
                    button = BUTTON_NONE;
                    break;
            }
            if (button > -1) {
                switch (button) {
                    case BUTTON_KM:
                        holder.button.setText(R.string.button_photo_odo);
                        break;
                    case BUTTON_COMPLETE_SPZ:
                        holder.button.setText(R.string.complete_spz);
                        break;
                    case BUTTON_CAR:
                        holder.button.setText(R.string.button_photo_car);
                        break;
                    case BUTTON_FIRST_PAY:
                    case BUTTON_OTHER_PAY:
                        holder.button.setText(R.string.pay);
                        break;
                    case BUTTON_CONTACT:
                        holder.button.setText(R.string.contact_us);
                        break;
                    case BUTTON_CONTINUE_CHANGE:
                        holder.button.setText(R.string.continue_change);
                        break;
                    case BUTTON_CONFIRM_CHANGE:
                    case BUTTON_CONFIRM_CANCEL:
                        holder.button.setText(R.string.confirm);
                        break;
                }

                // Visibility and layout params are set on every bind, so a holder collapsed for an
                // unknown code is restored to full size when rebound to a known one.
                holder.view.setVisibility(button != BUTTON_NONE ? View.VISIBLE : View.GONE);
                holder.view.setLayoutParams(button != BUTTON_NONE ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));

                Context context = holder.text.getContext();

                if (button != BUTTON_NONE) {
                    // Every "%" in the message is replaced by the remaining-time phrase.
                    holder.text.setText(context.getString(textId).replace("%", parametersToDays(context, issue.getParameters())));
                } else {
                    holder.text.setText("");
                }
            }
        }
        return button;
    }

    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    /**
     * Turns the first parameter, a timestamp of the form yyyy-MM-dd HH:mm:ss with a "T" allowed in
     * place of the space, into whole days and leftover hours until that moment, read in the
     * device's default time zone. Example: 30 hours ahead gives hours 30, days 1 and resHours 6,
     * so "1 " + day + " 6 " + hours1five. A moment already past gives negative values, which fall
     * to "0 " + days_five with no hour part.
     */
    static String parametersToDays(Context context, List<String> params) {
        if (params != null && params.size() > 0) {
            String param0 = params.get(0);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // DateFormat.parse reads from the start of the string and ignores any text after
                // the seconds.
                Date date = df.parse(param0.replace('T', ' '));
                long diff = date.getTime() - System.currentTimeMillis();
                // Integer division truncates, so partial hours are dropped: 59 minutes left counts
                // as 0 hours.
                long hours = diff / (1000 * 60 * 60);
                int days = (int) (hours / 24);
                int resHours = (int) (hours % 24);
                String result = "";
                if (days >= 5) {
                    result += (days + " " + context.getString(R.string.days_five));
                } else if (days >= 2) {
                    result += (days + " " + context.getString(R.string.days_two));
                } else if (days == 1) {
                    result += ("1 " + context.getString(R.string.day));
                } else {
                    result += ("0 " + context.getString(R.string.days_five));
                }
                if (resHours >= 5) {
                    result += (" " + resHours + " " + context.getString(R.string.hours1five));
                } else if (resHours >= 2) {
                    result += (" " + resHours + " " + context.getString(R.string.hours1two));
                } else if (resHours == 1) {
                    result += (" 1 " + context.getString(R.string.hour1));
                }
                return result;
            } catch (ParseException e) {
                //ignore
            }
        }
        // A null or empty list, or an unparsable timestamp, yields an empty phrase.
        return "";
    }

    @Override
    public int getItemCount() {
        // One header row, then the same per-policy span used by the bind loops; e.g. A with two
        // issues and B with none give 1 + 3 + 1 = 5.
        int rowCount = 1;
        for (PolicyCacheEntry entry : policies) {
            if (entry.hasIssues()) {
                rowCount += 1 + entry.getParPolicy().getIssues().size();
            } else {
                rowCount += 1;
            }
        }
        return rowCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the policies, advancing one row for each summary and then over its issue rows; the
        // first range holding position decides the type. In the example, position 1 is A's row, 2
        // and 3 fall in A's issue range and 4 is B's row.
        if (position > 0) {
            int rowIndex = 0;
            for (PolicyCacheEntry entry : policies) {
                rowIndex += 1;
                if (rowIndex == position) {
                    return TYPE_POLICY;
                }
                if (entry.hasIssues()) {
                    rowIndex += entry.getParPolicy().getIssues().size();
                    if (position <= rowIndex) {
                        return TYPE_BUTTON;
                    }
                }
            }
        }
        // Reached for position 0, and for any position beyond the last row.
        return TYPE_HEAD;
    }

    /**
     * Row view for one policy; ButterKnife fills the annotated fields from the holder_policies
     * layout when the holder is constructed.
     */
    public static class PolicyHolder extends ViewHolder {

        @BindView(R.id.holder_policies_title)
        public TextView title;

        @BindView(R.id.holder_policies_subtitle)
        public TextView subtitle;

        @BindView(R.id.holder_policies_icon1)
        public ImageView icon1;

        @BindView(R.id.holder_policies_icon2)
        public ImageView icon2;

        /**
         * Root view of the row, used for the row click listener and as the source of a Context.
         */
        View view;

        PolicyHolder(View v) {
            super(v);
            view = v;
            ButterKnife.bind(this, v);
        }

        public static PolicyHolder newInstance(ViewGroup parent) {
            // Inflated against parent so it gets the right layout params, but not attached, since
            // RecyclerView adds the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_policies, parent, false);
            return new PolicyHolder(v);
        }
    }
}
