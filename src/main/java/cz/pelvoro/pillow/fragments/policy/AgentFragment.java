/*
 * Shows the agent linked to one policy: the policy id passed through newInstance drives a REST
 * lookup whose result fills the name, company, phone and email views bound by ButterKnife. A
 * progress overlay covers the screen while the agent request runs and is hidden on both success
 * and failure. Tapping the phone number opens a confirmation dialog. The dialog places the call
 * directly when CALL_PHONE is granted. Otherwise it parks the number in a field and requests the
 * permission, and the permission callback then places the call.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.policy.GwtXmlParPolicyAgent;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentFragment extends BaseFragment {
    public static final String TAG = "AgentFragment";
    private static final String POLICY_ID = "policy_id";
    /**
     * Request code sent with the CALL_PHONE permission request.
     */
    private static final int REQUEST_CALL = 100;

    /**
     * Number waiting for CALL_PHONE to be granted. It is set only when the dialog's call button is
     * pressed without permission, and it is cleared once the call starts, so a later permission
     * result does not dial it again.
     */
    private String number;

    @BindView(R.id.agent_row_company)
    TableRow rowCompany;
    @BindView(R.id.agent_company_line)
    View lineCompany;
    @BindView(R.id.agent_company)
    TextView textCompany;
    @BindView(R.id.agent_email)
    TextView textEmail;
    @BindView(R.id.agent_name)
    TextView textName;
    @BindView(R.id.agent_phone)
    TextView textPhone;

    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Stores the policy id in the arguments bundle so it survives fragment recreation;
     * onCreateView reads it back under POLICY_ID.
     */
    public static AgentFragment newInstance(String policyId) {
        AgentFragment fragment = new AgentFragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent, container, false);

        // Binding has to happen before getAgent, because the request and its callback write to the
        // bound views.
        ButterKnife.bind(this, view);

        String policyId = getArguments().getString(POLICY_ID);
        getAgent(policyId);
        getIcon(policyId);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they don't reach views underneath
            }
        });

        return view;
    }


    private void getAgent(String id) {
        // The overlay is shown before the request is enqueued, and both onResponse and onFailure
        // hide it, so every outcome ends with it gone.
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getAgent(Prefs.getRestUid(getContext()), id).enqueue(new Callback<GwtXmlParPolicyAgent>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyAgent> call, Response<GwtXmlParPolicyAgent> response) {
                progress.setVisibility(View.GONE);

                // getContext() is null once the fragment is detached, so a late success is not
                // written to views of a gone screen. Such a response, like any non-2xx status,
                // goes to the else branch and ApiUtils' known-error handling.
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlParPolicyAgent agent = response.body();

                    textName.setText(agent.getAgentAbbr());
                    // Without a superior object id (-1 means none, as in PolicyFragment), the
                    // company row and its divider line are hidden together.
                    if (agent.getSuperiorObjId() != null && agent.getSuperiorObjId() != -1) {
                        textCompany.setText(agent.getSuperiorAbbr());
                    } else {
                        rowCompany.setVisibility(View.GONE);
                        lineCompany.setVisibility(View.GONE);
                    }

                    textPhone.setText(agent.getPhone());
                    // The listener captures this response's agent, so the dialog shows the number
                    // from this response rather than whatever text the view holds later.
                    textPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            call(agent.getPhone());
                        }
                    });
                    textEmail.setText(agent.getEmail());
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyAgent> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the dialog's positive button leads to a call; the cancel button just dismisses it.
     */
    private void call(final String number) {
        new AlertDialog.Builder(getContext())
                .setTitle(number)
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkCallPermission()) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                            startActivity(intent);
                        } else {
                            // The number is stored on the fragment rather than only captured,
                            // because the permission result arrives in a separate callback.
                            AgentFragment.this.number = number;
                            requestCallPermission();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void requestCallPermission() {
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission is checked again directly instead of reading grantResults. If the user denied
        // it, number stays set until a later grant uses it.
        if (checkCallPermission() && number != null) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
            number = null;
        }
    }

    private boolean checkCallPermission() {
        // Any result other than PERMISSION_GRANTED, including a denial, counts as not permitted.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs in parallel with getAgent, using the same REST uid and policy id, and does not touch
     * the progress overlay.
     */
    private void getIcon(String policyId) {
        Api.getService(getContext()).getAgentIcon(Prefs.getRestUid(getContext()), policyId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && getContext() != null) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

}
