/*
 * Resolves the app's launcher intent through the package manager, requires exactly one match, and
 * starts LoginActivity with it. It then checks that the intro layout is visible. With native
 * graphics, it renders the window's decor view into a bitmap, saves it as
 * target/start/launcher.png, and prints the visible view tree with resource names and texts.
 */
package cz.pelvoro.pillow.jobs.login;

import cz.pelvoro.pillow.activities.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * J1: the launcher that the manifest declares opens the login screen; with no user stored it shows the intro.
 * This is also the README's start command: with the API stand-in running, it writes what the screen shows to target/start/launcher.png and
 * prints its view tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Before
    public void setUp() {
        Session.server();
    }

    @Test
    public void launcherOpensLoginIntro() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Limiting the query to the app's own package keeps other launcher entries out of the
        // count.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        Intent start = new Intent(main).setClassName(context, found.get(0).activityInfo.name);

        // setup runs the activity through create, start and resume, so its layout exists before
        // the checks.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        View intro = activity.findViewById(R.id.login_start_layout);
        assertNotNull(intro);
        assertEquals(View.VISIBLE, intro.getVisibility());

        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a width or height of zero, so each side is at least 1 in
        // case the decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "launcher.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root, "");
    }

    private static void print(View view, String indent) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Resource ids sit above 0x00ffffff, while generated ids and NO_ID do not, so
        // getResourceEntryName is called only where it can find a name.
        String name = view.getId() > 0x00ffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
