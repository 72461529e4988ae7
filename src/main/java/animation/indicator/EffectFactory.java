/*
 * Maps integer ids to effect instances and to string resources for property labels, groups and
 * packs. createEffect is the one switch from a style id to a concrete BaseEffect, and any unknown
 * id falls back to id 2; createEffectFor and getCachedEffect both go through it. getCachedEffect
 * keeps one config-less, zero-size instance per id in a static map, and getDefaultParams reads its
 * defaults from there. Every member is static, so the maps are shared by all callers.
 */
package animation.indicator;

import android.content.Context;

import com.ranjeets.edgeanime.R;

import java.util.HashMap;
import java.util.Map;

import app.dialog.screen.DefineScreenPadSettings;
import app.model.PropertyMap;
import app.model.StyleItem;
import app.model.anim.ColorPalette;

public class EffectFactory {

    /**
     * Keys 1 to 8 are the property ids that effects use in their PropertyMaps, and negative keys
     * are choice values for a property, as MirrorRainEffect stores -1 or -2 under property 6.
     */
    public static Map<Integer, Integer> labelIds = new HashMap<>();
    public static Map<Integer, BaseEffect> effectCache = new HashMap<>();
    /**
     * Read only by isSupported; createEffect also builds ids outside these eight, such as 2, 3 and
     * 5.
     */
    public static int[] supportedTypes = new int[]{1, 4, 8, 11, 14, 15, 16, 17};

    static {
        labelIds.put(1, R.string.prop_thickness);
        labelIds.put(2, R.string.prop_spread);
        labelIds.put(3, R.string.prop_length);
        labelIds.put(4, R.string.prop_speed);
        labelIds.put(5, R.string.prop_mass);
        labelIds.put(6, R.string.prop_direction);
        labelIds.put(7, R.string.prop_position);
        labelIds.put(8, R.string.prop_glow);

        labelIds.put(-1, R.string.prop_val_clockwise);
        labelIds.put(-2, R.string.prop_val_anti_clockwise);
        labelIds.put(-3, R.string.prop_val_normal);
        labelIds.put(-4, R.string.prop_val_mirrored);
        labelIds.put(-5, R.string.prop_val_centered);

        labelIds.put(104, R.string.bottom_label);
        labelIds.put(100, R.string.top_label);
    }

    /**
     * 2 is also the id that createEffect falls back to for unknown ids.
     */
    public static StyleItem createDefaultSpec() {
        return new StyleItem(2);
    }

    public static PropertyMap getDefaultParams(int effectType) {
        // Uses a cached instance built with null inputs and zero size, so its defaults do not
        // depend on any caller's config. A copy, so editing the result leaves the defaults alone.
        return new PropertyMap(getCachedEffect(effectType).createDefaults());
    }

    public static String getGroupName(int groupId, Context context) {
        int resId = R.string.nil;

        // Group ids other than 1, 2 and 3 resolve to R.string.nil rather than failing.
        switch (groupId) {
            case 1:
                resId = R.string.group_lines;
                break;
            case 2:
                resId = R.string.group_waves;
                break;
            case 3:
                resId = R.string.group_lights;
                break;
            default:
        }

        return context.getString(resId);
    }

    /**
     * Unknown ids give null, so callers must check the result before using it.
     */
    public static String getPackName(int id) {
        switch (id) {
            case 1: return "lines_pack_new";
            case 2: return "waves_pack";
            case 3: return "lights_pack";
            default: return null;
        }
    }

    public static String getPropertyName(int optionId, Context context) {
        // Ids missing from labelIds give R.string.nil; the second get unboxes the Integer only
        // after the null check has passed.
        int resId = labelIds.get(optionId) == null ? R.string.nil : labelIds.get(optionId);
        return context.getString(resId);
    }

    /**
     * Null config, palette or settings are accepted because BaseEffect substitutes defaults for
     * each of them. Every call builds a new instance.
     */
    public static BaseEffect createEffect(int effectId, PropertyMap config, ColorPalette palette, DefineScreenPadSettings settings, int width, int height) {
        BaseEffect effect = null;

        switch (effectId) {
            case 2:
                effect = new MirrorRainEffect(config, palette, settings, width, height);
                break;
            case 6:
                effect = new RippleLoaderView(config, palette, settings, width, height);
                break;
            case 12:
                effect = new FlutterLoaderView(config, palette, settings, width, height);
                break;
            case 13:
                effect = new Waves(config, palette, settings, width, height);
                break;
            case 9:
                effect = new Streaks(config, palette, settings, width, height);
                break;
            case 11:
                effect = new FlutterIndicator(config, palette, settings, width, height);
                break;
            case 14:
                effect = new SideWaves(config, palette, settings, width, height);
                break;
            case 10:
                effect = new SideStreaksAnimation(config, palette, settings, width, height);
                break;
            case 8:
                effect = new SidebarIndicator(config, palette, settings, width, height);
                break;
            case 5:
                effect = new SideRipplesAnimation(config, palette, settings, width, height);
                break;
            case 7:
                effect = new FlatBarsAnimation(config, palette, settings, width, height);
                break;
            case 4:
                effect = new FireDanceAnimation(config, palette, settings, width, height);
                break;
            case 1:
                effect = new ChaseAround(config, palette, settings, width, height);
                break;
            case 15:
                effect = new WavesAround(config, palette, settings, width, height);
                break;
            case 16:
                effect = new LightsAroundEffect(config, palette, settings, width, height);
                break;
            case 17:
                effect = new BarsAround(config, palette, settings, width, height);
                break;
            case 3:
                effect = new CornerOut(config, palette, settings, width, height);
                break;
            default:
                // Unknown ids recurse once with id 2, which has its own case, so createEffect(99,
                // ...) returns a MirrorRainEffect and the recursion cannot loop.
                effect = createEffect(2, config, palette, settings, width, height);
        }

        return effect;
    }

    public static BaseEffect createEffectFor(StyleItem spec, ColorPalette palette, DefineScreenPadSettings settings, int width, int height) {
        // The spec's properties become the effect's config, so a null properties map leaves the
        // effect on its defaults.
        return createEffect(spec.styleId, spec.properties, palette, settings, width, height);
    }

    public static BaseEffect getCachedEffect(int effectId) {
        BaseEffect effect = effectCache.get(effectId);

        if (effect == null) {
            // Built with no config, palette or screen and a 0 × 0 size, so the cached instance is
            // only fit for size-independent data such as defaults and curves. An unknown id is
            // cached under its own key but holds a MirrorRainEffect.
            effect = createEffect(effectId, null, null, null, 0, 0);
            effectCache.put(effectId, effect);
        }

        return effect;
    }

    public static boolean isSupported(int effectId) {
        // A linear scan over the eight ids, where order does not matter.
        for (int supportedType : supportedTypes) {
            if (supportedType == effectId)
                return true;
        }
        return false;
    }
}
