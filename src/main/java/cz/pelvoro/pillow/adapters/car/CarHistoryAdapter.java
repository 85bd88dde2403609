/*
 * Lays out a car's photo record as one computed list: an intro row, then topic headers, each
 * followed by a grid of three photos per row, for basic, extra and damage photos. After those come
 * a single "other" row and a final text row with the photo date and location. Row positions come
 * from basicRowCount plus the extra and damage row counts. getItemViewType() and
 * onBindViewHolder() must apply the same ranges, because each bind casts the holder to the type
 * that range implies. Photos are addressed by one flat index, which runs through basic, then
 * extra, then damage, then other. That index goes to car.getPhoto() and to the listener.
 */
package cz.pelvoro.pillow.adapters.car;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.ImagesHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.holders.TopicHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.utils.ImageUtils;

import java.util.List;

public class CarHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids, which onCreateViewHolder() maps to holder classes.
     */
    private static final int TYPE_VALUE = 0;
    private static final int TYPE_IMAGES = 1;
    private static final int TYPE_TOPIC = 2;
    private static final int TYPE_TEXT = 3;

    private Car car;
    private CarHistoryListener listener;
    private String photoDateTime;
    private boolean beginOfInsurance;
    private int basicRowCount;

    public CarHistoryAdapter(Car car, String photoDateTime, boolean beginOfInsurance, CarHistoryListener listener) {
        this.car = car;
        this.photoDateTime = photoDateTime;
        this.beginOfInsurance = beginOfInsurance;
        // This is a ceiling divide by three for counts of one or more. For example, 7 photos give
        // (6/3)+1 = 3 rows. A count of 0 still gives one row, because -1/3 truncates to 0.
        basicRowCount = ((car.getBasicPhotoCount()-1)/3)+1;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        if (type == TYPE_IMAGES) {
            return ImagesHolder.newInstance(parent);
        } else if (type == TYPE_VALUE) {
            return ValueHolder.newInstance(parent);
        } else if (type == TYPE_TOPIC) {
            return TopicHolder.newInstance(parent);
        } else {
            return TextHolder.newInstance(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The casts are safe only while these branches match getItemViewType() for the same
            // position.
            ValueHolder vh = (ValueHolder) holder;
            vh.textTitle.setText(R.string.making_photos);
            vh.textValue.setText(beginOfInsurance?R.string.begin_photos:R.string.change_insurance);
            vh.viewNoArrow.setVisibility(View.VISIBLE);
            vh.imageArrow.setVisibility(View.GONE);
        } else if (position == 1) {
            ((TopicHolder) holder).text.setText(R.string.car);
        } else if (position >= 2 && position < basicRowCount +2) {
            ImagesHolder ih = (ImagesHolder) holder;
            setNoEmptySection(ih);

            // i is the basic photo index of this row's first cell. For example, position 3 gives i
            // = 3, so the row shows photos 3, 4 and 5.
            int i = (position-2)*3;

            setPhoto(ih.layout1, ih.photo1, ih.icon1, ih.text1, ih.add1, i);
            // A cell past the last photo is made invisible rather than gone, so the three columns
            // stay aligned.
            if ((i+1) < car.getBasicPhotoCount()) setPhoto(ih.layout2, ih.photo2, ih.icon2, ih.text2, ih.add2, i+1);
            else setNoPhoto(ih.layout2);
            if ((i+2) < car.getBasicPhotoCount()) setPhoto(ih.layout3, ih.photo3, ih.icon3, ih.text3, ih.add3, i+2);
            else setNoPhoto(ih.layout3);
        } else if (position == basicRowCount +2) {
            ((TopicHolder) holder).text.setText(R.string.extra);
        } else if (position >= basicRowCount +3 && position < basicRowCount +3+getExtraRowCount()) {
            ImagesHolder ih = (ImagesHolder) holder;

            List<String> list = car.getExtraPhoto();
            // An empty list still takes one row (see the row count), and that row shows the empty
            // placeholder.
            if (list.size() == 0) {
                setEmptySection(ih);
            } else {
                setNoEmptySection(ih);

                // The index within the extra photos is shifted by the basic count to reach the
                // flat index. For example, with 7 basic photos (3 rows), position 7 gives i =
                // (7-3-3)*3 = 3, so the flat index is 10.
                int i = (position- basicRowCount -3)*3;

                setPhoto(ih.layout1, ih.photo1, ih.icon1, ih.text1, ih.add1, i+car.getBasicPhotoCount());
                if ((i+1) < list.size()) setPhoto(ih.layout2, ih.photo2, ih.icon2, ih.text2, ih.add2, i+1 +car.getBasicPhotoCount());
                else setNoPhoto(ih.layout2);
                if ((i+2) < list.size()) setPhoto(ih.layout3, ih.photo3, ih.icon3, ih.text3, ih.add3, i+2 +car.getBasicPhotoCount());
                else setNoPhoto(ih.layout3);
            }
        } else if (position == basicRowCount +3+getExtraRowCount()) {
            ((TopicHolder) holder).text.setText(R.string.damages);
        } else if (position >= basicRowCount +4+getExtraRowCount() && position < basicRowCount +4+ getExtraRowCount() + getDamageRowCount()) {
            ImagesHolder ih = (ImagesHolder) holder;

            List<String> list = car.getDamagePhoto();
            if (list.size() == 0) {
                setEmptySection(ih);
            } else {
                setNoEmptySection(ih);

                int i = (position- basicRowCount -4- getExtraRowCount())*3;

                // Damage photos come after both the basic and the extra photos in the flat index.
                setPhoto(ih.layout1, ih.photo1, ih.icon1, ih.text1, ih.add1, i + car.getBasicPhotoCount() + car.getExtraPhoto().size());
                if ((i+1) < list.size())
                    setPhoto(ih.layout2, ih.photo2, ih.icon2, ih.text2, ih.add2, i + 1 + car.getBasicPhotoCount() + car.getExtraPhoto().size());
                else setNoPhoto(ih.layout2);
                if ((i+2) < list.size())
                    setPhoto(ih.layout3, ih.photo3, ih.icon3, ih.text3, ih.add3, i + 2 + car.getBasicPhotoCount() + car.getExtraPhoto().size());
                else setNoPhoto(ih.layout3);
            }
        } else if (position == basicRowCount +4+ getExtraRowCount() + getDamageRowCount()) {
            ((TopicHolder) holder).text.setText(R.string.other);
        } else if (position == basicRowCount +5+ getExtraRowCount() + getDamageRowCount()) {
            ImagesHolder ih = (ImagesHolder) holder;
            setNoEmptySection(ih);

            // The other row starts just after every damage photo and always fills all three cells.
            int i = car.getBasicPhotoCount() + car.getExtraPhoto().size() + car.getDamagePhoto().size();

            setPhoto(ih.layout1, ih.photo1, ih.icon1, ih.text1, ih.add1, i);
            setPhoto(ih.layout2, ih.photo2, ih.icon2, ih.text2, ih.add2, i+1);
            setPhoto(ih.layout3, ih.photo3, ih.icon3, ih.text3, ih.add3, i+2);
        } else if (position == basicRowCount +6+ getExtraRowCount() + getDamageRowCount()) {
            TextHolder th = (TextHolder) holder;
            Context context = th.text.getContext();

            String addressText = ImageUtils.formatLocation(context, car.getAddress(),
                    car.getLongitude(), car.getLatitude());

            String photoDateText = "";
            // The date sentence is added only when a date string was passed, and it comes before
            // the address text.
            if (!TextUtils.isEmpty(photoDateTime)) photoDateText = context.getString(R.string.photo_date_is) + " " + photoDateTime + ".\n\n";

            String text = photoDateText + addressText;
            th.text.setText(text);
        }
    }

    /**
     * Holders are recycled, so every visibility this cell uses is reset here. Only indices past
     * the basic photos get a default placeholder; basic photos pass 0.
     */
    private void setPhoto(LinearLayout layout, ImageView image, ImageView icon, TextView text, LinearLayout add, int i) {
        layout.setVisibility(View.VISIBLE);
        add.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        int placeholderImage = 0;
        if (i >= car.getBasicPhotoCount()) placeholderImage = car.getDefaultPhoto(image.getContext(), i);
        ImageUtils.loadImage(image, car.getPhoto(i), placeholderImage);

        // The listener captures this cell's flat index and reports it on a tap.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhotoClick(i);
            }
        });
    }

    private void setEmptySection(ImagesHolder ih) {
        ih.empty.setVisibility(View.VISIBLE);
        ih.layout1.setVisibility(View.GONE);
        ih.layout2.setVisibility(View.GONE);
        ih.layout3.setVisibility(View.GONE);
    }

    private void setNoEmptySection(ImagesHolder ih) {
        ih.empty.setVisibility(View.GONE);
        ih.layout1.setVisibility(View.VISIBLE);
        ih.layout2.setVisibility(View.VISIBLE);
        ih.layout3.setVisibility(View.VISIBLE);
    }

    /**
     * The cell keeps its space, and its old listener is removed so that a recycled cell cannot
     * report an index from an earlier bind.
     */
    private void setNoPhoto(LinearLayout layout) {
        layout.setVisibility(View.INVISIBLE);
        layout.setOnClickListener(null);
    }

    /**
     * Same ceiling rule as basicRowCount, so an empty extra list still yields one row.
     */
    private int getExtraRowCount() {
        return ((car.getExtraPhoto().size()-1)/3)+1;
    }

    private int getDamageRowCount() {
        return ((car.getDamagePhoto().size()-1)/3)+1;
    }

    /**
     * These ranges mirror onBindViewHolder(). A position past the list gives -1, which
     * onCreateViewHolder() would turn into a TextHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_VALUE;
        } else if (position == 1) {
            return TYPE_TOPIC;
        }  else if (position >= 2 && position < basicRowCount +2) {
            return TYPE_IMAGES;
        } else if (position == basicRowCount +2) {
            return TYPE_TOPIC;
        } else if (position >= basicRowCount +3 && position < basicRowCount +3+getExtraRowCount()) {
            return TYPE_IMAGES;
        } else if (position == basicRowCount +3+getExtraRowCount()) {
            return TYPE_TOPIC;
        } else if (position >= basicRowCount +4+getExtraRowCount() && position < basicRowCount +4+getExtraRowCount()+getDamageRowCount()) {
            return TYPE_IMAGES;
        } else if (position == basicRowCount +4+getExtraRowCount()+getDamageRowCount()) {
            return TYPE_TOPIC;
        } else if (position == basicRowCount +5+getExtraRowCount()+getDamageRowCount()) {
            return TYPE_IMAGES;
        } else if (position == basicRowCount +6+getExtraRowCount()+getDamageRowCount()) {
            return TYPE_TEXT;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // The 7 fixed rows are the intro, four topics, the other row and the text row. For
        // example, with 3 basic rows, 1 extra row and 2 damage rows, the list has 13 rows, and the
        // text row is at position 12.
        return basicRowCount + 7 + getExtraRowCount() + getDamageRowCount();
    }

    public interface CarHistoryListener {
        void onPhotoClick(int position);
    }
}
