package cz.pelvoro.pillow.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.review.GwtXmlMobileAppReviewRequest;
import cz.pelvoro.pillow.models.review.GwtXmlMobileAppReviewRequestList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the user to rate the app after a quick, successful action, at most once per review period.
 * The period (days) comes from the server; the last request is the newer of the server's review
 * requests and the time kept in Prefs. With authorized, the answer is also stored on the server
 * as a review request for activityCode; without a session only Prefs is used.
 */
public class ReviewHelper {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * How many of the server's review requests are read to find the newest one.
     */
    private static final int REQUESTS_LIMIT = 100;

    private final Activity activity;
    private final String activityCode;
    private final boolean authorized;

    public ReviewHelper(Activity activity, String activityCode, boolean authorized) {
        this.activity = activity;
        this.activityCode = activityCode;
        this.authorized = authorized;
    }

    public void start() {
        if (activity == null) return;
        if (!authorized) {
            decide(Prefs.getReviewPeriod(activity), 0);
            return;
        }
        Api.getService(activity).getReviewPeriod(Prefs.getRestUid(activity)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getCode() != null) {
                    try {
                        int days = Integer.parseInt(response.body().getCode().trim());
                        Prefs.setReviewPeriod(activity, days);
                        getLastRequest(days);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
            }
        });
    }

    private void getLastRequest(final int days) {
        Api.getService(activity).getReviewRequests(Prefs.getRestUid(activity), 0, REQUESTS_LIMIT).enqueue(new Callback<GwtXmlMobileAppReviewRequestList>() {
            @Override
            public void onResponse(Call<GwtXmlMobileAppReviewRequestList> call, Response<GwtXmlMobileAppReviewRequestList> response) {
                if (!response.isSuccessful()) return;
                long last = 0;
                GwtXmlMobileAppReviewRequestList list = response.body();
                if (list != null && list.getItems() != null) {
                    for (GwtXmlMobileAppReviewRequest request : list.getItems()) {
                        last = Math.max(last, request.getCreatedMillis());
                    }
                }
                decide(days, last);
            }

            @Override
            public void onFailure(Call<GwtXmlMobileAppReviewRequestList> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the question when a positive period has passed since the last request. A period of
     * 0 or less (or never read) turns the question off.
     */
    private void decide(int days, long lastServerRequest) {
        if (days <= 0) return;
        long last = Math.max(lastServerRequest, Prefs.getReviewTime(activity));
        if (System.currentTimeMillis() - last >= days * DAY) {
            showQuestion();
        }
    }

    private void showQuestion() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        Prefs.setReviewTime(activity, System.currentTimeMillis());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.review_message)
                .setPositiveButton(R.string.review_rate, (dialog, which) -> {
                    saveRequest(true);
                    openStore();
                })
                .setNegativeButton(R.string.not_now, (dialog, which) -> saveRequest(false))
                .setOnCancelListener(dialog -> saveRequest(false))
                .show();
    }

    /**
     * finished tells the server whether the user went on to the store.
     */
    private void saveRequest(boolean finished) {
        if (!authorized) return;
        Api.getService(activity).addReviewRequest(Prefs.getRestUid(activity), activityCode, finished).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The app's store listing, as the rating row of the profile screen opens it.
     */
    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
