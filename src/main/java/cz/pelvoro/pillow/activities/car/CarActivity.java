/*
 * Lets the user fill in, photograph, save, send or delete one car record shown through a
 * CarAdapter list, which calls back into this activity through CarAdapter.CarListener. onCreate
 * builds the Car from saved state, a stored id or a new type, may prefill it from a cached policy,
 * and hands it to the adapter. From then on the adapter holds the working copy:
 * onSaveInstanceState reads it back, and onActivityResult replaces it after each photo. Save and
 * send both validate through getErrors first and finish with RESULT_OK once the car is stored or
 * sent.
 */
package cz.pelvoro.pillow.activities.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.adapters.car.CarAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.utils.ApiUtils;

public class CarActivity extends BaseActivity implements CarAdapter.CarListener {
    private static final String CAR = "car";
    private static final String CAR_TYPE = "car_type";
    private static final String CAR_ID = "car_id";
    public static final String POLICY_ID = "policy_id";
    private static final int REQUEST_PERMISIONS = 101;
    private static final int REQUEST_SEND = 100;

    @BindView(R.id.car_recycler)
    RecyclerView recycler;

    /**
     * Set by any adapter edit or returned photo; onBackPressed asks for confirmation only while it
     * is true.
     */
    private boolean edited = false;
    /**
     * Stays null unless a policy id was passed and the cache lookup succeeded; it is handed to the
     * adapter either way.
     */
    private PolicyCacheEntry policy = null;

    /**
     * Opens an existing car by its stored id. Overloads are chosen by argument type, so a caller
     * holding the id in an int variable reaches the car-type overload instead.
     */
    public static Intent newIntent(Context context, long carId) {
        Intent intent = new Intent(context, CarActivity.class);
        intent.putExtra(CAR_ID, carId);
        return intent;
    }

    public static Intent newIntent(Context context, int carType) {
        Intent intent = new Intent(context, CarActivity.class);
        intent.putExtra(CAR_TYPE, carType);
        return intent;
    }

    /**
     * Like the type-only overload, but onCreate also prefills the new car from the cached policy
     * with this id.
     */
    public static Intent newIntent(Context context, int carType, String policyId) {
        Intent intent = new Intent(context, CarActivity.class);
        intent.putExtra(CAR_TYPE, carType);
        intent.putExtra(POLICY_ID, policyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        ButterKnife.bind(this);

        setTitle(R.string.car_photo);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        Car car;
        // Saved state wins over the intent so that edits survive recreation; it holds the
        // adapter's car, not the stored one.
        if (savedInstanceState != null) {
            car = (Car) savedInstanceState.getSerializable(CAR);
        } else {
            if (getIntent().hasExtra(CAR_ID)) {
                car = Car.findById(getIntent().getLongExtra(CAR_ID, -1));
            } else {
                // With neither saved state nor an id, the type defaults to 0 when the extra is
                // missing.
                car = new Car(getIntent().getIntExtra(CAR_TYPE, 0));
            }
        }

        // The policy prefill runs even when the car came from saved state or an id, and it
        // overwrites the policy id, the plate flag and rc.
        if(getIntent().hasExtra(POLICY_ID)) {
            // If the cache is not initialized, get throws before anything is assigned, so policy
            // stays null and the car keeps its values.
            try {
                policy = PolicyCacheList.getInstance().get(getIntent().getStringExtra(POLICY_ID));
                car.setPolicyId(policy.getId());
                car.setHaveSpz(false);
                // The party with role "4" supplies rc: company identification for types "OSVC" and
                // "PO", getBirthdateStrYyyyMmDd for "FODN", and personal identification for any
                // other type. Without such a party, rc is left unchanged.
                GwtXmlParParty party = policy.getParPolicy().getPartyByRole("4");
                if (party != null) {
                    if("OSVC".equals(party.getPartyType()) || "PO".equals(party.getPartyType()))
                        car.setRc(party.getCompanyIdentification());
                    else if("FODN".equals(party.getPartyType()))
                        car.setRc(party.getBirthdateStrYyyyMmDd());
                    else car.setRc(party.getPersonalIdentification());
                }
            } catch (NotInitializedException e) {
            }
        }

        recycler.setAdapter(new CarAdapter(car, policy, this));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the adapter's car, which carries every edit and returned photo, for onCreate to
        // restore.
        outState.putSerializable(CAR, ((CarAdapter) recycler.getAdapter()).getCar());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CarAdapter) recycler.getAdapter()).getCar();
    }

    /**
     * Only when errors equals the other-damages message exactly does the dialog offer a switch and
     * refuse to be cancelled; any other text gets a plain OK dialog.
     */
    private void showError(String errors, Car car, boolean send) {
        if (getString(R.string.error_other_damages).equals(errors)) {
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            SwitchCompat button = new SwitchCompat(this);
            layout.addView(button);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.need)
                    .setMessage(errors)
                    .setView(layout)
                    .setCancelable(false)
                    .setNeutralButton(R.string.ok, (dialog, which) -> {
                        // Turning the switch on marks the car as having no other damages and
                        // reruns the original action, send or save, so getErrors runs again on the
                        // updated car. Leaving it off only flags the adapter to ask for that
                        // confirmation.
                        if (button.isChecked()) {
                            car.setNoOtherDamages(true);
                            if (recycler.getAdapter() != null) {
                                ((CarAdapter) recycler.getAdapter()).setConfirmNoOtherDamage(false);
                                ((CarAdapter) recycler.getAdapter()).setCar(car);
                            }
                            if (send) onSendClick(car);
                            else onSaveClick(car);
                        } else {
                            if (recycler.getAdapter() != null) {
                                ((CarAdapter) recycler.getAdapter()).setConfirmNoOtherDamage(true);
                            }
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.need)
                    .setMessage(errors)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onSaveClick(Car car) {
        // TextUtils.isEmpty treats null and "" alike, so either one means the car passed
        // validation.
        String errors = car.getErrors(this);
        if (TextUtils.isEmpty(errors)) {
            car.save();
            setResult(RESULT_OK);
            finish();
        } else {
            showError(errors, car, false);
        }
    }

    @Override
    public void onSendClick(Car car) {
        String errors = car.getErrors(this);
        if (TextUtils.isEmpty(errors)) {
            // The car is saved and RESULT_OK is set before the network check, so it stays stored
            // even when sending cannot start.
            car.save();
            setResult(RESULT_OK);

            if (ApiUtils.isNetworkAvailable(this)) {
                // SendActivity's result comes back to onActivityResult under REQUEST_SEND.
                startActivityForResult(SendActivity.newIntent(this, car), REQUEST_SEND);
            } else {
                ApiUtils.showMobileDataDialog(this);
            }
        } else {
            showError(errors, car, true);
        }
    }

    @Override
    public void onRemoveClick(Car car) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_photos)
                .setMessage(R.string.delete_car_question)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Deletion happens only on the positive button; Keep or cancelling leaves the
                    // car as it is.
                    car.delete();
                    setResult(RESULT_OK);
                    finish();
                })
                .setNegativeButton(R.string.keep, null)
                .show();
    }

    @Override
    public void onPhotoClick(Car car, int type) {
        // The photo type doubles as the request code, and onActivityResult relies on that: any
        // code below REQUEST_SEND is read as a photo result.
        startActivityForResult(Camera2Activity.newIntent(this, car, type), type);
    }

    @Override
    public void onEdit(Car car) {
        edited = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: a photo taken with type 3 returns with request code 3, which is below 100, so
        // the car from the "car" extra replaces the adapter's car. A successful send returns code
        // 100 and finishes this activity with RESULT_OK instead.
        if (requestCode == REQUEST_SEND && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode < REQUEST_SEND && resultCode == RESULT_OK && data != null) {
            Car car = (Car) data.getSerializableExtra(CAR);
            edited = true;
            if (recycler.getAdapter() != null) {
                ((CarAdapter) recycler.getAdapter()).setCar(car);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While edits are pending, the positive button finishes the activity and the negative one
        // only closes the dialog.
        if (edited) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.edited)
                    .setMessage(R.string.save_question)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow goes through the same edit check as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }
}
