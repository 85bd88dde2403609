/*
 * A confirmation screen whose activity title, image, heading, message and button label all come
 * from intent extras. The two newIntent variants differ only in the message: one passes a string
 * resource id, the other a literal string. onCreate reads every extra and fills the bound views.
 * Tapping the button returns RESULT_OK and closes the screen.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;

public class DoneActivity extends LoginBaseActivity {

    private static final String ACTIVITY_TITLE = "activity_title";
    private static final String IMAGE = "image";
    private static final String TITLE_RES_ID = "title_res_id";
    private static final String MESSAGE_RES_ID = "message_res_id";
    /**
     * Key for the literal message string, which onCreate uses only when no positive message
     * resource id was given.
     */
    private static final String MESSAGE = "message";
    private static final String BUTTON = "button";

    public static Intent newIntent(Context context, int activityTitleId, int imageId, int titleResId, int messageResId, int buttonResId) {
	Intent intent = new Intent(context, DoneActivity.class);
	intent.putExtra(ACTIVITY_TITLE, activityTitleId);
	intent.putExtra(IMAGE, imageId);
	intent.putExtra(TITLE_RES_ID, titleResId);
	intent.putExtra(MESSAGE_RES_ID, messageResId);
	intent.putExtra(BUTTON, buttonResId);
	return intent;
    }

    public static Intent newIntent(Context context, int activityTitleId, int imageId, int titleResId, String message, int buttonResId) {
	Intent intent = new Intent(context, DoneActivity.class);
	intent.putExtra(ACTIVITY_TITLE, activityTitleId);
	intent.putExtra(IMAGE, imageId);
	intent.putExtra(TITLE_RES_ID, titleResId);
	intent.putExtra(MESSAGE, message);
	intent.putExtra(BUTTON, buttonResId);
	return intent;
    }

    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.done_back)
    Button button;
    @BindView(R.id.done_image)
    ImageView image;
    @BindView(R.id.done_title)
    TextView textTitle;
    @BindView(R.id.done_message)
    TextView textMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_done);
	ButterKnife.bind(this);

	// Each int extra reads as 0 when it was not put, which is how onCreate tells the two newIntent
	// variants apart.
	int activityTitleId = getIntent().getIntExtra(ACTIVITY_TITLE, 0);
	int imageId = getIntent().getIntExtra(IMAGE, 0);
	int titleResId = getIntent().getIntExtra(TITLE_RES_ID, 0);
	int messageResId = getIntent().getIntExtra(MESSAGE_RES_ID, 0);
	String message = getIntent().getStringExtra(MESSAGE);
	int buttonId = getIntent().getIntExtra(BUTTON, 0);

	setTitle(activityTitleId);
	image.setImageResource(imageId);
	textTitle.setText(titleResId);
	// The resource id wins when it is positive. For example, the String variant never puts
	// MESSAGE_RES_ID, so it reads as 0 and the literal message is shown.
	if (messageResId > 0)
	    textMessage.setText(messageResId);
	else
	    textMessage.setText(message);
	button.setText(buttonId);

	// BaseActivity's setTitle turns the up arrow on each time it runs, including the call just
	// above, so it has to be switched off after that call.
	if (getSupportActionBar() != null)
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @OnClick(R.id.done_back)
    void back() {
	// The caller gets RESULT_OK with no data attached.
	setResult(RESULT_OK);
	finish();
    }

}
