/*
 * Protects the offline documents stored on the device behind a PIN, a biometric prompt or the
 * account password, then lists them and opens the one chosen. onCreate shows an info panel when no
 * User or no OfflineDoc rows exist. Otherwise it shows the unlock panel and starts the biometric
 * prompt at once if biometrics are available and enabled in Prefs. Each unlock path ends in
 * showOfflineDocuments, which fills OfflineDocAdapter; a tap then goes through onOfflineDocClick
 * to DocumentActivity. Failed PIN tries are counted in pinCounter and copied to Prefs.
 */
package cz.pelvoro.pillow.activities.car;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.adapters.car.OfflineDocAdapter;
import cz.pelvoro.pillow.models.docs.OfflineDoc;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GreenActivity extends BaseActivity implements OfflineDocAdapter.OfflineDocListener {

  @BindView(R.id.green_info_layout)
  LinearLayout layoutInfo;
  @BindView(R.id.green_image)
  ImageView image;

  @BindView(R.id.green_pin_layout)
  LinearLayout layoutPin;
  @BindView(R.id.green_method_pin)
  ImageView imagePin;
  @BindView(R.id.green_method_touch)
  ImageView imageTouch;
  @BindView(R.id.green_pin_title)
  TextView textTitle;
  @BindView(R.id.green_pin_10)
  TextView text10;
  @BindView(R.id.green_recycler)
  RecyclerView recycler;

  @BindView(R.id.green_password_layout)
  LinearLayout layoutPassword;
  @BindView(R.id.green_password)
  TextInputEditText editPassword;
  @BindView(R.id.green_pin)
  EditText editPin;

  @BindView(R.id.progress)
  RelativeLayout progress;

  public static Intent newIntent(Context context) {
    return new Intent(context, GreenActivity.class);
  }

  /**
   * Failed PIN tries since the last success; loaded from Prefs in onCreate and written back after
   * each wrong try.
   */
  int pinCounter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_green);
    ButterKnife.bind(this);
    recycler.setLayoutManager(new LinearLayoutManager(this));

    setTitle(R.string.green_card_etc);

    pinCounter = Prefs.getPinCounter(this);
    editPassword.setHint(getString(R.string.password_for) + " " + Prefs.getUsername(this));

    List<User> users = User.listAll(User.class);
    List<OfflineDoc> offlineDocs = OfflineDoc.listAll(OfflineDoc.class);
    // Both tables must hold rows; with no stored user or no offline document there is nothing to
    // unlock, so only the info panel shows.
    if(users.size() == 0 || offlineDocs.size() == 0) {
      layoutInfo.setVisibility(View.VISIBLE);
      recycler.setVisibility(View.GONE);
      layoutPin.setVisibility(View.GONE);
    } else {
      layoutInfo.setVisibility(View.GONE);
      recycler.setVisibility(View.GONE);
      layoutPin.setVisibility(View.VISIBLE);

      // Without usable biometrics or the touch-login setting, the fingerprint option is hidden and
      // the user unlocks by PIN or password.
      if(UIUtils.isBiometricAvailable(this) && Prefs.getTouchLogin(this)) {
        touchId();
      } else {
        imageTouch.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs on any focus change while the PIN panel is shown, so coming back to the screen puts the
    // cursor in the PIN field and asks for the soft keyboard again.
    if(layoutPin.getVisibility() == View.VISIBLE) {
      editPin.requestFocus();
      InputMethodManager imm =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.showSoftInput(editPin, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @OnTextChanged(
      value = R.id.green_pin,
      callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED
  )
  void pinChanged(Editable s) {
    // Acts only when the field holds exactly four characters; shorter input is still being typed.
    if(s.toString().length() == 4) {
      if(editPin.getText().toString().equals(Prefs.getPin(this))) {
        // A correct PIN resets the stored failure count to zero.
        Prefs.setPinCounter(this, 0);
        showOfflineDocuments();
      } else {
        pinCounter += 1;
        // The tenth failure erases the stored PIN and resets the counter, so PIN unlock stops
        // working; after that, pin() finds the PIN empty and shows the same error state.
        if(pinCounter == 10) {
          Prefs.setPin(this, "");
          Prefs.setPinCounter(this, 0);
          text10.setVisibility(View.VISIBLE);
          textTitle.setText(R.string.error_pin_title);
          editPin.setText("");
          editPin.setVisibility(View.GONE);
        } else {
          Prefs.setPinCounter(this, pinCounter);

          // Tries left, shown to the user: after the third failure, 10 - 3 gives 7.
          String message = getString(R.string.error_pin) + " " + Integer.toString(10 - pinCounter);
          new AlertDialog.Builder(this)
              .setTitle(R.string.warning)
              .setCancelable(false)
              .setMessage(message)
              .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Clearing the field on OK runs pinChanged again with length 0, which does
                  // nothing, so the next four digits get a fresh check.
                  editPin.setText("");
                }
              })
              .show();

        }
      }
    }
  }

  @OnClick(R.id.green_login)
  void login() {
    finish();
  }

  @OnClick(R.id.green_method_touch)
  public void touchId() {
    showBiometric();
  }

  @OnClick(R.id.green_method_password)
  public void password() {
    textTitle.setText(R.string.enter_password);
    text10.setVisibility(View.GONE);
    layoutPassword.setVisibility(View.VISIBLE);
    editPin.setVisibility(View.GONE);
    editPassword.requestFocus();
  }

  private void showBiometric() {
    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
        .setTitle(getString(R.string.biometric_login))
        .setAllowedAuthenticators(BIOMETRIC_STRONG | BIOMETRIC_WEAK)
        .setConfirmationRequired(false)
        .setNegativeButtonText(getString(R.string.cancel))
        .build();

    // Callbacks run on the main executor, so showOfflineDocuments can change views directly;
    // errors and failed matches only call the base methods and leave the unlock panel as it is.
    BiometricPrompt biometricPrompt = new BiometricPrompt(GreenActivity.this,
        ContextCompat.getMainExecutor(GreenActivity.this), new BiometricPrompt.AuthenticationCallback() {
          @Override
          public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
          }

          @Override
          public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            showOfflineDocuments();
          }

          @Override
          public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
          }
        });

    biometricPrompt.authenticate(promptInfo);
  }

  private void showOfflineDocuments() {
    // Queried again here instead of reusing onCreate's list, sorted by doc_def_id and then
    // policy_id, both descending.
    final List<OfflineDoc> offlineDocs = OfflineDoc.listAll(OfflineDoc.class, "doc_def_id DESC, policy_id DESC");

    UIUtils.hideKeyboard(this);

    // An empty result falls back to the info panel, just as in onCreate.
    if(offlineDocs.size() > 0) {
      layoutInfo.setVisibility(View.GONE);
      layoutPin.setVisibility(View.GONE);
      OfflineDocAdapter adapter = new OfflineDocAdapter(offlineDocs, this);
      recycler.setAdapter(adapter);
      recycler.setVisibility(View.VISIBLE);
      image.setVisibility(View.GONE);
    } else {
      layoutInfo.setVisibility(View.VISIBLE);
      layoutPin.setVisibility(View.GONE);
      recycler.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.green_method_pin)
  public void pin() {
    layoutPassword.setVisibility(View.GONE);
    // An empty stored PIN, as left by the tenth failure, blocks PIN entry and shows the error
    // title instead.
    if(TextUtils.isEmpty(Prefs.getPin(this))) {
      text10.setVisibility(View.VISIBLE);
      textTitle.setText(R.string.error_pin_title);
      editPin.setVisibility(View.GONE);
    } else {
      textTitle.setText(R.string.enter_pin);
      editPin.setVisibility(View.VISIBLE);
      editPin.requestFocus();
    }
  }

  @OnClick(R.id.green_password_continue)
  public void cont() {
    // The progress overlay stays until one of the two callbacks hides it.
    progress.setVisibility(View.VISIBLE);

    String u = Prefs.getUsername(this);
    String p = editPassword.getText().toString();
    // Checks the typed password with the server for the username saved in Prefs; only the response
    // status is used, and the body is never read.
    GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(u, p);

    Call<ResponseAuthorize> call = Api.getService(this).restUid(request);
    call.enqueue(new Callback<ResponseAuthorize>() {
      @Override
      public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
        progress.setVisibility(View.GONE);
        if (response.isSuccessful()) {
          showOfflineDocuments();
        } else {
          // Status 400 is taken as a wrong password; any other error status goes to
          // ApiUtils.checkForKnownErrors.
          if (response.code() == 400) {
            UIUtils.showError(GreenActivity.this, R.string.error, R.string.error_password);
          } else {
            ApiUtils.checkForKnownErrors(GreenActivity.this, response);
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
        progress.setVisibility(View.GONE);
        // Network and conversion failures end here, with a general request error.
        UIUtils.showError(GreenActivity.this, R.string.error, R.string.error_request);
      }
    });
  }

  @Override
  public void onOfflineDocClick(OfflineDoc doc) {
    // getDocContent is used as a local file path; the extension comes from that path, and the MIME
    // type from the extension.
    File f = new File(doc.getDocContent());
    Uri uri = Uri.fromFile(f);
    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    String mimeType = "";
    // When extension is null, mimeType stays empty; otherwise it is whatever MimeTypeMap maps the
    // extension to, which is null for an unknown extension.
    if(extension != null) mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    String name = f.getName();
    Intent intent = DocumentActivity.newIntent(this, name, extension, mimeType, f.getAbsolutePath(), name);
    startActivity(intent);
  }
}
