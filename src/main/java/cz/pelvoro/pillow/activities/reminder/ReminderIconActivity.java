/*
 * Shows the reminder icons fetched from the server in a four-column grid and returns the tapped
 * icon's id to the caller as a result. Only entries flagged "NABIZET" are kept, ordered by their
 * integer "PORADI" value through repeated minimum selection.
 */
package cz.pelvoro.pillow.activities.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.reminder.ReminderIconAdapter;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderIconActivity
        extends LoginBaseActivity
        implements ReminderIconAdapter.ReminderIconListener {

    /**
     * Extra key under which the chosen id is returned; ReminderActivity.onActivityResult reads it.
     */
    public static final String ICON_ID = "icon_id";
    @BindView(R.id.reminder_icon_recycler)
    RecyclerView recycler;

    public static final Intent newIntent(Context context) {
        return new Intent(context, ReminderIconActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_icon);
        ButterKnife.bind(this);

        recycler.setLayoutManager(new GridLayoutManager(this, 4));

        getReminderIcons();
    }

    private void getReminderIcons() {
        // On a failure or a non-success response no adapter is set, so the grid stays empty.
        Api.getService(this).getReminderIcons(Prefs.getRestUid(this)).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    GwtXmlCodelistEntries icons = response.body();

                    List<String> iconIds = new ArrayList<>();
                    // Each pass takes the offered entry with the smallest "PORADI" strictly above
                    // the previous one, and the loop stops when a pass finds none. Orders 3, 1, 2
                    // are emitted as 1, 2, 3 in three passes, and a fourth pass ends the loop.
                    // Because starting at 0 only admits positive orders, entries at 0 or below
                    // never appear, and of two entries with equal orders only the first one met is
                    // kept.
                    int lastOrderNumber = 0;
                    String nextId;
                    do {
                        int leastOrderNumber = Integer.MAX_VALUE;
                        nextId = null;

                        for (GwtXmlCodelistEntry icon : icons.getEntry()) {
                            int orderNumber = icon.getIntValue("PORADI");
                            if (icon.getBooleanValue("NABIZET") && orderNumber < leastOrderNumber && orderNumber > lastOrderNumber) {
                                nextId = icon.getId();
                                leastOrderNumber = orderNumber;
                            }
                        }

                        if (nextId != null) {
                            iconIds.add(nextId);
                            lastOrderNumber = leastOrderNumber;
                        }
                    } while (nextId != null);

                    recycler.setAdapter(new cz.pelvoro.pillow.adapters.reminder.ReminderIconAdapter(iconIds, ReminderIconActivity.this));
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Returns the tapped id with RESULT_OK and closes the picker.
     */
    @Override
    public void onSelect(String iconId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ICON_ID, iconId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
