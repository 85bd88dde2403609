package cz.pelvoro.pillow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.otaliastudios.cameraview.size.Size;

import cz.pelvoro.pillow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Photos of the car and odometer screens: camera size choice, saving with date and location in
 * the EXIF data, loading into views, and the date and location texts shown under them.
 */
public class ImageUtils {

    private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";
    private static final String DISPLAY_DATE_FORMAT = "dd.MM.yyyy HH:mm";

    /**
     * Picture sizes in the order the camera should try them: those whose longer side fits
     * Const.PICTURE_SIZE, largest first. When none fits, all sizes, smallest first.
     */
    public static List<Size> getPreferedCameraSizes(List<Size> sizes) {
        List<Size> fitting = new ArrayList<>();
        for (Size size : sizes) {
            if (Math.max(size.getWidth(), size.getHeight()) <= Const.PICTURE_SIZE) {
                fitting.add(size);
            }
        }
        if (fitting.isEmpty()) {
            List<Size> all = new ArrayList<>(sizes);
            Collections.sort(all, (a, b) -> Long.compare(area(a), area(b)));
            return all;
        }
        Collections.sort(fitting, (a, b) -> Long.compare(area(b), area(a)));
        return fitting;
    }

    private static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }

    /**
     * Saves the bitmap, turned by rotation degrees, as a JPEG named "picture-<ms>.jpg" in the files
     * directory, with the current time and, when known, the location in its EXIF data. Returns
     * the file name (not the path), or null when saving failed.
     */
    public static String bitmapToFile(Context context, Bitmap bitmap, int rotation, Location location) {
        if (bitmap == null) return null;
        Bitmap picture = bitmap;
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            picture = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        String name = Const.FILE_PREFIX + System.currentTimeMillis() + Const.FILE_EXTENSION;
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!picture.compress(Bitmap.CompressFormat.JPEG, Const.JPEG_QUALITY, out)) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            String now = new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).format(new Date());
            exif.setAttribute(ExifInterface.TAG_DATETIME, now);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, now);
            if (location != null) {
                exif.setGpsInfo(location);
            }
            exif.saveAttributes();
        } catch (IOException ignored) {
            // the photo stays usable without its EXIF data
        }
        return name;
    }

    /**
     * A name without a leading "/" is a file of the files directory.
     */
    private static File toFile(Context context, String nameOrPath) {
        return nameOrPath.startsWith("/") ? new File(nameOrPath) : new File(context.getFilesDir(), nameOrPath);
    }

    private static boolean hasPhoto(String nameOrPath) {
        return !TextUtils.isEmpty(nameOrPath) && !Const.NO_PHOTO.equals(nameOrPath);
    }

    /**
     * Loads a photo (a files-directory name or an absolute path) into the view; without a photo
     * the placeholder resource is shown (0 = none).
     */
    public static void loadImage(ImageView imageView, String nameOrPath, int placeholder) {
        if (!hasPhoto(nameOrPath)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(imageView)
                .load(toFile(imageView.getContext(), nameOrPath))
                .apply(options)
                .into(imageView);
    }

    /**
     * As loadImage, cropped to a circle.
     */
    public static void loadCircleImage(ImageView imageView, String nameOrPath, Drawable placeholder) {
        if (!hasPhoto(nameOrPath)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(placeholder);
            return;
        }
        Glide.with(imageView)
                .load(toFile(imageView.getContext(), nameOrPath))
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * When the photo at path was taken, as "dd.MM.yyyy HH:mm"; "" when the file or its EXIF date
     * is missing.
     */
    public static String getExifDateTime(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return "";
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (TextUtils.isEmpty(dateTime)) {
                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (TextUtils.isEmpty(dateTime)) {
                return "";
            }
            Date date = new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).parse(dateTime);
            return date != null ? new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date) : "";
        } catch (IOException | ParseException e) {
            return "";
        }
    }

    /**
     * "<photo taken> dd.MM.yyyy HH:mm." for a time in ms; "" when there is none.
     */
    public static String formatDateTime(Context context, Long dateTime) {
        if (dateTime == null || dateTime <= 0) {
            return "";
        }
        String date = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(new Date(dateTime));
        return context.getString(R.string.photo_date_is) + " " + date + ".";
    }

    /**
     * The address line and the coordinates line, each only when known (0, 0 counts as unknown);
     * "" when neither is.
     */
    public static String formatLocation(Context context, String address, Double longitude, Double latitude) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(address)) {
            text.append(context.getString(R.string.photo_address)).append(" ").append(address).append(".");
        }
        boolean hasCoordinates = longitude != null && latitude != null && (longitude != 0 || latitude != 0);
        if (hasCoordinates) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(context.getString(R.string.photo_location)).append(" ")
                    .append(longitude).append(", ").append(latitude);
        }
        return text.toString();
    }

}
