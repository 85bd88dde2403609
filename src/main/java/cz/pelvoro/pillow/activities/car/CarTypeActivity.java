/*
 * Lets the user pick one of four car types with radio buttons, or skips the choice when a type
 * arrives in the intent. It then replaces itself with a CarActivity for that type, passing on the
 * policy id when one was given.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.ApiUtils;

public class CarTypeActivity extends BaseActivity {
    /**
     * Read only within this activity; start() passes the type on through CarActivity.newIntent,
     * which uses its own keys.
     */
    private static final String CAR_TYPE = "car_id";
    public static final String POLICY_ID = "policy_id";

    @BindView(R.id.car_type_type1)
    AppCompatRadioButton radioType1;
    @BindView(R.id.car_type_type2)
    AppCompatRadioButton radioType2;
    @BindView(R.id.car_type_type3)
    AppCompatRadioButton radioType3;
    @BindView(R.id.car_type_type4)
    AppCompatRadioButton radioType4;
    @BindView(R.id.car_type_start)
    Button buttonStart;
    @BindView(R.id.car_type_layout)
    LinearLayout layoutCarType;

    public static Intent newIntent(Context context) {
        return new Intent(context, CarTypeActivity.class);
    }

    public static Intent newIntent(Context context, int carType, String policyId) {
        Intent intent = new Intent(context, CarTypeActivity.class);
        intent.putExtra(CAR_TYPE, carType);
        intent.putExtra(POLICY_ID, policyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type);
        ButterKnife.bind(this);

        setTitle(R.string.car_photo);

        // A preset type hides the radio layout, and start() then uses that type without looking at
        // the radios.
        if (getIntent().hasExtra(CAR_TYPE)) {
            layoutCarType.setVisibility(View.GONE);
        }

        ApiUtils.timeTest(this);
    }

    @OnClick(R.id.car_type_start)
    public void start() {
        int carType = 0;
        // The intent type takes precedence; otherwise the first checked radio, in order 1 to 4,
        // gives the type. No choice, or a preset type of 0, leaves 0 and shows the toast instead.
        if (getIntent().hasExtra(CAR_TYPE)) carType = getIntent().getIntExtra(CAR_TYPE, 0);
        else if (radioType1.isChecked()) carType = 1;
        else if (radioType2.isChecked()) carType = 2;
        else if (radioType3.isChecked()) carType = 3;
        else if (radioType4.isChecked()) carType = 4;

        if (carType > 0) {
            // finish hands on the result set before it, and takes effect only after this method
            // returns, so CarActivity still starts. Its result does not come back here.
            setResult(RESULT_OK);
            finish();
            if (getIntent().hasExtra(POLICY_ID)) {
                // Passing the policy id makes CarActivity prefill the new car from the cached
                // policy.
                startActivityForResult(CarActivity.newIntent(this, carType, getIntent().getStringExtra(POLICY_ID)), 101);
            } else {
                startActivityForResult(CarActivity.newIntent(this, carType), 101);
            }
        } else {
            Toast.makeText(this, R.string.choose_type, Toast.LENGTH_LONG).show();
        }
    }
}
