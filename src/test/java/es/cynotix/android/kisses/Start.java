/*
 * Drives the packaged app through Robolectric. It resolves the launcher intent to an activity,
 * starts it and saves a picture of its window. It then has that activity request an image pick for
 * a result and starts whichever activity the manifest gives for that request. launch resolves and
 * builds each activity, and snapshot draws each window into a PNG.
 */
package es.cynotix.android.kisses;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the launcher activity from the packaged manifest, then the
 * activity that answers a messenger's ACTION_PICK for an image, for a result. A PNG of each
 * window is written under target/. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity howTo = launch(launcher);
        snapshot(howTo, "howto.png");

        final Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        howTo.startActivityForResult(pick, 1);
        // Robolectric records the request instead of starting anything, so the recorded intent is
        // resolved and launched here.
        final Activity kisses = launch(shadowOf(howTo).getNextStartedActivityForResult().intent);
        snapshot(kisses, "kisses.png");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // This throws NullPointerException when no manifest activity answers the intent.
        final ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        final Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        // setup runs the lifecycle through resume and makes the window visible, so the window is
        // laid out before snapshot draws it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        final View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and a zero width or height would make
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        final File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " window: " + file.getAbsolutePath());
    }
}
