/*
 * Shows a fixed 17-row certificate screen for one policy in a RecyclerView. Its texts come from
 * resources in a language the user can switch separately from the app language. Each position
 * constant is also the index of its row: getItemViewType maps positions to five holder kinds, and
 * onBindViewHolder fills each row from the ski_titles array at position - 1 plus values from the
 * policy, its party with role "4" and the limits codelist. setPM1Limits and setLanguage store
 * their input and rebind every row. The SkiListener receives clicks on the PDF row and the
 * language row.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.HeaderHolder;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

public class SkiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Language codes held in the language field. They also index R.array.languages, so that array
     * must follow the same order. The constructor only picks CZ, SK or EN; IT and DE arrive
     * through setLanguage.
     */
    public static final int LANGUAGE_CZ = 0;
    public static final int LANGUAGE_SK = 1;
    public static final int LANGUAGE_EN = 2;
    public static final int LANGUAGE_IT = 3;
    public static final int LANGUAGE_DE = 4;

    /**
     * View-type codes that onCreateViewHolder turns into holders.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_TEXT = 3;
    private static final int TYPE_MENU = 4;

    /**
     * Row positions, listed out of order. Together they cover 0 through 16, each exactly once,
     * which matches the 17 rows from getItemCount.
     */
    private static final int HEADER_CERTIFICATE = 0;
    private static final int VALUE_LANGUAGE = 1;
    private static final int VALUE_COMPANY = 4;
    private static final int VALUE_COMPANY_ADDRESS = 5;
    private static final int VALUE_ICO = 6;
    private static final int TITLE_PERSONS = 7;
    private static final int VALUE_PERSON = 8;
    private static final int VALUE_PERSON_ADDRESS = 9;
    private static final int TEXT_PERSONS = 10;
    private static final int TITLE_CERTIFICATE = 2;
    private static final int TEXT_CERTIFICATE = 3;
    private static final int TITLE_PARAMETERS = 11;
    private static final int VALUE_FROM = 12;
    private static final int VALUE_TO = 13;
    private static final int VALUE_LIMIT = 14;
    private static final int VALUE_VALIDITY = 15;
    private static final int MENU_PDF = 16;

    private PolicyCacheEntry policy;
    /**
     * Limits codelist. It stays null until setPM1Limits runs, and until then the limit row stays
     * blank.
     */
    private GwtXmlCodelistEntries PM1Limits = null;
    private int language;

    private SkiListener listener;

    public SkiAdapter(Context context, PolicyCacheEntry policy, SkiListener listener){
        this.policy = policy;
        this.listener = listener;

        // Any app language other than "sk" or "en" starts the certificate in Czech.
        switch (Prefs.getLanguageAndroid(context)){
            case "sk":
                language = LANGUAGE_SK;
                break;
            case "en":
                language = LANGUAGE_EN;
                break;
            default:
                language = LANGUAGE_CZ;
        }
    }

    public void setPM1Limits(GwtXmlCodelistEntries limits){
        this.PM1Limits = limits;
        notifyDataSetChanged();
    }

    public void setLanguage(int language){
        this.language = language;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return HeaderHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE){
            return ValueHolder.newInstance(parent);
        } else if (viewType == TYPE_TITLE){
            return TitleHolder.newInstance(parent);
        } else if (viewType == TYPE_TEXT){
            return TextHolder.newInstance(parent);
        } else if (viewType == TYPE_MENU){
            return MenuHolder.newInstance(parent);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        Resources res;
        // Resources for the chosen certificate language. Every row text below is read from res,
        // except on the language row.
        switch (language){
            case LANGUAGE_SK:
                res = Utils.getCustomResources(context, "sk");
                break;
            case LANGUAGE_EN:
                res = Utils.getCustomResources(context, "en");
                break;
            case LANGUAGE_IT:
                res = Utils.getCustomResources(context, "it");
                break;
            case LANGUAGE_DE:
                res = Utils.getCustomResources(context, "de");
                break;
            case LANGUAGE_CZ:
            default:
                res = Utils.getCustomResources(context, "cs");
        }

        // Indexed with position - 1 because the header at position 0 has no title, so the array
        // needs at least 16 entries for positions 1 to 16.
        String[] titles = res.getStringArray(R.array.ski_titles);

        if (holder instanceof HeaderHolder){
            HeaderHolder h = (HeaderHolder) holder;
            Glide.with(context).load(R.drawable.certifikat).into(h.image);
        } else if (holder instanceof TitleHolder){
            TitleHolder h = (TitleHolder) holder;
            h.textTitle.setText(titles[position - 1]);
        } else if (holder instanceof TextHolder){
            TextHolder h = (TextHolder) holder;
            // The persons text has its "%" placeholder replaced by the name of the party with role
            // "4".
            if (position == TEXT_PERSONS) {
                GwtXmlParParty party = policy.getParPolicy().getPartyByRole("4");
                h.text.setText(titles[position - 1].replace("%", party.getPersonName()));
            } else {
                h.text.setText(titles[position - 1]);
            }
        } else if (holder instanceof MenuHolder){
            MenuHolder h = (MenuHolder) holder;
            h.text.setText(titles[position - 1]);
            h.image.setImageResource(R.drawable.ic_pdf);
            h.image.setVisibility(View.VISIBLE);
            h.imageArrow.setVisibility(View.GONE);
            h.text.setTextColor(Utils.getAttrColor(h.text.getContext(), R.attr.baseColor));
            // Only position 16 is a menu row, so this click always means the PDF.
            h.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPdfClick();
                }
            });
        } else if (holder instanceof ValueHolder){
            ValueHolder h = (ValueHolder) holder;
            // Every value row starts without an arrow and without a click listener, because
            // holders are recycled and the language row changes both. That case turns them back
            // on.
            h.imageArrow.setVisibility(View.GONE);
            h.viewNoArrow.setVisibility(View.VISIBLE);
            h.textTitle.setText(titles[position - 1]);
            h.view.setOnClickListener(null);

            switch (position){
                case VALUE_LANGUAGE:
                    // The language row is labelled in the app language rather than in the
                    // certificate language. Its value is languages[language]; for example,
                    // language 1 shows the second entry.
                    Resources r = Utils.getCustomResources(context, Prefs.getLanguageAndroid(context));
                    h.textValue.setText(r.getStringArray(R.array.languages)[language]);
                    h.textTitle.setText(r.getStringArray(R.array.ski_titles)[position - 1]);
                    h.imageArrow.setVisibility(View.VISIBLE);
                    h.viewNoArrow.setVisibility(View.GONE);
                    h.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the code that is current at click time, so the listener can
                            // offer it as the preselected choice.
                            listener.onLanguageClick(language);
                        }
                    });
                    break;

                case VALUE_COMPANY:
                    h.textValue.setText(res.getString(R.string.pillow_company));
                    break;

                case VALUE_ICO:
                    h.textValue.setText("042 57 111");
                    break;

                case VALUE_COMPANY_ADDRESS:
                    h.textValue.setText(res.getString(R.string.pillow_address));
                    break;

                case VALUE_PERSON:
                    // In this row the person's name replaces the title, and the birth date is
                    // shown as the value.
                    GwtXmlParParty party = policy.getParPolicy().getPartyByRole("4");
                    h.textTitle.setText(party.getPersonName());
                    h.textValue.setText(party.getBirthdateStr());
                    break;

                case VALUE_PERSON_ADDRESS:
                    party = policy.getParPolicy().getPartyByRole("4");
                    h.textValue.setText(party.getAddress().getTwoLines(context));
                    break;

                case VALUE_FROM:
                    h.textValue.setText(policy.getParPolicy().getBeginText());
                    break;

                case VALUE_TO:
                    // Shows "unlimited" unless the policy state is "S" and a cancel effect date is
                    // present.
                    if (!"S".equals(policy.getState())
                            || policy.getParPolicy() == null
                            || policy.getParPolicy().getCancelEffectDate() == null){
                        h.textValue.setText(res.getString(R.string.unlimited));
                    }  else {
                        h.textValue.setText(policy.getParPolicy().getCancelEffectDateStr());
                    }
                    break;

                case VALUE_LIMIT:
                    GwtXmlParPolicyPillow pillow = policy.getParPolicy().getPillowById("ODO");
                    // Cleared first so that a recycled holder never keeps an older limit while the
                    // codelist or the policy limit is missing.
                    h.textValue.setText("");
                    if (PM1Limits != null && pillow.getLimit() != null){
                        // The pillow's limit id selects a codelist entry, and that entry's "LIMIT"
                        // value is the amount shown.
                        Long limit = PM1Limits.getEntryById(pillow.getLimit()).getBigDecimalValue("LIMIT");
                        String language;
                        // Maps the certificate language to the locale code that strToCurrency
                        // formats with, in the same way as the resource switch above.
                        switch (this.language){
                            case LANGUAGE_SK:
                                language = "sk";
                                break;
                            case LANGUAGE_EN:
                                language = "en";
                                break;
                            case LANGUAGE_IT:
                                language = "it";
                                break;
                            case LANGUAGE_DE:
                                language = "de";
                                break;
                            case LANGUAGE_CZ:
                            default:
                                language = "cs";
                        }
                        String currency = policy.getParPolicy().getCurrency();
                        // When the policy has no currency, the company currency from preferences
                        // is used.
                        if (currency == null) {
                            currency = Prefs.getCompanyCurrency(context);
                        }
                        String price;
                        // CZK amounts get a second line with the amount divided by 25 as EUR. For
                        // example, 50000 shows as a CZK line for 50000 and a EUR line for 2000.
                        // Because the division is integer, 60 would give 2.
                        if ("CZK".equals(currency)) {
                            price = Utils.strToCurrency(context, res, Long.toString(limit.longValue()), "CZK", false, language) + "\n" + Utils.strToCurrency(context, res, Long.toString(limit.longValue() / 25l), "EUR", false, language);
                        } else {
                            price = Utils.strToCurrency(context, res, Long.toString(limit.longValue()), currency, false, language);
                        }

                        h.textValue.setText(price);
                    }
                    break;

                case VALUE_VALIDITY:
                    h.textValue.setText(res.getString(R.string.validity));
                    break;

            }
        }
        Utils.getCustomResources(context, Prefs.getLanguageAndroid(context));
    }

    @Override
    public int getItemCount() {
        // Fixed count that matches the highest position constant, 16, plus one.
        return 17;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 1, 4, 5, 6, 8, 9, 12, 13, 14 and 15 fall through to value rows.
        if (position == TITLE_PERSONS || position == TITLE_CERTIFICATE || position == TITLE_PARAMETERS){
            return TYPE_TITLE;
        } else if (position == TEXT_PERSONS || position == TEXT_CERTIFICATE){
            return TYPE_TEXT;
        } else if (position == HEADER_CERTIFICATE){
            return TYPE_HEADER;
        } else if (position == MENU_PDF){
            return TYPE_MENU;
        }

        return TYPE_VALUE;
    }

    /**
     * Implemented by the screen hosting the list. onLanguageClick receives the current certificate
     * language code.
     */
    public interface SkiListener {
        void onPdfClick();
        void onLanguageClick(int language);
    }
}
