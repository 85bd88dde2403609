/*
 * Lists phone numbers through CallAdapter and dials one after the user confirms it in a dialog.
 * Calling directly needs the CALL_PHONE permission. When it is missing, the chosen number is held
 * in the number field and the permission is requested. onRequestPermissionsResult then places the
 * call once permission is granted. The skVersion flag from the intent is passed straight to the
 * adapter.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.car.CallAdapter;
import cz.pelvoro.pillow.models.car.Call;

public class CallActivity extends LoginBaseActivity implements CallAdapter.CallListener {

    private static final String SK_VERSION = "sk_version";
    private static final int REQUEST_CALL = 100;
    /**
     * Number waiting on a permission answer; null when no call is pending.
     */
    String number = null;

    public static Intent newIntent(Context context, boolean skVersion) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(SK_VERSION, skVersion);
        return intent;
    }

    @BindView(R.id.call_recycler)
    RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        ButterKnife.bind(this);
        setTitle(R.string.help_on_phone);
        boolean skVersion = getIntent().getBooleanExtra(SK_VERSION, false);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The activity serves as both the adapter's context and its listener, which is how taps
        // reach onCallClick.
        recycler.setAdapter(new CallAdapter(this, this, skVersion));
    }

    @Override
    public void onCallClick(Call call) {
        new AlertDialog.Builder(this)
                .setTitle(call.getNumber())
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkCallPermission()) {
                            // ACTION_CALL starts the call at once without the dialer's own
                            // confirmation, which is why the dialog above asks first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call.getNumber()));
                            startActivity(intent);
                        } else {
                            // Stored before the request because the answer arrives later, in
                            // onRequestPermissionsResult.
                            number = call.getNumber();
                            requestCallPermission();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Rechecks the permission rather than reading grantResults or the request code. On denial
        // nothing happens and number stays set.
        if (checkCallPermission() && number != null) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
            // Cleared so a later permission result does not dial the same number again.
            number = null;
        }
    }

    private boolean checkCallPermission() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
