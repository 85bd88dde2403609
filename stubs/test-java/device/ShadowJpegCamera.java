// Device stand-in (test shadow): the phone's back camera behind CameraView 2.7.2 (Camera1 engine), which
// Robolectric lacks: camera info, camcorder profiles, the preview surface and pictures as real JPEG bytes.
package device;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;

import com.otaliastudios.cameraview.CameraView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

/**
 * Stands in for the device's back camera behind CameraView 2.7.2 (Camera1 engine): a camera with a camcorder
 * profile ({@link #install()}), the preview surface a device creates ({@link #previewReady(CameraView)}) and a
 * {@code Camera.takePicture} that hands over real JPEG bytes of the picture size the engine asked for (Robolectric's
 * own ShadowCamera gives an empty array and has no 4-argument form, which CameraView calls).
 * Use with {@code @Config(shadows = ShadowJpegCamera.class)} and the CAMERA permission granted.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

    /** Pictures delivered since the class was loaded. */
    public static volatile int pictures;

    @RealObject
    private Camera real;

    /** Adds a back camera (sensor turned 90°) with the low and high camcorder profiles CameraView reads. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, 2, 2, 8_000_000, 30, 1920, 1080, 3, 96_000, 44_100, 1));
        }
    }

    /**
     * What the GL renderer does on a device once the preview surface exists; CameraView then binds and starts the
     * preview, after which pictures can be taken. Call on the main thread once the camera is open.
     */
    public static void previewReady(CameraView view) {
        try {
            Field field = CameraView.class.getDeclaredField("mCameraPreview");
            field.setAccessible(true);
            Object preview = field.get(view);
            Method method = Class.forName("com.otaliastudios.cameraview.preview.CameraPreview")
                    .getDeclaredMethod("dispatchOnSurfaceAvailable", int.class, int.class);
            method.setAccessible(true);
            method.invoke(preview, view.getWidth() > 0 ? view.getWidth() : 1080, view.getHeight() > 0 ? view.getHeight() : 1920);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Camera.Size size = real.getParameters().getPictureSize();
        byte[] data = jpeg(size.width, size.height);
        Runnable deliver = () -> {
            pictures++;
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, real);
            }
        };
        // as the real camera, the callbacks come on the looper of the thread that took the picture
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(deliver);
        } else {
            deliver.run();
        }
    }

    /** A baseline JPEG of the given size: a grey frame with a darker band, made on the JVM. */
    private static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, height / 3, width, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
