/*
 * Starts the app as a launcher would and saves the screen it ends on under target/screens. start
 * resolves the launcher activity, builds it, and while the built activity finishes during setup
 * follows the intent it started, for at most three screens. It then draws the last screen's decor
 * view into a PNG and writes its visible texts, one per line, to a .txt with the same name, using
 * writeTexts to walk the view tree.
 */
package com.ranjeets.edgeanime;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/** The host: starts the app as a launcher would (README's run command) and writes what the screen shows under target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the main launcher activity of this package; its class is used for the first
        // screen, whose intent has no component.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Activity activity = null;
        // Stops after three screens, or as soon as an activity is still running after setup, since
        // intent is set to null then.
        for (int screen = 0; intent != null && screen < 3; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent() != null
                    ? intent.getComponent().getClassName() : launcher.activityInfo.name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the screen set by the
        // @Config qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"));
             PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Both streams are closed by try-with-resources even if drawing or writing fails.
            writeTexts(root, texts);
        }
        System.out.println("Started " + name + ": target/screens/" + name + ".png");
    }

    /**
     * Walks the tree depth-first in child order; a view that is not VISIBLE is skipped with all
     * its children, and empty texts are not written.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
