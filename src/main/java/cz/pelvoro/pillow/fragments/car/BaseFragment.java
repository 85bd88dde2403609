/*
 * Gives each fragment's root view an empty click listener after creation, so taps stop at the
 * fragment instead of reaching views behind it.
 */
package cz.pelvoro.pillow.fragments.car;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    //intercept clicks
    view.setOnClickListener(v -> {
    });
  }
}
