package com.ranjeets.edgeanime;

import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = android.app.Application.class)
public class ResTmpTest {
    @Test
    public void inflateAll() throws Exception {
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        String[] names = System.getProperty("layouts", "").split(",");
        StringBuilder fails = new StringBuilder();
        for (java.lang.reflect.Field f : R.layout.class.getFields()) {
            String n = f.getName();
            if (!new File("src/main/res/layout/" + n + ".xml").exists()) continue;
            try {
                FrameLayout parent = new FrameLayout(ctx);
                LayoutInflater inf = LayoutInflater.from(ctx).cloneInContext(ctx);
                inf.setFactory2(new LayoutInflater.Factory2() {
                    public View onCreateView(View p, String name, android.content.Context c, android.util.AttributeSet a) { return onCreateView(name, c, a); }
                    public View onCreateView(String name, android.content.Context c, android.util.AttributeSet a) {
                        if (!name.startsWith("com.pelmetec")) return null;
                        try { Class.forName(name); return null; } catch (Throwable t) { }
                        if (name.endsWith("OverlayLayout")) return new android.widget.LinearLayout(c, a);
                        if (name.endsWith("ViewPager")) return new androidx.viewpager.widget.ViewPager(c, a);
                        View x = new View(c, a); x.setBackgroundColor(0x2200FF00); return x;
                    }
                });
                View v = inf.inflate(f.getInt(null), parent, false);
                parent.addView(v);
                for (int i = 0; i < 0; i++) ;
                showAll(v);
                parent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                parent.layout(0, 0, 720, 1280);
                Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xFF15181C);
                parent.draw(new android.graphics.Canvas(b));
                new File("/tmp/resshots").mkdirs();
                try (FileOutputStream o = new FileOutputStream("/tmp/resshots/" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
                System.out.println("OK " + n);
            } catch (Throwable t) {
                fails.append(n).append(": ").append(t).append(t.getCause() != null ? " / " + t.getCause() : "").append('\n');
            }
        }
        System.out.println("FAILS:\n" + fails);
    }

    static void showAll(View v) {
        if (v.getVisibility() != View.VISIBLE && v.getId() != View.NO_ID) v.setVisibility(View.VISIBLE);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) showAll(((ViewGroup) v).getChildAt(i));
    }
}
