package animation.indicator;

import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import app.dialog.screen.*;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchDbgTest {
    static void seg(Canvas c, Path p, boolean closed, int color) {
        PathMeasure m = new PathMeasure(p, closed);
        Paint paint = new Paint(); paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(6); paint.setAntiAlias(true);
        Path s1 = new Path(); m.getSegment(0, m.getLength() * 0.25f, s1, true);
        Path s2 = new Path(); m.getSegment(m.getLength() * 0.25f, m.getLength(), s2, true);
        paint.setColor(Color.RED); c.drawPath(s1, paint);
        paint.setColor(color); c.drawPath(s2, paint);
    }
    @Test
    public void dbg() throws Exception {
        DefineScreenPadSettings s = new DefineScreenPadSettings();
        s.cornerRadius = 60; s.topPad = 20; s.bottomPad = 30; s.startPad = 15; s.endPad = 25;
        int W = 360, H = 640;
        Bitmap b = Bitmap.createBitmap(W * 4, H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); c.drawColor(Color.BLACK);
        seg(c, OutlineRenderer.outlinePath(W, H, 3, s, true), true, Color.GREEN);
        c.translate(W, 0);
        seg(c, OutlineRenderer.outlinePath(W, H, 3, s, false), true, Color.CYAN);
        c.translate(W, 0);
        seg(c, OutlineRenderer.createTopEdge(W, 3, s, true), false, Color.GREEN);
        seg(c, OutlineRenderer.createRightEdge(W, H, 3, s, true), false, Color.YELLOW);
        seg(c, OutlineRenderer.createBottomEdge(W, H, 3, s, true), false, Color.MAGENTA);
        seg(c, OutlineRenderer.createLeftEdge(H, 3, s, true), false, Color.WHITE);
        c.translate(W, 0);
        seg(c, OutlineRenderer.createTopEdge(W, 3, s, false), false, Color.GREEN);
        seg(c, OutlineRenderer.createRightEdge(W, H, 3, s, false), false, Color.YELLOW);
        seg(c, OutlineRenderer.createBottomEdge(W, H, 3, s, false), false, Color.MAGENTA);
        seg(c, OutlineRenderer.createLeftEdge(H, 3, s, false), false, Color.WHITE);
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/outline.png"));
        // degenerate
        OutlineRenderer.outlinePath(0, 0, 0, new DefineScreenPadSettings(), false);
        new PathMeasure(OutlineRenderer.createRightEdge(0, 0, 0, new DefineScreenPadSettings(), true), false).getLength();
    }
}
