package cz.pelvoro.pillow.fragments.workflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.car.BaseFragment;

/**
 * Confirms that a question about a policy was sent. TaskFragment puts it in its own place with
 * replaceTopFragment, so OK removes it and uncovers the screen the question was asked from.
 */
public class TaskSentFragment extends BaseFragment {
    /**
     * Tag fragmentu.
     */
    public static final String TAG = "TaskSentFragment";

    public static TaskSentFragment newInstance() {
        return new TaskSentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_sent, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.task_sent_ok)
    void ok() {
        // Nothing happens when the fragment is already detached.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).removeFragment();
        }
    }
}
