/*
 * Shows crash guidance as pages of a ViewPager and lets the user move between pages and call
 * numbers shown on them. CrashInfoAdapter gets this activity as its listener, plus the skVersion
 * flag from the launching intent, and calls back onPrevClick, onNextClick and onCallClick. Each
 * call is confirmed in a dialog. If the CALL_PHONE permission is missing, the number is kept in a
 * field and the permission is requested, and onRequestPermissionsResult dials that number once the
 * permission is granted.
 */
package cz.pelvoro.pillow.activities.car;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.adapters.car.CrashInfoAdapter;

public class CrashInfoActivity extends BaseActivity implements CrashInfoAdapter.CrashInfoListener {

  private static final String SK_VERSION = "sk_version";
  private static final String PAGE = "pager_page";
  private static final int REQUEST_CALL = 100;

  @BindView(R.id.crashinfo_pager)
  ViewPager pager;

  private boolean skVersion;
  /**
   * Number waiting for the CALL_PHONE grant; null when no call is pending.
   */
  private String number = null;

  public static Intent newIntent(Context context, boolean skVersion) {
    Intent intent = new Intent(context, CrashInfoActivity.class);
    intent.putExtra(SK_VERSION, skVersion);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_crashinfo);
    ButterKnife.bind(this);

    // Defaults to false when the extra is absent, as when the activity is started without
    // newIntent.
    skVersion = getIntent().getBooleanExtra(SK_VERSION, false);
    pager.setAdapter(new CrashInfoAdapter(this, this, skVersion));

    setTitle(R.string.crash);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPrevClick() {
    int page = pager.getCurrentItem() - 1;
    // Stops at the first page: on page 0 the target is -1, so nothing moves.
    if(page >= 0) pager.setCurrentItem(page);
  }

  @Override
  public void onNextClick() {
    int page = pager.getCurrentItem() + 1;
    // Stops at the last page: with 5 pages, on page 4 the target 5 is not below the count, so it
    // is ignored.
    if(page < pager.getAdapter().getCount()) pager.setCurrentItem(page);
  }

  @Override
  public void onCallClick(final String number) {
    new AlertDialog.Builder(this)
        .setTitle(number)
        .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(checkCallPermission()) {
              Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
              startActivity(intent);
            } else {
              // Kept in a field because the permission result arrives in a separate callback that
              // cannot see this dialog's number.
              CrashInfoActivity.this.number = number;
              requestCallPermission();
            }
          }
        })
        .setNegativeButton(R.string.cancel,  null)
        .show();
  }

  private void requestCallPermission() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if(checkCallPermission()) {
      if(number != null) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(intent);
        // Cleared after dialing so a later permission result does not call the same number again.
        number = null;
      }
    }
  }

  private boolean checkCallPermission() {
    return ActivityCompat.checkSelfPermission(CrashInfoActivity.this,
        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
  }
}
