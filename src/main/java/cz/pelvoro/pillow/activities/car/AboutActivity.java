/*
 * Shows the about screen, inserting the app's version name into the third message's text in place
 * of the %1 placeholder, and sets a fixed image.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;

public class AboutActivity extends LoginBaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        return intent;
    }

    @BindView(R.id.about_message3)
    TextView message3;
    @BindView(R.id.about_image)
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        setTitle(R.string.about);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            
            // For example, a layout text of "Version %1" with a versionName of "2.3" becomes
            // "Version 2.3". The pattern %1 has no regex metacharacters, so it matches literally.
            message3.setText(message3.getText().toString().replaceAll("%1", version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        image.setImageResource(R.drawable.pillow_love);
    }
}
