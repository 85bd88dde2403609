/*
 * Hosts a KmsFragment in kms_container and asks it to refresh whenever any activity result
 * returns, whatever the request or result code.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.fragments.car.KmsFragment;

public class KmsActivity extends BaseActivity {

    KmsFragment kmsFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, KmsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kms);
        setTitle(R.string.km_photo);

        // A new fragment replaces the container's contents on every onCreate, including
        // recreation, and this field tracks the newest one.
        kmsFragment = new KmsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.kms_container, kmsFragment);
        // Allowing state loss keeps the commit from throwing if the state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards against a result arriving before onCreate has set the fragment.
        if (kmsFragment != null) {
            kmsFragment.refresh();
        }
    }

}
