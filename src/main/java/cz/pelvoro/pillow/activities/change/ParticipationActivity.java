/*
 * Shows participation choices for a policy and returns the user's pick as JSON in the result
 * intent. Callers start it through one of two newIntent factories: one passes a ready
 * participation list, the other passes code lists of variants and participations. onCreate picks
 * the adapter by whether the list extra is present. The adapter then calls the matching
 * onContinueClick overload, which finishes with RESULT_OK and the same extra key the input used.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.change.ParticiaptionAdapter;
import cz.pelvoro.pillow.adapters.change.ParticiaptionListAdapter;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationList;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

public class ParticipationActivity extends LoginBaseActivity implements ParticiaptionAdapter.ParticipationListener, ParticiaptionListAdapter.ParticipationListListener {
  /**
   * These two keys are public because the caller reads the result intent with them.
   */
  public static final String PARTICIPATION_LIST = "participation_list";
  public static final String POLICY = "policy";
  /**
   * These keys are private because only newIntent and onCreate use them.
   */
  private static final String PARTICIPATIONS = "participations";
  private static final String AP_VARIANTS = "ap_variants";

  @BindView(R.id.particiaption_recycler)
  RecyclerView recycler;

  /**
   * Every object travels as a Gson JSON string, so the receiving side must parse it with the same
   * model classes.
   */
  public static Intent newIntent(Context context, GwtXmlParPolicy policy, GwtXmlCodelistEntries apVariants, GwtXmlCodelistEntries participations) {
    Intent intent = new Intent(context, ParticipationActivity.class);
    intent.putExtra(PARTICIPATIONS, new Gson().toJson(participations));
    intent.putExtra(AP_VARIANTS, new Gson().toJson(apVariants));
    intent.putExtra(POLICY, new Gson().toJson(policy));
    return intent;
  }

  /**
   * This factory sets no code-list extras, so onCreate takes the list branch.
   */
  public static Intent newIntent(Context context, GwtXmlParPolicy policy, GwtXmlParPolicyParticipationList list) {
    Intent intent = new Intent(context, ParticipationActivity.class);
    intent.putExtra(PARTICIPATION_LIST, new Gson().toJson(list));
    intent.putExtra(POLICY, new Gson().toJson(policy));
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_participation);
    ButterKnife.bind(this);

    // A missing extra gives a null string, and Gson parses that to null; the check below uses this
    // to tell the two start modes apart.
    GwtXmlParPolicy policy = new Gson().fromJson(getIntent().getStringExtra(POLICY), GwtXmlParPolicy.class);
    GwtXmlParPolicyParticipationList list = new Gson().fromJson(getIntent().getStringExtra(PARTICIPATION_LIST), GwtXmlParPolicyParticipationList.class);
    if (list != null) {
      // In this branch the policy supplies only its currency.
      recycler.setAdapter(new ParticiaptionListAdapter(list, policy.getCurrency(), this));
    } else {
      // Started with the code lists instead of a list: the policy-based adapter shows the variants.
      GwtXmlCodelistEntries apVariants = new Gson().fromJson(getIntent().getStringExtra(AP_VARIANTS), GwtXmlCodelistEntries.class);
      GwtXmlCodelistEntries participations = new Gson().fromJson(getIntent().getStringExtra(PARTICIPATIONS), GwtXmlCodelistEntries.class);
      recycler.setAdapter(new ParticiaptionAdapter(policy, apVariants, participations, this));
    }
  }

  @Override
  public void onContinueClick(GwtXmlParPolicy policy) {
    Intent intent = new Intent();
    intent.putExtra(POLICY, new Gson().toJson(policy));
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onContinueClick(GwtXmlParPolicyParticipationList participationList) {
    Intent intent = new Intent();
    intent.putExtra(PARTICIPATION_LIST, new Gson().toJson(participationList));
    setResult(RESULT_OK, intent);
    finish();
  }
}
