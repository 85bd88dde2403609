/*
 * Shows workflow messages and tasks as two pages of one RecyclerView, switched by a pair of toggle
 * buttons. Each list is loaded from the REST API on demand and cached in a field until a swipe
 * refresh clears it. The `page` field records which toggle is active, and async callbacks only
 * install an adapter when their data belongs to the page still showing. Tasks load in two chained
 * requests: the first with firstUnread true, whose results are flagged unread, then one with false
 * whose results are appended as read. Badge counts for both lists are fetched on every resume and
 * refresh, and each callback pushes their sum to the hosting MenuActivity.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.workflow.MessagesAdapter;
import cz.pelvoro.pillow.adapters.workflow.TasksAdapter;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.workflow.GwtXmlTask;
import cz.pelvoro.pillow.models.workflow.GwtXmlTaskList;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessage;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessageList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment with messages and tasks.
 */
public class WorkflowFragment extends BaseFragment implements
    MessagesAdapter.MessagesListener,
    TasksAdapter.TasksListener,
    SwipeRefreshLayout.OnRefreshListener,
    PolicyCacheList.PolicyCacheListener {
  public static final String TAG = "WorkflowFragment";
  /**
   * The only two values ever assigned to `page`.
   */
  private static final int PAGE_MESSAGES = 0;
  private static final int PAGE_TASKS = 1;

  /**
   * The binding class in this package writes these fields directly, so they cannot be private;
   * they are set by ButterKnife.bind in onCreateView.
   */
  @BindView(R.id.workflow_recycler) RecyclerView recycler;
  @BindView(R.id.workflow_empty_recycler) TextView textEmptyRecycler;
  @BindView(R.id.workflow_messages) LinearLayout buttonMessages;
  @BindView(R.id.workflow_tasks) LinearLayout buttonTasks;
  @BindView(R.id.workflow_messages_count) TextView textMessagesCount;
  @BindView(R.id.workflow_tasks_count) TextView textTasksCount;
  @BindView(R.id.workflow_messages_text) TextView textMessages;
  @BindView(R.id.workflow_tasks_text) TextView textTasks;
  @BindView(R.id.workflow_refresh) SwipeRefreshLayout layoutRefresh;
  @BindView(R.id.progress) RelativeLayout progress;

  /** Array with messages to display */
  private List<GwtXmlWofMessage> messages;
  /** Array with tasks to display */
  private List<GwtXmlTask> tasks;
  /** Parameter with current page type */
  private int page = PAGE_MESSAGES;
  /** Number of active tasks */
  private int tasksCount = 0;
  /** Number of active messages */
  private int messagesCount = 0;
  /** Menu item to show/hide search field */
  private MenuItem menuSearch;

  /**
   * @return New instance of WorkflowFragment
   */
  public static WorkflowFragment newInstance() {
    return new WorkflowFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the fragment's onCreateOptionsMenu is not called, so menuSearch would stay null
    // and the search item would never be added.
    setHasOptionsMenu(true);
  }

  @Override
  public void onPoliciesInitStarted() {
    // nothing here
  }

  @Override
  public void onPoliciesInitFinished() {
    // The adapter stays null until the first list has loaded and been installed; once set, every
    // row is rebound.
    if (recycler.getAdapter() != null) {
      recycler.getAdapter().notifyDataSetChanged();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_workflow, container, false);
    // Must run before anything below touches the bound view fields.
    ButterKnife.bind(this, view);

    layoutRefresh.setOnRefreshListener(this);
    LinearLayoutManager llm = new LinearLayoutManager(getContext());
    recycler.setLayoutManager(llm);

    // Paired with removeListener in onDestroyView, so policy callbacks only reach the recycler
    // while the view exists.
    PolicyCacheList.getInstance().addListener(this);

    // First load uses the current `page`, which is messages on a fresh instance; without network
    // it only stops the spinner and the lists stay empty until the next swipe.
    onRefresh();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // After this no policy callback can call into a recycler whose view is gone.
    PolicyCacheList.getInstance().removeListener(this);
  }

  @Override
  public void onPoliciesChange(PolicyCacheEntry entry) {
    // nothing here
  }

  /**
   * Shows the messages list.
   */
  @OnClick(R.id.workflow_messages)
  public void showMessages() {
    // Toggle styling mirrors showTasks with the roles swapped: the selected side gets the
    // textToggleSel text and a white count circle, and the other side gets baseColor text and a
    // red circle.
    textMessages.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
    textTasks.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
    textMessagesCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
    textTasksCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
    textMessagesCount.setBackgroundResource(R.drawable.white_circle);
    textTasksCount.setBackgroundResource(R.drawable.red_circle);
    buttonMessages.setBackgroundResource(R.drawable.toggle_sel_left);
    buttonTasks.setBackgroundResource(R.drawable.toggle_unsel_right);

    // A null list means it was never loaded or onRefresh cleared it. The load is asynchronous, and
    // `page` is set below before its callback can run on the main thread, so the callback's page
    // check sees this page.
    if (messages == null) {
      loadMessages();
    } else {
      recycler.setAdapter(new MessagesAdapter(messages, this, true));
      textEmptyRecycler.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
    }
    ((LoginBaseActivity) getActivity()).setTitle(R.string.messages);
    // menuSearch is null until onCreateOptionsMenu has run.
    if (menuSearch != null) {
      menuSearch.setVisible(true);
    }
    page = PAGE_MESSAGES;
  }

  /**
   * Shows the tasks list.
   */
  @OnClick(R.id.workflow_tasks)
  public void showTasks() {
    textMessages.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
    textTasks.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
    textMessagesCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
    textTasksCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
    textMessagesCount.setBackgroundResource(R.drawable.red_circle);
    textTasksCount.setBackgroundResource(R.drawable.white_circle);
    buttonMessages.setBackgroundResource(R.drawable.toggle_unsel_left);
    buttonTasks.setBackgroundResource(R.drawable.toggle_sel_right);

    // Same rule as showMessages: null triggers an async load whose callback shows the data only if
    // `page` is still PAGE_TASKS.
    if (tasks == null) {
      loadTasks();
    } else {
      recycler.setAdapter(new TasksAdapter(tasks, this));
      textEmptyRecycler.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
    }

    ((LoginBaseActivity) getActivity()).setTitle(R.string.tasks);
    if (menuSearch != null) {
      // The search item is shown only on the messages page.
      menuSearch.setVisible(false);
    }
    page = PAGE_TASKS;
  }

  /**
   * Load active messages.
   */
  private void loadMessages() {
    // Swaps the swipe spinner for the full-screen progress view, so only one indicator is visible
    // during the load.
    layoutRefresh.setRefreshing(false);
    progress.setVisibility(View.VISIBLE);

    String restUid = Prefs.getRestUid(getContext());
    // The sort strings order results by state ascending, then by creation time with the newest
    // first.
    Api.getService(getContext())
      .getMessages(restUid, true, false, null, null, null, null, "SML_VZN", null, Arrays.asList("state,ASC", "created,DESC"))
      .enqueue(new Callback<GwtXmlWofMessageList>() {
        @Override
        public void onResponse(Call<GwtXmlWofMessageList> call,
            Response<GwtXmlWofMessageList> response) {
          layoutRefresh.setRefreshing(false);
          progress.setVisibility(View.GONE);

          // On an error status or a detached fragment, `messages` stays null, so the next
          // showMessages or refresh tries again.
          if (!response.isSuccessful() || getContext() == null) {
            ApiUtils.checkForKnownErrors(getActivity(), response);
            return;
          }

          messages = response.body().getItems();
          // A null item list becomes an empty list, so `messages` counts as loaded and the
          // empty-list text is shown.
          if (messages == null) {
            messages = new ArrayList<>();
          }
          // If the user switched to tasks meanwhile, the list is cached but not displayed until
          // they toggle back.
          if (page == PAGE_MESSAGES) {
            recycler.setAdapter(new MessagesAdapter(messages, WorkflowFragment.this, true));
            textEmptyRecycler.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
          }
        }

        @Override
        public void onFailure(Call<GwtXmlWofMessageList> call, Throwable t) {
          layoutRefresh.setRefreshing(false);
          progress.setVisibility(View.GONE);
          // A transport failure also leaves `messages` null.
          UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
        }
      });
  }

  /**
   * Load documents of the message.
   *
   * @param position      Position of the message in the list
   * @param message       The message to get documents for
   */
  private void getMessageDocuments(final int position, final GwtXmlWofMessage message) {
    // Runs once for every bound message row through onBindMessage. The documents are stored on the
    // message object itself.
    Api.getService(getContext())
      .getMessageDocuments(Prefs.getRestUid(getContext()), message.getObjId())
      .enqueue(new Callback<GwtXmlDocumentList>() {
        @Override
        public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
          // Failures are silent, and the row keeps whatever documents it already had.
          if (!response.isSuccessful() || getContext() == null) return;

          GwtXmlDocumentList documents = response.body();
          if (documents != null) {
            message.setDocuments(documents.getDocuments());
            // The row is refreshed only while the messages page and an adapter are showing.
            if (page == PAGE_MESSAGES && recycler.getAdapter() != null) {
              recycler.getAdapter().notifyItemChanged(position + 1); // adapter item positions are shifted by one
            }
          } else {
            // An empty body still sets an empty list on the message.
            message.setDocuments(new ArrayList<>());
          }
        }

        @Override
        public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
        }
      });
  }

  /**
   * Loads count of unread messages.
   */
  private void getMessagesCount() {
    // Only the response's totalEntries is used, not its items.
    String restUid = Prefs.getRestUid(getContext());
    Api.getService(getContext())
        .getMessages(restUid, true, false, 0, null, null, null, "SML_VZN", "N", null)
        .enqueue(new Callback<GwtXmlWofMessageList>() {
          @Override
          public void onResponse(Call<GwtXmlWofMessageList> call,
                                 Response<GwtXmlWofMessageList> response) {
            if (!response.isSuccessful() || getContext() == null) return;

            GwtXmlWofMessageList messageList = response.body();
            messagesCount = messageList.getTotalEntries();
            textMessagesCount.setText(Integer.toString(messagesCount));
            // The badge is hidden when the count is zero.
            textMessagesCount.setVisibility(messagesCount > 0 ? View.VISIBLE : View.GONE);

            // The sum uses whatever tasksCount currently holds, possibly 0 or an old value.
            // Because both count callbacks recompute it, the sum is current once both have
            // returned. Assumes the host is a MenuActivity.
            if (getActivity() != null) {
              ((MenuActivity) getActivity()).setChatCount(messagesCount + tasksCount);
            }
          }

          @Override
          public void onFailure(Call<GwtXmlWofMessageList> call, Throwable t) {
          }
        });
  }

  /**
   * Loads active tasks.
   */
  private void loadTasks() {
    // Starts the two-phase chain with the unread phase.
    loadTasks(true);
  }

  /**
   * Loads active tasks.
   */
  private void loadTasks(final boolean firstUnread) {
    layoutRefresh.setRefreshing(false);
    progress.setVisibility(View.VISIBLE);

    String restUid = Prefs.getRestUid(getContext());
    Api.getService(getContext())
        .getQuestions(restUid, null, null, firstUnread, null, null)
        .enqueue(new Callback<GwtXmlTaskList>() {
          @Override
          public void onResponse(Call<GwtXmlTaskList> call, Response<GwtXmlTaskList> response) {
            // Either phase ending in an error stops both indicators and reports known errors.
            if (!response.isSuccessful() || getContext() == null) {
              progress.setVisibility(View.GONE);
              layoutRefresh.setRefreshing(false);
              ApiUtils.checkForKnownErrors(getActivity(), response);
              return;
            }

            // Phase one replaces `tasks` with a fresh list, flags each entry unread, and then
            // starts phase two; the progress view stays visible across both phases. Example: if
            // phase one returns 2 tasks and phase two returns 5, `tasks` ends with 7 entries and
            // the first 2 are flagged unread.
            if (firstUnread) {
              tasks = new ArrayList<>();
              GwtXmlTaskList taskList = response.body();
              List<GwtXmlTask> unreadTasks = taskList.getTasks() != null ? taskList.getTasks() : new ArrayList<GwtXmlTask>();
              for (GwtXmlTask task : unreadTasks) {
                task.setUnread(true);
                tasks.add(task);
              }
              loadTasks(false);
            } else {
              // Covers `tasks` having been cleared, for example by onRefresh, before this
              // phase-two response arrived.
              if (tasks == null) {
                tasks = new ArrayList<>();
              }
              GwtXmlTaskList taskList = response.body();
              List<GwtXmlTask> newTasks = taskList.getTasks() != null ? taskList.getTasks() : new ArrayList<GwtXmlTask>();
              for (GwtXmlTask task : newTasks) {
                task.setUnread(false);
                tasks.add(task);
              }
              // The adapter is rebuilt only if the tasks page is still active. The indicators are
              // cleared only after this final phase.
              if (page == PAGE_TASKS) {
                recycler.setAdapter(new TasksAdapter(tasks, WorkflowFragment.this));
                textEmptyRecycler.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
              }
              progress.setVisibility(View.GONE);
              layoutRefresh.setRefreshing(false);
            }
          }

          @Override
          public void onFailure(Call<GwtXmlTaskList> call, Throwable t) {
            progress.setVisibility(View.GONE);
            layoutRefresh.setRefreshing(false);
            UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
          }
        });
  }

  /**
   * Loads count of active tasks.
   */
  private void getTasksCount() {
    // Asks for the unread set, but only totalEntries is read from the response.
    String restUid = Prefs.getRestUid(getContext());
    Api.getService(getContext())
        .getQuestions(restUid, 0, null, true, null, null)
        .enqueue(new Callback<GwtXmlTaskList>() {
          @Override
          public void onResponse(Call<GwtXmlTaskList> call,
                                 Response<GwtXmlTaskList> response) {
            if (!response.isSuccessful() || getContext() == null) return;

            GwtXmlTaskList taskList = response.body();
            // Same handling as the messages badge: the text is updated, the badge is hidden at
            // zero, and the combined count is pushed.
            tasksCount = taskList.getTotalEntries();
            textTasksCount.setText(Integer.toString(tasksCount));
            textTasksCount.setVisibility(tasksCount > 0 ? View.VISIBLE : View.GONE);

            if (getActivity() != null) {
              ((MenuActivity) getActivity()).setChatCount(messagesCount + tasksCount);
            }
          }

          @Override
          public void onFailure(Call<GwtXmlTaskList> call, Throwable t) {
          }
        });
  }

  /**
   * After opening the detail fragment, the message's state is set to "P" locally so the list
   * redraws it without a reload.
   */
  @Override
  public void onMessageClick(GwtXmlWofMessage message) {
    if (getActivity() != null) {
      ((MenuActivity) getActivity()).addFragment(MessageFragment.newInstance(message), getString(R.string.message),
          "MessageFragment");
      message.setState("P");
      if (recycler.getAdapter() != null) {
        recycler.getAdapter().notifyDataSetChanged();
      }
    }
  }

  /**
   * After opening the task, its unread flag is cleared locally and the list is redrawn.
   */
  @Override
  public void onTaskClick(GwtXmlTask task) {
    if (getActivity() != null) {
      ((MenuActivity) getActivity()).addFragment(TaskFragment.newInstance(task), getString(R.string.task),
          "TaskFragment");
      task.setUnread(false);
      if (recycler.getAdapter() != null) {
        recycler.getAdapter().notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onNewTask() {
    if (getActivity() != null) {
      ((MenuActivity) getActivity()).addFragment(TaskFragment.newInstance(), getString(R.string.new_task),
          "TaskFragment");
    }
  }

  /**
   * Opens the same empty TaskFragment as onNewTask.
   */
  @Override
  public void onNewMessage() {
    if (getActivity() != null) {
      ((MenuActivity) getActivity()).addFragment(TaskFragment.newInstance(), getString(R.string.new_task),
          "TaskFragment");
    }
  }

  @Override
  public void onResume() {
    // Both badges are refetched every time the fragment resumes.
    super.onResume();

    getMessagesCount();
    getTasksCount();
  }

  @Override
  public void onRefresh() {
    // Clearing both caches makes the show call reload the current page, and the other page reloads
    // when it is next toggled. With no network, only the spinner is stopped.
    if (getContext() != null && ApiUtils.isNetworkAvailable(getContext())) {
      messages = null;
      tasks = null;
      if (page == PAGE_MESSAGES) {
        showMessages();
      } else {
        showTasks();
      }
      getMessagesCount();
      getTasksCount();
    } else {
      layoutRefresh.setRefreshing(false);
    }
  }

  /**
   * Adds new task into the same fragment instance.
   *
   * @param task        A task to add
   */
  public void setNewTask(GwtXmlTask task) {
    // Merges by objId: a task already in the list gets its posts replaced in place, and an unknown
    // task is inserted at the top.
    if (tasks != null) {
      boolean updated = false;
      for (GwtXmlTask existing : tasks) {
        if (task.getObjId() == existing.getObjId()) {
          existing.setPosts(task.getPosts());
          updated = true;
          break;
        }
      }
      if (!updated) {
        tasks.add(0, task);
      }
      if (page == PAGE_TASKS) {
        // On the tasks page the installed adapter wraps this same `tasks` list, so a notify is
        // enough.
        recycler.getAdapter().notifyDataSetChanged();
      } else {
        // Because `tasks` is non-null, showTasks just builds an adapter over it without loading.
        showTasks();
      }
    } else {
      if (page == PAGE_TASKS) {
        // With nothing cached to merge into, the list is fetched again instead.
        loadTasks();
      } else {
        showTasks();
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.workflow, menu);
    // Kept so showMessages and showTasks can toggle the item's visibility.
    menuSearch = menu.findItem(R.id.menu_workflow_search);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Search opens a separate fragment through the host MenuActivity.
    if (item.getItemId() == R.id.menu_workflow_search && getActivity() != null) {
      ((MenuActivity) getActivity()).addFragment(MessageSearchFragment.newInstance(), getString(R.string.message_search),
          "MessageSearchFragment");
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBindMessage(int position, GwtXmlWofMessage message) {
    // Every row bind triggers a document request for that message.
    getMessageDocuments(position, message);
  }
}
