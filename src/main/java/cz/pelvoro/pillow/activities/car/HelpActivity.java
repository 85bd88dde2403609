/*
 * Help menu that switches between Czech and Slovak content and opens the crash guide, the call
 * screen, the about screen or location sending. onCreate picks the variant from the company
 * setting in Prefs, and the two country buttons can switch it later. czechia and slovakia set the
 * skVersion field together with the text, button backgrounds, image and assistance row visibility,
 * and crashInfo and call pass that field on to the screens they open.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.assistance.SendLocationActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.utils.Prefs;

public class HelpActivity extends LoginBaseActivity {

  @BindView(R.id.help_image)
  ImageView image;
  @BindView(R.id.help_czechia)
  TextView buttonCzechia;
  @BindView(R.id.help_slovakia)
  TextView buttonSlovakia;
  @BindView(R.id.help_desc)
  TextView textDesc;
  @BindView(R.id.help_assistance_call)
  LinearLayout callLayout;
  @BindView(R.id.help_assistance_call_line)
  View callLine;
  @BindView(R.id.help_assistance_send)
  LinearLayout sendLayout;
  @BindView(R.id.help_assistance_send_line)
  View sendLine;

  /**
   * True while the Slovak variant is shown; read when starting CrashInfoActivity and CallActivity.
   */
  private boolean skVersion;

  public static Intent newIntent(Context context, boolean skVersion) {
    return new Intent(context, HelpActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    ButterKnife.bind(this);

    setTitle(R.string.help);

    // One of the two variant methods runs here in every case, so skVersion and the views start out
    // matching each other.
    if (Prefs.isCompanyPillowSk(this)) {
      slovakia();
    } else {
      czechia();
    }
  }

  @OnClick(R.id.help_crash_info)
  public void crashInfo() {
    startActivity(CrashInfoActivity.newIntent(this, skVersion));
  }

  @OnClick(R.id.help_call)
  public void call() {
    startActivity(CallActivity.newIntent(this, skVersion));
  }

  @OnClick(R.id.help_green)
  public void about() {
    startActivity(AboutActivity.newIntent(this));
  }

  @OnClick(R.id.help_assistance_call)
  public void assistanceCall() {
    // assistanceCall passes 1 and assistanceLocation passes 0 to the same
    // SendLocationActivity.newIntent.
    startActivity(SendLocationActivity.newIntent(this, 1));
  }

  @OnClick(R.id.help_assistance_location)
  public void assistanceLocation() {
    startActivity(SendLocationActivity.newIntent(this, 0));
  }

  @OnClick(R.id.help_czechia)
  public void czechia() {
    skVersion = false;
    textDesc.setText(R.string.help_desc_cz);
    buttonCzechia.setBackgroundResource(R.drawable.orange_button);
    buttonSlovakia.setBackgroundResource(R.drawable.gray_button);
    // The Czech variant shows the assistance call and send rows with their divider lines; slovakia
    // hides all four.
    callLayout.setVisibility(View.VISIBLE);
    callLine.setVisibility(View.VISIBLE);
    sendLayout.setVisibility(View.VISIBLE);
    sendLine.setVisibility(View.VISIBLE);
    image.setImageResource(R.drawable.pillow_help_cz);
  }

  @OnClick(R.id.help_slovakia)
  public void slovakia() {
    // Only the Slovak variant sets the flag to true, so crashInfo and call pass true from then on.
    skVersion = true;
    textDesc.setText(R.string.help_desc_sk);
    buttonCzechia.setBackgroundResource(R.drawable.gray_button);
    buttonSlovakia.setBackgroundResource(R.drawable.orange_button);
    callLayout.setVisibility(View.GONE);
    callLine.setVisibility(View.GONE);
    sendLayout.setVisibility(View.GONE);
    sendLine.setVisibility(View.GONE);
    image.setImageResource(R.drawable.pillow_help_sk);
  }
}
