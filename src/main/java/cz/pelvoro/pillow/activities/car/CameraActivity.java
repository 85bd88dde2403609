/*
 * Runs a single-photo capture screen and returns the chosen picture's file name, time, coordinates
 * and address to the caller as an activity result. A shutter tap takes a picture, and the listener
 * decodes it to a bounded bitmap. processBitmap writes the bitmap to a file and fills the photo
 * fields, and showConfirmation swaps the live camera for a preview with use and retake controls.
 * The photo fields are shared by the capture callbacks, the retake and cancel handlers and the
 * saved state. After recreation, that saved state brings back the preview whenever a file name was
 * kept.
 */
package cz.pelvoro.pillow.activities.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.car.ResponseCurrentTime;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraActivity extends LocationActivity {

  /**
   * Builds the launch intent; image is a drawable resource id shown in the small image view, read
   * back with a default of 0.
   */
  public static Intent newIntent(Context context, int image) {
    return new Intent(context, CameraActivity.class).putExtra(PHOTO_RES_ID, image);
  }

  /**
   * Keys shared by the saved-instance Bundle and the result Intent, so a caller reads the result
   * with these same constants.
   */
  public static final String PHOTO_FILE_NAME = "photo_file_name";
  public static final String PHOTO_DATETIME = "photo_datetime";
  public static final String PHOTO_LATITUDE = "photo_latitude";
  public static final String PHOTO_LONGITUDE = "photo_longitude";
  public static final String PHOTO_ADDRESS = "photo_address";
  public static final String PHOTO_RES_ID = "photo_res_id";

  @BindView(R.id.camera_view)
  CameraView camera;

  @BindView(R.id.camera_flash)
  ImageView buttonFlash;

  @BindView(R.id.camera_confirm_layout)
  LinearLayout layoutConfirm;

  @BindView(R.id.camera_shot_layout)
  LinearLayout layoutShot;

  @BindView(R.id.camera_picture)
  ImageView imagePicture;

  @BindView(R.id.camera_small)
  ImageView imageSmall;

  /**
   * An empty or null file name means no picture is waiting for confirmation.
   */
  String photoFileName = "";
  String photoAddress = "";
  Long photoDatetime = 0L;
  Double photoLatitude = 0.0;
  Double photoLongitude = 0.0;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera);
    ButterKnife.bind(this);
    UIUtils.fullScreen(this);

    int photoResId = getIntent().getIntExtra(PHOTO_RES_ID, 0);
    imageSmall.setImageResource(photoResId);

    camera.setLifecycleOwner(this);
    camera.setPlaySounds(true);
    camera.addCameraListener(cameraListener);
    camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
    camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
    // The flash mode comes from preferences, so the choice made in flash() carries over; the icon
    // follows the same three-way split used there.
    Flash flash = Prefs.getFlash(CameraActivity.this);
    camera.setFlash(flash);
    camera.setPictureSize(list -> ImageUtils.getPreferedCameraSizes(list));

    if (flash == Flash.OFF) {
      buttonFlash.setImageResource(R.drawable.ic_flash_off);
    } else if (flash == Flash.AUTO) {
      buttonFlash.setImageResource(R.drawable.ic_flash_auto);
    } else {
      buttonFlash.setImageResource(R.drawable.ic_flash_on);
    }

    // After refresh() the saved file name is null, and it stays null here, which the check below
    // still treats as no photo.
    if (savedInstanceState != null) {
      photoFileName = savedInstanceState.getString(PHOTO_FILE_NAME);
      photoDatetime = savedInstanceState.getLong(PHOTO_DATETIME);
      photoLatitude = savedInstanceState.getDouble(PHOTO_LATITUDE);
      photoLongitude = savedInstanceState.getDouble(PHOTO_LONGITUDE);
      photoAddress = savedInstanceState.getString(PHOTO_ADDRESS);
    }

    showConfirmation(!TextUtils.isEmpty(photoFileName));
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(PHOTO_FILE_NAME, photoFileName);
    outState.putLong(PHOTO_DATETIME, photoDatetime);
    outState.putDouble(PHOTO_LATITUDE, photoLatitude);
    outState.putDouble(PHOTO_LONGITUDE, photoLongitude);
    outState.putString(PHOTO_ADDRESS, photoAddress);
  }

  /**
   * decodeBitmap fits the picture within Const.PICTURE_SIZE on both sides and returns the bitmap
   * asynchronously. The isFinishing check keeps a late result from writing a file or touching
   * views of a closing activity.
   */
  CameraListener cameraListener = new CameraListener() {
    @Override public void onPictureTaken(PictureResult result) {
      super.onPictureTaken(result);
      CameraUtils.decodeBitmap(result.getData(), Const.PICTURE_SIZE, Const.PICTURE_SIZE, bitmap -> {
        if (isFinishing()) return;
        processBitmap(bitmap);
      });
    }
  };

  /**
   * The location is read once and used both for the file and for the coordinate fields, so both
   * share one fix; a null file name from the writer ends processing with the preview still hidden.
   */
  private void processBitmap(Bitmap bitmap) {
    Location location = getLocation();

    photoFileName = ImageUtils.bitmapToFile(this, bitmap, 0, location);
    if (photoFileName == null) return;

    // Device time is stored first as a fallback, and getServerDateTime may replace it later; if
    // use() runs before the server answers, the device time is returned.
    photoDatetime = Calendar.getInstance().getTimeInMillis();

    getServerDateTime();

    if (location != null) {
      photoLatitude = location.getLatitude();
      photoLongitude = location.getLongitude();
      // Queued on this thread's Looper, the address lookup runs after the preview is shown; until
      // it does, photoAddress keeps its previous value. Without a location the coordinates are
      // left unchanged.
      new Handler().post(() -> {
        if (isFinishing()) return;
        photoAddress = ApiUtils.getAddress(CameraActivity.this, location);
      });
    }
    showConfirmation(true);
  }

  /**
   * Expects the code as a date and a time joined by a T, such as yyyy-MM-ddTHH:mm:ss; the T
   * becomes a space and the text is parsed in the default time zone. A failed response, empty
   * body, parse error or network failure leaves the device time in place.
   */
  private void getServerDateTime() {
    Api.getService(this).currentTime().enqueue(new Callback<ResponseCurrentTime>() {
      @Override public void onResponse(@NonNull Call<ResponseCurrentTime> call, @NonNull Response<ResponseCurrentTime> response) {
        if (!response.isSuccessful()) return;
        try {
          ResponseCurrentTime currentTime = response.body();
          if (currentTime == null) return;
          String time = currentTime.getCode().replace("T", " ");
          Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
          if (date != null) {
            photoDatetime = date.getTime();
          }
        } catch (Exception e) {
          // ignore
        }
      }

      @Override public void onFailure(@NonNull Call<ResponseCurrentTime> call, @NonNull Throwable t) {
        // ignore
      }
    });
  }

  /**
   * Both location callbacks do nothing; processBitmap reads the position on demand instead.
   */
  @Override protected void onLocation(Location location) {

  }

  @Override protected void onLocationFail(int status) {

  }

  /**
   * Leaves without deleting a captured file, unlike cancel().
   */
  @OnClick(R.id.camera_close)
  public void close() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @OnClick(R.id.camera_shot)
  public void shot() {
    camera.takePicture();
  }

  /**
   * Cycles OFF to AUTO to TORCH and back to OFF; any other current mode goes to OFF. The new mode
   * is applied and saved, so onCreate restores it next time.
   */
  @OnClick(R.id.camera_flash)
  public void flash() {
    Flash flash;
    if (camera.getFlash() == Flash.OFF) {
      flash = Flash.AUTO;
    } else if (camera.getFlash() == Flash.AUTO) {
      flash = Flash.TORCH;
    } else {
      flash = Flash.OFF;
    }

    if (flash == Flash.OFF) {
      buttonFlash.setImageResource(R.drawable.ic_flash_off);
    } else if (flash == Flash.AUTO) {
      buttonFlash.setImageResource(R.drawable.ic_flash_auto);
    } else {
      buttonFlash.setImageResource(R.drawable.ic_flash_on);
    }

    camera.setFlash(flash);
    Prefs.setFlash(CameraActivity.this, flash);
  }

  @OnClick(R.id.camera_use)
  public void use() {
    Intent intent = new Intent();
    intent.putExtra(PHOTO_FILE_NAME, photoFileName);
    intent.putExtra(PHOTO_DATETIME, photoDatetime);
    intent.putExtra(PHOTO_LATITUDE, photoLatitude);
    intent.putExtra(PHOTO_LONGITUDE, photoLongitude);
    intent.putExtra(PHOTO_ADDRESS, photoAddress);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /**
   * Deletes the current file and returns to the live camera; photoDatetime keeps its value, and
   * the null file name counts as no photo in showConfirmation and onCreate.
   */
  @OnClick(R.id.camera_refresh)
  public void refresh() {
    File file = new File(getFilesDir(), photoFileName);
    if (file.exists()) {
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    }

    photoFileName = null;
    photoLatitude = 0.0;
    photoLongitude = 0.0;
    photoAddress = "";
    showConfirmation(false);
  }

  /**
   * Checks the file name for null before building the path, so cancelling works even when no
   * picture was taken.
   */
  @OnClick(R.id.camera_cancel)
  public void cancel() {
    if (getFilesDir() != null && photoFileName != null) {
      File file = new File(getFilesDir(), photoFileName);
      if (file.exists()) {
        //noinspection ResultOfMethodCallIgnored
        file.delete();
      }
    }
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Switches the shot and confirm layouts and the camera and picture views as pairs. Showing the
   * preview needs a non-null file name, because it loads that file from the app's files directory.
   */
  void showConfirmation(boolean show) {
    if (isFinishing()) return;
    if (show) {
      layoutShot.setVisibility(View.GONE);
      layoutConfirm.setVisibility(View.VISIBLE);
      camera.setVisibility(View.GONE);
      imagePicture.setVisibility(View.VISIBLE);
      Glide.with(this).load(new File(getFilesDir(), photoFileName)).into(imagePicture);
    } else {
      layoutShot.setVisibility(View.VISIBLE);
      layoutConfirm.setVisibility(View.GONE);
      camera.setVisibility(View.VISIBLE);
      imagePicture.setVisibility(View.GONE);
    }
  }
}
