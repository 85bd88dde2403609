/*
 * Lists payment methods, one row each, showing a logo loaded by Glide and the method's name.
 * Tapping a row reports that row's method to the listener. The list passed to the constructor is
 * used as is, so the row count and the bound items follow it.
 */
package cz.pelvoro.pillow.adapters.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.account.PaymentMethod;

import java.util.List;

public class ChooseOnlineAdapter extends RecyclerView.Adapter<ChooseOnlineAdapter.ChooseOnlineHolder> {

  private ChooseOnlineListener listener;
  private List<PaymentMethod> paymentMethods;

  public ChooseOnlineAdapter(List<PaymentMethod> paymentMethods, ChooseOnlineListener listener) {
    this.paymentMethods = paymentMethods;
    this.listener = listener;
  }

  @Override
  public ChooseOnlineHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view =
        LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.holder_choose_online, viewGroup, false);

    return new ChooseOnlineHolder(view);
  }

  @Override
  public void onBindViewHolder(ChooseOnlineHolder holder, int position) {
    // The final copy lets the click listener report the method this row was bound with. Rebinding
    // a recycled row replaces the listener.
    final PaymentMethod paymentMethod = paymentMethods.get(position);

    // Glide loads the image from the method's URI asynchronously and ties the request to the image
    // view's context.
    Glide.with(holder.image.getContext()).load(paymentMethod.getImageUri()).into(holder.image);

    holder.name.setText(paymentMethod.getName());
    holder.view.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            listener.onSelect(paymentMethod);
          }
        });
  }

  @Override
  public int getItemCount() {
    // The list must not be null, or this call throws; an empty list shows no rows.
    return paymentMethods.size();
  }

  public interface ChooseOnlineListener {
    void onSelect(PaymentMethod paymentMethod);
  }

  public class ChooseOnlineHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.choose_online_image)
    ImageView image;

    @BindView(R.id.choose_online_name)
    TextView name;

    /**
     * The root item view, kept so the click listener covers the whole row.
     */
    View view;

    ChooseOnlineHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
      this.view = view;
    }
  }
}
