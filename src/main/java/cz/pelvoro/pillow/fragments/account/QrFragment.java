/*
 * Displays a payment QR code, with the account, the variable symbol and an optional amount shown
 * beside it, and lets the user share the image. onCreateView fills the text views from the
 * arguments, then requests the QR image from the server for the amount. The response bytes are
 * written to a temporary PNG, whose path is kept in qrFilePath. Glide loads that file into the
 * image view, and the save button reuses the same path. The progress overlay is visible while the
 * request runs.
 */
package cz.pelvoro.pillow.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrFragment extends BaseFragment {

    public static final String TAG = "QrFragment";

    private static final String AMOUNT = "amount";
    private static final String ACCOUNT = "account";
    private static final String VS = "vs";
    private static final String CURRENCY = "currency";

    @BindView(R.id.qr_image)
    ImageView imageQr;

    @BindView(R.id.qr_save)
    Button buttonSave;

    @BindView(R.id.qr_account)
    TextView textAccount;
    @BindView(R.id.qr_vs)
    TextView textVS;
    @BindView(R.id.qr_amount)
    TextView textAmount;
    @BindView(R.id.qr_amount_layout)
    LinearLayout layoutAmount;

    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Set only after a successful response has been written to a temp file. qrSave shares whatever
     * path is held here.
     */
    private String qrFilePath = null;


    /**
     * Variant without an amount: the amount row is hidden and the QR request is sent with 1.
     */
    public static QrFragment newInstance(String account, String vs, String currency) {
        QrFragment fragment = new QrFragment();

        Bundle args = new Bundle();
        args.putString(ACCOUNT, account);
        args.putString(VS, vs);
        args.putString(CURRENCY, currency);
        fragment.setArguments(args);

        return fragment;
    }

    public static QrFragment newInstance(double amount, String account, String vs, String currency) {
        QrFragment fragment = new QrFragment();

        Bundle args = new Bundle();
        args.putDouble(AMOUNT, amount);
        args.putString(ACCOUNT, account);
        args.putString(VS, vs);
        args.putString(CURRENCY, currency);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr, container, false);
        ButterKnife.bind(this, view);

        double amountValue = 1;
        // The presence of the AMOUNT key, not its value, decides whether the amount row is shown.
        if (getArguments().containsKey(AMOUNT)) {
            amountValue = getArguments().getDouble(AMOUNT);
            String currency = getArguments().getString(CURRENCY);

            // Negative amounts are shown and requested as positive, so -350.5 becomes 350.5.
            if (amountValue < 0) {
                amountValue *= (-1);
            }

            textAmount.setText(Utils.strToCurrency(getContext(), Double.toString(amountValue), currency));
        } else {
            layoutAmount.setVisibility(View.GONE);
        }

        String account = getArguments().getString(ACCOUNT);
        String vs = getArguments().getString(VS);
        textVS.setText(vs);
        textAccount.setText(account);

        // Only the amount goes into the request. The account and variable symbol are only
        // displayed.
        getPaymentQR(amountValue);
        return view;
    }

    private void getPaymentQR(double amount) {
        progress.setVisibility(View.VISIBLE);
        String amountString = Double.toString(amount);
        Api.getService(getContext()).getPaymentQR(Prefs.getRestUid(getContext()), amountString).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                // Unsuccessful responses, or a fragment no longer attached to a context, are
                // passed to ApiUtils for known-error handling, and nothing is loaded.
                if (!response.isSuccessful() || getContext() == null) {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                    return;
                }
                try {
                    // The body is read fully into memory and written as a "qrcode" PNG temp file.
                    // A null path is reported as a request error.
                    qrFilePath = FileUtils.bytesToTemp(getContext(), response.body().bytes(), "qrcode", "png");
                    if (qrFilePath == null) {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                        return;
                    }
                    Glide.with(QrFragment.this).load(new File(qrFilePath)).into(imageQr);
                } catch (IOException e) {
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    @OnClick(R.id.qr_save)
    public void qrSave() {
        // The share name carries the current time in milliseconds, so repeated shares get distinct
        // names.
        String fileName = "qr-" + Long.toString(System.currentTimeMillis());
        FileUtils.shareFile(getContext(), qrFilePath, fileName, "image/*");
    }
}
