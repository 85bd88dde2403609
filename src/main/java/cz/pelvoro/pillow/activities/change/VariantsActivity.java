/*
 * Lets the user pick one value from a list on a spinning wheel and returns the picked index to the
 * caller. A caller builds the launch intent with newIntent, passing a property label, the list of
 * values and the starting index. onCreate loads these into the views. Tapping the done button puts
 * the wheel's current index in the result under SELECTED and closes the screen.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VariantsActivity extends LoginBaseActivity {

    private static final String PROPERTY = "property";
    private static final String VALUES = "values";
    /**
     * Public because the caller reads the returned index under this key; the same key also carries
     * the starting index in.
     */
    public static final String SELECTED = "selected";

    @BindView(R.id.variants_property) TextView textProperty;
    @BindView(R.id.variants_value) TextView textValue;
    @BindView(R.id.variants_wheel) NumberPicker wheelValues;

    /**
     * The selected index must lie within 0..values.size()-1, because onCreate uses it both as the
     * wheel value and as a list index.
     */
    public static Intent newIntent(Context context, String property, ArrayList<String> values, int selected) {
        Intent intent = new Intent(context, VariantsActivity.class);
        intent.putExtra(PROPERTY, property);
        intent.putExtra(VALUES, values);
        intent.putExtra(SELECTED, selected);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_variants);
        ButterKnife.bind(this);

        String property = getIntent().getStringExtra(PROPERTY);
        List<String> values = getIntent().getStringArrayListExtra(VALUES);
        int selected = getIntent().getIntExtra(SELECTED, 0);

        textProperty.setText(property);
        // With min 0 and max size-1, wheel indices map one-to-one onto the list, so the wheel
        // value is the list index; for example, three values give the range 0..2.
        wheelValues.setDisplayedValues(values.toArray(new String[0]));
        wheelValues.setMinValue(0);
        wheelValues.setMaxValue(values.size() - 1);
        wheelValues.setValue(selected);
        // Shows the starting value only; nothing here updates this label when the wheel turns.
        textValue.setText(values.get(selected));
    }

    @OnClick(R.id.variants_done)
    void done() {
        // For example, with values [A, B, C] and the wheel moved to C, the result carries selected
        // = 2.
        Intent intent = new Intent();
        intent.putExtra(SELECTED, wheelValues.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
