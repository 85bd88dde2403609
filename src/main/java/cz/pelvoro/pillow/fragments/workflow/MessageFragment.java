/*
 * Shows one workflow message that was handed in as JSON: its subject, text, age, policy name and
 * documents, plus an optional action button. It also asks the server to move the message from
 * state "N" to "P". onCreateView decodes the message, fills the views and then runs the display
 * helpers. showPolicyName and showUkol read the shared PolicyCacheList singleton, so they run
 * again from onPoliciesInitFinished once that cache is ready. The fragment registers as a cache
 * listener when its view is created and unregisters in onDestroy.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.components.timeinterval.TimeInterval;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.fragments.car.CarsFragment;
import cz.pelvoro.pillow.fragments.car.KmsFragment;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyIssue;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessage;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends BaseFragment implements PolicyCacheList.PolicyCacheListener {

    /**
     * Bundle key under which newInstance stores the message JSON and onCreateView reads it back.
     */
    private static final String MESSAGE = "message";
    private static final int REQUEST_NEW_TASK = 102;

    @BindView(R.id.message_documents) DocumentsView documentsView;
    @BindView(R.id.message_title) TextView textTitle;
    @BindView(R.id.message_subtitle) TextView textSubtitle;
    @BindView(R.id.message_body) TextView textBody;
    @BindView(R.id.message_datetime) TextView textDatetime;
    @BindView(R.id.message_documents_line) View viewDocumentsLine;
    @BindView(R.id.message_button) Button buttonUkol;

    /**
     * Rebuilt from the argument JSON on every onCreateView, so changes made to it here, such as
     * setState in setReaded, last only until the view is created again.
     */
    GwtXmlWofMessage message;

    /**
     * Keeps the message as a Gson JSON string in the arguments, so the system can recreate the
     * fragment with the same message.
     */
    public static MessageFragment newInstance(GwtXmlWofMessage message) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString(MESSAGE, gson.toJson(message));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ButterKnife.bind(this, view);
        // Paired with removeListener in onDestroy; the registration is how late cache
        // initialisation reaches showPolicyName and showUkol.
        PolicyCacheList.getInstance().addListener(this);

        Bundle args = getArguments();
        Gson gson = new Gson();
        message = gson.fromJson(args.getString(MESSAGE), GwtXmlWofMessage.class);

        textSubtitle.setText(message.getSubject());
        textBody.setText(message.getText());
        textDatetime.setText(new TimeInterval(message.getCreated()).show(getContext()));

        // The first two helpers quietly handle an uninitialised policy cache;
        // onPoliciesInitFinished calls them again later.
        showUkol();
        showPolicyName();
        getMessageDocuments();
        setReaded();

        return view;
    }

    @Override
    public void onDestroy() {
        PolicyCacheList.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onPoliciesInitStarted() {}
    @Override
    public void onPoliciesInitFinished() {
        showPolicyName();
        showUkol();
    }
    @Override
    public void onPoliciesChange(PolicyCacheEntry policyCacheEntry) {}

    public void refresh() {
        PolicyCacheList.getInstance().refresh(getContext());
    }

    private void showUkol() {
        // Hiding the button first lets a repeat call start clean, so the button is shown only when
        // an issue matches.
        buttonUkol.setVisibility(View.GONE);
        String ukolId = message.getUkolId();
        if(ukolId != null) {
            try {
                final PolicyCacheEntry policy = message.getPolicy();
                final MenuActivity menuActivity = (MenuActivity) getActivity();
                if(policy != null && policy.getParPolicy() != null && menuActivity != null) {
                    List<GwtXmlParPolicyIssue> issues = policy.getParPolicy().getIssues();
                    // A null issue list is treated as empty, which leaves the button hidden.
                    if(issues == null) {
                        issues = new ArrayList<>();
                    }
                    // Each matching issue overwrites the button's text and listener, so the last
                    // match in the list decides which screen opens. The ukolId is compared with
                    // parameter 1 for codes "621253" and "621251", and with parameter 0 for
                    // "621254" and "621252". For example, code "621254" whose first parameter
                    // equals ukolId opens KmsFragment.
                    for(GwtXmlParPolicyIssue issue: issues) {
                        if(("621253".equals(issue.getCode()) && ukolId.equals(issue.getParameters().get(1))) || ("621254".equals(issue.getCode()) && ukolId.equals(issue.getParameters().get(0)))) {
                            buttonUkol.setVisibility(View.VISIBLE);
                            buttonUkol.setText(R.string.button_photo_odo);
                            buttonUkol.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uses the policy and activity captured when showUkol ran, not
                                    // values looked up at click time.
                                    menuActivity.addFragment(KmsFragment.newInstance(policy.getId()), getString(R.string.km_photo), "KmsFragment");
                                }
                            });
                        } else if(("621251".equals(issue.getCode()) && ukolId.equals(issue.getParameters().get(1))) || ("621252".equals(issue.getCode()) && ukolId.equals(issue.getParameters().get(0)))) {
                            buttonUkol.setVisibility(View.VISIBLE);
                            buttonUkol.setText(R.string.button_photo_car);
                            buttonUkol.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    menuActivity.addFragment(CarsFragment.newInstance(policy.getId()), getString(R.string.car_photo), "CarsFragment");
                                }
                            });
                        }
                    }
                }
            } catch (NotInitializedException e) {
            }
        }
    }

    private void showPolicyName() {
        try {
            PolicyCacheEntry policy = message.getPolicy();
            if(policy != null) {
                textTitle.setText(policy.getName());
                textTitle.setVisibility(View.VISIBLE);
            } else {
                textTitle.setVisibility(View.GONE);
            }
        } catch (NotInitializedException e) {
            // INVISIBLE keeps the title's layout space while the cache loads, whereas GONE above
            // removes it when the message has no policy.
            textTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles three cases: a non-empty list is loaded directly, an empty list only updates
     * visibility, and a null list is fetched from the server.
     */
    private void getMessageDocuments() {
        // Read here but used only in the null-list branch.
        String restUid = Prefs.getRestUid(getContext());

        if(message.getDocuments() != null) {
            if(message.getDocuments().size() > 0) {
                documentsView.load(message.getDocuments(), "workflow/messages/" + message.getObjId());
            } else {
                // No load happens here, so visibility follows whatever documentsView already
                // holds.
                documentsView.setVisibility(documentsView.isEmpty() ? View.GONE : View.VISIBLE);
                viewDocumentsLine.setVisibility(documentsView.isEmpty() ? View.GONE : View.VISIBLE);
            }
        } else {
            // The list was never supplied, so documents are fetched for this message's path and
            // visibility is set only once loading finishes.
            documentsView.load(restUid, "workflow/messages/" + message.getObjId(), new DocumentsView.LoadListener() {
                @Override
                public void onLoad() {
                    documentsView.setVisibility(documentsView.isEmpty() ? View.GONE : View.VISIBLE);
                    viewDocumentsLine.setVisibility(documentsView.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    private void setReaded() {
        // Only messages in state "N" trigger the request; any other state leaves the server
        // untouched.
        if(message.getState().equals("N")) {
            Call<ResponseBody> call = Api.getService(getContext()).setMessageState(Prefs.getRestUid(getContext()), message.getObjId(), "P");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit calls onResponse for every HTTP reply, error statuses included, so
                    // the local state becomes "P" even then.
                    message.setState("P");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {}
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The task entry appears only for messages that have a policy and no ukol.
        if(message.hasPolicy() && !message.hasUkol()) {
            inflater.inflate(R.menu.message, menu);
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_message_task:
                Activity activity = getActivity();
                if(activity != null) {
                    try {
                        // Looks the policy up in the cache by the message's policy id; if the
                        // cache is not ready or has no entry, nothing opens.
                        PolicyCacheEntry policy = PolicyCacheList.getInstance().get(message.getPolicyObjId().intValue());
                        if (policy != null) {
                            ((MenuActivity) activity).addFragment(TaskFragment.newInstance(policy.getId()), getString(R.string.task), "TaskFragment");
                        }
                    } catch (NotInitializedException e) {
                    }
                }
                break;
        }
        // Returns the superclass result even after handling the task item.
        return super.onOptionsItemSelected(item);
    }


}
