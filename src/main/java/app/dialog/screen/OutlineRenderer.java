/*
 * Builds Path objects for a rounded rectangle set inside the screen pads, both as a closed loop
 * and as single edges, and strokes the closed loop for the preview. Every builder first calls
 * inset to grow the pads by d, so a stroke 2d wide stays inside the pads. loop, horizontalEdge and
 * verticalEdge then trace straight runs joined by corner cubics. Anticlockwise and reversed
 * variants come from mirroring a clockwise path about its own centre line, which changes that path
 * in place.
 */
package app.dialog.screen;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import app.billing.AppUtils;

/**
 * Outline geometry inside the pads, inset by d (callers pass half the stroke, or 0). Corners are
 * quarter arcs of cornerRadius drawn as cubics with control 0.55 r. Clockwise is as seen on screen:
 * top left to right, right top to bottom, bottom right to left, left bottom to top.
 * An instance draws the outline preview of OutlineView.
 */
public class OutlineRenderer {
    public DefineScreenPadSettings settings;
    public Paint paint;
    public int width, height;

    public OutlineRenderer(DefineScreenPadSettings settings, int color, int width, int height) {
        this.settings = settings;
        this.width = width;
        this.height = height;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp wide, and draw passes half of it as d.
        paint.setStrokeWidth(AppUtils.dpToPx(2));
        paint.setAntiAlias(true);
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(outlinePath(width, height, paint.getStrokeWidth() / 2, settings, true), paint);
    }

    /**
     * A copy whose pads are grown by d; the argument is not changed.
     */
    public static DefineScreenPadSettings inset(DefineScreenPadSettings screen, float d) {
        DefineScreenPadSettings box = new DefineScreenPadSettings();
        box.topPad = screen.topPad + d;
        box.bottomPad = screen.bottomPad + d;
        box.startPad = screen.startPad + d;
        box.endPad = screen.endPad + d;
        box.cornerRadius = screen.cornerRadius;
        box.screenRotation = screen.screenRotation;
        return box;
    }

    /**
     * The closed rounded outline as one contour. Clockwise starts where the top edge leaves the
     * top-left corner; anticlockwise is its mirror image and starts at the top-right corner.
     */
    public static Path outlinePath(int w, int h, float d, DefineScreenPadSettings screen, boolean clockwise) {
        DefineScreenPadSettings box = inset(screen, d);
        // Example: w 360 with start and end pads 10 and d 1 gives l 11 and r 349; the radius is
        // used without checking it against the box size.
        float l = box.startPad, t = box.topPad, r = w - box.endPad, b = h - box.bottomPad, cr = box.cornerRadius;
        Path path = new Path();
        // The loop starts where the top edge leaves the top-left corner.
        path.moveTo(l + cr, t);
        loop(path, l, t, r, b, cr);
        path.close();
        // Flipping x about (l + r) / 2 maps x to l + r - x, so the start (l + cr, t) moves to (r -
        // cr, t) and the direction reverses.
        return clockwise ? path : mirror(path, -1, 1, (l + r) / 2, 0);
    }

    /**
     * The anticlockwise outline traced twice as one contour, from the top-right corner, so that
     * half of it is one whole loop from any start within the first loop.
     */
    public static Path buildFullOutline(int w, int h, float d, DefineScreenPadSettings screen) {
        DefineScreenPadSettings box = inset(screen, d);
        float l = box.startPad, t = box.topPad, r = w - box.endPad, b = h - box.bottomPad, cr = box.cornerRadius;
        Path path = new Path();
        path.moveTo(l + cr, t);
        loop(path, l, t, r, b, cr);
        // The second loop starts from the end of the first, which is the start point, so the
        // doubled contour has no gap; unlike outlinePath it is left open.
        loop(path, l, t, r, b, cr);
        return mirror(path, -1, 1, (l + r) / 2, 0);
    }

    /**
     * One clockwise loop from the current point, where the top edge leaves the top-left corner.
     */
    static void loop(Path path, float l, float t, float r, float b, float cr) {
        path.lineTo(r - cr, t);
        corner(path, r - cr, t, r, t, r, t + cr);
        path.lineTo(r, b - cr);
        corner(path, r, b - cr, r, b, r - cr, b);
        path.lineTo(l + cr, b);
        corner(path, l + cr, b, l, b, l, b - cr);
        path.lineTo(l, t + cr);
        // The last corner ends at (l + cr, t), where moveTo began.
        corner(path, l, t + cr, l, t, l + cr, t);
    }

    /**
     * Open path along the top edge, from the start of one corner arc to the end of the other.
     */
    public static Path createTopEdge(int w, float d, DefineScreenPadSettings screen, boolean clockwise) {
        DefineScreenPadSettings box = inset(screen, d);
        // horizontalEdge runs left to right, which is clockwise along the top, so it is reversed
        // only for anticlockwise.
        return horizontalEdge(box.startPad, w - box.endPad, box.topPad, box.cornerRadius, !clockwise);
    }

    public static Path createBottomEdge(int w, int h, float d, DefineScreenPadSettings screen, boolean clockwise) {
        DefineScreenPadSettings box = inset(screen, d);
        // The negative radius bends the arcs upwards into the box; clockwise along the bottom runs
        // right to left, so here it is reversed when clockwise.
        return horizontalEdge(box.startPad, w - box.endPad, h - box.bottomPad, -box.cornerRadius, clockwise);
    }

    public static Path createLeftEdge(int h, float d, DefineScreenPadSettings screen, boolean clockwise) {
        DefineScreenPadSettings box = inset(screen, d);
        // verticalEdge runs top to bottom, but clockwise along the left side runs bottom to top,
        // so it is reversed when clockwise.
        return verticalEdge(box.topPad, h - box.bottomPad, box.startPad, box.cornerRadius, clockwise);
    }

    public static Path createRightEdge(int w, int h, float d, DefineScreenPadSettings screen, boolean clockwise) {
        DefineScreenPadSettings box = inset(screen, d);
        // Clockwise on the right side runs top to bottom, so it is reversed only for
        // anticlockwise; the negative radius bends the arcs leftwards.
        return verticalEdge(box.topPad, h - box.bottomPad, w - box.endPad, -box.cornerRadius, !clockwise);
    }

    /**
     * Left to right at y, the arcs bending towards y + cr; reversed runs right to left.
     */
    static Path horizontalEdge(float l, float r, float y, float cr, boolean reversed) {
        // Only the sign of cr chooses the bend direction, and c is the length cut from each end of
        // the straight run. Example: bottom y 630 with cr -40 starts at (l, 590).
        float c = Math.abs(cr);
        Path path = new Path();
        path.moveTo(l, y + cr);
        corner(path, l, y + cr, l, y, l + c, y);
        path.lineTo(r - c, y);
        corner(path, r - c, y, r, y, r, y + cr);
        return reversed ? mirror(path, -1, 1, (l + r) / 2, 0) : path;
    }

    /**
     * Top to bottom at x, the arcs bending towards x + cr; reversed runs bottom to top.
     */
    static Path verticalEdge(float t, float b, float x, float cr, boolean reversed) {
        float c = Math.abs(cr);
        Path path = new Path();
        path.moveTo(x + cr, t);
        corner(path, x + cr, t, x, t, x, t + c);
        path.lineTo(x, b - c);
        corner(path, x, b - c, x, b, x + cr, b);
        return reversed ? mirror(path, 1, -1, 0, (t + b) / 2) : path;
    }

    static void corner(Path path, float x0, float y0, float cx, float cy, float x1, float y1) {
        // Each control point sits 0.55 of the way from its end point towards the corner point, so
        // both ends keep their edge tangents.
        path.cubicTo(x0 + 0.55f * (cx - x0), y0 + 0.55f * (cy - y0), x1 + 0.55f * (cx - x1), y1 + 0.55f * (cy - y1), x1, y1);
    }

    static Path mirror(Path path, float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        // A pivoted scale of -1 maps x to 2 px - x (or y to 2 py - y) and leaves the other axis
        // alone.
        matrix.setScale(sx, sy, px, py);
        // The given path is changed and returned, so callers never see its unmirrored form.
        path.transform(matrix);
        return path;
    }
}
