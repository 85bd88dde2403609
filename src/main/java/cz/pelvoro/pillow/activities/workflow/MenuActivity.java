/*
 * Hosts the signed-in main screen: a bottom menu of five tabs, each of which swaps a root fragment
 * into a shared container, plus drill-down screens pushed on top of that root. Two parallel lists
 * track the visible fragments and their titles, so the action-bar title, the home icon, back
 * handling, activity results and permission results all follow the topmost entry. On creation it
 * opens the requested tab and resets the policy cache while listening to it for issue counts. It
 * also fetches the reminder refresh interval to schedule a repeating sync alarm, loads the
 * reminder badge, and asks for notification permission.
 */
package cz.pelvoro.pillow.activities.workflow;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.account.AccountFragment;
import cz.pelvoro.pillow.fragments.account.SendMoneyFragment;
import cz.pelvoro.pillow.fragments.assistance.AssistancesFragment;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyFragment;
import cz.pelvoro.pillow.fragments.reminder.RemindersFragment;
import cz.pelvoro.pillow.fragments.workflow.MessageFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.fragments.workflow.WorkflowFragment;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminderList;
import cz.pelvoro.pillow.receivers.AlarmSyncReceiver;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuActivity extends LoginBaseActivity implements PolicyCacheList.PolicyCacheListener {

	/**
	 * Intent extra keys read back in onCreate.
	 */
	private static final String PAGE = "page";
	private static final String ITEM_ID = "item_id";
	/**
	 * Tab identifiers stored in page; onCreate only tells PAGE_CHAT apart from every other value.
	 */
	public static final int PAGE_CHAT = 0;
	public static final int PAGE_REMINDERS = 1;
	public static final int PAGE_POLICIES = 2;
	public static final int PAGE_WALET = 3;
	public static final int PAGE_ASSISTANCES = 4;
	/**
	 * Request codes: REQUEST_USER tags the UserActivity launch, REQUEST_NOTIFICATION the
	 * notification permission request.
	 */
	private static final int REQUEST_USER = 100;
	private static final int REQUEST_NOTIFICATION = 8000;

	@BindView(R.id.menu_reminders_image) ImageView imageReminders;
	@BindView(R.id.menu_reminders_text) TextView textReminders;
	@BindView(R.id.menu_reminders_count) TextView textRemindersCount;
	@BindView(R.id.menu_policies_image) ImageView imageDocs;
	@BindView(R.id.menu_policies_text) TextView textDocs;
	@BindView(R.id.menu_policies_count) TextView textPoliciesCount;
	@BindView(R.id.menu_wallet_image) ImageView imageWallet;
	@BindView(R.id.menu_wallet_text) TextView textWallet;
	@BindView(R.id.menu_chat_image) ImageView imageChat;
	@BindView(R.id.menu_chat_text) TextView textChat;
	@BindView(R.id.menu_chat_count) TextView textChatCount;
	@BindView(R.id.menu_assistances_image) ImageView imageAssistances;
	@BindView(R.id.menu_assistances_text) TextView textAssistances;

	@BindView(R.id.menu_reminders) LinearLayout layoutNotify;
	@BindView(R.id.menu_assistances) LinearLayout layoutAssistances;

	/**
	 * Parallel stacks: index i of titleStack is the title of fragment i, and every method that
	 * changes one list changes the other the same way, so both always have equal length; the last
	 * element is the screen on top.
	 */
	List<BaseFragment> fragmentStack = new ArrayList<>();
	List<String> titleStack = new ArrayList<>();
	/**
	 * Tab last chosen through one of the menu handlers.
	 */
	int page;
	/**
	 * Item to preselect in the reminders tab; -1 when the intent carries none.
	 */
	int itemId;

	public static Intent newIntent(Context context, int page) {
		Intent intent = new Intent(context, MenuActivity.class);
		intent.putExtra(PAGE, page);
		return intent;
	}

	/**
	 * Same as the single-argument form, plus an item id that the reminders tab receives when it
	 * opens first.
	 */
	public static Intent newIntent(Context context, int page, int itemId) {
		Intent intent = new Intent(context, MenuActivity.class);
		intent.putExtra(PAGE, page);
		intent.putExtra(ITEM_ID, itemId);
		return intent;
	}

	/**
	 * Order matters: views must be bound before chat() or reminders() touch the icons, and itemId
	 * must be read before reminders() passes it on.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		ButterKnife.bind(this);
		//it's needed to synchronize Activity lifecycle with logged/not logged state
		Prefs.setIsLogged(this, true);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_client);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

			itemId = getIntent().getIntExtra(ITEM_ID, -1);
		// Only PAGE_CHAT is honoured here; any other value opens reminders. Every caller puts PAGE;
		// a missing extra would read as 0, which is PAGE_CHAT.
		if (getIntent().getIntExtra(PAGE, 0) == PAGE_CHAT) {
			chat();
		}
		else {
			reminders();
		}

		// Cleared after the first tab has consumed it, so later taps on the reminders tab and a
		// re-created activity do not preselect the same item again.
		itemId = 0;
		getIntent().putExtra(ITEM_ID, 0);
		// Registering before clearAll and init means onPoliciesInitFinished is delivered here once
		// loading completes.
		PolicyCacheList.getInstance().addListener(this);
		PolicyCacheList.getInstance().clearAll();
		PolicyCacheList.getInstance().init(getApplicationContext());

		getRemindersRefresh();

		// The badge request is skipped when the reminders tab opened first, since that case is
		// chosen by any page value other than PAGE_CHAT.
		if (page != PAGE_REMINDERS) {
			getRemindersCount();
		}

		if (!checkNotificationsPermission()) {
			requestNotificationsPermission();
		}
	}

	/**
	 * Asks the server how often reminders should sync; the answer's code holds whole minutes, is
	 * saved in preferences and used to schedule the alarm. A failed call leaves any earlier alarm
	 * and setting unchanged.
	 */
	private void getRemindersRefresh() {
		Api.getService(this).getRemindersRefresh(Prefs.getRestUid(this)).enqueue(new Callback<ResponseCode>() {
			@Override public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
				if (response.isSuccessful()) {
					int minutes = Integer.parseInt(response.body().getCode());
					Prefs.setRemindersRefresh(MenuActivity.this, minutes);
					startSyncAlarm(minutes);
				}
			}

			@Override public void onFailure(Call<ResponseCode> call, Throwable t) {
			}
		});
	}

	/**
	 * Counts the reminders whose showDone() is true and shows that number on the reminders badge;
	 * a null item list counts as zero, which hides the badge.
	 */
	private void getRemindersCount() {
		Api.getService(this).getReminders(Prefs.getRestUid(this)).enqueue(new Callback<GwtXmlReminderList>() {
			@Override public void onResponse(Call<GwtXmlReminderList> call, Response<GwtXmlReminderList> response) {
				if (response.isSuccessful()) {
					int count = 0;
					List<GwtXmlReminder> reminders = response.body().getItems();
					if (reminders != null) {
						for (GwtXmlReminder reminder : reminders) {
							if (reminder.showDone()) {
								count++;
							}
						}
					}
					setRemindersCount(count);
				}
			}

			@Override public void onFailure(Call<GwtXmlReminderList> call, Throwable t) {
			}
		});
	}

	/**
	 * Schedules AlarmSyncReceiver to fire every given number of minutes, first one full interval
	 * from now. For 30 minutes: 30 * 60000L = 1,800,000 ms, both as the first delay and as the
	 * period. The long literal keeps the product from overflowing int for large intervals.
	 */
	private void startSyncAlarm(int minutes) {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Android 12 and later require a PendingIntent to declare mutability; the flags are
			// distinct bits, so adding equals OR-ing them.
			flags += PendingIntent.FLAG_IMMUTABLE;
		}

		// The same request code and intent each time, with FLAG_UPDATE_CURRENT, yield a matching
		// PendingIntent, so setRepeating replaces the earlier alarm rather than stacking a second
		// one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, AlarmSyncReceiver.newIntent(this), flags);

		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
		                      System.currentTimeMillis() + minutes * 60000L,
		                      minutes * 60000L, alarmIntent);
	}

	/**
	 * Unregisters from the singleton cache so it keeps no reference to this activity, and undoes
	 * the logged flag set in onCreate.
	 */
	@Override protected void onDestroy() {
		PolicyCacheList.getInstance().removeListener(this);
		Prefs.setIsLogged(this, false);

		super.onDestroy();
	}

	@Override public void onPoliciesInitStarted() {

	}

	/**
	 * Sums getIssuesCount() over every cached policy and shows the total on the policies badge; if
	 * the cache reports it is not initialized, the badge keeps its previous state.
	 */
	@Override public void onPoliciesInitFinished() {
		try {
			int count = 0;
			Iterator<PolicyCacheEntry> entries = PolicyCacheList.getInstance().keys().iterator();
			while (entries.hasNext()) {
				PolicyCacheEntry policyCacheEntry = entries.next();
				count += policyCacheEntry.getIssuesCount();
			}
			setPoliciesCount(count);
		}
		catch (NotInitializedException e) {
		}
	}

	@Override public void onPoliciesChange(PolicyCacheEntry policy) {

	}

	/**
	 * Counts of zero or below hide the badge; INVISIBLE keeps its layout space so the menu does
	 * not shift.
	 */
	public void setChatCount(int count) {
		if (count > 0) {
			String text = Integer.toString(count);
			textChatCount.setText(text);
			textChatCount.setVisibility(View.VISIBLE);
		}
		else {
			textChatCount.setVisibility(View.INVISIBLE);
		}
	}

	public void setRemindersCount(int count) {
		if (count > 0) {
			String text = Integer.toString(count);
			textRemindersCount.setText(text);
			textRemindersCount.setVisibility(View.VISIBLE);
		}
		else {
			textRemindersCount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each tab handler follows the same pattern: record the page, replace the root fragment
	 * (possibly after a confirm dialog), grey out all tabs, then highlight its own icon and label
	 * in the theme's base color.
	 */
	@OnClick(R.id.menu_assistances) public void assistances() {
		page = PAGE_ASSISTANCES;
		replaceFragment(AssistancesFragment.newInstance(), getString(R.string.assistance_and_damages), "AssistancesFragment");
		resetIcons();
		imageAssistances.setImageResource(R.drawable.ic_menu_claims);
		textAssistances.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
	}

	@OnClick(R.id.menu_chat) public void chat() {
		page = PAGE_CHAT;
		replaceFragment(WorkflowFragment.newInstance(), getString(R.string.messages), "WorkflowFragment");
		resetIcons();
		imageChat.setImageResource(R.drawable.ic_menu_chat);
		textChat.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
	}

	/**
	 * Passes the current itemId, which is only non-zero for the first tab opened in onCreate.
	 */
	@OnClick(R.id.menu_reminders) public void reminders() {
		page = PAGE_REMINDERS;
		replaceFragment(RemindersFragment.newInstance(itemId), getString(R.string.notifications), "NotificationsFragment");
		resetIcons();
		imageReminders.setImageResource(R.drawable.ic_menu_notifications);
		textReminders.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
	}

	public void setPoliciesCount(int count) {
		if (count > 0) {
			String text = Integer.toString(count);
			textPoliciesCount.setText(text);
			textPoliciesCount.setVisibility(View.VISIBLE);
		}
		else {
			textPoliciesCount.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick(R.id.menu_policies) public void policies() {
		page = PAGE_POLICIES;
		replaceFragment(PoliciesFragment.newInstance(), getString(R.string.policies), "PoliciesFragment");
		resetIcons();
		imageDocs.setImageResource(R.drawable.ic_menu_docs);
		textDocs.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
	}

	@OnClick(R.id.menu_wallet) public void wallet() {
		page = PAGE_WALET;
		replaceFragment(AccountFragment.newInstance(), getString(R.string.wallet), "AccountFragment");
		resetIcons();
		setTitle(R.string.wallet);
		imageWallet.setImageResource(R.drawable.ic_menu_wallet);
		textWallet.setTextColor(Utils.getAttrColor(this, R.attr.baseColor));
	}

	/**
	 * Puts all five tab icons and labels into their inactive grey form, before the caller
	 * highlights one.
	 */
	private void resetIcons() {
		imageReminders.setImageResource(R.drawable.ic_menu_notifications_light_gray);
		imageDocs.setImageResource(R.drawable.ic_menu_docs_light_gray);
		imageWallet.setImageResource(R.drawable.ic_menu_wallet_light_gray);
		imageChat.setImageResource(R.drawable.ic_menu_chat_light_gray);
		imageAssistances.setImageResource(R.drawable.ic_menu_claims_light_gray);
		textReminders.setTextColor(ContextCompat.getColor(this, R.color.lt_gray));
		textDocs.setTextColor(ContextCompat.getColor(this, R.color.lt_gray));
		textWallet.setTextColor(ContextCompat.getColor(this, R.color.lt_gray));
		textChat.setTextColor(ContextCompat.getColor(this, R.color.lt_gray));
		textAssistances.setTextColor(ContextCompat.getColor(this, R.color.lt_gray));
	}

	/**
	 * Guards tab switches: if a visible TaskFragment holds a new, unsent task, the switch waits
	 * for the user to choose Leave in the dialog; Stay drops it.
	 */
	public void replaceFragment(final BaseFragment fragment, final String title, final String tag) {
		TaskFragment taskFragment = (TaskFragment) getSupportFragmentManager().findFragmentByTag("TaskFragment");
		if (taskFragment != null && taskFragment.isVisible() && taskFragment.isNewTask()) {
			new AlertDialog.Builder(this).setTitle(R.string.message_not_sent_title)
			                             .setMessage(R.string.message_not_sent_text)
			                             .setPositiveButton(R.string.stay, null)
			                             .setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
				                             @Override public void onClick(DialogInterface dialog, int which) {
					                             replaceFragment2(fragment, title, tag);
				                             }
			                             }).show();
		}
		else {
			replaceFragment2(fragment, title, tag);
		}
	}

	/**
	 * Makes the given fragment the only entry of both stacks, so any drill-down screens are
	 * forgotten and the home icon returns to the client icon. commitAllowingStateLoss lets this
	 * also run after state has been saved.
	 */
	public void replaceFragment2(BaseFragment fragment, String title, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.menu_container, fragment, tag);
		transaction.commitAllowingStateLoss();

		fragmentStack.clear();
		fragmentStack.add(fragment);
		titleStack.clear();
		titleStack.add(title);
		setTitle(title);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_client);
	}

	/**
	 * Swaps the topmost screen for a new one without changing stack depth; the stack must not be
	 * empty, since the last element is read and removed.
	 */
	public void replaceTopFragment(BaseFragment fragment, String title, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(fragmentStack.get(fragmentStack.size() - 1));
		transaction.add(R.id.menu_container, fragment, tag);
		transaction.commitAllowingStateLoss();

		fragmentStack.remove(fragmentStack.size() - 1);
		titleStack.remove(titleStack.size() - 1);
		fragmentStack.add(fragment);
		titleStack.add(title);
		setTitle(title);
	}

	/**
	 * Pushes a drill-down screen over the current one, which stays in the container but has its
	 * options menu hidden until removeFragment uncovers it. The home icon becomes a back arrow;
	 * the stack must not be empty.
	 */
	public void addFragment(BaseFragment fragment, String title, String tag) {
		Fragment oldFragment = fragmentStack.get(fragmentStack.size() - 1);
		oldFragment.setMenuVisibility(false);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.menu_container, fragment, tag);
		transaction.commitAllowingStateLoss();

		fragmentStack.add(fragment);
		titleStack.add(title);
		setTitle(title);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back);
	}

	/**
	 * Pops the top screen, restores the previous title, switches back to the client icon when only
	 * the root remains, re-enables the uncovered fragment's menu and asks it to refresh. Fragment
	 * types not listed are shown again without a refresh; on an empty stack nothing happens.
	 */
	public void removeFragment() {
		if (fragmentStack.size() > 0) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(fragmentStack.get(fragmentStack.size() - 1));
			transaction.commit();

			fragmentStack.remove(fragmentStack.size() - 1);
			titleStack.remove(titleStack.size() - 1);

			if (titleStack.size() > 0) {
				setTitle(titleStack.get(titleStack.size() - 1));
			}

			if (fragmentStack.size() == 1 && getSupportActionBar() != null) {
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_client);
			}

			if (fragmentStack.size() >= 1) {
				Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
				fragment.setMenuVisibility(true);

				if (fragment instanceof WorkflowFragment) {
					((WorkflowFragment) fragment).onRefresh();
				}
				else if (fragment instanceof AccountFragment) {
					((AccountFragment) fragment).onRefresh();
				}
				else if (fragment instanceof PoliciesFragment) {
					((PoliciesFragment) fragment).onRefresh();
				}
				else if (fragment instanceof PolicyFragment) {
					((PolicyFragment) fragment).refresh();
				}
				else if (fragment instanceof MessageFragment) {
					((MessageFragment) fragment).refresh();
				}
				else if (fragment instanceof AssistancesFragment) {
					((AssistancesFragment) fragment).onRefresh();
				}
			}
		}
	}

	/**
	 * At root depth the home button opens the user screen; deeper, it behaves like Back.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (fragmentStack.size() == 1) {
				startActivityForResult(UserActivity.newIntent(this), REQUEST_USER);
			}
			else {
				onBackPressed();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results to the topmost tracked fragment only; covered fragments do not receive
		// them.
		if (fragmentStack.size() > 0) {
			fragmentStack.get(fragmentStack.size() - 1).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fragments are looked up by tag, so nothing happens when no PolicyFragment is attached.
	 */
	public void setPolicyPhotoPath(String path) {
		PolicyFragment fragment = (PolicyFragment) getSupportFragmentManager().findFragmentByTag("PolicyFragment");
		if (fragment != null) {
			fragment.setPhotoPath(path);
		}
	}

	public void setSendMoneyAccount(GwtXmlBankAccount account) {
		SendMoneyFragment fragment = (SendMoneyFragment) getSupportFragmentManager().findFragmentByTag("SendMoneyFragment");
		if (fragment != null) {
			fragment.setAccountNumber(account);
		}
	}

	/**
	 * Cases are checked in order: an unsent new task on top asks for confirmation before popping;
	 * any deeper stack pops; a single root other than chat switches to the chat tab; only chat at
	 * root leaves the activity. Example: stack [Reminders] goes to chat, and a second Back with
	 * [Workflow] falls through to the default.
	 */
	@Override public void onBackPressed() {
		if (fragmentStack.size() > 0 && fragmentStack.get(fragmentStack.size() - 1) instanceof TaskFragment) {
			TaskFragment fragment = (TaskFragment) fragmentStack.get(fragmentStack.size() - 1);
			if (fragment != null && fragment.isNewTask()) {
				new AlertDialog.Builder(this).setTitle(R.string.message_not_sent_title)
				                             .setMessage(R.string.message_not_sent_text)
				                             .setPositiveButton(R.string.stay, null)
				                             .setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
					                             @Override public void onClick(DialogInterface dialog, int which) {
						                             removeFragment();
					                             }
				                             }).show();
			}
			else {
				removeFragment();
			}
		}
		else if (fragmentStack.size() > 1) {
			removeFragment();
		}
		else if (fragmentStack.size() == 1 && !(fragmentStack.get(0) instanceof WorkflowFragment)) {
			chat();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Runtime notification permission exists only from Android 13, so older versions ask nothing.
	 */
	private void requestNotificationsPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
			                                  REQUEST_NOTIFICATION);
		}
	}

	/**
	 * True below Android 13, where notifications need no runtime grant, so onCreate requests
	 * nothing there.
	 */
	private boolean checkNotificationsPermission() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
		       ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
		       PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Forwards permission results to the topmost tracked fragment, so its own requests get
	 * answers; the answer to REQUEST_NOTIFICATION is forwarded the same way and not handled here.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (fragmentStack.size() > 0) {
			fragmentStack.get(fragmentStack.size() - 1).onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
