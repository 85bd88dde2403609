/*
 * Lays out a policy detail screen as a RecyclerView list of four row kinds: a header photo at
 * position 0, one button row per policy issue, rows of up to four risk icons, and menu rows built
 * from string and icon array resources. getItemViewType and getItemCount derive positions from the
 * issue count, the icon count a subclass reports through getIconCount, and the menu title array a
 * subclass selects. onBindViewHolder converts a list position back into an index within its row
 * kind. Subclasses fill single icon slots through setIcon, and user actions on the rows are
 * reported through PolicyListener. The setters store new data and rebind the whole list.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.ButtonHolder;
import cz.pelvoro.pillow.holders.HeaderIconHolder;
import cz.pelvoro.pillow.holders.IconsHolder;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyIssue;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyObject;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.util.List;

public abstract class PolicyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_ICONS = 2;
    private static final int TYPE_MENU = 3;

    protected Context context;
    protected PolicyCacheEntry policy;
    protected PolicyListener listener;

    /**
     * Subclasses use this codelist to order and name risk icons; it stays null until setRiskIcons
     * is called.
     */
    protected GwtXmlCodelistEntries riskIcons = null;
    /**
     * A non-empty photoPath takes precedence over photoResId for the header image.
     */
    protected String photoPath = null;
    protected Integer photoResId;
    /**
     * When false, the last title of the menu array is left out of the item count.
     */
    protected boolean menuAgent = false;
    /**
     * Array resource ids that subclasses set in their constructors, as PolicyAPAdapter does;
     * getItemCount and menu binding read them.
     */
    protected int menuIconsResId;
    protected int menuTitlesResId;

    public PolicyAdapter(Context context, PolicyCacheEntry policy, Integer photoResId, PolicyListener listener) {
        this.context = context;
        this.policy = policy;
        this.listener = listener;
        this.photoResId = photoResId;
    }

    /**
     * Each setter calls notifyDataSetChanged, so every row rebinds with the new value.
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        notifyDataSetChanged();
    }

    public void setRiskIcons(GwtXmlCodelistEntries riskIcons) {
        this.riskIcons = riskIcons;
        notifyDataSetChanged();
    }

    public void showMenuAgent(boolean menuAgent) {
        this.menuAgent = menuAgent;
        notifyDataSetChanged();
    }

    /**
     * A hidden row gets both GONE and zero-size layout params so it takes no space. Both are set
     * again on every bind because recycled holders keep whatever the last bind left.
     */
    private void setRowVisibility(View rowView, boolean visible) {
        rowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams param = visible ?
                new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) :
                new RecyclerView.LayoutParams(0, 0);
        rowView.setLayoutParams(param);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces these four types, so holder is never left null for them.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEAD) {
            holder = HeaderIconHolder.newInstance(parent);
        } else if (viewType == TYPE_BUTTON) {
            View buttonView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_button, parent, false);
            holder = new ButtonHolder(buttonView);
        } else if (viewType == TYPE_ICONS) {
            holder = IconsHolder.newInstance(parent);
        } else if (viewType == TYPE_MENU) {
            holder = MenuHolder.newInstance(parent);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof HeaderIconHolder) {

            HeaderIconHolder headView = (HeaderIconHolder) holder;
            // The photo path wins; with neither a path nor a resource id, the image is left as it
            // was.
            if (!TextUtils.isEmpty(photoPath)) {
                Glide.with(context).load(photoPath).into(headView.image);
            } else if (photoResId != null) {
                Glide.with(context).load(ContextCompat.getDrawable(context, photoResId)).into(headView.image);
            }

            // Only product codes starting with AP show the header icon, whose click calls
            // onHeader.
            if (policy.getProductCode().startsWith("AP")) {
                headView.icon.setVisibility(View.VISIBLE);
                headView.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onHeader();
                    }
                });
            }
        } else if (holder instanceof ButtonHolder) {

            ButtonHolder buttonView = (ButtonHolder) holder;
            // Button rows start at position 1, so pos - 1 is the issue index.
            // PoliciesAdapter.setButton fills the button and returns the id that is later passed
            // to onButton along with the issue parameters.
            final GwtXmlParPolicyIssue issue = policy.getParPolicy().getIssues().get(pos - 1);
            final int buttonId = PoliciesAdapter.setButton(buttonView, policy, issue);
            buttonView.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButton(buttonId, issue.getParameters());
                }
            });
            buttonView.line.setVisibility(View.GONE);
            buttonView.spaceBottom.setVisibility(View.VISIBLE);
            buttonView.spaceTop.setVisibility(View.GONE);

        } else if (holder instanceof IconsHolder) {

            IconsHolder iconsView = (IconsHolder) holder;
            // Each icon row covers four consecutive icon indices. Example: with 2 issues, position
            // 4 is the second icon row, (4 - 1 - 2) * 4 = 4, so it shows indices 4 to 7; with 6
            // icons, the last two slots are blanked.
            int i = ((pos - 1) - getIssuesRows()) * 4;
            int i1 = i;
            int i2 = i + 1;
            int i3 = i + 2;
            int i4 = i + 3;

            if (i1 < getIconCount()) {
                setIcon(i1, iconsView.icon1, iconsView.text1);
            } else {
                setIconEmpty(iconsView.icon1, iconsView.text1);
            }

            if (i2 < getIconCount()) {
                setIcon(i2, iconsView.icon2, iconsView.text2);
            } else {
                setIconEmpty(iconsView.icon2, iconsView.text2);
            }

            if (i3 < getIconCount()) {
                setIcon(i3, iconsView.icon3, iconsView.text3);
            } else {
                setIconEmpty(iconsView.icon3, iconsView.text3);
            }

            if (i4 < getIconCount()) {
                setIcon(i4, iconsView.icon4, iconsView.text4);
            } else {
                setIconEmpty(iconsView.icon4, iconsView.text4);
            }

        } else if (holder instanceof MenuHolder) {

            final MenuHolder menuView = (MenuHolder) holder;
            // Subtracting the header, issue and icon rows gives the index into the menu arrays;
            // getItemCount keeps it below the title array length.
            final int menuPos = (pos - 1) - getIconRows() - getIssuesRows();

            GwtXmlParPolicyPillow pillow = (policy != null && policy.getParPolicy() != null) ?
                    policy.getParPolicy().getPillowById("ODO") : null;

            // For PolicyPM1Adapter, menu entry 3 is hidden unless the policy has an allowed,
            // active ODO pillow and the policy is valid.
            if (this instanceof PolicyPM1Adapter && menuPos == 3 && (pillow == null || !pillow.getPillowAllowed() || !pillow.getActive() || !policy.isPolicyValid())) {
                setRowVisibility(menuView.itemView, false);
            } else {
                setRowVisibility(menuView.itemView, true);
            }
            // Only the first menu row gets the top spacing.
            menuView.spaceTop.setVisibility(menuPos == 0 ? View.VISIBLE : View.GONE);

            Context context = menuView.text.getContext();
            String[] titles = context.getResources().getStringArray(menuTitlesResId);
            // The TypedArray is recycled right after one id is read from it, as TypedArray
            // requires.
            TypedArray icons = context.getResources().obtainTypedArray(menuIconsResId);

            menuView.text.setText(titles[menuPos]);
            menuView.image.setImageResource(icons.getResourceId(menuPos, 0));
            icons.recycle();
            menuView.image.setVisibility(View.VISIBLE);

            menuView.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenu(menuPos);
                }
            });

        }
    }

    private void setIconEmpty(ImageView image, TextView text) {
        image.setVisibility(View.INVISIBLE);
        text.setVisibility(View.INVISIBLE);
    }

    /**
     * Number of icon slots; onBindViewHolder calls setIcon only for indices below this count and
     * blanks the rest.
     */
    abstract int getIconCount();

    abstract void setIcon(final int pos, ImageView image, TextView text);

    /**
     * Receives the actions on the list: the header icon, issue buttons, menu rows by menu position
     * and, from subclasses, risk icons.
     */
    public interface PolicyListener {
        void onRisks(String title, List<GwtXmlParInsuranceRisk> risks, String icon, int iconResId);
        void onRisk(GwtXmlParInsuranceRisk risk, String icon, int iconResId);
        void onPillow(GwtXmlParPolicyPillow pillow, String icon, int iconResId);
        void onButton(int buttonId, List<String> parameters);
        void onMenu(int menu);
        void onHeader();
    }

    /**
     * Returns the first pillow that holds, in any of its objects, a risk with this id, or null if
     * there is none. riskId must not be null because equals is called on it.
     */
    protected GwtXmlParPolicyPillow getPillow(String riskId) {
        if (policy.getParPolicy() != null && policy.getParPolicy().getPillows() != null) {
            for (GwtXmlParPolicyPillow pillow : policy.getParPolicy().getPillows()) {
                if (pillow.getObjects() != null) {
                    for (GwtXmlParPolicyObject object : pillow.getObjects()) {
                        if (object.getRisks() != null) {
                            for (GwtXmlParInsuranceRisk risk : object.getRisks()) {
                                if (riskId.equals(risk.getId())) {
                                    return pillow;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first policy-level risk with this id, or null if there is none; riskId must not
     * be null.
     */
    protected GwtXmlParInsuranceRisk getRisk(String riskId) {
        if (policy.getParPolicy() != null && policy.getParPolicy().getRisks() != null) {
            for (GwtXmlParInsuranceRisk risk : policy.getParPolicy().getRisks()) {
                if (riskId.equals(risk.getId())) {
                    return risk;
                }
            }
        }
        return null;
    }

    private int getIconRows() {
        // Rounds up: 6 icons need 2 rows, 4 icons need 1 row and 0 icons need none.
        return (int) Math.ceil(getIconCount() / 4.0);
    }

    private int getIssuesRows() {
        return policy.hasIssues() ?
                policy.getParPolicy().getIssues().size() :
                0;
    }

    private int getMenuCount() {
        return context.getResources().getStringArray(menuTitlesResId).length;
    }

    @Override
    public int getItemCount() {
        // Header plus icon rows, issue rows and menu rows. Example: 2 issues, 6 icons, 8 titles
        // and menuAgent false give 1 + 2 + 2 + 7 = 12.
        return 1 + getIconRows() + getIssuesRows() + (menuAgent ? getMenuCount() : getMenuCount() - 1);
    }

    @Override
    public int getItemViewType(int pos) {
        // Rows run in this order: header, issue buttons, icon rows, menu. In the example above,
        // position 0 is the header, 1 and 2 are buttons, 3 and 4 are icon rows, and 5 to 11 are
        // menu rows.
        if (pos == 0) return TYPE_HEAD;
        if (pos <= getIssuesRows()) return TYPE_BUTTON;
        if (pos <= getIssuesRows() + getIconRows()) return TYPE_ICONS;
        return TYPE_MENU;
    }
}
