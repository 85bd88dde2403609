/*
 * Replaces each account's locally stored reminders with the server's list and reschedules their
 * alarms. synchronizeAll walks every stored User. The network synchronize fetches that user's list
 * asynchronously with a bearer token, and the list overload does the replacement, keyed by the
 * account code.
 */
package cz.pelvoro.pillow.models.reminder;

import android.content.Context;

import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GwtXmlReminderList {
    Integer totalEntries;
    List<GwtXmlReminder> items;

    public List<GwtXmlReminder> getItems() {
        return items;
    }

    public static void synchronizeAll(Context context) {
        // Any exception ends the loop silently, so the remaining users are skipped.
        try {
            List<User> users = User.listAll(User.class);
            for (User user : users) {
                synchronize(context, user.getCode(), user.getLogin(), user.getToken());
            }
        } catch (Exception ignored){}
    }

    public static void synchronize(final Context context, final String code, final String login, String token) {
        Api.getService(context).getRemindersUnauth("Bearer " + token).enqueue(new Callback<GwtXmlReminderList>() {
            @Override
            public void onResponse(Call<GwtXmlReminderList> call, Response<GwtXmlReminderList> response) {
                // Only a successful response replaces data. A missing body or items list becomes
                // an empty list, which deletes every local reminder for that code, while a failure
                // leaves local data untouched.
                if (response.isSuccessful()) {
                    GwtXmlReminderList reminderList = response.body();
                    List<GwtXmlReminder> items = reminderList != null && reminderList.getItems() != null ? reminderList.getItems() : new ArrayList<GwtXmlReminder>();
                    synchronize(context, items, code, login);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlReminderList> call, Throwable t) {
            }
        });
    }

    public static void synchronize(Context context, List<GwtXmlReminder> items, String code, String login) {
        List<GwtXmlReminder> oldItems = GwtXmlReminder.find(GwtXmlReminder.class, "code=?", code);

        // Old alarms are cancelled before their records are deleted, while each objId is still
        // available. New items get login and code before saving, so a later find by code returns
        // them, and only enabled future ones get alarms.
        for (GwtXmlReminder oldItem: oldItems) {
            oldItem.stopAlarm(context);
            oldItem.delete();
        }

        for (GwtXmlReminder newItem: items) {
            newItem.setLogin(login);
            newItem.setCode(code);
            newItem.save();
            if (newItem.getEnabled() && newItem.inFuture()) {
                newItem.startAlarm(context);
            }
        }
    }
}
