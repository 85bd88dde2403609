/*
 * Shows one workflow task as a scrolling list of messages and lets the user reply to it or start a
 * new one, optionally about an insurance policy. The factory methods put either a policy id or the
 * task as JSON into the arguments. onCreateView reads them to decide between an existing and a new
 * task, fills the RecyclerView through TaskAdapter and marks an unread task read. sendClick checks
 * the input and picks a policy request, a new task (after fetching task types) or a reply to the
 * existing task. Each successful send replaces the task field, marks it read and passes it to the
 * WorkflowFragment found by tag, while documentsView handles attachments and the activity and
 * permission results.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.workflow.TaskAdapter;
import cz.pelvoro.pillow.components.documents.DocumentsChooserView;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.GwtXmlBt;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.Code;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.models.workflow.GwtXmlTask;
import cz.pelvoro.pillow.models.workflow.RequestInsurance;
import cz.pelvoro.pillow.models.workflow.RequestNewTask;
import cz.pelvoro.pillow.models.workflow.RequestSendToTask;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Task fragment.
 */
public class TaskFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key for the policy id given to newInstance(String); onCreateView reads it back.
     */
    private static final String POLICY_ID = "policy_obj_id";

    public static final String TAG = "TaskFragment";

    /**
     * Argument key under which newInstance(GwtXmlTask) stores the task as Gson JSON; when it is
     * present, onCreateView treats the task as existing.
     */
    public static final String TASK = "task";

    /**
     * Current task. onCreateView sets it from the arguments or as an empty new task, and each
     * successful refresh or send replaces it with the server's response body.
     */
    private GwtXmlTask task;

    @BindView(R.id.task_recycler)
    RecyclerView recycler;

    @BindView(R.id.task_documents)
    DocumentsView documentsView;

    @BindView(R.id.task_documents_add)
    DocumentsChooserView documentsChooser;

    @BindView(R.id.task_text)
    EditText editText;

    @BindView(R.id.task_refresh)
    SwipeRefreshLayout layoutRefresh;

    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Set from the task's policy or from the POLICY_ID argument. While non-null, sendClick sends a
     * new task as a policy request; a reply to an existing task goes to that task.
     */
    private String policyId;
    /**
     * True when no task came in the arguments; it is set only in onCreateView. It stops onRefresh
     * from loading and sends sendClick down a create path instead of sendTask.
     */
    private boolean newTask;

    /**
     * Fragment with no arguments, so onCreateView starts a new task with no policy and sets no
     * name.
     */
    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    /**
     * Fragment for a new question about one policy; onCreateView looks the id up in
     * PolicyCacheList when the view is built.
     */
    public static TaskFragment newInstance(String policyObjId) {
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyObjId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fragment for an existing task; the task is turned into JSON with Gson so that it can travel
     * in the Bundle as a String.
     */
    public static TaskFragment newInstance(GwtXmlTask task) {
        TaskFragment fragment = new TaskFragment();
        Bundle args = new Bundle();
        args.putString(TASK, new Gson().toJson(task));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the view and shows the task. The adapter is created only after task and policyId have
     * been set from the arguments, because it takes both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task, container, false);
        ButterKnife.bind(this, rootView);

        layoutRefresh.setOnRefreshListener(this);

        final Bundle bundle = getArguments();

        // A task argument wins over a policy argument; policyId then comes from the task's own
        // policy, if it has one.
        if (bundle != null && bundle.containsKey(TASK)) {
            task = new Gson().fromJson(bundle.getString(TASK), GwtXmlTask.class);
            PolicyCacheEntry policy = task.getPolicy();
            if (policy != null) {
                policyId = policy.getId();
            }

            newTask = false;

            // Opening an unread task marks it read both locally and on the server.
            if (task.isUnread()) {
                setReaded();
            }
        } else {
            task = new GwtXmlTask();
            newTask = true;

            // For a new policy question the subject is the question_to_policy string, a space and
            // the policy name; if the policy cache is not initialized, the subject is the string
            // alone. Without either argument no name is set here, and sendClick checks
            // task.getName() before it sends.
            if (bundle != null && bundle.containsKey(POLICY_ID)) {
                policyId = bundle.getString(POLICY_ID);
                try {
                    PolicyCacheEntry policy = PolicyCacheList.getInstance().get(policyId);
                    task.setName(getString(R.string.question_to_policy) + " " + policy.getName());
                } catch (NotInitializedException e) {
                    task.setName(getString(R.string.question_to_policy));
                }
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(new TaskAdapter(getContext(), task, policyId));
        // Scrolls to the last item so the newest message is visible; with 5 items in the adapter
        // this is position 4.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);

        // Connects the documents list to its chooser view so that addClick can show the chooser.
        documentsView.setDocumentsChooser(documentsChooser);

        // The text field gets focus whenever a policy is known, both for a new policy question and
        // for an existing task that has a policy.
        if (policyId != null) {
            editText.requestFocus();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the document chooser each time the fragment resumes, including after a return from
        // another activity.
        documentsView.hideDocumentChooser();
    }

    /**
     * Pull-to-refresh handler that reloads the existing task from the server and rebuilds the
     * adapter. The swipe spinner stops at once and the progress overlay shows instead. A new task
     * has nothing on the server to load, so the method returns right after stopping the spinner.
     */
    @Override
    public void onRefresh() {
        layoutRefresh.setRefreshing(false);
        if (newTask) {
            return;
        }
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getQuestion(
                Prefs.getRestUid(getContext()),
                task.getObjId()
        ).enqueue(new Callback<GwtXmlTask>() {
            @Override
            public void onResponse(Call<GwtXmlTask> call, Response<GwtXmlTask> response) {
                progress.setVisibility(View.GONE);
                layoutRefresh.setRefreshing(false);
                // The list is left as it was on an HTTP error or when the fragment is no longer
                // attached to a context.
                if (!response.isSuccessful() || getContext() == null) {
                    return;
                }

                task = response.body();
                // A new TaskAdapter replaces the old one instead of updating it, and the list then
                // scrolls to its end as in onCreateView.
                recycler.setAdapter(new TaskAdapter(getContext(), task, policyId));
                recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            }

            @Override
            public void onFailure(Call<GwtXmlTask> call, Throwable t) {
                // A failed call only hides the progress indicators; no error is shown.
                progress.setVisibility(View.GONE);
                layoutRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Clears the unread flag on the local task first, then tells the server by object id. The
     * result of that call is ignored whether it succeeds or fails.
     */
    private void setReaded() {
        task.setUnread(false);

        Api.getService(getContext()).setQuestionReaded(
                Prefs.getRestUid(getContext()),
                task.getObjId()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { }
        });
    }

    /**
     * Opens the document chooser that onCreateView attached to documentsView.
     */
    @OnClick(R.id.task_add_document)
    protected void addClick() {
        documentsView.showDocumentChooser();
    }

    /**
     * Checks run in this order: subject, message text, then that every attached document has
     * finished adding; the first failure shows an error and nothing is sent. After that, a new
     * task with a policy goes to sendPolicyTask, and a new task without one goes to
     * getTaskTypesForAllEntities. An existing task goes to sendTask even when it has a policy.
     */
    @OnClick(R.id.task_send)
    protected void sendClick() {
        String text = editText.getText().toString();

        if (TextUtils.isEmpty(task.getName())) {
            UIUtils.showError(getActivity(), R.string.error, R.string.error_empty_subject);
        } else if (TextUtils.isEmpty(text)) {
            UIUtils.showError(getActivity(), R.string.error, R.string.error_empty_subject);
        } else if (!documentsView.allDocumentsAdded()) {
            UIUtils.showError(getActivity(), R.string.error, R.string.error_uploading_document);
        } else if (policyId != null && newTask) {
            sendPolicyTask(text);
        } else {
            if (newTask) {
                getTaskTypesForAllEntities(text);
            } else {
                sendTask(text);
            }
        }
    }

    /**
     * First step of creating a task without a policy: fetches the task type code list and sends
     * the new task with its first entry. On success the progress overlay stays visible into
     * sendNewTask; it is hidden here only on an error or a failed call.
     */
    private void getTaskTypesForAllEntities(final String text) {
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).taskTypesForAllEntities().enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (!response.isSuccessful() || getContext() == null) {
                    progress.setVisibility(View.GONE);
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                    return;
                }

                GwtXmlCodelistEntries entries = response.body();
                GwtXmlCodelistEntry entry = entries.getEntry().get(0);
                sendNewTask(text, entry);
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Creates a task from the current subject, the message text, the given type and the newly
     * added documents. On success it stores the returned task, marks it read and hands it to the
     * WorkflowFragment found by tag. It then asks MenuActivity to remove this fragment.
     */
    private void sendNewTask(String text, GwtXmlCodelistEntry type) {
        progress.setVisibility(View.VISIBLE);

        String subject = task.getName();
        RequestNewTask request = new RequestNewTask(type, subject, text, documentsView.getNewDocuments());
        Api.getService(getContext()).sendNewTask(
                Prefs.getRestUid(getContext()),
                request
        ).enqueue(new Callback<GwtXmlTask>() {
            @Override
            public void onResponse(Call<GwtXmlTask> call, Response<GwtXmlTask> response) {
                progress.setVisibility(View.GONE);
                if (!response.isSuccessful() || getContext() == null) {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                    return;
                }

                task = response.body();
                setReaded();

                WorkflowFragment fragment = (WorkflowFragment) getActivity()
                        .getSupportFragmentManager()
                        .findFragmentByTag("WorkflowFragment");
                // The workflow list may be absent from the fragment manager; in that case this
                // fragment is only closed.
                if (fragment != null) {
                    fragment.setNewTask(task);
                }

                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).removeFragment();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlTask> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Sends a question about the cached policy as an insurance request built from the policy's
     * product code and object id. If PolicyCacheList is not initialized, no request is made and an
     * error is shown. On success the task is stored, marked read and passed to WorkflowFragment,
     * and TaskSentFragment replaces this fragment.
     */
    private void sendPolicyTask(String text) {
        try {
            PolicyCacheEntry policy = PolicyCacheList.getInstance().get(policyId);
            progress.setVisibility(View.VISIBLE);

            Code code = new Code(policy.getProductCode());
            GwtXmlBt object = new GwtXmlBt(1033, policy.getObjId());
            RequestInsurance request = new RequestInsurance(code, text, documentsView.getNewDocuments(), object, "ZME_POJ");
            Api.getService(getContext()).insuranceRequest(
                    Prefs.getRestUid(getContext()),
                    request
            ).enqueue(new Callback<GwtXmlTask>() {
                @Override
                public void onResponse(Call<GwtXmlTask> call, Response<GwtXmlTask> response) {
                    progress.setVisibility(View.GONE);
                    if (!response.isSuccessful() || getContext() == null) {
                        ApiUtils.checkForKnownErrors(getActivity(), response);
                        return;
                    }

                    task = response.body();
                    setReaded();

                    WorkflowFragment fragment = (WorkflowFragment) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag("WorkflowFragment");
                    if (fragment != null) {
                        fragment.setNewTask(task);
                    }

                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).replaceTopFragment(TaskSentFragment.newInstance(),
                                getString(R.string.new_task), TaskSentFragment.TAG);
                    }
                }

                @Override
                public void onFailure(Call<GwtXmlTask> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                }
            });
        } catch (NotInitializedException e) {
            UIUtils.showError(getActivity(), R.string.error, R.string.error_policy_not_initialized);
        }
    }

    /**
     * Appends the message and new documents to the existing task by its object id. On success the
     * returned task refills the list, WorkflowFragment gets the updated task, and the fragment
     * stays open for further replies.
     */
    private void sendTask(String text) {
        progress.setVisibility(View.VISIBLE);

        RequestSendToTask request = new RequestSendToTask(text, documentsView.getNewDocuments());
        Api.getService(getContext()).sendToTask(
                Prefs.getRestUid(getContext()),
                task.getObjId(),
                request
        ).enqueue(new Callback<GwtXmlTask>() {
            @Override
            public void onResponse(Call<GwtXmlTask> call, Response<GwtXmlTask> response) {
                progress.setVisibility(View.GONE);
                if (!response.isSuccessful() || getContext() == null) {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                    return;
                }

                task = response.body();
                setReaded();
                recycler.setAdapter(new TaskAdapter(getContext(), task, policyId));
                recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);

                // Text and attachments are cleared only after a successful send, so a failed send
                // keeps them for another try.
                editText.setText("");
                documentsView.removeAll();

                WorkflowFragment fragment = (WorkflowFragment) getActivity()
                        .getSupportFragmentManager()
                        .findFragmentByTag("WorkflowFragment");
                if (fragment != null) {
                    fragment.setNewTask(task);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlTask> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Reports whether onCreateView started a new task; it is false before onCreateView has run.
     */
    public boolean isNewTask() {
        return newTask;
    }

    /**
     * Passes every activity result on to documentsView, which handles the results of document
     * picking.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        documentsView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results go first to the fragment's super and then to documentsView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        documentsView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
