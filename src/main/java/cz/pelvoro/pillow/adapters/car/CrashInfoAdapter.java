/*
 * Shows a swipeable series of crash-help pages in a ViewPager, one for each entry of the title,
 * description, button and call string arrays. skVersion picks the Slovak or the Czech set.
 * instantiateItem builds each page: the title, an HTML description in a WebView, arrows to the
 * neighbouring pages, and either a call row or a button that opens PdfActivity. Page index 5 also
 * shows a table of insurers whose rows start a call. Navigation and calls go to a
 * CrashInfoListener; the adapter itself only builds and removes page views.
 */
package cz.pelvoro.pillow.adapters.car;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.PdfActivity;
import cz.pelvoro.pillow.models.car.CrashInfo;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class CrashInfoAdapter extends PagerAdapter {

    List<CrashInfo> crashInfos;
    Context context;
    CrashInfoListener listener;
    /**
     * When true, the Slovak arrays and strings are used, otherwise the Czech ones. The flag is
     * also passed on to PdfActivity.
     */
    boolean skVersion;

    public CrashInfoAdapter(Context context, CrashInfoListener listener, boolean skVersion) {
        this.listener = listener;
        this.context = context;
        this.skVersion = skVersion;

        // The four arrays are read with the same index, so descs, buttons and calls need at least
        // as many entries as titles. The page count is the length of titles.
        String[] titles = context.getResources().getStringArray(skVersion ? R.array.crash_titles_sk : R.array.crash_titles_cz);
        String[] descs = context.getResources().getStringArray(skVersion ? R.array.crash_descs_sk : R.array.crash_descs_cz);
        String[] buttons = context.getResources().getStringArray(skVersion ? R.array.crash_buttons_sk : R.array.crash_buttons_cz);
        String[] calls = context.getResources().getStringArray(skVersion ? R.array.crash_calls_sk : R.array.crash_calls_cz);
        crashInfos = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            crashInfos.add(new CrashInfo(titles[i], descs[i], buttons[i], calls[i]));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_crashinfo, container, false);
        TextView title = view.findViewById(R.id.crashinfo_title);
        WebView desc = view.findViewById(R.id.crashinfo_desc);
        desc.setBackgroundColor(ContextCompat.getColor(context, R.color.background));

        // The description is local HTML, so caching is off, network images are blocked and form
        // data is not saved. JavaScript stays on because the text color is applied by script once
        // the page loads.
        desc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        desc.getSettings().setBlockNetworkImage(true);
        desc.getSettings().setLoadsImagesAutomatically(true);
        desc.getSettings().setGeolocationEnabled(false);
        desc.getSettings().setNeedInitialFocus(false);
        desc.getSettings().setSaveFormData(false);
        desc.getSettings().setJavaScriptEnabled(true);

        // Minimum font size is 18, in the WebView's CSS pixels.
        desc.getSettings().setMinimumFontSize(18);

        Button button = view.findViewById(R.id.crashinfo_button);
        LinearLayout insurances = view.findViewById(R.id.crashinfo_insurances);
        ImageView next = view.findViewById(R.id.crashinfo_next);
        ImageView prev = view.findViewById(R.id.crashinfo_prev);
        LinearLayout call = view.findViewById(R.id.crashinfo_call);
        TextView callText = view.findViewById(R.id.crashinfo_call_text);
        CircleIndicator indicator = view.findViewById(R.id.crashinfo_indicator);

        ImageView image = view.findViewById(R.id.crashinfo_image);
        image.setImageResource(R.drawable.pillow_sleep);

        // The container is assumed to be a ViewPager. Both the indicator and the arrow visibility
        // read from it.
        ViewPager viewPager = (ViewPager) container;

        indicator.setViewPager(viewPager);
        // The next arrow is hidden on the last page, and the previous arrow on the first.
        next.setVisibility(position < viewPager.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
        prev.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        CrashInfo crashInfo = crashInfos.get(position);

        SpannableString titleString = new SpannableString(crashInfo.getTitle());
        // Text from the first "(" through the first ")" is drawn at 60% size. For "Crash (step
        // 1)", the span covers indexes 6 to 14, which is "(step 1)".
        if (crashInfo.getTitle().contains("(") && crashInfo.getTitle().contains(")")) {
            int start = crashInfo.getTitle().indexOf("(");
            int end = crashInfo.getTitle().indexOf(")") + 1;
            titleString.setSpan(new RelativeSizeSpan(.6f), start, end, 0);
        }
        title.setText((titleString));
        // Each list item is wrapped in its own ul with small padding and margins, and the whole
        // text is set in bold.
        desc.loadData("<html><head></head><body><strong>" + crashInfo.getDesc().replaceAll("<li>", "<ul style='padding-left: 1ch; margin: 0.7ex 0px 0.7ex 0px;'><li>").replaceAll("</li>", "</li></ul>") + "</strong></body></html>", "text/html; charset=utf-8", "UTF-8");
        desc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // getColor returns an ARGB value. toHexString gives eight hex digits for an opaque
                // color, and substring(2) drops the alpha, so 0xFF333333 becomes "#333333".
                String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.textColor)).substring(2);
                // The color is applied after loading because the HTML itself carries no color
                // styling.
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"" + hexColor + "\");");
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNextClick();
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrevClick();
            }
        });
        // A non-empty call string turns the page's action into a call row labelled with the button
        // text. Otherwise the plain button is shown only when it has text, and it opens the PDF
        // screen.
        if (!TextUtils.isEmpty(crashInfo.getCall())) {
            button.setVisibility(View.GONE);
            call.setVisibility(View.VISIBLE);
            callText.setText(crashInfo.getButton());
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCallClick(crashInfo.getCall());
                }
            });
        } else {
            call.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(crashInfo.getButton())) {
                button.setVisibility(View.VISIBLE);
                button.setText(crashInfo.getButton());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        button.getContext().startActivity(PdfActivity.newIntent(button.getContext(), skVersion));
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }
        // Only page index 5 carries the insurer table; on other pages it stays hidden.
        insurances.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
        if (position == 5) {
            WebView insDesc = insurances.findViewById(R.id.insurances_desc);
            insDesc.setBackgroundColor(ContextCompat.getColor(context, R.color.background));

            insDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            insDesc.getSettings().setBlockNetworkImage(true);
            insDesc.getSettings().setLoadsImagesAutomatically(true);
            insDesc.getSettings().setGeolocationEnabled(false);
            insDesc.getSettings().setNeedInitialFocus(false);
            insDesc.getSettings().setSaveFormData(false);
            insDesc.getSettings().setJavaScriptEnabled(true);

            insDesc.getSettings().setMinimumFontSize(18);
            // Uses the same WebView settings and script-based text color as the description above.
            insDesc.loadData("<html><head></head><body><strong>" + insDesc.getContext().getString(skVersion ? R.string.insurances_sk : R.string.insurances_cz) + "</strong></html>", "text/html; charset=utf-8", "UTF-8");
            insDesc.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    String hexColor = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.textColor)).substring(2);
                    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"" + hexColor + "\");");
                }
            });

            // The name and phone arrays are indexed by each row's tag, so phones needs an entry
            // for every tag below names.length.
            CharSequence[] names = skVersion ? context.getResources().getTextArray(R.array.insurance_names_sk) : context.getResources().getTextArray(R.array.insurance_names);
            CharSequence[] phones = skVersion ? context.getResources().getTextArray(R.array.insurance_phones_sk) : context.getResources().getTextArray(R.array.insurance_phones);

            // Walks two levels: the LinearLayout children of the insurer container, then their
            // LinearLayout rows. Other views are skipped.
            for (int i = 0; i < insurances.getChildCount(); i++) {
                if (insurances.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout table = (LinearLayout) insurances.getChildAt(i);
                    for (int j = 0; j < table.getChildCount(); j++) {
                        if (table.getChildAt(j) instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) table.getChildAt(j);
                            // Each row's tag is a String holding its index, and parseInt fails on
                            // a missing or non-numeric tag.
                            int tag = Integer.parseInt((String) linearLayout.getTag());
                            if (tag < names.length) {
                                linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tag is read again at click time rather than using
                                        // the value captured above.
                                        int id = Integer.parseInt((String) linearLayout.getTag());
                                        String phone = phones[id].toString();
                                        listener.onCallClick(phone);
                                    }
                                });
                                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                                    if (linearLayout.getChildAt(k) instanceof TextView) {
                                        TextView name = (TextView) linearLayout.getChildAt(k);
                                        // Every TextView directly inside the row gets the insurer
                                        // name.
                                        name.setText(names[tag]);
                                    }
                                }
                            } else {
                                // INVISIBLE, unlike GONE, keeps the unused row's space in the
                                // table layout.
                                linearLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // The page is added to the container and returned as its own key object, which
        // isViewFromObject relies on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as the key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return crashInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Callbacks for starting a call with a phone number and for moving to the next or previous
     * page.
     */
    public interface CrashInfoListener {
        void onCallClick(String phone);
        void onNextClick();
        void onPrevClick();
    }

}
