/*
 * Holds the shared state of an effect that draws frames and reacts to audio beats. The constructor
 * and setConfig both replace null inputs: config becomes the result of createDefaults, and screen
 * settings and palette become new objects. Subclasses supply defaults and value curves, handle
 * each beat in onBeat and paint in draw.
 */
package animation.indicator;

import android.graphics.Canvas;

import com.ranjeets.edgeanime.R;

import app.dialog.screen.DefineScreenPadSettings;
import app.model.AudioFrame;
import app.model.EntryStore;
import app.model.PropertyMap;
import app.model.anim.ColorPalette;

public abstract class BaseEffect {
    public PropertyMap params;
    public PropertyMap defaultParams;
    public ColorPalette palette;
    public EntryStore curves;
    public DefineScreenPadSettings screen;
    public int styleId;
    public int width;
    public int height;
    public int priority;

    public int nameResId;
    public int iconResId;

    public BaseEffect(PropertyMap propertyMap, ColorPalette colorPalette, DefineScreenPadSettings screenSettings, int width, int height) {
        nameResId = R.string.nil;
        iconResId = R.drawable.notification_icon;

        this.width = width;
        this.height = height;
        this.params = propertyMap;
        // Both abstract factories run here, before any subclass field initialiser or constructor
        // body, so overrides must not rely on subclass fields.
        this.defaultParams = createDefaults();
        this.curves = createCurves();
        // With a null config, params and defaultParams are the same object, so writes to params
        // also change the defaults.
        if (this.params == null)
            this.params = this.defaultParams;
        this.screen = screenSettings;
        if (this.screen == null)
            this.screen = new DefineScreenPadSettings();
        this.palette = colorPalette;
        if (this.palette == null)
            this.palette = new ColorPalette();
    }

    public abstract PropertyMap createDefaults();

    public abstract EntryStore createCurves();

    public void onPaletteChanged() {
    }

    public abstract void onBeat(AudioFrame beat);

    public void onConfigChanged() {
    }

    /**
     * Only stores the size; LightsAroundEffect and MirrorRainEffect override it to also rebuild
     * their geometry.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void draw(Canvas canvas);

    public final void setConfig(PropertyMap config, DefineScreenPadSettings screenSettings) {
        this.params = config;
        if (this.params == null)
            this.params = this.defaultParams;
        this.screen = screenSettings;
        if (this.screen == null)
            this.screen = new DefineScreenPadSettings();
        onConfigChanged();
    }

}
