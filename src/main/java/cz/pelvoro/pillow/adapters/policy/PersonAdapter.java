/*
 * Feeds a RecyclerView with one person's profile: row 0 is a header showing a photo, and each
 * later row pairs a title from the insured_titles string array with a value read from the party,
 * the person record or one of two codelists. The constructor supplies the person data and photo
 * source, while setEmploymentTypes, setOccupations and setSportsDocumentId can arrive later and
 * each triggers a full rebind. Rows whose value comes out empty are collapsed rather than removed,
 * so positions stay tied to the title array and to the VALUE_ constants.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.HeaderIconHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParRp1Person;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Utils;

public class PersonAdapter extends Adapter<ViewHolder> {

    /**
     * Adapter positions of the value rows, used by the switch in onBindViewHolder; position 0 is
     * the header, so VALUE_NAME shows titles[0].
     */
    public static final int VALUE_NAME = 1;
    public static final int VALUE_BIRTH = 2;
    public static final int VALUE_HEIGHT = 3;
    public static final int VALUE_WEIGHT = 4;
    public static final int VALUE_SMOKER = 5;
    public static final int VALUE_JOB_TYPE = 6;
    public static final int VALUE_JOB = 7;
    public static final int VALUE_SPORTS = 8;

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_VALUE = 1;

    private Context context;
    private GwtXmlParParty party;
    private GwtXmlParRp1Person person;
    private GwtXmlCodelistEntries employmentTypes;
    private GwtXmlCodelistEntries occupations;
    /**
     * Only whether this is non-null matters here: it adds the final row to getItemCount.
     */
    private String sportsDocumentId = null;
    /**
     * Photo source for the header; a non-empty path wins over the resource id, and with neither
     * set Glide is not called and the image is left as it is.
     */
    private String photoPath;
    private Integer photoResId;

    /**
     * Called directly by the click handler on the last title row, so it must be non-null whenever
     * that row can be shown.
     */
    private PersonListener listener;

    public interface PersonListener {
        void onMenuClick(int position);
    }

    public PersonAdapter(Context context, GwtXmlParParty party, GwtXmlParRp1Person person, PersonListener listener, String photoPath, Integer photoResId) {
        this.context = context;
        this.party = party;
        this.person = person;
        this.listener = listener;
        this.photoPath = photoPath;
        this.photoResId = photoResId;
    }

    public void setEmploymentTypes(GwtXmlCodelistEntries employmentTypes) {
        this.employmentTypes = employmentTypes;
        notifyDataSetChanged();
    }

    public void setOccupations(GwtXmlCodelistEntries occupations) {
        this.occupations = occupations;
        notifyDataSetChanged();
    }

    public void setSportsDocumentId(String sportsDocumentId) {
        this.sportsDocumentId = sportsDocumentId;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEAD) {
            return HeaderIconHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE) {
            return ValueHolder.newInstance(parent);
        }

        // Not reached for the two view types getItemViewType returns.
        return null;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof HeaderIconHolder) {
            HeaderIconHolder personHolder = (HeaderIconHolder) holder;

            if (!TextUtils.isEmpty(photoPath)) {
                Glide.with(personHolder.image.getContext()).load(photoPath).into(personHolder.image);
            } else if (photoResId != null) {
                Glide.with(personHolder.image.getContext()).load(photoResId).into(personHolder.image);
            }
        }
        if (holder instanceof ValueHolder) {
            ValueHolder valueHolder = (ValueHolder) holder;

            // Position p shows titles[p - 1] because the header takes position 0. Without a sports
            // document id getItemCount stops one short, so the last title is never bound; with
            // one, it appears at position titles.length.
            String[] titles = context.getResources().getStringArray(R.array.insured_titles);

            valueHolder.textTitle.setText(titles[position - 1]);

            // only the last title row is clickable
            if (position - 1 < titles.length - 1) {
                // Holders are recycled, so this branch must also clear any listener, arrow and
                // colour left over from an earlier bind of the last row.
                valueHolder.imageArrow.setVisibility(View.GONE);
                valueHolder.viewNoArrow.setVisibility(View.VISIBLE);
                valueHolder.view.setOnClickListener(null);
                valueHolder.textTitle.setTextColor(ContextCompat.getColor(valueHolder.textTitle.getContext(), R.color.textColor));
            } else {
                valueHolder.imageArrow.setVisibility(View.VISIBLE);
                valueHolder.viewNoArrow.setVisibility(View.GONE);
                valueHolder.textTitle.setTextColor(Utils.getAttrColor(valueHolder.textTitle.getContext(), R.attr.baseColor));
                valueHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick(position);
                    }
                });
            }

            // Starts empty so that positions with no case, and fields that are null, end up
            // collapsed below.
            String value = "";
            switch (position) {
                case VALUE_NAME:
                    value = party.getPersonName();
                    break;
                case VALUE_BIRTH:
                    value = party.getBirthdateStr();
                    break;
                case VALUE_HEIGHT:
                    // Height and weight get a unit suffix only when present, e.g. a height of 180
                    // shows as "180 cm"; a null leaves the value empty and hides the row.
                    if (person.getHeight() != null) {
                        value = person.getHeight() + " cm";
                    }
                    break;
                case VALUE_WEIGHT:
                    if (person.getWeight() != null) {
                        value = person.getWeight() + " kg";
                    }
                    break;
                case VALUE_SMOKER:
                    value = person.getSmokerText(context);
                    break;
                case VALUE_JOB_TYPE:
                    // The codelists come later through the setters; until then these rows stay
                    // empty and hidden, and the setter's notifyDataSetChanged re-evaluates them.
                    if (employmentTypes != null && person.getEmploymentType() != null) {
                        value = employmentTypes.getEntryById(person.getEmploymentType()).getStringValue("NAZ");
                    }
                    break;
                case VALUE_JOB:
                    if (occupations != null && person.getOccupation() != null) {
                        value = occupations.getEntryById(person.getOccupation()).getStringValue("PROF");
                    }
                    break;
                // The sports row has no value text; the check below keeps it visible anyway.
                case VALUE_SPORTS:
                    break;
            }

            // Empty values hide the row, except at VALUE_SPORTS, which is shown with blank value
            // text.
            if (TextUtils.isEmpty(value) && position != VALUE_SPORTS) {
                setRowVisibility(valueHolder.view, false);
            } else {
                valueHolder.textValue.setText(value);
                setRowVisibility(valueHolder.view, true);
            }
        }
    }

    /**
     * Hiding sets both GONE and 0×0 layout params so the row takes no space while still counted by
     * the adapter; the visible branch restores full width and wrap-content height, which a
     * recycled holder needs after it was hidden.
     */
    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // One header plus titles.length - 1 value rows, plus one more when a sports document id is
        // set; e.g. with eight titles that is 8 rows without it and 9 with it.
        String[] titles = context.getResources().getStringArray(R.array.insured_titles);
        return titles.length + (sportsDocumentId != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a value row.
        if (position == 0) {
            return TYPE_HEAD;
        } else {
            return TYPE_VALUE;
        }
    }
}
