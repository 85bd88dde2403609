/*
 * Steps through one car's photo slots one index at a time. For each slot the screen is in one of
 * three states: an info screen with a sample image, the live camera, or a preview of the stored
 * photo; show() toggles the layouts to match the current state. The car, slot index, state and
 * edited flag come from the launching intent or from saved instance state, and are saved again on
 * rotation. A captured picture is decoded, written to a file with the current location, stamped
 * with local time that a server time may later replace, and stored in the slot. close() returns
 * the car to the caller only if something was edited.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.ResponseCurrentTime;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Camera2Activity extends LocationActivity {

    /**
     * Serves as the key for the launch extra, the saved-state entry and the result extra, so a
     * caller reads the edited car back under this same key.
     */
    public static final String CAR = "car";

    /**
     * Keys for restoring the current slot, screen state and edited flag after the activity is
     * recreated.
     */
    public static final String INDEX = "index";
    public static final String STATE = "state";
    public static final String EDITED = "edited";

    /**
     * The index chooses the first slot to show; onCreate reads it back with -1 as the default when
     * it is absent.
     */
    public static Intent newIntent(Context context, Car car, int index) {
        Intent intent = new Intent(context, Camera2Activity.class);
        intent.putExtra(CAR, car);
        intent.putExtra(INDEX, index);
        return intent;
    }

    Car car;
    int index;
    int state;
    boolean edited;

    /**
     * These state codes are plain int fields compared by value, and the current code (0, 1 or 2)
     * is what gets written to the bundle under STATE.
     */
    private int STATE_INFO = 0;
    private int STATE_PREVIEW = 1;
    private int STATE_CAMERA = 2;

    @BindView(R.id.camera2_camera_layout)
    LinearLayout layoutCamera;
    @BindView(R.id.camera2_info_layout)
    LinearLayout layoutInfo;
    @BindView(R.id.camera2_preview_layout)
    LinearLayout layoutPreview;
    @BindView(R.id.camera2_retry)
    LinearLayout buttonRetry;
    @BindView(R.id.camera2_skip)
    LinearLayout buttonSkip;
    @BindView(R.id.camera2_use)
    LinearLayout buttonOk;
    @BindView(R.id.camera2_next)
    LinearLayout buttonNext;
    @BindView(R.id.camera2_delete)
    LinearLayout buttonDelete;
    @BindView(R.id.camera2_add)
    LinearLayout buttonAdd;
    @BindView(R.id.camera2_camera)
    ImageView buttonCamera;
    @BindView(R.id.camera2_view)
    CameraView camera;
    @BindView(R.id.camera2_small)
    ImageView imageSmall;
    @BindView(R.id.camera2_medium)
    ImageView imageMedium;
    @BindView(R.id.camera2_large)
    ImageView imageLarge;
    @BindView(R.id.camera2_title)
    TextView textTitle;
    @BindView(R.id.camera2_description)
    TextView textDesc;
    @BindView(R.id.camera2_no_photo_title)
    TextView textNoPhotoTitle;
    @BindView(R.id.camera2_no_photo_desc)
    TextView textNoPhotoDesc;
    @BindView(R.id.camera2_no_photo_layout)
    FrameLayout textNoPhotoLayout;
    @BindView(R.id.camera2_no_photo)
    LinearLayout buttonNoPhoto;
    @BindView(R.id.camera2_separator)
    View viewSeparator;
    @BindView(R.id.camera2_delete_and_add)
    LinearLayout layoutDeleteAndAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera2);
        ButterKnife.bind(this);
        UIUtils.fullScreen(this);

        // Restoring from the bundle keeps the slot and screen the user was on, instead of
        // recomputing the state from the photo as a fresh start does.
        if (savedInstanceState != null) {
            car = (Car) savedInstanceState.getSerializable(CAR);
            index = savedInstanceState.getInt(INDEX);
            state = savedInstanceState.getInt(STATE);
            edited = savedInstanceState.getBoolean(EDITED);
        } else {
            car = (Car) getIntent().getSerializableExtra(CAR);
            index = getIntent().getIntExtra(INDEX, -1);
            // An empty slot opens on the info screen, and any stored value opens the preview,
            // including the "NO_PHOTO" marker.
            state = TextUtils.isEmpty(car.getPhoto(index)) ? STATE_INFO : STATE_PREVIEW;
            edited = false;
        }

        // Binding to the activity lifecycle lets the camera open and close with the activity, so
        // nothing needs releasing here.
        camera.setLifecycleOwner(this);
        camera.setPlaySounds(true);
        camera.addCameraListener(cameraListener);
        camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        camera.setFlash(Flash.OFF);
        camera.setPictureSize(new SizeSelector() {
            @Override
            public List<Size> select(List<Size> sizes) {
                return ImageUtils.getPreferedCameraSizes(sizes);
            }
        });

        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CAR, car);
        outState.putInt(INDEX, index);
        outState.putInt(STATE, state);
        outState.putBoolean(EDITED, edited);
    }

    /**
     * Location updates are ignored here because processBitmap reads the location through
     * getLocation() at capture time.
     */
    @Override
    protected void onLocation(Location location) {

    }

    @Override
    protected void onLocationFail(int reason) {

    }

    /**
     * shot() calls takePicture(), and the result arrives here. It is decoded to a bitmap no larger
     * than Const.PICTURE_SIZE in either dimension, then passed to processBitmap.
     */
    CameraListener cameraListener = new CameraListener() {
        @Override
        public void onPictureTaken(PictureResult result) {
            super.onPictureTaken(result);

            CameraUtils.decodeBitmap(result.getData(), Const.PICTURE_SIZE, Const.PICTURE_SIZE, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    processBitmap(bitmap);
                }
            });
        }
    };

    /**
     * If the file cannot be written (file is null), the car, the edited flag and the state stay
     * unchanged, so the camera screen remains up for another try.
     */
    private void processBitmap(final Bitmap bitmap) {

        final Location location = getLocation();
        final String file = ImageUtils.bitmapToFile(this, bitmap, 0, location);
        if (file != null) {
            edited = true;
            // The device time is stored first so the photo has a timestamp even if the server
            // request fails; a successful server reply overwrites it later.
            car.setDateTime(Calendar.getInstance().getTimeInMillis());
            getServerDateTime();
            if (location != null) {
                car.setLatitude(location.getLatitude());
                car.setLongitude(location.getLongitude());
                // The address lookup is posted to run after this callback, and it is skipped once
                // the activity is finishing, so no address is written after close().
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            String address = ApiUtils.getAddress(Camera2Activity.this, location);
                            car.setAddress(address);
                        }
                    }
                });
            }
            car.setPhoto(index, file);
            // certificate photos that were marked as missing are reset once a certificate photo is taken
            int i = car.getBasicPhotoCount() + car.getExtraPhoto().size() + car.getDamagePhoto().size();
            int j = i + 1;
            if (car.isIndexCertificatePhoto(index) && car.getPhoto(i) != null && car.getPhoto(i).equals("NO_PHOTO")) {
                car.setPhoto(i, null);
            }
            if (car.isIndexCertificatePhoto(index) && car.getPhoto(j) != null && car.getPhoto(j).equals("NO_PHOTO")) {
                car.setPhoto(j, null);
            }
            // Only a successfully saved picture moves the screen to the preview.
            state = STATE_PREVIEW;
            show();
        }
    }

    /**
     * The reply code has its "T" replaced by a space so it parses as yyyy-MM-dd HH:mm:ss in the
     * device's default time zone. A failed call, an empty body or a parse error leaves the device
     * time in place.
     */
    private void getServerDateTime() {
        Api.getService(this).currentTime().enqueue(new Callback<ResponseCurrentTime>() {
            @Override
            public void onResponse(Call<ResponseCurrentTime> call, Response<ResponseCurrentTime> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseCurrentTime responseCurrentTime = response.body();
                        if (responseCurrentTime != null) {
                            String dateTime = responseCurrentTime.getCode().replace("T", " ");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date = dateFormat.parse(dateTime);
                            if (date != null) {
                                car.setDateTime(date.getTime());
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseCurrentTime> call, Throwable t) {

            }
        });
    }

    /**
     * Each branch sets the visibility of the views that state uses; only the state field decides
     * which branch runs.
     */
    void show() {

        if (state == STATE_INFO) {
            layoutCamera.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.VISIBLE);
            layoutPreview.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            imageMedium.setVisibility(View.VISIBLE);
            imageSmall.setVisibility(View.GONE);
            imageLarge.setVisibility(View.GONE);
            imageMedium.setImageResource(car.getDefaultPhoto(this, index));
            textTitle.setText(car.getPhotoName(this, index));
            textTitle.setVisibility(View.VISIBLE);
            textDesc.setText(car.getPhotoDesc(this, index));
            textDesc.setVisibility(View.VISIBLE);
            // "No photo" is offered only for an empty slot that is the sole damage slot, the sole
            // extra slot, or lies at or past basic+damage+extra. With 10 basic, 3 extra and 1
            // damage slot, that last case means index 14 or higher.
            if (!car.hasPhoto(index) && ((car.isIndexDamagePhoto(index) && car.getDamagePhoto().size() == 1) || (car.isIndexExtraPhoto(index) && car.getExtraPhoto().size() == 1) || index >= car.getBasicPhotoCount() + car.getDamagePhoto().size() + car.getExtraPhoto().size())) {
                buttonNoPhoto.setVisibility(View.VISIBLE);
            } else {
                buttonNoPhoto.setVisibility(View.INVISIBLE);
            }
            // Skip appears only for an empty slot in an extra or damage group with more than one
            // slot, where the empty slot is optional.
            if (TextUtils.isEmpty(car.getPhoto(index)) && ((car.isIndexDamagePhoto(index) && car.getDamagePhoto().size() > 1) || (car.isIndexExtraPhoto(index) && car.getExtraPhoto().size() > 1))) {
                buttonSkip.setVisibility(View.VISIBLE);
            } else {
                buttonSkip.setVisibility(View.INVISIBLE);
            }
            buttonCamera.setVisibility(car.hasPhoto(index) ? View.GONE : View.VISIBLE);
            textNoPhotoLayout.setVisibility(View.GONE);
        } else if (state == STATE_PREVIEW) {
            layoutPreview.setVisibility(View.VISIBLE);
            layoutCamera.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            imageSmall.setVisibility(View.VISIBLE);
            imageMedium.setVisibility(View.GONE);
            imageSmall.setImageResource(car.getDefaultPhoto(this, index));
            String photo = car.getPhoto(index);
            // "NO_PHOTO" is a marker rather than a file path, so it shows the explanatory texts
            // instead of loading an image.
            boolean noPhoto = !TextUtils.isEmpty(photo) && photo.equals("NO_PHOTO");
            if (noPhoto) {
                textNoPhotoLayout.setVisibility(View.VISIBLE);
                textNoPhotoTitle.setText(car.getNoPhotoTitle(index));
                textNoPhotoDesc.setText(car.getNoPhotoDesc(index));
                imageLarge.setVisibility(View.GONE);
            } else {
                imageLarge.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(imageLarge, photo, car.getDefaultPhoto(this, index));
                textNoPhotoLayout.setVisibility(View.GONE);
            }
            textTitle.setVisibility(View.GONE);
            textDesc.setVisibility(View.GONE);
            // Next appears on every slot but the last and Use appears only on the last: with 15
            // slots, index 14 shows Use.
            buttonNext.setVisibility(index < car.getPhotoCount() - 1 ? View.VISIBLE : View.GONE);
            buttonOk.setVisibility(index == car.getPhotoCount() - 1 ? View.VISIBLE : View.GONE);

            // Basic slots can be retaken but never deleted.
            if (!car.isIndexBasicPhoto(index) && car.hasPhoto(index)) {
                buttonDelete.setVisibility(View.VISIBLE);
            } else {
                buttonDelete.setVisibility(View.GONE);
            }

            // Add is offered from any extra or damage slot unless it holds the "NO_PHOTO" marker.
            if ((car.isIndexExtraPhoto(index) || car.isIndexDamagePhoto(index)) && !noPhoto) {
                buttonAdd.setVisibility(View.VISIBLE);
            } else {
                buttonAdd.setVisibility(View.GONE);
            }

            // The shared container hides when both buttons are hidden, and the separator shows
            // only when both buttons are visible.
            if (buttonAdd.getVisibility() == View.GONE && buttonDelete.getVisibility() == View.GONE) {
                layoutDeleteAndAdd.setVisibility(View.GONE);
            } else {
                layoutDeleteAndAdd.setVisibility(View.VISIBLE);
            }

            if (buttonAdd.getVisibility() == View.VISIBLE && buttonDelete.getVisibility() == View.VISIBLE) {
                viewSeparator.setVisibility(View.VISIBLE);
            } else {
                viewSeparator.setVisibility(View.GONE);
            }
        } else if (state == STATE_CAMERA) {
            layoutCamera.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.GONE);
            layoutPreview.setVisibility(View.GONE);
            camera.setVisibility(View.VISIBLE);
            imageLarge.setVisibility(View.GONE);
            imageSmall.setVisibility(View.VISIBLE);
            imageMedium.setVisibility(View.GONE);
            imageSmall.setImageResource(car.getDefaultPhoto(this, index));
            textTitle.setVisibility(View.GONE);
            textDesc.setVisibility(View.GONE);
            textNoPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * RESULT_OK carries the car only after a photo was saved, deleted or marked as missing;
     * otherwise the caller gets RESULT_CANCELED with no data.
     */
    public void close() {
        if (edited) {
            Intent intent = new Intent();
            intent.putExtra(CAR, car);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * All three back buttons, the Use button and the system back key end through close(), so the
     * result rule applies to every exit.
     */
    @OnClick(R.id.camera2_back1)
    public void close1() {
        close();
    }

    @OnClick(R.id.camera2_back2)
    public void close2() {
        close();
    }

    @OnClick(R.id.camera2_back3)
    public void close3() {
        close();
    }

    /**
     * With 10 basic, 3 extra and 1 damage slot, moving onto 12 (the last extra slot) jumps to 13.
     * Moving onto 15 (the second certificate slot) jumps past it when it holds "NO_PHOTO". The
     * extra jump happens at most once per call, and the last slot ends the walk.
     */
    @OnClick(R.id.camera2_next)
    public void next() {
        if (index < car.getPhotoCount() - 1) {
            index++;
            if ((index == car.getBasicPhotoCount() + car.getExtraPhoto().size() - 1 && car.getExtraPhoto().size() > 1) || (index == car.getBasicPhotoCount() + car.getExtraPhoto().size() + car.getDamagePhoto().size() - 1 && car.getDamagePhoto().size() > 1) || (index == car.getBasicPhotoCount() + car.getExtraPhoto().size() + car.getDamagePhoto().size() + 1 && car.getPhoto(index) != null && car.getPhoto(index).equals("NO_PHOTO"))) {
                index++;
            }
            // The new slot opens on the info screen if empty, otherwise on the preview, as at
            // launch.
            state = TextUtils.isEmpty(car.getPhoto(index)) ? STATE_INFO : STATE_PREVIEW;
            show();
        }
    }

    /**
     * Skip moves on exactly as Next does, including the jump rules.
     */
    @OnClick(R.id.camera2_skip)
    public void skip() {
        next();
    }

    @OnClick(R.id.camera2_camera)
    public void camera() {
        state = STATE_CAMERA;
        show();
    }

    /**
     * Retry only reopens the camera; the stored photo is replaced only when a new picture is
     * saved.
     */
    @OnClick(R.id.camera2_retry)
    public void retry() {
        state = STATE_CAMERA;
        show();
    }

    /**
     * The picture arrives asynchronously through cameraListener, and the state changes only once
     * processBitmap has saved it.
     */
    @OnClick(R.id.camera2_shot)
    public void shot() {
        camera.takePicture();
    }

    /**
     * Tapping the small sample image returns to the info screen for the same slot.
     */
    @OnClick(R.id.camera2_small)
    public void small() {
        state = STATE_INFO;
        show();
    }

    @OnClick(R.id.camera2_use)
    public void ok() {
        close();
    }

    /**
     * Deleting marks the car as edited and shows the info screen for the same index, whatever
     * car.deletePhoto leaves there.
     */
    @OnClick(R.id.camera2_delete)
    public void delete() {
        edited = true;
        car.deletePhoto(index);
        state = STATE_INFO;
        show();
    }

    /**
     * Marking a certificate slot as missing marks both certificate photos, and processBitmap
     * clears both again when either one is photographed.
     */
    @OnClick(R.id.camera2_no_photo)
    public void noPhoto() {
        edited = true;
        car.setPhoto(index, "NO_PHOTO");
        if (car.isIndexCertificatePhoto(index)) {
            car.setCertificate1Photo("NO_PHOTO");
            car.setCertificate2Photo("NO_PHOTO");
        }
        state = STATE_PREVIEW;
        show();
    }

    /**
     * Add moves to the last slot of the current group and opens the camera directly. With 10 basic
     * and 3 extra slots, any extra slot jumps to index 12, the slot that next() steps over.
     */
    @OnClick(R.id.camera2_add)
    public void add() {
        if (car.isIndexExtraPhoto(index)) {
            index = car.getBasicPhotoCount() + car.getExtraPhoto().size() - 1;
        } else if (car.isIndexDamagePhoto(index)) {
            index = car.getBasicPhotoCount() + car.getExtraPhoto().size() + car.getDamagePhoto().size() - 1;
        }
        state = STATE_CAMERA;
        show();
    }

    /**
     * The back key goes through close() so an edited car is still returned.
     */
    @Override
    public void onBackPressed() {
        close();
    }
}
