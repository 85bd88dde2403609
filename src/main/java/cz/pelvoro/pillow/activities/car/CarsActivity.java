/*
 * Hosts a CarsFragment in the cars container and passes each activity result back to it. onCreate
 * creates the fragment and swaps it in, and onActivityResult calls showHistory on the fragment
 * kept in the field.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.fragments.car.CarsFragment;

public class CarsActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, CarsActivity.class);
    }

    CarsFragment carsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cars);

        setTitle(R.string.car_photo);

        carsFragment =  new CarsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.cars_container, carsFragment);
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, but
        // the change can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(carsFragment != null) carsFragment.showHistory();
    }
}
