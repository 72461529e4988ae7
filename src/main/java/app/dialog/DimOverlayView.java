/*
 * A full-size view filled with a near-black tint of the palette's brightest color, which dims
 * whatever lies behind it through the view's own alpha. It starts fully transparent;
 * updatePaletteColor recolors it with a half-second animation. fadeOut animates alpha to zero and
 * then hides the view, taking its length from the saved DIM_PERCENT unless asked to be quick.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.model.anim.ColorPalette;
import app.billing.AppUtils;
import app.billing.PrefsHolder;

public class DimOverlayView extends View {
    public Paint paint;
    public PrefsHolder prefs;
    public ObjectAnimator fadeOutAnimator;
    public ObjectAnimator fadeInAnimator;

    public DimOverlayView(Context context) {
        super(context, null, 0);
        prefs = new PrefsHolder(getContext());
        paint = new Paint();
        setAlpha(0);
        updatePaletteColor();
    }

    public void fadeOut(boolean quick) {
        // Cancelling any running fade first leaves only the new fade-out driving alpha.
        if (fadeInAnimator != null)
            fadeInAnimator.cancel();
        if (fadeOutAnimator != null)
            fadeOutAnimator.cancel();
        fadeOutAnimator = ObjectAnimator.ofFloat(DimOverlayView.this, "alpha", 0);
        // 10 ms is the quick fade and also the fallback when no dim level is stored.
        fadeOutAnimator.setDuration(10);
        if (!quick) {
            float alpha = (prefs.sharedPreferences.getInt("DIM_PERCENT", 0)) / 100.0f;
            // Example: DIM_PERCENT 50 gives alpha 0.5 and 600 / 0.5 = 1200 ms. An unset
            // DIM_PERCENT (0) never dimmed the view, so it keeps the 10 ms.
            if (alpha > 0)
                fadeOutAnimator.setDuration((long) (600 / alpha));
        }
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling the animator also ends it, so a fade-out cut short by a later call
                // still leaves the view GONE.
                setVisibility(GONE);
            }
        });
        fadeOutAnimator.start();
    }


    public void updatePaletteColor() {
        ColorPalette colorPalette = AppUtils.loadColorPalette(getContext());

        int[] currentPalette = colorPalette.palette;
        int brightestColor = AppUtils.getBrightestColor(currentPalette);
        // A ratio of 0.98 keeps only 2% of the palette color, so the tint is almost black but
        // still leans toward the palette.
        int newColor = ColorUtils.blendARGB(brightestColor, Color.BLACK, 0.98f);

        // Starting from the paint's current color gives a smooth shift; on the first call that is
        // the default black of a new Paint.
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(paint.getColor(), newColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                paint.setColor((int) animation.getAnimatedValue());
                // Each step redraws so onDraw fills with the color just set.
                invalidate();
            }
        });
        colorAnimator.setDuration(500);
        colorAnimator.start();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }
}
