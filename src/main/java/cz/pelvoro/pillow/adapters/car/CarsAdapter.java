/*
 * Feeds a RecyclerView list of cars. Position 0 is a header button row, and the current cars
 * follow it. When past cars or vehicle inspections exist, a title row comes next, followed by the
 * past cars and then the inspections. getItemViewType, onBindViewHolder, getItemCount and
 * deleteCarQuestion all find the section with the same position arithmetic over cars, carsHistory
 * and vehicleInspections, so changing the order of sections means changing all of them together.
 * User actions go to a CarsListener. Deleting removes entries from the stored lists, which are the
 * list objects the constructor received.
 */
package cz.pelvoro.pillow.adapters.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.GwtXmlVehicleInspection;
import cz.pelvoro.pillow.utils.DocumentsNotificationUtils;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.util.List;

public class CarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids are only compared for equality, so TYPE_TEXT being 3 rather than 2 has no
     * effect on which layout is chosen.
     */
    private int TYPE_HEAD = 0;
    private int TYPE_CAR = TYPE_HEAD + 1;
    private int TYPE_TEXT = TYPE_CAR + 2;

    private List<Car> cars;
    private List<Car> carsHistory;
    private List<GwtXmlVehicleInspection> vehicleInspections;
    /**
     * When true, the header acts as a "new" button and the first car row hides its divider line.
     */
    private boolean newAvailable;

    private CarsListener listener;

    /**
     * When set, car rows show a fixed photo label instead of the plate or the policy id.
     */
    private PolicyCacheEntry policy;

    public CarsAdapter(List<Car> cars, List<Car> carsHistory, List<GwtXmlVehicleInspection> vehicleInspections, boolean newAvailable, PolicyCacheEntry policy, CarsListener listener) {
        this.cars = cars;
        this.carsHistory = carsHistory;
        this.vehicleInspections = vehicleInspections;
        this.newAvailable = newAvailable;
        this.listener = listener;
        this.policy = policy;
    }

    /**
     * Replaces the inspections shown after the history. The full rebind also recomputes
     * getItemCount, which adds the title row once this list becomes non-empty.
     */
    public void setVehicleInspections(List<GwtXmlVehicleInspection> vehicleInspections) {
        this.vehicleInspections = vehicleInspections;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type that is not the header or a car, that is TYPE_TEXT, becomes the history title
        // row.
        if (viewType == TYPE_HEAD) {
            return HeaderButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_CAR) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cars, parent, false);
            return new ItemHolder(view);
        } else {
            return TitleHolder.newInstance(parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 cars, 1 history car and 2 inspections: position 0 is the header, 1 and 2
        // are cars, 3 is the title, and 4 to 6 fall through to TYPE_CAR for the history and
        // inspection rows.
        if (position == 0)
            return TYPE_HEAD;
        if (position < cars.size() + 1)
            return TYPE_CAR;
        if (position == cars.size() + 1)
            return TYPE_TEXT;
        return TYPE_CAR;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            Context context = itemHolder.view.getContext();
            Car car;
            GwtXmlVehicleInspection vehicleInspection;
            String datetime;
            String spz;
            boolean sent;
            String photo;
            // Uses the same position ranges as getItemViewType. Position cars.size() + 1 is the
            // title row and never reaches this code with an ItemHolder, so this branch only sees
            // positions 1 to cars.size().
            if (position <= cars.size() + 1) {
                car = cars.get(position - 1);
                datetime = car.getDateTimeText();
                sent = car.wasSent();
                // Without a policy, the row title is the plate when the car has one, otherwise its
                // policy id.
                if (policy == null)
                    spz = car.getHaveSpz() ? car.getSpz() : car.getPolicyId();
                else
                    spz = context.getString(R.string.car_photos);
                photo = car.getExistingPhoto(0);
                // The listener captures this row's car, so each rebind replaces it with the car
                // for the new position.
                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectCar(car);
                    }
                });
                itemHolder.line.setVisibility(newAvailable && position == 1 ? View.GONE : View.VISIBLE);
            } else if (position < cars.size() + carsHistory.size() + 2) {
                // The history index skips the header, the current cars and the title. With 2 cars,
                // position 4 maps to carsHistory index 0.
                car = carsHistory.get(position - cars.size() - 2);
                datetime = car.getDateTimeText();
                sent = car.wasSent();
                if (policy == null)
                    spz = car.getHaveSpz() ? car.getSpz() : car.getPolicyId();
                else
                    spz = context.getString(R.string.car_photos);
                photo = car.getExistingPhoto(0);
                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectCar(car);
                    }
                });
                itemHolder.line.setVisibility(View.VISIBLE);
            } else {
                // Inspections come after all history cars. With 2 cars and 1 history car, position
                // 5 maps to index 5 - 2 - 1 - 2 = 0.
                vehicleInspection = vehicleInspections.get(position - cars.size() - carsHistory.size() - 2);
                datetime = vehicleInspection.getCompletedText();
                // Inspections are always shown as sent, so they get the grey text and the
                // unhighlighted arrow.
                sent = true;
                spz = context.getString(vehicleInspection.isBeginOfInsurance() ? R.string.begin_photos : R.string.change_insurance);
                photo = vehicleInspection.getPhoto();
                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectVehicleInspection(vehicleInspection);
                    }
                });
                itemHolder.line.setVisibility(View.VISIBLE);
            }

            itemHolder.datetime.setText(datetime);
            itemHolder.spz.setText(spz);
            itemHolder.sent.setText(sent ? R.string.sent : R.string.not_sent);
            // Sent rows use a fixed dark grey. Unsent rows take the theme's baseColor attribute.
            itemHolder.sent.setTextColor(sent ? ContextCompat.getColor(itemHolder.sent.getContext(), R.color.dk_gray) : Utils.getAttrColor(itemHolder.sent.getContext(), R.attr.baseColor));
            itemHolder.arrow.setImageResource(sent ? R.drawable.ic_link_text_arrow_unhighlighted : R.drawable.ic_link_text_arrow);
            // The divider is hidden only on the first car row while the new button is available.
            // This last assignment decides the visibility for every row kind.
            itemHolder.line.setVisibility(position > 1 || !newAvailable ? View.VISIBLE : View.GONE);
            if (photo != null) {
                ImageUtils.loadCircleImage(itemHolder.picture, photo, new ColorDrawable(ContextCompat.getColor(context, R.color.lt_gray)));
            } else {
                // Resource 0 clears the picture, so a recycled row does not keep the previous
                // row's photo.
                itemHolder.picture.setImageResource(0);
            }
        } else if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).textTitle.setText(R.string.car_history);
            ((TitleHolder) holder).textTitle.setTextColor(ContextCompat.getColor(((TitleHolder) holder).textTitle.getContext(), R.color.textColor));
        } else if (holder instanceof HeaderButtonHolder) {
            HeaderButtonHolder headerHolder = (HeaderButtonHolder) holder;
            Context context = ((HeaderButtonHolder) holder).buttonNew.getContext();
            // With newAvailable, the button reports a new car through the listener. Otherwise it
            // is restyled as plain base-colored text with larger vertical margins, and no click
            // listener is set here.
            if (newAvailable) {
                ((HeaderButtonHolder) holder).buttonNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNew();
                    }
                });
            } else {
                // getDimension returns pixels as a float, and the cast truncates it.
                int largerSpace = (int) context.getResources().getDimension(R.dimen.larger);
                // The cast assumes the button sits in a LinearLayout, because the margins are set
                // through LinearLayout.LayoutParams.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerHolder.buttonNew.getLayoutParams();
                layoutParams.setMargins(0, largerSpace, 0, largerSpace);
                headerHolder.buttonNew.setLayoutParams(layoutParams);
                headerHolder.buttonNew.setText(R.string.car_not_wanted);
                headerHolder.buttonNew.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
                headerHolder.buttonNew.setTypeface(null, Typeface.NORMAL);
                headerHolder.buttonNew.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
            headerHolder.image.setImageResource(R.drawable.pillow_auto);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header plus the current cars. It adds history, inspections and one title row
        // only when either of those lists is non-empty. With 2 cars, 1 history car and 2
        // inspections this gives 2 + 1 + (1 + 2 + 1) = 7; with both lists empty it gives 3.
        return cars.size() + 1 + (carsHistory.size() > 0 || vehicleInspections.size() > 0 ? (carsHistory.size() + vehicleInspections.size() + 1) : 0);
    }

    /**
     * Asks before deleting a car that was not sent yet, and deletes a sent car without a dialog.
     * Positions past the car and history ranges, such as inspection rows, find no car and do
     * nothing.
     */
    public void deleteCarQuestion(final Context context, final int position) {
        Car car = null;
        if (position <= cars.size() + 1) {
            car = cars.get(position - 1);
        } else if (position < cars.size() + carsHistory.size() + 2) {
            car = carsHistory.get(position - cars.size() - 2);
        }
        if (car != null) {
            if (!car.wasSent())
                new AlertDialog.Builder(context)
                        .setTitle(R.string.realy_delete)
                        .setMessage(R.string.delete_car_question)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCar(context, position);
                            }
                        })
                        .setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeping the car still rebinds the list, so the row is redrawn as
                                // it was.
                                notifyDataSetChanged();
                            }
                        })
                        .show();
            else
                deleteCar(context, position);
        }
    }

    /**
     * Uses the same position split as binding: positions 1 to cars.size() remove from cars, and
     * later positions use the history offset. For example, with 2 cars, position 4 removes
     * carsHistory index 0.
     */
    private void deleteCar(Context context, int position) {
        if (position - 1 < cars.size()) {
            // The model's own delete runs before the entry leaves the list.
            cars.get(position - 1).delete();
            cars.remove(position - 1);
        } else {
            carsHistory.get(position - 2 - cars.size()).delete();
            carsHistory.remove(position - 2 - cars.size());
        }
        // A full rebind is needed because removing a row shifts every later position, including
        // the title and the inspections.
        notifyDataSetChanged();
        // Called after every deletion, whether or not a dialog was shown.
        DocumentsNotificationUtils.startOrStop(context);
    }

    /**
     * Callbacks for the header button, a tap on a car row and a tap on an inspection row.
     */
    public interface CarsListener {
        void onNew();
        void onSelectCar(Car car);
        void onSelectVehicleInspection(GwtXmlVehicleInspection vehicleInspection);
    }

    /**
     * Row used for cars, history cars and inspections alike. ButterKnife.bind fills its fields by
     * looking up the R.id values.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.holder_cars_picture)
        ImageView picture;
        @BindView(R.id.holder_cars_spz)
        TextView spz;
        @BindView(R.id.holder_cars_datetime)
        TextView datetime;
        @BindView(R.id.holder_cars_sent)
        TextView sent;
        @BindView(R.id.holder_cars_arrow)
        ImageView arrow;
        @BindView(R.id.holder_cars_line)
        View line;

        /**
         * The whole row view, used for the row click listener and for its context.
         */
        View view;

        ItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
