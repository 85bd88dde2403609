/*
 * Drives a RecyclerView form for one Car: a true-fill switch, a plate or policy-number row, then
 * the basic, extra and damage photo sections, each a header followed by rows of three tiles. After
 * them come a no-other-damages switch, an other-photos header and row, and a send row.
 * getItemViewType and onBindViewHolder map a position to its row with the same arithmetic on the
 * row counts, so they must change together. Every edit is written straight into the shared Car and
 * reported through CarListener.onEdit. Until true fill is switched on, only the first row exists.
 */
package cz.pelvoro.pillow.adapters.car;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.ImagesHolder;
import cz.pelvoro.pillow.holders.SwitchDescHolder;
import cz.pelvoro.pillow.holders.TopicHolder;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.MyEditText;

import java.util.List;

public class CarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View types only choose which holder is created. The position alone picks the bind branch, so
	 * both switch rows share TYPE_SWITCH and all four headers share TYPE_TOPIC.
	 */
	private static final int TYPE_SPZ = 0;
	private static final int TYPE_IMAGES = 1;
	private static final int TYPE_TOPIC = 2;
	private static final int TYPE_SEND = 3;
	private static final int TYPE_SWITCH = 4;

	private Car car;
	private CarListener listener;
	/**
	 * When non-null, the number field shows the policy id and is read-only, and the plate switch
	 * is hidden and shown as off.
	 */
	private PolicyCacheEntry policy;
	private boolean confirmNoOtherDamage = false;
	/**
	 * Rows of three tiles for the basic photos, computed once in the constructor and reused by
	 * every position calculation.
	 */
	private int basicRowCount;

	public CarAdapter(Car car, PolicyCacheEntry policy, CarListener listener) {
		this.car = car;
		this.policy = policy;
		this.listener = listener;
		// Gives count/3 rounded up for counts from 1: 7 photos give 6/3+1 = 3 rows. A count of 0
		// gives -1/3 = 0 under Java integer division, plus 1, so one row.
		basicRowCount = (car.getBasicPhotoCount() - 1) / 3 + 1;
	}

	public void setConfirmNoOtherDamage(boolean confirmNoOtherDamage) {
		this.confirmNoOtherDamage = confirmNoOtherDamage;
		// The whole list is refreshed, which rebinds the no-other-damages row wherever the photo
		// counts have placed it.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType returns -1 only past the send row, which is the last position
		// getItemCount allows, so the final null is not reached for positions in range.
		if (viewType == TYPE_SPZ) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_spz, parent, false);
			return new SpzHolder(view);
		}
		if (viewType == TYPE_IMAGES) {
			return ImagesHolder.newInstance(parent);
		}
		if (viewType == TYPE_TOPIC) {
			return TopicHolder.newInstance(parent);
		}
		if (viewType == TYPE_SEND) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_send, parent, false);
			return new SendHolder(view);
		}
		if (viewType == TYPE_SWITCH) {
			return SwitchDescHolder.newInstance(parent);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Row 0 exists even when getItemCount is 1, and it is the only row then.
		if (position == 0) {
			SwitchDescHolder h = (SwitchDescHolder) holder;
			h.textConfirm.setVisibility(View.GONE);
			if (!car.wasSent()) {
				h.layout.setVisibility(View.VISIBLE);
				SwitchCompat swi = h.swi;
				swi.setText(R.string.true_fill);
				// The old listener is detached before setChecked. Otherwise, restoring the stored
				// value on a recycled holder would fire that listener and write into whichever car
				// it captured.
				swi.setOnCheckedChangeListener(null);
				swi.setChecked(car.isTrueFill());
				swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						car.setTrueFill(isChecked);
						listener.onEdit(car);
						// Toggling switches getItemCount between 1 and the full form, so every row
						// must be re-laid out.
						notifyDataSetChanged();
					}
				});
				h.textDesc.setVisibility(View.VISIBLE);
				h.textDesc.setText(car.isTrueFill() ? R.string.thx : R.string.long_warning);
			} else {
				h.layout.setVisibility(View.GONE);
			}
		} else if (position == 1) {
			final SpzHolder h = (SpzHolder) holder;
			h.switchSpz.setOnCheckedChangeListener(null);
			// The switch shows as on only when the car has a plate and no policy is given. In
			// every other case the number field holds the policy id.
			h.switchSpz.setChecked(car.getHaveSpz() && policy == null);
			h.layoutHaveSpzInfo.setVisibility(h.switchSpz.isChecked() ? View.VISIBLE : View.GONE);
			h.layoutSwitchSpz.setVisibility(!car.wasSent() && policy == null ? View.VISIBLE : View.GONE);
			h.switchSpz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The setText below fires the number field's watcher, which stores the shown
					// value back under the mode just chosen. For example, switching on writes the
					// plate back to the plate field.
					car.setHaveSpz(isChecked);
					h.editNumber.setText(car.getHaveSpz() ? car.getSpz() : car.getPolicyId());
					h.textNumber.setText(car.getHaveSpz() ? R.string.number_spz : R.string.number_policy);
					h.editNumber.setHint(car.getHaveSpz() ? R.string.spz_hint : R.string.policyid_hint);
					h.layoutHaveSpzInfo.setVisibility(car.getHaveSpz() ? View.VISIBLE : View.GONE);
					listener.onEdit(car);
				}
			});
			// The field is filled before the new watcher is attached, so that setText does not
			// reach the new watcher.
			h.editNumber.clearTextChangedListeners();
			h.editNumber.setText(car.getHaveSpz() && policy == null ? car.getSpz() : car.getPolicyId());
			h.textNumber.setText(car.getHaveSpz() && policy == null ? R.string.number_spz
					: R.string.number_policy);
			h.editNumber.setHint(car.getHaveSpz() && policy == null ? R.string
					.spz_hint : R.string.policyid_hint);
			h.editNumber.setEnabled(!car.wasSent() && policy == null);
			h.layoutRcInfo.setVisibility(policy == null ? View.VISIBLE : View.GONE);
			if (car.wasSent() || policy != null) {
				// Colour 0 is fully transparent, so the read-only field loses its visible input
				// background.
				h.editNumber.setBackgroundColor(0);
			}
			h.editNumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Input is forced to upper case. The setText call fires this method again with
					// text that is already upper case, so that nested call just stores it and the
					// recursion stops. The saved selection is put back so the caret stays where
					// the user left it.
					String sUpperCase = s.toString().toUpperCase();
					if (!s.toString().equals(sUpperCase)) {
						int selectionStart = h.editNumber.getSelectionStart();
						int selectionEnd = h.editNumber.getSelectionEnd();
						h.editNumber.setText(sUpperCase);
						h.editNumber.setSelection(selectionStart, selectionEnd);
					}
					// The value is stored using the same rule as the display: as the plate only
					// with no policy and the plate switch on, otherwise as the policy id.
					if (policy == null && car.getHaveSpz()) {
						car.setSpz(sUpperCase);
					} else {
						car.setPolicyId(sUpperCase);
					}
					listener.onEdit(car);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			h.editRc.clearTextChangedListeners();
			h.editRc.setText(car.getRc());
			h.editRc.setEnabled(!car.wasSent() && policy == null);
			h.editRc.setImeOptions(EditorInfo.IME_ACTION_DONE);
			if (car.wasSent() || policy != null) {
				h.editRc.setBackgroundColor(0);
			}
			h.editRc.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Unlike the number field, the RC text is stored exactly as typed, without
					// changing its case.
					car.setRc(s.toString());
					listener.onEdit(car);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			h.textRcInfo.setVisibility(car.wasSent() ? View.GONE : View.VISIBLE);
		} else if (position == 2) {
			TopicHolder h = (TopicHolder) holder;
			h.text.setText(R.string.car);
		} else if (position >= 3 && position < basicRowCount + 3) {
			ImagesHolder h = (ImagesHolder) holder;
			int photoIndex = (position - 3) * 3;
			// The first tile has no bounds check: when the count is at least 1, each of the
			// basicRowCount rows has at least one photo.
			setPhoto(h.layout1, h.photo1, h.icon1, h.text1, h.add1, photoIndex);
			if (photoIndex + 1 < car.getBasicPhotoCount()) {
				setPhoto(h.layout2, h.photo2, h.icon2, h.text2, h.add2, photoIndex + 1);
			} else {
				setNoPhoto(h.layout2);
			}
			if (photoIndex + 2 < car.getBasicPhotoCount()) {
				setPhoto(h.layout3, h.photo3, h.icon3, h.text3, h.add3, photoIndex + 2);
			} else {
				setNoPhoto(h.layout3);
			}
		} else if (position == basicRowCount + 3) {
			TopicHolder h = (TopicHolder) holder;
			h.text.setText(R.string.extra);
		} else if (position >= basicRowCount + 4 && position < basicRowCount + 4 + getExtraRowCount()) {
			ImagesHolder h = (ImagesHolder) holder;
			List<String> extra = car.getExtraPhoto();
			int photoIndex = (position - (basicRowCount + 4)) * 3;
			int realIndex = car.getBasicPhotoCount() + photoIndex;
			// A null entry is drawn as an add tile. In the first column this happens only from the
			// second row on (photoIndex 3, 6, ...), so entry 0 always goes through setPhoto.
			if (photoIndex > 1 && car.getExtraPhoto().get(photoIndex) == null) {
				setAddPhoto(h.layout1, h.photo1, h.icon1, h.text1, h.add1, realIndex);
			} else {
				setPhoto(h.layout1, h.photo1, h.icon1, h.text1, h.add1, realIndex);
			}
			if (photoIndex + 1 < extra.size() && car.getExtraPhoto().get(photoIndex + 1) == null) {
				setAddPhoto(h.layout2, h.photo2, h.icon2, h.text2, h.add2, realIndex + 1);
			} else if (photoIndex + 1 < extra.size()) {
				setPhoto(h.layout2, h.photo2, h.icon2, h.text2, h.add2, realIndex + 1);
			} else {
				setNoPhoto(h.layout2);
			}
			if (photoIndex + 2 < extra.size() && car.getExtraPhoto().get(photoIndex + 2) == null) {
				setAddPhoto(h.layout3, h.photo3, h.icon3, h.text3, h.add3, realIndex + 2);
			} else if (photoIndex + 2 < extra.size()) {
				setPhoto(h.layout3, h.photo3, h.icon3, h.text3, h.add3, realIndex + 2);
			} else {
				setNoPhoto(h.layout3);
			}
		} else if (position == basicRowCount + 4 + getExtraRowCount()) {
			TopicHolder h = (TopicHolder) holder;
			h.text.setText(R.string.damages);
		} else if (position >= basicRowCount + 5 + getExtraRowCount() &&
				position < basicRowCount + 5 + getExtraRowCount() + getDamageRowCount()) {
			ImagesHolder h = (ImagesHolder) holder;
			List<String> damages = car.getDamagePhoto();
			int photoIndex = (position - (basicRowCount + 5) - getExtraRowCount()) * 3;
			// Damage indexes follow the basic and extra photos: with 7 basic and 2 extra photos,
			// the first damage tile has index 9.
			int realIndex = car.getBasicPhotoCount() + car.getExtraPhoto().size() + photoIndex;
			if (photoIndex > 1 && car.getDamagePhoto().get(photoIndex) == null) {
				setAddPhoto(h.layout1, h.photo1, h.icon1, h.text1, h.add1, realIndex);
			} else {
				setPhoto(h.layout1, h.photo1, h.icon1, h.text1, h.add1, realIndex);
			}
			if (photoIndex + 1 < damages.size() && car.getDamagePhoto().get(photoIndex + 1) == null) {
				setAddPhoto(h.layout2, h.photo2, h.icon2, h.text2, h.add2, realIndex + 1);
			} else if (photoIndex + 1 < damages.size()) {
				setPhoto(h.layout2, h.photo2, h.icon2, h.text2, h.add2, realIndex + 1);
			} else {
				setNoPhoto(h.layout2);
			}
			if (photoIndex + 2 < damages.size() && car.getDamagePhoto().get(photoIndex + 2) == null) {
				setAddPhoto(h.layout3, h.photo3, h.icon3, h.text3, h.add3, realIndex + 2);
			} else if (photoIndex + 2 < damages.size()) {
				setPhoto(h.layout3, h.photo3, h.icon3, h.text3, h.add3, realIndex + 2);
			} else {
				setNoPhoto(h.layout3);
			}
		} else if (position == basicRowCount + 5 + getExtraRowCount() + getDamageRowCount()) {
			SwitchDescHolder h = (SwitchDescHolder) holder;
			// The confirmation text depends only on the flag set through setConfirmNoOtherDamage,
			// not on the car.
			h.textConfirm.setVisibility(confirmNoOtherDamage ? View.VISIBLE : View.GONE);
			SwitchCompat swi = h.swi;
			swi.setText(R.string.no_other_damages);
			// The switch is disabled once the car was sent, but it still shows the stored value.
			swi.setEnabled(!car.wasSent());
			swi.setOnCheckedChangeListener(null);
			swi.setChecked(car.isNoOtherDamages());
			swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					car.setNoOtherDamages(isChecked);
					listener.onEdit(car);
				}
			});
			h.textDesc.setVisibility(View.GONE);
		} else if (position == basicRowCount + 6 + getExtraRowCount() + getDamageRowCount()) {
			TopicHolder h = (TopicHolder) holder;
			h.text.setText(R.string.other);
		} else if (position == basicRowCount + 7 + getExtraRowCount() + getDamageRowCount()) {
			ImagesHolder h = (ImagesHolder) holder;
			// The three other-photo tiles come after every damage entry. With 7 basic, 2 extra and
			// 4 damage photos they get indexes 13, 14 and 15.
			int otherIndex = car.getBasicPhotoCount() + car.getExtraPhoto().size() + car.getDamagePhoto().size();
			setPhoto(h.layout1, h.photo1, h.icon1, h.text1, h.add1, otherIndex);
			setPhoto(h.layout2, h.photo2, h.icon2, h.text2, h.add2, otherIndex + 1);
			setPhoto(h.layout3, h.photo3, h.icon3, h.text3, h.add3, otherIndex + 2);
		} else if (position == basicRowCount + 8 + getExtraRowCount() + getDamageRowCount()) {
			final SendHolder h = (SendHolder) holder;
			String datetime = ImageUtils.formatDateTime(h.textDatetime.getContext(), car.getDateTime());
			// When formatting gives an empty text, the label is hidden instead of shown blank. The
			// same is done for the location.
			if (TextUtils.isEmpty(datetime)) {
				h.textDatetime.setVisibility(View.GONE);
			} else {
				h.textDatetime.setText(datetime);
				h.textDatetime.setVisibility(View.VISIBLE);
			}
			String location = ImageUtils.formatLocation(h.textLocation.getContext(), car.getAddress(), car.getLongitude(),
					car.getLatitude());
			if (TextUtils.isEmpty(location)) {
				h.textLocation.setVisibility(View.GONE);
			} else {
				h.textLocation.setText(location);
				h.textLocation.setVisibility(View.VISIBLE);
			}
			// Send and save are offered only before sending. Remove is shown once the car was
			// saved, whether or not it was sent.
			h.buttonSend.setVisibility(car.wasSent() ? View.GONE : View.VISIBLE);
			h.buttonSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSendClick(car);
				}
			});
			h.textSave.setVisibility(!car.wasSent() ? View.VISIBLE : View.GONE);
			h.textSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSaveClick(car);
				}
			});
			h.textRemove.setVisibility(car.wasSaved() ? View.VISIBLE : View.GONE);
			h.textRemove.setOnClickListener(v -> listener.onRemoveClick(car));
		}
	}

	/**
	 * Draws a slot that has no photo yet as an add tile with a dotted frame. The label is set
	 * INVISIBLE rather than GONE, so the tile keeps its size next to its neighbours.
	 */
	private void setAddPhoto(LinearLayout layout, ImageView photoImg, ImageView icon, TextView text,
							 LinearLayout add, final int index) {
		layout.setVisibility(View.VISIBLE);
		add.setVisibility(View.VISIBLE);
		photoImg.setImageResource(R.drawable.dotted_rectangle);
		text.setVisibility(View.INVISIBLE);
		// After the car was saved, taps on tiles are ignored. Before that, a tap reports the flat
		// index through onPhotoClick.
		if (car.wasSaved()) {
			layout.setOnClickListener(null);
		} else {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPhotoClick(car, index);
				}
			});
		}
	}

	/**
	 * Shows one photo tile: its name label, an optional badge and the image at the given flat
	 * index. Missing images fall back to the car's default picture for that index.
	 */
	private void setPhoto(LinearLayout layout, final ImageView photoImg, ImageView icon, final TextView text,
						  LinearLayout add, final int index) {
		layout.setVisibility(View.VISIBLE);
		add.setVisibility(View.GONE);
		text.setText(car.getPhotoName(photoImg.getContext(), index));
		text.setVisibility(View.VISIBLE);
		// The literal "NO_PHOTO" gets the "no" badge and any other non-empty value gets the "ok"
		// badge. An empty value, or a car that was already sent, shows no badge.
		if (!TextUtils.isEmpty(car.getPhoto(index)) && car.getPhoto(index).equals("NO_PHOTO") && !car.wasSent()) {
			icon.setImageResource(R.drawable.ic_badge_no);
			icon.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(car.getPhoto(index)) && !car.wasSent()) {
			icon.setImageResource(R.drawable.ic_badge_ok);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		ImageUtils.loadImage(photoImg, car.getPhoto(index), car.getDefaultPhoto(photoImg.getContext(), index));
		if (car.wasSaved()) {
			layout.setOnClickListener(null);
		} else {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPhotoClick(car, index);
				}
			});
		}
	}

	/**
	 * Setting INVISIBLE rather than GONE keeps the empty slot's space, so the remaining tiles stay
	 * in their columns. The listener is removed because a recycled holder can still carry one from
	 * an earlier bind.
	 */
	private void setNoPhoto(LinearLayout layout) {
		layout.setVisibility(View.INVISIBLE);
		layout.setOnClickListener(null);
	}

	/**
	 * Uses the same rounding as basicRowCount and is recomputed on each call, so added extra
	 * photos extend the section. An empty list gives one row.
	 */
	private int getExtraRowCount() {
		return (car.getExtraPhoto().size() - 1) / 3 + 1;
	}

	private int getDamageRowCount() {
		return (car.getDamagePhoto().size() - 1) / 3 + 1;
	}

	@Override
	public int getItemCount() {
		// Nine fixed rows plus the tile rows. For example, 7 basic, 2 extra and 4 damage photos
		// give 9 + 3 + 1 + 2 = 15 rows, with the send row at position 14.
		if (car.isTrueFill()) {
			return 9 + basicRowCount + getExtraRowCount() + getDamageRowCount();
		} else {
			return 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With the counts 3, 1 and 2 from that example, the rows are laid out as follows.
		// Positions 0 to 2 hold the switch, plate row and header, and 3 to 5 the basic rows.
		// Position 6 holds the extra header, 7 the extra row and 8 the damage header. Positions 9
		// to 10 hold the damage rows, 11 the switch, 12 the header, 13 the other photos and 14 the
		// send row.
		if (position == 0) {
			return TYPE_SWITCH;
		} else if (position == 1) {
			return TYPE_SPZ;
		} else if (position == 2) {
			return TYPE_TOPIC;
		} else if (position >= 3 && position < basicRowCount + 3) {
			return TYPE_IMAGES;
		} else if (position == basicRowCount + 3) {
			return TYPE_TOPIC;
		} else if (position >= basicRowCount + 4 && position < basicRowCount + 4 + getExtraRowCount()) {
			return TYPE_IMAGES;
		} else if (position == basicRowCount + 4 + getExtraRowCount()) {
			return TYPE_TOPIC;
		} else if (position >= basicRowCount + 5 + getExtraRowCount() && position < basicRowCount + 5 +
				getExtraRowCount() + getDamageRowCount()) {
			return TYPE_IMAGES;
		} else if (position == basicRowCount + 5 + getExtraRowCount() + getDamageRowCount()) {
			return TYPE_SWITCH;
		} else if (position == basicRowCount + 6 + getExtraRowCount() + getDamageRowCount()) {
			return TYPE_TOPIC;
		} else if (position == basicRowCount + 7 + getExtraRowCount() + getDamageRowCount()) {
			return TYPE_IMAGES;
		} else if (position == basicRowCount + 8 + getExtraRowCount() + getDamageRowCount()) {
			return TYPE_SEND;
		}
		return -1;
	}

	public void setCar(Car car) {
		// Only the car reference changes here; basicRowCount still comes from the car given to the
		// constructor.
		this.car = car;
		notifyDataSetChanged();
	}

	public Car getCar() {
		return car;
	}

	/**
	 * Its fields are filled by the generated CarAdapter$SpzHolder_ViewBinding during construction,
	 * so they are usable as soon as the holder exists.
	 */
	class SpzHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.holder_spz_have_spz) SwitchCompat switchSpz;
		@BindView(R.id.holder_spz_have_spz_layout) LinearLayout layoutSwitchSpz;
		@BindView(R.id.holder_spz_have_spz_info_layout) LinearLayout layoutHaveSpzInfo;
		@BindView(R.id.holder_spz_rc) MyEditText editRc;
		@BindView(R.id.holder_spz_rc_info_layout) LinearLayout layoutRcInfo;
		@BindView(R.id.holder_spz_number) MyEditText editNumber;
		@BindView(R.id.holder_spz_number_label) TextView textNumber;
		@BindView(R.id.holder_spz_rc_info) TextView textRcInfo;

		SpzHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	class SendHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.holder_send_datetime) TextView textDatetime;
		@BindView(R.id.holder_send_location) TextView textLocation;
		@BindView(R.id.holder_send_send) Button buttonSend;
		@BindView(R.id.holder_send_save) TextView textSave;
		@BindView(R.id.holder_send_remove) TextView textRemove;

		SendHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Callbacks to the host screen. onEdit follows every change written into the car, and
	 * onPhotoClick receives the flat index running through the basic, extra, damage and other
	 * photos.
	 */
	public interface CarListener {
		void onPhotoClick(Car car, int index);

		void onEdit(Car car);

		void onSaveClick(Car car);

		void onRemoveClick(Car car);

		void onSendClick(Car car);
	}
}
